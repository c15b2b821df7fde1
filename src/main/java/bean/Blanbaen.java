/*
 * One settlement entry used by BalanceAdapter, which reads name, date, cost, status, yue and
 * sztype. type and jsid have setters but no getters, so this class stores them but never hands
 * them back.
 */
package bean;

/**
 * 结算明细一条(shopcostlog)
 */
public class Blanbaen {
	/**
	 * All nine values are strings, including the amounts, so cost and yue are displayed as given
	 * with no number formatting.
	 */
	private String name, cost, status, date, yue, type, id, sztype, jsid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getYue() {
		return yue;
	}

	public void setYue(String yue) {
		this.yue = yue;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * BalanceAdapter prefixes cost with "+" only when this value equals "1", and with "-"
	 * otherwise.
	 */
	public String getSztype() {
		return sztype;
	}

	public void setSztype(String sztype) {
		this.sztype = sztype;
	}

	public void setJsid(String jsid) {
		this.jsid = jsid;
	}
}
