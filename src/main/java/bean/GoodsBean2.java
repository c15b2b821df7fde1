/*
 * Holds one goods item as mutable fields with accessors: bagcost, limitcost and cost are floats
 * and the rest are strings. Several fields start as "" rather than null, chose starts at "1" and
 * ishaved at "0", so their getters return those values until set. Accessor names mix cases, such
 * as getname, settypeid and getCart for cartcount, so callers must use the exact spellings.
 * toString labels itself GoodsBean and omits pid, parent_id2, goodattr, chose and ishaved.
 */
package bean;

public class GoodsBean2 {

	/**
	 * Float fields default to 0.0, so an unset cost cannot be told apart from a real zero.
	 */
	private float bagcost, limitcost;
	/**
	 * id, pid, ddid and ggid start as "", so their getters return an empty string, not null,
	 * before any setter runs; the other strings on this line start null.
	 */
	private String parent_id,point,id="", cartcount,counts,typeid, content, name,pid="",ddid="",ggid ="",ggnum,clera;
/**
 * attr, firstid and titleName start as "", while zc starts null.
 */
private String	attr="",firstid="",titleName="",zc;

private float cost;
/**
 * dis starts as "" and instro starts null.
 */
private String instro, dis="";

private String sellcount;
	private String have_det;
	private String shopid;

	private String goodattr;

	private String img;

	/**
	 * parent_id2 starts null; chose starts at "1" and ishaved at "0".
	 */
	private String parent_id2,chose="1",ishaved="0";

	public String getGgnum() {
		return ggnum;
	}

	public void setGgnum(String ggnum) {
		this.ggnum = ggnum;
	}

	/**
	 * Named setIsHaved with a capital H while the field is ishaved; getIsHaved reads the same
	 * field.
	 */
	public void setIsHaved(String ishaved){
		this.ishaved=ishaved;
	}

	public String getIsHaved(){
		return ishaved;
	}


	public String getChose(){
		return chose;
	}
	/**
	 * Stores any string as given, with no check against the starting "1".
	 */
	public void setChose(String s){
		this.chose=s;
	}


	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getParent_id2() {
		return parent_id2;
	}

	public void setParent_id2(String parent_id2) {
		this.parent_id2 = parent_id2;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	/**
	 * Builds a single line in the form "GoodsBean [ddid=..., ggid=..., ...]"; null fields print as
	 * "null" and floats print in Java float form, such as 0.0.
	 */
	@Override
	public String toString() {
		return "GoodsBean [ddid=" + ddid + ", ggid=" + ggid + ", ggnum=" + ggnum + ", clera=" + clera + ", attr=" + attr + ", firstid=" + firstid + ", titleName=" + titleName + ", zc=" + zc + ", parent_id="
				+ parent_id + ", id=" + id + ", dis=" + dis + ", typeid=" + typeid + ", content=" + content
				+ ", shopid=" + shopid + ", name=" + name + ", cost=" + cost + ", img=" + img + ", point=" + point + ", bagcost=" + bagcost + ", limitcost="
				+ limitcost + ", sellcount=" + sellcount + ", counts=" + counts + ", cartcount=" + cartcount + ", instro=" + instro + ", have_det=" + have_det + "]";
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getFirstid() {
		return firstid;
	}

	public void setFirstid(String firstid) {
		this.firstid = firstid;
	}

	public String getZc() {
		return zc;
	}

	public void setZc(String zc) {
		this.zc = zc;
	}

	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	public String getClera() {
		return clera;
	}

	public void setClera(String clera) {
		this.clera = clera;
	}
	public String getGgid() {
		return ggid;
	}

	public void setGgid(String ggid) {
		this.ggid = ggid;
	}

	public String getDdid() {
		return ddid;
	}

	public void setDdid(String ddid) {
		this.ddid = ddid;
	}

	public String getDis() {
		return dis;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setGoodattr(String goodattr) {
		this.goodattr = goodattr;
	}

	public String getGoodattr() {
		return goodattr;
	}

	public float getLimitcost() {
		return limitcost;
	}

	public void setLimitcost(float limitcost) {
		this.limitcost = limitcost;
	}
	public String getHave_det() {
		return have_det;
	}

	public void setHave_det(String have_det) {
		this.have_det = have_det;
	}

	/**
	 * @return the shopid
	 */
	public String getShopid() {
		return shopid;
	}

	/**
	 * @param shopid
	 * the shopid to set
	 */
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getInstro() {
		return instro;
	}

	public void setInstro(String instro) {
		this.instro = instro;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 * the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the typeid
	 */
	public String gettypeid() {
		return typeid;
	}

	/**
	 * @param typeid
	 * the typeid to set
	 */
	public void settypeid(String typeid) {
		this.typeid = typeid;
	}

	/**
	 * @return the name
	 */
	public String getname() {
		return name;
	}

	/**
	 * @param name
	 * the name to set
	 */
	public void setname(String name) {
		this.name = name;
	}

	/**
	 * @return the cost
	 */
	public float getcost() {
		return cost;
	}

	/**
	 * @param cost
	 * the cost to set
	 */
	public void setcost(float cost) {
		this.cost = cost;
	}

	/**
	 * @return the img
	 */
	public String getimg() {
		return img;
	}

	/**
	 * @param img
	 * the img to set
	 */
	public void setimg(String img) {
		this.img = img;
	}

	public String getpoint() {
		return point;
	}

	public void setpoint(String point) {
		this.point = point;
	}

	public float getbagcost() {
		return bagcost;
	}

	public void setbagcost(float bagcost) {
		this.bagcost = bagcost;
	}

	public String getsellcount() {
		return sellcount;
	}

	public void setsellcount(String sellcount) {
		this.sellcount = sellcount;
	}

	/**
	 * counts and cartcount are separate fields: getcounts reads counts, while getCart reads
	 * cartcount.
	 */
	public String getcounts() {
		return counts;
	}

	/**
	 * @param counts
	 * the counts to set
	 */
	public void setcounts(String counts) {
		this.counts = counts;
	}

	/**
	 * Writes cartcount, not counts, despite the short name.
	 */
	public void setCart(String s) {
		this.cartcount = s;
	}
	/**
	 * @return the cartcount
	 */
	public String getCart() {
		return cartcount;
	}
}
