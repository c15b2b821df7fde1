// Stand-in for the platform's web server: the shop's goods and goods categories (goods-seed.json:
// "goodstypes" two levels by parent_id, "goods", "goodsunits", "goodsattrs" spec groups, "mlisttypes"
// the 全国购 categories), and goods pictures uploaded through Uploads.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static platform.PlatformServer.str;

class Goods {
	/** The fields of a goods row that editgoods answers ("" when unset). */
	static final String[] FIELDS = {"name", "typeid", "img", "instro", "price", "count", "bagcost", "goodattr", "have_det",
			"fgg", "cgg", "sgg", "sggname", "mtypeid", "msjcost", "title", "validstart", "validend", "is_book"};

	static void register(PlatformServer s) {
		s.seed("goods-seed.json");

		// categories: top level (parent_id 0) with their sub-categories, ordered by orderid
		s.on("newgoodstype", req -> {
			JsonArray typeinfo = new JsonArray();
			for (JsonObject top : types(s, "0")) {
				JsonObject t = category(s, top);
				JsonArray sons = new JsonArray();
				for (JsonObject son : types(s, top.get("id").getAsString())) {
					sons.add(category(s, son));
				}
				t.add("sontype", sons);
				typeinfo.add(t);
			}
			JsonObject msg = new JsonObject();
			String shoptype = s.db.getAsJsonObject("shop").get("shoptype").getAsString();
			msg.add("typeinfo", typeinfo);
			msg.addProperty("shoptype", shoptype);
			if (shoptype.equals("1")) {
				msg.add("mlisttype", s.table("mlisttypes"));
			}
			return PlatformServer.ok(msg);
		});

		// one page of a category's goods; a page past the end is msg null
		s.on("newgoodslist", req -> {
			List<JsonObject> list = goodsOf(s, req.get("typeid"));
			List<JsonObject> rows = PlatformServer.onePage(list, req.getInt("page", 1));
			if (rows.isEmpty()) {
				return PlatformServer.ok(null);
			}
			JsonArray page = new JsonArray();
			for (JsonObject g : rows) {
				JsonObject item = new JsonObject();
				for (String f : new String[] {"id", "name", "img", "instro", "cost", "is_live", "title", "msjcost"}) {
					item.addProperty(f, str(g, f));
				}
				page.add(item);
			}
			return PlatformServer.ok(page);
		});

		s.on("editgoodslive", req -> {
			JsonObject g = s.find("goods", "id", req.get("goodsid"));
			if (g == null) {
				return PlatformServer.fail("商品不存在");
			}
			if (!req.get("is_live").equals("0") && !req.get("is_live").equals("1")) {
				return PlatformServer.fail("操作错误");
			}
			g.addProperty("is_live", req.get("is_live"));
			return PlatformServer.ok("操作成功");
		});

		s.on("delgoos", req -> {
			JsonObject g = s.find("goods", "id", req.get("id"));
			if (g == null) {
				return PlatformServer.fail("商品不存在");
			}
			s.table("goods").remove(g);
			return PlatformServer.ok("删除成功");
		});

		// units
		s.on("goodsattr", req -> PlatformServer.ok(s.table("goodsunits")));
		// spec groups with their items
		s.on("getgoodsattr", req -> PlatformServer.ok(s.table("goodsattrs")));

		s.on("editgoods", req -> {
			JsonObject g = s.find("goods", "id", req.get("goodsid"));
			if (g == null) {
				return PlatformServer.fail("商品不存在");
			}
			JsonObject msg = new JsonObject();
			for (String f : FIELDS) {
				msg.addProperty(f, str(g, f));
			}
			msg.addProperty("img1", str(g, "img"));
			return PlatformServer.ok(msg);
		});

		// add (no id) or save (id) goods, without specs (havedet 0) or with spec combinations (havedet 1)
		s.on("addgoods", req -> {
			if (req.get("name").trim().isEmpty()) {
				return PlatformServer.fail("商品名称不能为空");
			}
			if (s.find("goodstypes", "id", req.get("typeid")) == null) {
				return PlatformServer.fail("商品分类不存在");
			}
			if (req.get("img").isEmpty()) {
				return PlatformServer.fail("请上传商品图片");
			}
			String[] prices = req.get("price").split(",", -1);
			String[] counts = req.get("count").split(",", -1);
			String sggname = "";
			if (req.get("havedet").equals("1")) {
				String[] sgg = req.get("sgg").split("@", -1);
				if (sgg.length != prices.length || sgg.length != counts.length) {
					return PlatformServer.fail("规格的价格和库存不完整");
				}
				List<String> names = new ArrayList<>();
				for (String combo : sgg) {
					List<String> parts = new ArrayList<>();
					for (String detId : combo.split(",")) {
						String name = detName(s, detId);
						if (name == null) {
							return PlatformServer.fail("规格不存在");
						}
						parts.add(name);
					}
					names.add(String.join(",", parts));
				}
				sggname = String.join("@", names);
			} else if (prices.length != 1 || counts.length != 1) {
				return PlatformServer.fail("价格或库存错误");
			}
			double cost = Double.MAX_VALUE;
			for (int i = 0; i < prices.length; i++) {
				try {
					cost = Math.min(cost, Double.parseDouble(prices[i]));
					Integer.parseInt(counts[i]);
				} catch (NumberFormatException e) {
					return PlatformServer.fail("价格或库存错误");
				}
			}
			JsonObject g;
			if (!req.get("id").isEmpty()) {
				g = s.find("goods", "id", req.get("id"));
				if (g == null) {
					return PlatformServer.fail("商品不存在");
				}
			} else {
				g = new JsonObject();
				g.addProperty("id", String.valueOf(s.newId()));
				g.addProperty("is_live", "1");
				s.table("goods").add(g);
			}
			for (String f : FIELDS) {
				if (!f.equals("have_det") && !f.equals("sggname")) {
					g.addProperty(f, req.get(f));
				}
			}
			g.addProperty("have_det", req.get("havedet").equals("1") ? "1" : "0");
			g.addProperty("sggname", sggname);
			if (!req.get("havedet").equals("1")) {
				g.addProperty("fgg", "");
				g.addProperty("cgg", "");
				g.addProperty("sgg", "");
			}
			g.addProperty("cost", cost == Math.rint(cost) ? String.valueOf((long) cost) : String.valueOf(cost));
			return PlatformServer.ok("保存成功");
		});

		// add (no id) or edit (id) a category: name, order and parent (pid 0: top level; no pid: kept)
		s.on("savegoodstype", req -> {
			String name = req.get("name").trim();
			if (name.isEmpty()) {
				return PlatformServer.fail("分类名称不能为空");
			}
			JsonObject t = null;
			if (!req.get("id").isEmpty()) {
				t = s.find("goodstypes", "id", req.get("id"));
				if (t == null) {
					return PlatformServer.fail("分类不存在");
				}
			}
			String pid = req.params.containsKey("pid") ? req.get("pid") : t == null ? "0" : str(t, "parent_id");
			if (pid.isEmpty()) {
				pid = "0";
			}
			if (!pid.equals("0")) {
				JsonObject parent = s.find("goodstypes", "id", pid);
				if (parent == null || !str(parent, "parent_id").equals("0") || t != null && pid.equals(str(t, "id"))) {
					return PlatformServer.fail("上级分类错误");
				}
				if (t != null && !types(s, str(t, "id")).isEmpty()) {
					return PlatformServer.fail("该分类有下级分类,不能设为二级分类");
				}
			}
			for (JsonObject o : types(s, pid)) {
				if (o != t && str(o, "name").equals(name)) {
					return PlatformServer.fail("分类名称已存在");
				}
			}
			if (t == null) {
				t = new JsonObject();
				t.addProperty("id", String.valueOf(s.newId()));
				s.table("goodstypes").add(t);
			}
			t.addProperty("name", name);
			t.addProperty("orderid", String.valueOf(req.getInt("orderid", 0)));
			t.addProperty("parent_id", pid);
			return PlatformServer.ok("保存成功");
		});

		// a category is deleted only when it holds no goods and no sub-categories
		s.on("delgoodstype", req -> {
			JsonObject t = s.find("goodstypes", "id", req.get("typeid"));
			if (t == null) {
				return PlatformServer.fail("分类不存在");
			}
			if (!types(s, req.get("typeid")).isEmpty()) {
				return PlatformServer.fail("该分类下有子分类,不能删除");
			}
			if (!goodsOf(s, req.get("typeid")).isEmpty()) {
				return PlatformServer.fail("该分类下有商品,不能删除");
			}
			s.table("goodstypes").remove(t);
			return PlatformServer.ok("删除成功");
		});

		// a goods picture (field imgFile): kept and answered by its path
		s.on("uplodeimg", req -> {
			byte[] data = req.files.get("imgFile");
			String type = data == null ? null : Uploads.imageType(data);
			if (type == null) {
				return PlatformServer.fail("请上传图片");
			}
			JsonObject msg = new JsonObject();
			msg.addProperty("img", Uploads.store(s, "goods", data, type));
			return PlatformServer.ok(msg);
		});
	}

	/** The categories under parent ("0": top level), by orderid then id. */
	static List<JsonObject> types(PlatformServer s, String parent) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : s.table("goodstypes")) {
			if (str(e.getAsJsonObject(), "parent_id").equals(parent)) {
				list.add(e.getAsJsonObject());
			}
		}
		list.sort(Comparator.comparingInt((JsonObject o) -> Integer.parseInt(str(o, "orderid")))
				.thenComparingInt(o -> Integer.parseInt(str(o, "id"))));
		return list;
	}

	static List<JsonObject> goodsOf(PlatformServer s, String typeid) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : s.table("goods")) {
			if (str(e.getAsJsonObject(), "typeid").equals(typeid)) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	static JsonObject category(PlatformServer s, JsonObject t) {
		JsonObject c = new JsonObject();
		c.addProperty("id", str(t, "id"));
		c.addProperty("name", str(t, "name"));
		c.addProperty("orderid", str(t, "orderid"));
		c.addProperty("goodscount", String.valueOf(goodsOf(s, str(t, "id")).size()));
		return c;
	}

	static String detName(PlatformServer s, String detId) {
		for (JsonElement group : s.table("goodsattrs")) {
			for (JsonElement det : group.getAsJsonObject().getAsJsonArray("det")) {
				if (str(det.getAsJsonObject(), "id").equals(detId)) {
					return str(det.getAsJsonObject(), "name");
				}
			}
		}
		return null;
	}
}
