/*
 * Flat record for one purchase order, every value a string. It holds the order identity, shop
 * details, the amount and time, several status codes, the buyer's contact details and a note.
 * status, seestatus, paystatus, is_reback and is_ping also have setters, so those can be changed
 * on an existing object while the rest are read-only.
 */
package bean;

/**
 * 采购订单(平台商城),字段名与接口 neworder / neworderdet 的键相同,由 JsonHelper 填充
 */
public class OrderBean2 {
	private String id;
	private String dno;
	private String shopid;
	private String shopname;
	private String shoplogo;
	private String shoptype;
	private String shopphone;
	/**
	 * Kept as text, so it is shown exactly as received and must be parsed before any arithmetic.
	 */
	private String allcost;
	private String addtime;
	private String status;
	private String seestatus;
	private String paytype;
	private String paystatus;
	private String pstype;
	private String is_make;
	private String is_reback;
	private String is_ping;
	private String buyername;
	private String buyerphone;
	private String buyeraddress;
	private String content;

	public String getId() {
		return id;
	}

	public String getDno() {
		return dno;
	}

	/**
	 * This getter uses a lower-case name after get, as do the ones for shoplogo, seestatus and
	 * pstype. Calling code must use these exact spellings.
	 */
	public String getshopid() {
		return shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getshoplogo() {
		return shoplogo;
	}

	public String getShoptype() {
		return shoptype;
	}

	public String getShopphone() {
		return shopphone;
	}

	public String getAllcost() {
		return allcost;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Changes only this object; nothing here sends the new value anywhere.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getseestatus() {
		return seestatus;
	}

	public void setseestatus(String seestatus) {
		this.seestatus = seestatus;
	}

	public String getPaytype() {
		return paytype;
	}

	public String getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}

	public String getpstype() {
		return pstype;
	}

	public String getIs_make() {
		return is_make;
	}

	public String getIs_reback() {
		return is_reback;
	}

	public void setIs_reback(String is_reback) {
		this.is_reback = is_reback;
	}

	public String getIs_ping() {
		return is_ping;
	}

	public void setIs_ping(String is_ping) {
		this.is_ping = is_ping;
	}

	public String getBuyername() {
		return buyername;
	}

	public String getBuyerphone() {
		return buyerphone;
	}

	public String getBuyeraddress() {
		return buyeraddress;
	}

	public String getContent() {
		return content;
	}
}
