// Stand-in for the platform's web server: the shop settings actions (settings tab, business hours,
// delivery slots / info / fees, self-pickup) and the receipt data the printer service fetches.
// The shop's auto-accept flag is the "shop" field is_autopreceipt ("1" on, "0" off).
// getorderprintdata reads the table "orders" of Orders.java (orders-seed.json).
// Data: the shared "shop" object (fields added by settings-seed.json) and the keys
// settings_platform, settings_shoptypes, settings_pstimes, settings_zititimes.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static platform.PlatformServer.str;
import static platform.PlatformServer.money;

class Settings {
	/** editshop typename → field of the shop; pstime is handled apart. */
	private static final List<String> EDITABLE = Arrays.asList("notice_info", "intr_info", "averagecost",
			"shopopentype", "is_orderbefore", "opentime");

	static void register(PlatformServer s) {
		s.seed("settings-seed.json");
		// the printer service asks for a receipt by order number only (no uid/pwd)
		Common.OPEN.add("getorderprintdata");

		s.on("appshop", req -> {
			JsonObject shop = shop(s);
			JsonObject platform = s.db.getAsJsonObject("settings_platform");
			JsonObject m = new JsonObject();
			m.addProperty("shopname", str(shop, "shopname"));
			m.addProperty("shopphone", str(shop, "phone"));
			m.addProperty("shopaddress", str(shop, "address"));
			m.addProperty("notice_info", str(shop, "notice_info"));
			m.addProperty("intr_info", str(shop, "intr_info"));
			m.addProperty("shoptype", typeNames(s, str(shop, "typeids")));
			m.addProperty("averagecost", str(shop, "averagecost"));
			m.addProperty("kefuphone", str(platform, "kefuphone"));
			m.addProperty("is_autopreceipt", str(shop, "is_autopreceipt"));
			m.addProperty("isshowpsf", str(platform, "isshowpsf"));
			m.addProperty("is_show_ziti", platform.get("is_show_ziti").getAsBoolean());
			m.addProperty("is_ziti", str(shop, "is_ziti").equals("1"));
			m.addProperty("shopopentype", str(shop, "shopopentype"));
			m.addProperty("is_orderbefore", str(shop, "is_orderbefore"));
			m.addProperty("opentime", str(shop, "opentime"));
			return PlatformServer.ok(m);
		});

		s.on("editautopreceipt", req -> {
			String status = req.get("status");
			if (!status.equals("0") && !status.equals("1")) {
				return PlatformServer.fail("参数错误");
			}
			shop(s).addProperty("is_autopreceipt", status);
			return PlatformServer.ok("操作成功");
		});

		s.on("editshop", req -> {
			JsonObject shop = shop(s);
			String name = req.get("typename");
			String value = req.get("typevalue").trim();
			if (name.equals("pstime")) {
				String[] st = split(req.get("pstimestime[]"));
				String[] et = split(req.get("pstimeetime[]"));
				if (st.length != et.length) {
					return PlatformServer.fail("配送时间错误");
				}
				JsonArray chosen = new JsonArray();
				for (int i = 0; i < st.length; i++) {
					if (slot(s, st[i], et[i]) == null) {
						return PlatformServer.fail("配送时间错误");
					}
					chosen.add(slot(s, st[i], et[i]).deepCopy());
				}
				shop.add("pstime", chosen);
			} else if (name.equals("shopphone") || name.equals("shopaddress")) {
				if (value.isEmpty()) {
					return PlatformServer.fail(name.equals("shopphone") ? "电话不能为空" : "地址不能为空");
				}
				shop.addProperty(name.equals("shopphone") ? "phone" : "address", value);
			} else if (name.equals("opentime")) {
				if (!value.matches("([0-2][0-9]:[0-5][0-9]-[0-2][0-9]:[0-5][0-9])(,[0-2][0-9]:[0-5][0-9]-[0-2][0-9]:[0-5][0-9]){0,2}")) {
					return PlatformServer.fail("营业时间格式错误");
				}
				shop.addProperty(name, value);
			} else if (EDITABLE.contains(name)) {
				shop.addProperty(name, value);
			} else {
				return PlatformServer.fail("不能修改该项");
			}
			return PlatformServer.ok("保存成功");
		});

		s.on("newgetshoptype", req -> PlatformServer.ok(s.table("settings_shoptypes")));

		s.on("saveshoptype", req -> {
			String[] ids = split(req.get("attrids"));
			for (String id : ids) {
				if (s.find("settings_shoptypes", "id", id) == null) {
					return PlatformServer.fail("店铺分类不存在");
				}
			}
			shop(s).addProperty("typeids", String.join(",", ids));
			return PlatformServer.ok("保存成功");
		});

		s.on("shop_pstimelist", req -> {
			JsonArray list = new JsonArray();
			JsonArray chosen = shop(s).has("pstime") ? shop(s).getAsJsonArray("pstime") : new JsonArray();
			for (JsonElement e : s.table("settings_pstimes")) {
				JsonObject row = e.getAsJsonObject().deepCopy();
				row.addProperty("choice", chosen.contains(e) ? "1" : "0");
				list.add(row);
			}
			return PlatformServer.ok(list);
		});

		s.on("shoppsinfo", req -> {
			JsonObject shop = shop(s);
			JsonObject m = new JsonObject();
			for (String f : new String[]{"limitcost", "maketime", "arrivetime"}) {
				m.add(f, shop.get(f));
			}
			return PlatformServer.ok(m);
		});

		s.on("saveshoppsinfo", req -> {
			String[] fields = {"limitcost", "maketime", "arrivetime"};
			for (String f : fields) {
				if (!req.get(f).matches("[0-9]+")) {
					return PlatformServer.fail("起送价格,配餐时间,送达时间只能为整数");
				}
			}
			for (String f : fields) {
				shop(s).addProperty(f, req.get(f));
			}
			return PlatformServer.ok("保存成功");
		});

		s.on("getpsinfo", req -> {
			JsonObject shop = shop(s);
			if (!shop.has("psfees") || shop.getAsJsonArray("psfees").size() == 0) {
				return PlatformServer.ok(null);
			}
			return PlatformServer.ok(shop.getAsJsonArray("psfees"));
		});

		s.on("savepsinfo", req -> {
			JsonArray fees = shop(s).getAsJsonArray("psfees");
			String[] costs = split(req.get("psinfo"));
			if (fees == null || costs.length != fees.size()) {
				return PlatformServer.fail("配送费数量不符");
			}
			for (String c : costs) {
				if (!c.matches("[0-9]+(\\.[0-9]{1,2})?")) {
					return PlatformServer.fail("配送费最多两位小数");
				}
			}
			for (int i = 0; i < costs.length; i++) {
				fees.get(i).getAsJsonObject().addProperty("cost", costs[i]);
			}
			return PlatformServer.ok("保存成功");
		});

		s.on("zitisetinfo", req -> {
			JsonObject shop = shop(s);
			JsonObject m = new JsonObject();
			m.addProperty("is_open_ziti", str(shop, "is_ziti").equals("1") ? "1" : "0");
			JsonArray times = new JsonArray();
			String chosenText = "";
			for (JsonElement e : s.table("settings_zititimes")) {
				JsonObject t = e.getAsJsonObject().deepCopy();
				boolean chosen = str(t, "value").equals(str(shop, "ziti_time"));
				t.addProperty("is_select", chosen ? "1" : "0");
				if (chosen) {
					chosenText = str(t, "text");
				}
				times.add(t);
			}
			m.add("timelist", times);
			m.addProperty("ziti_time", chosenText);
			m.add("ziti_explain", s.db.getAsJsonObject("settings_platform").get("ziti_explain"));
			return PlatformServer.ok(m);
		});

		s.on("changeztset", req -> {
			String value = req.get("value");
			if (req.get("type").equals("status") && (value.equals("0") || value.equals("1"))) {
				shop(s).addProperty("is_ziti", value);
			} else if (req.get("type").equals("time") && s.find("settings_zititimes", "value", value) != null) {
				shop(s).addProperty("ziti_time", value);
			} else {
				return PlatformServer.fail("参数错误");
			}
			return PlatformServer.ok("保存成功");
		});

		// the receipt of one order of the shop, in the shape BluetoothPrintService prints
		s.on("getorderprintdata", req -> {
			JsonObject order = s.find("orders", "dno", req.get("dno"));
			if (order == null) {
				return PlatformServer.fail("订单不存在");
			}
			JsonObject m = new JsonObject();
			m.addProperty("daycode", "#" + str(order, "daycode"));
			m.addProperty("sitename", str(s.db.getAsJsonObject("settings_platform"), "sitename"));
			m.addProperty("shopname", str(shop(s), "shopname"));
			m.addProperty("addtime", str(order, "addtime"));
			m.addProperty("posttime", str(order, "posttime"));
			m.addProperty("beizhu", str(order, "content"));
			m.addProperty("is_ziti", str(order, "is_ziti").equals("1"));
			JsonArray det = new JsonArray();
			for (JsonElement e : list(order, "orderdetail")) {
				JsonObject g = e.getAsJsonObject();
				JsonObject row = new JsonObject();
				row.addProperty("goodsname", str(g, "goodsname"));
				row.addProperty("goodscounts", str(g, "goodscount"));
				row.addProperty("allcost", str(g, "goodscost"));
				det.add(row);
			}
			m.add("orderdet", det);
			m.add("costdetail", list(order, "costdetail").deepCopy());
			// 原价: the goods and the other costs before any discount (the negative lines)
			double yuancost = Double.parseDouble(str(order, "shopcost").isEmpty() ? "0" : str(order, "shopcost"));
			for (JsonElement e : list(order, "costdetail")) {
				yuancost += Math.max(0, Double.parseDouble(str(e.getAsJsonObject(), "cost")));
			}
			m.addProperty("yuancost", money(yuancost));
			m.addProperty("orderstatus", str(order, "paytype").equals("0") ? "货到付款:"
					: str(order, "paystatus").equals("1") ? "已付款:" : "未付款:");
			m.addProperty("paycost", str(order, "allcost"));
			m.addProperty("buyeraddress", str(order, "buyeraddress"));
			m.addProperty("buyerphone", str(order, "buyerphone"));
			m.addProperty("buyername", str(order, "buyername"));
			int num = Orders.orderNum(s, order);
			m.addProperty("buyernum", num == 1 ? "#首次下单" : "#第" + num + "次下单");
			return PlatformServer.ok(m);
		});
	}

	private static JsonObject shop(PlatformServer s) {
		return s.db.getAsJsonObject("shop");
	}

	private static JsonArray list(JsonObject o, String field) {
		return o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
	}

	/** "a,b" → [a, b]; "" → []. */
	private static String[] split(String v) {
		return v.trim().isEmpty() ? new String[0] : v.trim().split(",");
	}

	private static String typeNames(PlatformServer s, String ids) {
		List<String> names = new ArrayList<>();
		for (String id : split(ids)) {
			JsonObject t = s.find("settings_shoptypes", "id", id);
			if (t != null) {
				names.add(t.get("name").getAsString());
			}
		}
		return String.join(",", names);
	}

	private static JsonObject slot(PlatformServer s, String stime, String etime) {
		for (JsonElement e : s.table("settings_pstimes")) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "stime").equals(stime) && str(o, "etime").equals(etime)) {
				return o;
			}
		}
		return null;
	}
}
