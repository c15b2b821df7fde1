/*
 * Holds one shop's data as string fields, each read and written through accessors that only return
 * or assign. Eight fields, sendtype, pscost, sureimg, canps, starttime, arrivetime, showstatsu and
 * address, have two accessor pairs whose names differ only in case; both pairs touch the same
 * field, so a write through either spelling is seen by both getters. address starts as "",
 * is_waimai at "0" and showstatsu at "1"; every other field starts null.
 */
package bean;

public class ShopBean {
	/**
	 * sureimg is set to null explicitly, which matches the default; address starts as "", so
	 * getAddress returns an empty string, not null, before it is set.
	 */
	private String LimitCost, Sellcount, ShopImg, OpenType, ShopId, ShopName,sendtype,pscost,sureimg=null,canps,
			starttime,arrivetime,address="",shoptype,is_waimai="0";
/**
 * Starts at "1", so getShowstatsu and getshowstatsu return "1" until either setter runs.
 */
private String showstatsu="1";
	/**
	 * All eight fields on this line start null, including point, notic and det.
	 */
	private String JuLi,point,is_netpay,isDiscount,isSubtract,isticket,det,notic;

	public String getSureimg() {
		return sureimg;
	}

	public void setSureimg(String sureimg) {
		this.sureimg = sureimg;
	}

	public String getSendtype() {
		return sendtype;
	}

	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}

	public String getPscost() {
		return pscost;
	}

	public void setPscost(String pscost) {
		this.pscost = pscost;
	}

	public String getCanps() {
		return canps;
	}

	public void setCanps(String canps) {
		this.canps = canps;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getArrivetime() {
		return arrivetime;
	}

	public void setArrivetime(String arrivetime) {
		this.arrivetime = arrivetime;
	}

	public String getShowstatsu() {
		return showstatsu;
	}

	public void setShowstatsu(String showstatsu) {
		this.showstatsu = showstatsu;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNotic() {
		return notic;
	}

	public void setNotic(String notic) {
		this.notic = notic;
	}

	public String getDet() {
		return det;
	}

	public void setDet(String det) {
		this.det = det;
	}

	public String getIsSubtract() {
		return isSubtract;
	}

	public void setIsSubtract(String isSubtract) {
		this.isSubtract = isSubtract;
	}

	public String getIsDiscount() {
		return isDiscount;
	}

	public void setIsDiscount(String isDiscount) {
		this.isDiscount = isDiscount;
	}

	public String getIsticket() {
		return isticket;
	}

	public void setIsticket(String isticket) {
		this.isticket = isticket;
	}

	public String getIs_netpay() {
		return is_netpay;
	}

	public void setIs_netpay(String is_netpay) {
		this.is_netpay = is_netpay;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	/**
	 * The field is named ShopId with a capital S; getShopId and setShopId are its only accessors.
	 */
	public String getShopId() {
		return ShopId;
	}

	public void setShopId(String ShopId) {
		this.ShopId = ShopId;
	}

	public String getShopName() {
		return ShopName;
	}

	public void setShopName(String ShopName) {
		this.ShopName = ShopName;
	}

	public String getJuLi() {
		return JuLi;
	}

	public void setJuLi(String JuLi) {
		this.JuLi = JuLi;
	}



	public String getLimitCost() {
		return LimitCost;
	}

	public void setLimitCost(String LimitCost) {
		this.LimitCost = LimitCost;
	}

	public String getSellcount() {
		return Sellcount;
	}

	public void setSellcount(String Sellcount) {
		this.Sellcount = Sellcount;
	}

	public String getShopImg() {
		return ShopImg;
	}

	public void setShopImg(String ShopImg) {
		this.ShopImg = ShopImg;

	}

	public String getOpenType() {
		return OpenType;
	}

	public void setOpenType(String OpenType) {
		this.OpenType = OpenType;
	}


	/**
	 * Writes the same field as setSendtype, so a later call to either replaces the other's value.
	 */
	public void setsendtype(String s) {
		this.sendtype = s;
	}

	public String getsendtype() {
		return sendtype;
	}

	public void setpscost(String s) {
		this.pscost = s;
	}

	public String getpscost() {
		return pscost;
	}

	/**
	 * Shares sureimg with setSureimg; passing null returns the field to its starting state.
	 */
	public void setsureimg(String s) {
		this.sureimg = s;
	}

	public String getsureimg() {
		return sureimg;
	}

	public void setcanps(String s) {
		this.canps = s;
	}

	public String getcanps() {
		return canps;
	}


	public void setstarttime(String s) {
		this.starttime = s;
	}

	public String getstarttime() {
		return starttime;
	}

	public void setarrivetime(String s) {
		this.arrivetime = s;
	}

	public String getarrivetime() {
		return arrivetime;
	}

	/**
	 * Replaces the starting "1"; setShowstatsu and setshowstatsu write the same field.
	 */
	public void setshowstatsu(String s) {
		this.showstatsu = s;
	}

	public String getshowstatsu() {
		return showstatsu;
	}

	public void setaddress(String s) {
		this.address = s;
	}

	public String getaddress() {
		return address;
	}

	public void setShoptype(String s) {
		this.shoptype = s;
	}

	public String getShoptype() {
		return shoptype;
	}

	/**
	 * is_waimai keeps its starting "0" until this setter is called; any string, including null, is
	 * stored as given.
	 */
	public void setIs_waimai(String s) {
		this.is_waimai = s;
	}

	public String getIs_waimai() {
		return is_waimai;
	}

}
