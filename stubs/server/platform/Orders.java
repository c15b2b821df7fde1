// Stand-in for the platform's web server: the shop's orders (new orders, refunds, order list, detail,
// location, couriers) and, for a run without the customer app, a customer placing an order or asking a
// refund. Data: the table "orders" and the list "kdlist" of orders-seed.json.
//
// An order row ("orders"), all values strings unless said:
//   id, dno (order number), shopid, daycode (the shop's number of the order that day), addtime
//   ("yyyy-MM-dd HH:mm:ss"), posttime (delivery / pickup time, "yyyy-MM-dd HH:mm"), content (remark)
//   buyername, buyerphone, buyeraddress, buyerlat, buyerlng
//   orderdetail: [{goodsname, goodscount, goodscost}] the goods; costdetail: [{name, cost}] what the
//   customer pays besides the goods (配送费 …)
//   shopcost (goods total), allcost (what the customer pays), servicecost (platform fee),
//   expectincome (number: allcost - servicecost, the shop's income)
//   paytype "1" online / "0" cash on delivery; paystatus "1" paid / "0" unpaid
//   pstype "0" platform rider / "1" shop delivers / "3" express; is_ziti "1" customer picks up / "0"
//   status "0" waiting for the shop, "1" accepted, "2" shipped (waiting for the customer),
//          "3" completed (overtime set), "4" rejected or refunded (closed)
//   is_reback "0" none, "4" customer asks a refund (waiting for the shop; getrebackordercount counts
//          these), "1" waiting for the platform's audit, "2" refunded, "3" refused by the shop
//   rebackreason (customer's), refusereason (shop's); maketime, sendtime, overtime, rebacktime
//   kuaidiname (courier code from kdlist), kuaidinumber (tracking number)
//   psyname, psyphone, psystatus, psylat, psylng: the platform rider (pstype "0"), empty until one takes it
// The shop's auto-accept is the shop field is_autopreceipt ("1" on; missing or "0" off).
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import static platform.PlatformServer.str;
import static platform.PlatformServer.money;

class Orders {
	static void register(PlatformServer s) {
		s.seed("orders-seed.json");

		// new orders waiting for the shop
		s.on("appwaitorder", req -> PlatformServer.ok(page(s, req, o -> str(o, "status").equals("0")
				&& str(o, "is_reback").equals("0"), false)));

		// accept / reject / ship / complete
		s.on("ordercontrol", req -> {
			JsonObject o = order(s, req);
			if (o == null) {
				return PlatformServer.fail("订单不存在");
			}
			String is = str(o, "is_reback");
			if (is.equals("4") || is.equals("1")) {
				return PlatformServer.fail("该订单正在退款处理中");
			}
			String status = str(o, "status");
			boolean ziti = str(o, "is_ziti").equals("1");
			switch (req.get("dostring")) {
				case "domake":
					if (!status.equals("0")) {
						return PlatformServer.fail("订单状态已改变,请刷新");
					}
					accept(s, o);
					break;
				case "unmake":
					if (!status.equals("0")) {
						return PlatformServer.fail("订单状态已改变,请刷新");
					}
					o.addProperty("status", "4");
					break;
				case "send":
					if (!status.equals("1") || ziti) {
						return PlatformServer.fail("订单状态已改变,请刷新");
					}
					if (str(o, "pstype").equals("3")) {
						if (req.get("kuaidiname").isEmpty()) {
							return PlatformServer.fail("请选择快递公司");
						}
						if (req.get("kuaidinumber").isEmpty()) {
							return PlatformServer.fail("请录入快递单号");
						}
						o.addProperty("kuaidiname", req.get("kuaidiname"));
						o.addProperty("kuaidinumber", req.get("kuaidinumber"));
					}
					o.addProperty("status", "2");
					o.addProperty("sendtime", now());
					break;
				case "over":
					if (!(status.equals("2") || (status.equals("1") && ziti))) {
						return PlatformServer.fail("订单状态已改变,请刷新");
					}
					o.addProperty("status", "3");
					o.addProperty("overtime", now());
					break;
				default:
					return PlatformServer.fail("未知操作");
			}
			return PlatformServer.ok("操作成功");
		});

		// refunds still open: asked (waiting for the shop) and in the platform's audit
		s.on("apprebackorder", req -> PlatformServer.ok(page(s, req, o -> str(o, "is_reback").equals("4")
				|| str(o, "is_reback").equals("1"), false)));

		// the shop agrees (ok) or refuses with a reason (no)
		s.on("drawbackoperation", req -> {
			JsonObject o = order(s, req);
			if (o == null) {
				return PlatformServer.fail("订单不存在");
			}
			if (!str(o, "is_reback").equals("4")) {
				return PlatformServer.fail("该退款已处理");
			}
			if (req.get("operationtype").equals("ok")) {
				o.addProperty("is_reback", "2");
				o.addProperty("status", "4");
			} else if (req.get("operationtype").equals("no")) {
				if (req.get("reason").trim().isEmpty()) {
					return PlatformServer.fail("请填写拒绝退款原因");
				}
				o.addProperty("is_reback", "3");
				o.addProperty("refusereason", req.get("reason"));
			} else {
				return PlatformServer.fail("未知操作");
			}
			o.addProperty("rebacktime", now());
			return PlatformServer.ok("操作成功");
		});

		// refunds the shop has handled, optionally by customer phone
		s.on("platformrebackorder", req -> PlatformServer.ok(page(s, req, o -> (str(o, "is_reback").equals("2")
				|| str(o, "is_reback").equals("3")) && str(o, "buyerphone").contains(req.get("phone")), true)));

		// order list: in progress, or completed on a day; optionally by customer phone
		s.on("newapporder", req -> {
			String gettype = req.get("gettype");
			String day = req.get("checktime");
			return PlatformServer.ok(page(s, req, o -> {
				String st = str(o, "status");
				boolean in = gettype.equals("finish")
						? st.equals("3") && (day.isEmpty() || str(o, "overtime").startsWith(day))
						: st.equals("1") || st.equals("2");
				return in && str(o, "buyerphone").contains(req.get("phone"));
			}, false));
		});

		s.on("kdlist", req -> {
			JsonObject msg = new JsonObject();
			msg.add("kuaidilist", s.table("kdlist"));
			return PlatformServer.ok(msg);
		});

		s.on("orderdetail", req -> {
			JsonObject o = order(s, req);
			return o == null ? PlatformServer.fail("订单不存在") : PlatformServer.ok(detail(s, o));
		});

		s.on("orderlocationinfo", req -> {
			JsonObject o = order(s, req);
			if (o == null) {
				return PlatformServer.fail("订单不存在");
			}
			JsonObject shop = s.db.getAsJsonObject("shop");
			JsonObject m = new JsonObject();
			m.addProperty("shoplat", str(shop, "lat"));
			m.addProperty("shoplng", str(shop, "lng"));
			m.addProperty("buyerlat", str(o, "buyerlat"));
			m.addProperty("buyerlng", str(o, "buyerlng"));
			m.addProperty("psylat", str(o, "psylat"));
			m.addProperty("psylng", str(o, "psylng"));
			return PlatformServer.ok(m);
		});

		// a customer places an order with the shop (one line of goods)
		s.on("custmakeorder", req -> {
			JsonObject shop = s.db.getAsJsonObject("shop");
			JsonObject o = new JsonObject();
			String id = String.valueOf(s.newId());
			String today = now().substring(0, 10);
			int daycode = 1;
			for (JsonElement e : s.table("orders")) {
				if (str(e.getAsJsonObject(), "addtime").startsWith(today)) {
					daycode++;
				}
			}
			double cost = num(req.get("goodscost"), 20) * num(req.get("goodscount"), 1);
			double pscost = req.get("is_ziti").equals("1") ? 0 : 5;
			double service = Math.round(cost * 10) / 100.0;
			o.addProperty("id", id);
			o.addProperty("dno", today.replace("-", "") + id);
			o.addProperty("shopid", str(shop, "id"));
			o.addProperty("daycode", String.valueOf(daycode));
			o.addProperty("addtime", now());
			o.addProperty("posttime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
					.format(new Date(System.currentTimeMillis() + 40 * 60 * 1000L)));
			o.addProperty("content", req.get("content"));
			o.addProperty("buyername", or(req.get("buyername"), "顾客"));
			o.addProperty("buyerphone", or(req.get("buyerphone"), "13900000000"));
			o.addProperty("buyeraddress", or(req.get("buyeraddress"), "人民路10号"));
			o.addProperty("buyerlat", or(req.get("buyerlat"), "31.2330"));
			o.addProperty("buyerlng", or(req.get("buyerlng"), "121.4790"));
			JsonArray goods = new JsonArray();
			JsonObject g = new JsonObject();
			g.addProperty("goodsname", or(req.get("goodsname"), "招牌饭"));
			g.addProperty("goodscount", or(req.get("goodscount"), "1"));
			g.addProperty("goodscost", money(cost));
			goods.add(g);
			o.add("orderdetail", goods);
			JsonArray costs = new JsonArray();
			if (pscost > 0) {
				JsonObject c = new JsonObject();
				c.addProperty("name", "配送费");
				c.addProperty("cost", money(pscost));
				costs.add(c);
			}
			o.add("costdetail", costs);
			o.addProperty("shopcost", money(cost));
			o.addProperty("allcost", money(cost + pscost));
			o.addProperty("servicecost", money(service));
			o.addProperty("expectincome", Math.round((cost + pscost - service) * 100) / 100.0);
			o.addProperty("paytype", or(req.get("paytype"), "1"));
			o.addProperty("paystatus", str(o, "paytype").equals("1") ? "1" : "0");
			o.addProperty("pstype", or(req.get("pstype"), "1"));
			o.addProperty("is_ziti", req.get("is_ziti").equals("1") ? "1" : "0");
			o.addProperty("status", "0");
			o.addProperty("is_reback", "0");
			s.table("orders").add(o);
			if (str(shop, "is_autopreceipt").equals("1")) {
				accept(s, o);
				s.notice("新订单", "自动接单:新订单#" + daycode + "已自动接单", "dno|" + str(o, "dno"));
			} else {
				s.notice("新订单", "下单提醒:您有新订单#" + daycode + ",请及时处理", "dno|" + str(o, "dno"));
			}
			return PlatformServer.ok(o);
		});

		// a customer asks a refund of an order (by orderid or dno)
		s.on("custreback", req -> {
			JsonObject o = order(s, req);
			if (o == null) {
				o = s.find("orders", "dno", req.get("dno"));
			}
			if (o == null) {
				return PlatformServer.fail("订单不存在");
			}
			if (!str(o, "is_reback").equals("0") || str(o, "status").equals("4")) {
				return PlatformServer.fail("该订单不能申请退款");
			}
			o.addProperty("is_reback", "4");
			o.addProperty("rebackreason", or(req.get("reason"), "不想要了"));
			s.notice("退款", "退款订单:订单#" + str(o, "daycode") + "顾客申请退款", "dno|" + str(o, "dno"));
			return PlatformServer.ok("申请成功");
		});
	}

	/** One page (10, newest first) of the shop's orders that pass, as list items. */
	private static JsonArray page(PlatformServer s, PlatformServer.Req req, Predicate<JsonObject> f, boolean handled) {
		String shopid = str(s.merchant(req), "shopid");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : s.table("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "shopid").equals(shopid) && f.test(o)) {
				rows.add(o);
			}
		}
		rows.sort((a, b) -> str(b, "addtime").compareTo(str(a, "addtime")));
		JsonArray out = new JsonArray();
		for (JsonObject o : PlatformServer.onePage(rows, req.getInt("page", 1))) {
			out.add(item(s, o, handled));
		}
		return out;
	}

	/** An order as the list screens read it. */
	private static JsonObject item(PlatformServer s, JsonObject o, boolean handled) {
		JsonObject m = new JsonObject();
		for (String k : new String[]{"id", "dno", "daycode", "buyername", "buyerphone", "buyeraddress", "posttime",
				"content", "servicecost", "allcost", "shopcost", "pstype", "is_reback", "psyname", "psyphone", "psystatus"}) {
			m.addProperty(k, str(o, k));
		}
		m.add("expectincome", o.get("expectincome"));
		m.addProperty("is_ziti", str(o, "is_ziti").equals("1"));
		m.addProperty("paystatustype", payText(o));
		m.addProperty("orderNum", orderNum(s, o));
		m.add("det", o.get("orderdetail"));
		String st = str(o, "status");
		boolean ziti = m.get("is_ziti").getAsBoolean();
		m.addProperty("orderstatus", statusText(o));
		m.addProperty("status", handled ? (str(o, "is_reback").equals("2") ? "退款成功" : "已拒绝退款") : st);
		boolean canAct = ziti ? st.equals("1") || st.equals("2")
				: st.equals("1") && (str(o, "pstype").equals("1") || str(o, "pstype").equals("3"));
		m.addProperty("showsend", canAct ? 1 : 0);
		return m;
	}

	/** An order as the detail screen reads it. */
	private static JsonObject detail(PlatformServer s, JsonObject o) {
		JsonObject m = new JsonObject();
		for (String k : new String[]{"dno", "daycode", "buyername", "buyerphone", "buyeraddress", "psyname", "psyphone",
				"addtime", "posttime", "content", "is_reback"}) {
			m.addProperty(k, str(o, k));
		}
		m.addProperty("status", statusText(o));
		String st = str(o, "status");
		String[] steps = {"顾客已下单,等待商家接单", "商家已接单", "商家已发货", "订单已完成", "订单已关闭"};
		String step = steps[Math.min(Integer.parseInt(st), 4)];
		if (st.equals("2") && !str(o, "kuaidinumber").isEmpty()) {
			step += ",快递单号:" + str(o, "kuaidinumber");
		}
		if (str(o, "is_reback").equals("4")) {
			step = "顾客申请退款:" + str(o, "rebackreason");
		}
		m.addProperty("status1", step);
		m.addProperty("status2", str(o, "psystatus"));
		m.addProperty("orderNum", orderNum(s, o));
		m.addProperty("is_ziti", str(o, "is_ziti").equals("1"));
		m.addProperty("shoptype", str(s.db.getAsJsonObject("shop"), "shoptype"));
		m.addProperty("sendtype", str(o, "pstype"));
		m.add("orderdetail", o.get("orderdetail"));
		JsonArray cost = new JsonArray();
		cost.add(Store.line("商品小计", "￥" + str(o, "shopcost")));
		for (JsonElement e : o.getAsJsonArray("costdetail")) {
			cost.add(Store.line(str(e.getAsJsonObject(), "name"), "￥" + str(e.getAsJsonObject(), "cost")));
		}
		cost.add(Store.line("平台服务费", "-￥" + str(o, "servicecost")));
		cost.add(Store.line("顾客实付(" + payText(o) + ")", "￥" + str(o, "allcost")));
		cost.add(Store.line("本单预计收入", "￥" + money(o.get("expectincome").getAsDouble())));
		m.add("costdetail", cost);
		return m;
	}

	private static String statusText(JsonObject o) {
		boolean ziti = str(o, "is_ziti").equals("1");
		switch (str(o, "status")) {
			case "0":
				return "等待处理";
			case "1":
				return ziti ? "等待到店自取" : "等待发货";
			case "2":
				return "等待用户确认";
			case "3":
				return "订单已完成";
			default:
				return "订单已取消";
		}
	}

	private static String payText(JsonObject o) {
		if (str(o, "paytype").equals("0")) {
			return "货到支付";
		}
		return str(o, "paystatus").equals("1") ? "已支付" : "未支付";
	}

	/** How many orders this customer has placed with the shop up to this one. */
	static int orderNum(PlatformServer s, JsonObject o) {
		int n = 0;
		for (JsonElement e : s.table("orders")) {
			JsonObject x = e.getAsJsonObject();
			if (str(x, "buyerphone").equals(str(o, "buyerphone")) && str(x, "addtime").compareTo(str(o, "addtime")) <= 0) {
				n++;
			}
		}
		return n;
	}

	/** The shop accepts; a platform rider takes a platform-delivered order at once. */
	private static void accept(PlatformServer s, JsonObject o) {
		o.addProperty("status", "1");
		o.addProperty("maketime", now());
		if (str(o, "pstype").equals("0") && str(o, "psyname").isEmpty()) {
			JsonObject shop = s.db.getAsJsonObject("shop");
			o.addProperty("psyname", "李师傅");
			o.addProperty("psyphone", "13700000009");
			o.addProperty("psystatus", "配送员已接单,正在前往商家");
			o.addProperty("psylat", str(shop, "lat"));
			o.addProperty("psylng", str(shop, "lng"));
		}
	}

	/** The order named by orderid, if it is this merchant's shop's. */
	private static JsonObject order(PlatformServer s, PlatformServer.Req req) {
		JsonObject o = s.find("orders", "id", req.get("orderid"));
		return o != null && str(o, "shopid").equals(str(s.merchant(req), "shopid")) ? o : null;
	}

	private static String or(String v, String def) {
		return v.isEmpty() ? def : v;
	}

	private static double num(String v, double def) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
