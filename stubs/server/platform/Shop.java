// Stand-in for the platform's web server: the platform's own shop, where a merchant buys supplies
// (catalog, goods with specs, checkout, purchase orders, payment from the shop's balance, delivery
// addresses, refunds), kept in shop-seed.json.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static platform.PlatformServer.str;
import static platform.PlatformServer.money;

class Shop {

	static void register(PlatformServer s) {
		s.seed("shop-seed.json");
		// catalog pages the app loads without a login
		Common.OPEN.addAll(Arrays.asList("getshopnew", "goodsone", "foodshow"));

		s.on("newshopinfo", req -> {
			JsonObject shop = pshop(s, req.get("shopid"));
			if (shop == null) {
				return PlatformServer.fail("店铺不存在");
			}
			JsonObject msg = new JsonObject();
			msg.add("shopinfo", shop);
			return PlatformServer.ok(msg);
		});

		// top categories, then sub-categories each with its goods in "det"
		s.on("getshopnew", req -> {
			if (pshop(s, req.get("shopid")) == null) {
				return PlatformServer.fail("店铺不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : s.table("pcategories")) {
				JsonObject cat = e.getAsJsonObject().deepCopy();
				if (!str(cat, "parent_id").equals("0")) {
					JsonArray det = new JsonArray();
					for (JsonElement g : s.table("pgoods")) {
						JsonObject goods = g.getAsJsonObject();
						if (str(goods, "typeid").equals(str(cat, "id"))) {
							JsonObject item = new JsonObject();
							for (String k : new String[] {"id", "name", "img", "cost", "bagcost", "count", "sellcount",
									"typeid", "have_det", "goodattr"}) {
								item.add(k, goods.get(k));
							}
							det.add(item);
						}
					}
					cat.add("det", det);
				}
				list.add(cat);
			}
			return PlatformServer.ok(list);
		});

		s.on("goodsone", req -> {
			JsonObject goods = s.find("pgoods", "id", req.get("goodsid"));
			if (goods == null) {
				return PlatformServer.fail("商品不存在");
			}
			JsonObject g = goods.deepCopy();
			JsonArray img = new JsonArray();
			for (JsonElement url : goods.getAsJsonArray("imgs")) {
				JsonObject o = new JsonObject();
				o.add("imgurl", url);
				img.add(o);
			}
			g.add("img", img);
			g.addProperty("shopid", str(s.db.getAsJsonObject("pshop"), "id"));
			g.remove("comment");
			JsonObject msg = new JsonObject();
			msg.add("goods", g);
			msg.add("comment", goods.getAsJsonArray("comment"));
			return PlatformServer.ok(msg);
		});

		s.on("foodshow", req -> {
			JsonObject goods = s.find("pgoods", "id", req.get("id"));
			if (goods == null) {
				return PlatformServer.page("<html><body><p>商品不存在</p></body></html>");
			}
			return PlatformServer.page("<html><head><meta charset=\"utf-8\"><title>" + str(goods, "name")
					+ "</title></head><body><h3>" + str(goods, "name") + "</h3><p>￥" + str(goods, "cost") + "</p>"
					+ str(goods, "instro") + "</body></html>");
		});

		// fees of the cart: ids/idscount are plain goods, pids/pnum goods with specs ("null" elsewhere)
		s.on("getcx", req -> {
			Cart cart = cart(s, req);
			if (cart.error != null) {
				return PlatformServer.fail(cart.error);
			}
			JsonObject shop = s.db.getAsJsonObject("pshop");
			JsonObject msg = new JsonObject();
			msg.addProperty("downcost", cart.down);
			msg.addProperty("pscost", str(shop, "pscost"));
			msg.addProperty("surecost", money(cart.sure()));
			msg.addProperty("canps", str(shop, "canps"));
			msg.addProperty("bagcost", cart.bag);
			msg.addProperty("sendtype", str(shop, "sendtype"));
			msg.add("timelist", s.table("ptimes"));
			msg.add("yhjlist", new JsonArray());
			return PlatformServer.ok(msg);
		});

		s.on("newmakeorder", req -> {
			Cart cart = cart(s, req);
			if (cart.error != null) {
				return PlatformServer.fail(cart.error);
			}
			if (req.get("contactname").isEmpty() || req.get("mobile").isEmpty() || req.get("address").isEmpty()) {
				return PlatformServer.fail("请选择收货地址");
			}
			for (Object[] line : cart.lines) {
				JsonObject stockRow = (JsonObject) line[0];
				String key = stockRow.has("stock") ? "stock" : "count";
				stockRow.addProperty(key, String.valueOf(Integer.parseInt(str(stockRow, key)) - (Integer) line[1]));
			}
			JsonObject shop = s.db.getAsJsonObject("pshop");
			String id = String.valueOf(s.newId());
			String now = now();
			boolean online = req.get("payline").equals("1");
			JsonObject order = new JsonObject();
			order.addProperty("id", id);
			order.addProperty("uid", req.get("uid"));
			order.addProperty("dno", "P" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + id);
			order.addProperty("shopid", str(shop, "id"));
			order.addProperty("shopname", str(shop, "shopname"));
			order.addProperty("shoplogo", str(shop, "shoplogo"));
			order.addProperty("shoptype", str(shop, "shoptype"));
			order.addProperty("shopphone", str(shop, "phone"));
			order.addProperty("allcost", money(cart.sure()));
			order.addProperty("addtime", now);
			order.addProperty("status", "0");
			order.addProperty("seestatus", online ? "待支付" : "待确认");
			order.addProperty("paytype", online ? "1" : "0");
			order.addProperty("paystatus", "0");
			order.addProperty("pstype", "0");
			order.addProperty("is_make", "0");
			order.addProperty("is_reback", "0");
			order.addProperty("is_ping", "0");
			order.addProperty("is_del", "0");
			order.addProperty("buyername", req.get("contactname"));
			order.addProperty("buyerphone", req.get("mobile"));
			order.addProperty("buyeraddress", req.get("address"));
			order.addProperty("content", req.get("beizhu"));
			order.addProperty("pstime", req.get("pstime"));
			order.add("gdlist", cart.gdlist);
			order.add("statuslist", new JsonArray());
			status(order, "订单已提交", online ? "订单已提交,等待支付" : "货到付款订单已提交");
			s.table("porders").add(order);
			return PlatformServer.ok(id);
		});

		// the ways to pay one purchase order
		s.on("apppaydata", req -> {
			JsonObject order = order(s, req);
			if (order == null) {
				return PlatformServer.fail("订单不存在");
			}
			if (str(order, "paystatus").equals("1")) {
				return PlatformServer.fail("订单已支付");
			}
			String allcost = str(order, "allcost");
			JsonObject alipay = new JsonObject();
			alipay.addProperty("support", "1");
			alipay.addProperty("PARTNER", "2088000000000000");
			alipay.addProperty("SELLER", "pay@platform.example");
			alipay.addProperty("RSA_PRIVATE", "");
			alipay.addProperty("RSA_PUBLIC", "");
			alipay.addProperty("Notify_Url", "http://127.0.0.1:" + PlatformServer.PORT + "/alipay/notify");
			alipay.addProperty("wmrid", str(order, "id"));
			alipay.addProperty("paytype", "order");
			alipay.addProperty("allcost", allcost);
			JsonObject weixin = new JsonObject();
			weixin.addProperty("support", "1");
			weixin.addProperty("appid", "WX_APP_ID_PLACEHOLDER");
			weixin.addProperty("partnerid", "1900000000");
			weixin.addProperty("prepayid", "wx" + str(order, "id"));
			weixin.addProperty("noncestr", "n" + str(order, "id"));
			weixin.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			weixin.addProperty("package", "Sign=WXPay");
			weixin.addProperty("sign", "");
			JsonObject plate = new JsonObject();
			plate.addProperty("support", "1");
			plate.addProperty("acountcost", str(account(s, req), "acountcost"));
			JsonObject msg = new JsonObject();
			msg.addProperty("allcost", allcost);
			msg.addProperty("titlename", str(order, "shopname") + " 订单" + str(order, "dno"));
			msg.add("alipay", alipay);
			msg.add("weixin", weixin);
			msg.add("plate", plate);
			return PlatformServer.ok(msg);
		});

		// pay from the shop's balance with the platform
		s.on("appacoutpay", req -> {
			JsonObject order = order(s, req);
			if (order == null) {
				return PlatformServer.fail("订单不存在");
			}
			if (str(order, "paystatus").equals("1")) {
				return PlatformServer.fail("订单已支付");
			}
			JsonObject account = account(s, req);
			double balance = Double.parseDouble(str(account, "acountcost"));
			double cost = Double.parseDouble(str(order, "allcost"));
			if (balance < cost) {
				return PlatformServer.fail("账户余额不足");
			}
			account.addProperty("acountcost", money(balance - cost));
			order.addProperty("paystatus", "1");
			order.addProperty("status", "1");
			order.addProperty("seestatus", "等待发货");
			status(order, "已支付", "已使用账户余额支付");
			return PlatformServer.ok("支付成功");
		});

		s.on("neworder", req -> {
			List<JsonObject> mine = new ArrayList<>();
			for (JsonElement e : s.table("porders")) {
				JsonObject o = e.getAsJsonObject();
				if (str(o, "uid").equals(req.get("uid")) && !str(o, "is_del").equals("1")) {
					mine.add(0, o);
				}
			}
			return PlatformServer.ok(PlatformServer.onePage(mine, req.getInt("page", 1)));
		});

		s.on("neworderdet", req -> {
			JsonObject order = order(s, req);
			return order == null ? PlatformServer.fail("订单不存在") : PlatformServer.ok(order);
		});

		s.on("newordercontrol", req -> {
			JsonObject order = order(s, req);
			if (order == null) {
				return PlatformServer.fail("订单不存在");
			}
			String status = str(order, "status");
			boolean paid = str(order, "paystatus").equals("1");
			switch (req.get("doname")) {
			case "closeorder":
				if (paid || !(status.equals("0") || status.equals("1")) || !str(order, "is_make").equals("0")) {
					return PlatformServer.fail("订单不能取消");
				}
				order.addProperty("status", "4");
				order.addProperty("seestatus", "已取消");
				status(order, "订单已取消", "订单已取消");
				return PlatformServer.ok("订单已取消");
			case "sureorder":
				if (!status.equals("2")) {
					return PlatformServer.fail("订单未发货");
				}
				order.addProperty("status", "3");
				order.addProperty("seestatus", "已完成");
				status(order, "已收货", "已确认收货,订单完成");
				return PlatformServer.ok("已确认收货");
			case "delorder":
				if (!(status.equals("3") || status.equals("4") || status.equals("5"))) {
					return PlatformServer.fail("订单未结束,不能删除");
				}
				order.addProperty("is_del", "1");
				return PlatformServer.ok("订单已删除");
			case "reback":
				if (!paid || str(order, "is_reback").equals("1") || status.equals("4") || status.equals("5")) {
					return PlatformServer.fail("订单不能申请退款");
				}
				if (req.get("reason").isEmpty()) {
					return PlatformServer.fail("请选择退款原因");
				}
				order.addProperty("is_reback", "1");
				order.addProperty("rebackreason", req.get("reason"));
				order.addProperty("rebackcontent", req.get("content"));
				status(order, "申请退款", req.get("reason") + " " + req.get("content"));
				return PlatformServer.ok("退款申请已提交");
			default:
				return PlatformServer.fail("未知操作");
			}
		});

		s.on("rebackreason", req -> PlatformServer.ok(s.table("rebackreasons")));

		s.on("addresslist", req -> {
			List<JsonObject> mine = new ArrayList<>();
			for (JsonElement e : s.table("addresses")) {
				JsonObject a = e.getAsJsonObject();
				if (str(a, "uid").equals(req.get("uid"))) {
					JsonObject row = a.deepCopy();
					row.addProperty("address", str(a, "bigadr") + str(a, "detailadr"));
					mine.add(row);
				}
			}
			return PlatformServer.ok(PlatformServer.onePage(mine, req.getInt("page", 1)));
		});

		s.on("setdefaddress", req -> {
			JsonObject chosen = address(s, req);
			if (chosen == null) {
				return PlatformServer.fail("地址不存在");
			}
			for (JsonElement e : s.table("addresses")) {
				JsonObject a = e.getAsJsonObject();
				if (str(a, "uid").equals(req.get("uid"))) {
					a.addProperty("default", a == chosen ? "1" : "0");
				}
			}
			return PlatformServer.ok("设置成功");
		});

		s.on("deladdress", req -> {
			JsonObject a = address(s, req);
			if (a == null) {
				return PlatformServer.fail("地址不存在");
			}
			s.table("addresses").remove(a);
			return PlatformServer.ok("删除成功");
		});

		// new address, or the change of the address addresid
		s.on("addaddress", req -> {
			if (req.get("contactname").isEmpty() || req.get("addressphone").isEmpty()
					|| req.get("detailadr").isEmpty()) {
				return PlatformServer.fail("请填写联系人、手机号和详细地址");
			}
			JsonObject a;
			if (req.get("addresid").isEmpty()) {
				boolean first = true;
				for (JsonElement e : s.table("addresses")) {
					first &= !str(e.getAsJsonObject(), "uid").equals(req.get("uid"));
				}
				a = new JsonObject();
				a.addProperty("id", String.valueOf(s.newId()));
				a.addProperty("uid", req.get("uid"));
				a.addProperty("default", first ? "1" : "0");
				s.table("addresses").add(a);
			} else {
				a = address(s, req);
				if (a == null) {
					return PlatformServer.fail("地址不存在");
				}
			}
			a.addProperty("contactname", req.get("contactname"));
			a.addProperty("phone", req.get("addressphone"));
			a.addProperty("sex", req.get("sex"));
			a.addProperty("bigadr", req.get("bigadr"));
			a.addProperty("detailadr", req.get("detailadr"));
			a.addProperty("lat", req.get("lat"));
			a.addProperty("lng", req.get("lng"));
			return PlatformServer.ok(req.get("addresid").isEmpty() ? "添加成功" : "修改成功");
		});
	}

	/** The cart of a getcx / newmakeorder request, priced from the platform shop's own data. */
	private static class Cart {
		String error;
		double goods;
		int bag;
		int down;
		double ps;
		/** {stock row (goods or product), count} */
		final List<Object[]> lines = new ArrayList<>();
		final JsonArray gdlist = new JsonArray();

		double sure() {
			return goods + bag + ps - down;
		}
	}

	private static Cart cart(PlatformServer s, PlatformServer.Req req) {
		Cart cart = new Cart();
		String[] ids = req.get("ids").split(",", -1);
		String[] counts = req.get("idscount").split(",", -1);
		String[] pids = req.get("pids").split(",", -1);
		String[] pnums = req.get("pnum").split(",", -1);
		for (int i = 1; i < ids.length; i++) {
			JsonObject goods;
			JsonObject stockRow;
			String name;
			int count;
			if (!ids[i].equals("null") && !ids[i].isEmpty()) {
				goods = s.find("pgoods", "id", ids[i]);
				stockRow = goods;
				name = goods == null ? "" : str(goods, "name");
				count = number(counts, i);
			} else {
				goods = null;
				stockRow = null;
				name = "";
				String pid = i < pids.length ? pids[i] : "";
				for (JsonElement g : s.table("pgoods")) {
					for (JsonElement p : g.getAsJsonObject().getAsJsonArray("product")) {
						if (str(p.getAsJsonObject(), "id").equals(pid)) {
							goods = g.getAsJsonObject();
							stockRow = p.getAsJsonObject();
							name = str(goods, "name") + str(stockRow, "attrname").replace(",", "");
						}
					}
				}
				count = number(pnums, i);
			}
			if (goods == null || count < 1) {
				cart.error = "购物车数据错误";
				return cart;
			}
			String stockKey = stockRow.has("stock") ? "stock" : "count";
			if (Integer.parseInt(str(stockRow, stockKey)) < count) {
				cart.error = name + "库存不足";
				return cart;
			}
			double cost = Double.parseDouble(str(stockRow, "cost"));
			cart.goods += cost * count;
			cart.bag += (int) Math.round(Double.parseDouble(str(goods, "bagcost")) * count);
			cart.lines.add(new Object[] {stockRow, count});
			JsonObject line = new JsonObject();
			line.addProperty("goodsname", name);
			line.addProperty("goodscount", String.valueOf(count));
			line.addProperty("goodscost", str(stockRow, "cost"));
			cart.gdlist.add(line);
		}
		if (cart.lines.isEmpty()) {
			cart.error = "购物车数据为空";
			return cart;
		}
		JsonObject shop = s.db.getAsJsonObject("pshop");
		cart.ps = Double.parseDouble(str(shop, "pscost"));
		if (cart.goods >= Double.parseDouble(str(shop, "limitcost"))) {
			cart.down = Integer.parseInt(str(shop, "downcost"));
		}
		return cart;
	}

	private static int number(String[] values, int i) {
		try {
			return Integer.parseInt(values[i]);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static JsonObject pshop(PlatformServer s, String id) {
		JsonObject shop = s.db.getAsJsonObject("pshop");
		return str(shop, "id").equals(id) ? shop : null;
	}

	/** The purchase order orderid of the logged-in merchant, or null. */
	private static JsonObject order(PlatformServer s, PlatformServer.Req req) {
		JsonObject o = s.find("porders", "id", req.get("orderid"));
		return o != null && str(o, "uid").equals(req.get("uid")) && !str(o, "is_del").equals("1") ? o : null;
	}

	private static JsonObject address(PlatformServer s, PlatformServer.Req req) {
		JsonObject a = s.find("addresses", "id", req.get("addresid"));
		return a != null && str(a, "uid").equals(req.get("uid")) ? a : null;
	}

	private static JsonObject account(PlatformServer s, PlatformServer.Req req) {
		JsonObject a = s.find("accounts", "uid", req.get("uid"));
		if (a == null) {
			a = new JsonObject();
			a.addProperty("uid", req.get("uid"));
			a.addProperty("acountcost", "0.00");
			s.table("accounts").add(a);
		}
		return a;
	}

	private static void status(JsonObject order, String name, String miaoshu) {
		JsonObject st = new JsonObject();
		st.addProperty("name", name);
		st.addProperty("time", now());
		st.addProperty("miaoshu", miaoshu);
		order.getAsJsonArray("statuslist").add(st);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
