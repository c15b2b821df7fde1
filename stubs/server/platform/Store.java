// Stand-in for the platform's web server: the store-operation tab — its figures, the shop's promotions,
// reviews and replies, business statistics, the settlement log and withdrawals, 闪惠 orders.
// Data: store-seed.json ("cxrules", "comments", "shopcostlog", "yhorders" and fields of "shop");
// a seed date written "@-N HH:mm" means N days before today.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static platform.PlatformServer.str;

class Store {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static void register(PlatformServer s) {
		s.seed("store-seed.json");

		// the store-operation tab: available sum, this month's and all income, platform shop, flags
		s.on("shopoperation", req -> {
			JsonObject shop = s.db.getAsJsonObject("shop");
			JsonObject m = new JsonObject();
			m.addProperty("shopcost", shop.get("shopcost").getAsString());
			LocalDate first = LocalDate.now().withDayOfMonth(1);
			m.addProperty("yuecost", income(s, req, d -> !d.isBefore(first)).setScale(0, RoundingMode.DOWN).intValue());
			m.addProperty("allcost", income(s, req, d -> true).doubleValue());
			for (String f : new String[]{"plateshopid", "plateshopname", "is_hui", "is_selfsitecx"}) {
				m.add(f, shop.get(f));
			}
			return PlatformServer.ok(m);
		});

		// ---- promotions: type 1 满赠 2 满减 3 折扣 4 免费配送; limittype 1 不限 2 每周 3 起止日期
		s.on("checkcx", req -> {
			JsonObject m = new JsonObject();
			boolean open = "1".equals(s.db.getAsJsonObject("shop").get("is_selfsitecx").getAsString());
			m.addProperty("canadd", open ? "1" : "0");
			m.addProperty("reason", open ? "" : "平台未开启商家自主活动");
			return PlatformServer.ok(m);
		});
		s.on("cxrulelist", req -> {
			JsonArray list = new JsonArray();
			for (JsonObject r : rows(s, "cxrules", req)) {
				if (String.valueOf(state(r)).equals(req.get("type"))) {
					list.add(r);
				}
			}
			JsonObject m = new JsonObject();
			m.add("cxrulelist", list);
			return PlatformServer.ok(m);
		});
		s.on("editrule", req -> {
			JsonObject r = own(s, "cxrules", req, req.get("id"));
			if (r == null) {
				return PlatformServer.fail("活动不存在");
			}
			JsonObject m = new JsonObject();
			for (String f : new String[]{"controltype", "limitcontent", "controlcontent", "presenttitle", "limittype", "limittime", "starttime", "endtime"}) {
				m.add(f, r.get(f));
			}
			return PlatformServer.ok(m);
		});
		s.on("savecxrule", req -> saveRule(s, req));
		s.on("stopcx", req -> {
			JsonObject r = own(s, "cxrules", req, req.get("cxid"));
			if (r == null || !"0".equals(r.get("parentid").getAsString())) {
				return PlatformServer.fail("活动不存在");
			}
			if (state(r) == 3) {
				return PlatformServer.fail("活动已结束");
			}
			r.addProperty("status", "0");
			return PlatformServer.ok("活动已终止");
		});
		s.on("delcx", req -> {
			JsonObject r = own(s, "cxrules", req, req.get("id"));
			if (r == null) {
				return PlatformServer.fail("活动不存在");
			}
			if (!"0".equals(r.get("parentid").getAsString())) {
				return PlatformServer.fail("平台活动不能删除");
			}
			s.table("cxrules").remove(r);
			return PlatformServer.ok("删除成功");
		});

		// ---- reviews: pointtype 0 all, 1 good (4-5), 2 middling (3), 3 bad (1-2); 10 a page
		s.on("managescommt", req -> {
			String type = req.get("pointtype");
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject c : rows(s, "comments", req)) {
				int p = c.get("point").getAsInt();
				int kind = p >= 4 ? 1 : p == 3 ? 2 : 3;
				if (type.equals("0") || type.equals("") || type.equals(String.valueOf(kind))) {
					list.add(c);
				}
			}
			list.sort(Comparator.comparing((JsonObject c) -> c.get("addtime").getAsString()).reversed());
			return PlatformServer.ok(PlatformServer.onePage(list, req.getInt("page", 1)));
		});
		s.on("shopreplyping", req -> {
			JsonObject c = null;
			for (JsonObject o : rows(s, "comments", req)) {
				if (o.get("orderid").getAsString().equals(req.get("orderid"))) {
					c = o;
				}
			}
			if (c == null) {
				return PlatformServer.fail("评价不存在");
			}
			if (!"1".equals(c.get("repstatus").getAsString())) {
				return PlatformServer.fail("该评价已回复");
			}
			if (req.get("replaycontent").trim().isEmpty()) {
				return PlatformServer.fail("请输入回复内容");
			}
			c.addProperty("repstatus", "0");
			c.addProperty("replycontent", req.get("replaycontent"));
			c.addProperty("replytime", LocalDateTime.now().format(TIME));
			return PlatformServer.ok("回复成功");
		});

		// ---- settlement: log type 1 提现 (sztype 2 支出), type 2 订单结算 (sztype 1 收入)
		s.on("tjcxcost", req -> {
			JsonObject shop = s.db.getAsJsonObject("shop");
			BigDecimal yj = BigDecimal.ZERO;
			for (JsonObject l : rows(s, "shopcostlog", req)) {
				if ("2".equals(l.get("type").getAsString())) {
					yj = yj.add(new BigDecimal(l.get("yj").getAsString()));
				}
			}
			JsonObject m = new JsonObject();
			m.addProperty("shopcost", shop.get("shopcost").getAsString());
			m.addProperty("zsr", income(s, req, d -> true).toPlainString());
			m.addProperty("yj", yj.setScale(2, RoundingMode.HALF_UP).toPlainString());
			m.addProperty("leasttx", shop.get("leasttx").getAsString());
			return PlatformServer.ok(m);
		});
		s.on("shopcostlog", req -> {
			LocalDate from = day(req.get("startday")), to = day(req.get("endday"));
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject l : rows(s, "shopcostlog", req)) {
				LocalDate d = day(l.get("adddate").getAsString());
				if ((req.get("type").isEmpty() || req.get("type").equals(l.get("type").getAsString()))
						&& (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) {
					list.add(l);
				}
			}
			list.sort(Comparator.comparing((JsonObject l) -> l.get("adddate").getAsString()).reversed());
			return PlatformServer.ok(PlatformServer.onePage(list, req.getInt("page", 1)));
		});
		s.on("shoptxdetail", req -> {
			JsonObject l = own(s, "shopcostlog", req, req.get("txid"));
			if (l == null) {
				return PlatformServer.fail("记录不存在");
			}
			boolean tx = "1".equals(l.get("type").getAsString());
			JsonArray rows = new JsonArray();
			rows.add(line("类型", l.get("name").getAsString()));
			if (!tx) {
				rows.add(line("订单号", l.get("dno").getAsString()));
				rows.add(line("平台佣金", l.get("yj").getAsString()));
			}
			rows.add(line(tx ? "提现金额" : "结算金额", l.get("cost").getAsString()));
			rows.add(line("余额", l.get("yue").getAsString()));
			rows.add(line(tx ? "申请时间" : "结算时间", l.get("adddate").getAsString()));
			rows.add(line("状态", l.get("statusname").getAsString()));
			return PlatformServer.ok(rows);
		});
		s.on("shoptxadd", req -> {
			JsonObject shop = s.db.getAsJsonObject("shop");
			BigDecimal cost;
			try {
				cost = new BigDecimal(req.get("cost").trim());
			} catch (NumberFormatException e) {
				return PlatformServer.fail("提现的金额必须是数字");
			}
			BigDecimal have = new BigDecimal(shop.get("shopcost").getAsString());
			if (cost.stripTrailingZeros().scale() > 2) {
				return PlatformServer.fail("最多两位小数");
			}
			if (cost.compareTo(new BigDecimal(shop.get("leasttx").getAsString())) < 0) {
				return PlatformServer.fail("提现的金额不能小于" + shop.get("leasttx").getAsString() + "元");
			}
			if (cost.compareTo(have) > 0) {
				return PlatformServer.fail("提现的金额不能大于可提现金额");
			}
			BigDecimal left = have.subtract(cost).setScale(2, RoundingMode.HALF_UP);
			shop.addProperty("shopcost", left.toPlainString());
			JsonObject l = new JsonObject();
			l.addProperty("id", String.valueOf(s.newId()));
			l.addProperty("shopid", shopId(s, req));
			l.addProperty("name", "提现");
			l.addProperty("dno", "");
			l.addProperty("cost", cost.setScale(2, RoundingMode.HALF_UP).toPlainString());
			l.addProperty("yj", "0");
			l.addProperty("statusname", "待审核");
			l.addProperty("adddate", LocalDateTime.now().format(TIME));
			l.addProperty("yue", left.toPlainString());
			l.addProperty("type", "1");
			l.addProperty("sztype", "2");
			l.addProperty("jsid", "0");
			s.table("shopcostlog").add(l);
			return PlatformServer.ok("提交成功");
		});

		// ---- business statistics over the shop's orders (the "orders" table of Orders.java) placed in the
		// period: searchtype today, week (7 days), month, selfdefined (starttime..endtime). Status "4"
		// (rejected or refunded) is invalid; the shop's subsidy is the discounts (negative costdetail lines).
		s.on("shopStatistics", req -> {
			LocalDate today = LocalDate.now(), from, to = today;
			switch (req.get("searchtype")) {
				case "week":
					from = today.minusDays(6);
					break;
				case "month":
					from = today.withDayOfMonth(1);
					break;
				case "selfdefined":
					from = day(req.get("starttime"));
					to = day(req.get("endtime"));
					break;
				default:
					from = today;
			}
			if (from == null || to == null) {
				return PlatformServer.fail("请选择查询时间");
			}
			BigDecimal total = BigDecimal.ZERO, subsidy = BigDecimal.ZERO;
			int valid = 0, invalid = 0;
			for (JsonElement e : s.table("orders")) {
				JsonObject o = e.getAsJsonObject();
				LocalDate d = day(str(o, "addtime"));
				if (!shopId(s, req).equals(str(o, "shopid")) || d == null || d.isBefore(from) || d.isAfter(to)) {
					continue;
				}
				if (str(o, "status").equals("4")) {
					invalid++;
					continue;
				}
				valid++;
				total = total.add(money(str(o, "allcost")));
				if (o.has("costdetail")) {
					for (JsonElement c : o.getAsJsonArray("costdetail")) {
						BigDecimal cost = money(str(c.getAsJsonObject(), "cost"));
						if (cost.signum() < 0) {
							subsidy = subsidy.subtract(cost);
						}
					}
				}
			}
			JsonObject m = new JsonObject();
			m.addProperty("total", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
			m.addProperty("shopsubsidy", subsidy.setScale(2, RoundingMode.HALF_UP).toPlainString());
			m.addProperty("validcount", String.valueOf(valid));
			m.addProperty("invalidcount", String.valueOf(invalid));
			return PlatformServer.ok(m);
		});

		// ---- 闪惠 (discounted pay-at-shop) orders by date, 10 a page
		s.on("shopyhorderlist", req -> {
			LocalDate from = day(req.get("startday")), to = day(req.get("endday"));
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject o : rows(s, "yhorders", req)) {
				LocalDate d = day(o.get("addtime").getAsString());
				if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) {
					list.add(o);
				}
			}
			list.sort(Comparator.comparing((JsonObject o) -> o.get("addtime").getAsString()).reversed());
			return PlatformServer.ok(PlatformServer.onePage(list, req.getInt("page", 1)));
		});
	}

	private static JsonObject saveRule(PlatformServer s, PlatformServer.Req req) {
		String type = req.get("controltype"), limittype = req.get("limittype");
		List<String> limit = split(req.get("limitcontent")), control = split(req.get("controlcontent"));
		List<String> week = split(req.get("limittime"));
		if (!type.matches("[1-4]") || !limittype.matches("[1-3]")) {
			return PlatformServer.fail("活动类型错误");
		}
		if (limit.isEmpty() || !limit.stream().allMatch(v -> v.matches("\\d{1,3}"))) {
			return PlatformServer.fail("请输入限制金额在0-999之内");
		}
		String name;
		if (type.equals("1")) {
			if (req.get("presenttitle").trim().isEmpty()) {
				return PlatformServer.fail("请输入赠送商品");
			}
			name = "满" + limit.get(0) + "赠" + req.get("presenttitle");
		} else if (type.equals("2")) {
			if (control.size() != limit.size()) {
				return PlatformServer.fail("请输入减免金额");
			}
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < limit.size(); i++) {
				if (!control.get(i).matches("\\d{1,3}") || Integer.parseInt(control.get(i)) >= Integer.parseInt(limit.get(i))) {
					return PlatformServer.fail("限制金额需大于减免金额");
				}
				b.append(i == 0 ? "" : ",").append("满").append(limit.get(i)).append("减").append(control.get(i));
			}
			name = b.toString();
		} else if (type.equals("3")) {
			double d;
			try {
				d = control.isEmpty() ? 0 : Double.parseDouble(control.get(0));
			} catch (NumberFormatException e) {
				d = 0;
			}
			if (d <= 0 || d >= 10) {
				return PlatformServer.fail("请输入折扣力度在0-10之间");
			}
			name = "满" + limit.get(0) + "打" + control.get(0) + "折";
		} else {
			name = "满" + limit.get(0) + "免基础配送费";
		}
		if (limittype.equals("2") && (week.isEmpty() || !week.stream().allMatch(v -> v.matches("[1-7]")))) {
			return PlatformServer.fail("请选择星期");
		}
		if (limittype.equals("3")) {
			LocalDate start = day(req.get("starttime")), end = day(req.get("endtime"));
			if (start == null || end == null || start.isAfter(end)) {
				return PlatformServer.fail("开始时间不能大于结束时间,请重新设置");
			}
			if (end.isBefore(LocalDate.now())) {
				return PlatformServer.fail("结束时间不能小于当前时间,请重新设置");
			}
		}
		JsonObject r;
		if (req.get("cxid").isEmpty()) {
			r = new JsonObject();
			r.addProperty("id", String.valueOf(s.newId()));
			r.addProperty("shopid", shopId(s, req));
			r.addProperty("parentid", "0");
			r.addProperty("creattime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			r.addProperty("status", "1");
			s.table("cxrules").add(r);
		} else {
			r = own(s, "cxrules", req, req.get("cxid"));
			if (r == null || !"0".equals(r.get("parentid").getAsString())) {
				return PlatformServer.fail("活动不存在");
			}
			if (state(r) == 3) {
				return PlatformServer.fail("活动已结束,不能编辑");
			}
		}
		r.addProperty("controltype", type);
		r.addProperty("name", name);
		r.add("limitcontent", array(limit));
		r.add("controlcontent", array(type.equals("2") || type.equals("3") ? control : new ArrayList<>()));
		r.addProperty("presenttitle", type.equals("1") ? req.get("presenttitle") : "");
		r.addProperty("limittype", limittype);
		r.add("limittime", array(limittype.equals("2") ? week : new ArrayList<>()));
		r.addProperty("starttime", limittype.equals("3") ? day(req.get("starttime")).toString() : "");
		r.addProperty("endtime", limittype.equals("3") ? day(req.get("endtime")).toString() : "");
		return PlatformServer.ok("保存成功");
	}

	/** 1 待生效, 2 进行中, 3 已结束 (or terminated). */
	static int state(JsonObject r) {
		if ("0".equals(r.get("status").getAsString())) {
			return 3;
		}
		if ("3".equals(r.get("limittype").getAsString())) {
			LocalDate today = LocalDate.now();
			if (day(r.get("endtime").getAsString()).isBefore(today)) {
				return 3;
			}
			if (day(r.get("starttime").getAsString()).isAfter(today)) {
				return 1;
			}
		}
		return 2;
	}

	static String shopId(PlatformServer s, PlatformServer.Req req) {
		return s.merchant(req).get("shopid").getAsString();
	}

	/** The rows of a table that belong to the merchant's shop. */
	static List<JsonObject> rows(PlatformServer s, String table, PlatformServer.Req req) {
		String shopid = shopId(s, req);
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : s.table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("shopid").getAsString().equals(shopid)) {
				list.add(o);
			}
		}
		return list;
	}

	static JsonObject own(PlatformServer s, String table, PlatformServer.Req req, String id) {
		for (JsonObject o : rows(s, table, req)) {
			if (o.get("id").getAsString().equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** Settled income (log type 2) on the days "when" accepts. */
	static BigDecimal income(PlatformServer s, PlatformServer.Req req, Predicate<LocalDate> when) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject l : rows(s, "shopcostlog", req)) {
			if ("2".equals(l.get("type").getAsString()) && when.test(day(l.get("adddate").getAsString()))) {
				sum = sum.add(new BigDecimal(l.get("cost").getAsString()));
			}
		}
		return sum.setScale(2, RoundingMode.HALF_UP);
	}

	/** A day written y-M-d or y.M.d (with or without a time after it); a month 0 rolls back as the app's calendar does. */
	static LocalDate day(String v) {
		String[] p = v.trim().split(" ")[0].split("[-.]");
		if (p.length != 3) {
			return null;
		}
		try {
			return LocalDate.of(Integer.parseInt(p[0]), 1, 1).plusMonths(Integer.parseInt(p[1]) - 1).plusDays(Integer.parseInt(p[2]) - 1);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static BigDecimal money(String v) {
		try {
			return new BigDecimal(v.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	static List<String> split(String v) {
		List<String> out = new ArrayList<>();
		for (String p : v.split(",")) {
			if (!p.trim().isEmpty()) {
				out.add(p.trim());
			}
		}
		return out;
	}

	static JsonArray array(List<String> list) {
		JsonArray a = new JsonArray();
		list.forEach(a::add);
		return a;
	}

	static JsonObject line(String name, String content) {
		JsonObject o = new JsonObject();
		o.addProperty("name", name);
		o.addProperty("content", content);
		return o;
	}
}
