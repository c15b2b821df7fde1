/*
 * Plain holder for one product option: an id, an attribute name with its attribute ids, a stock
 * count and a cost, all kept as strings and changed through setters.
 */
package bean;

public class ProductBean {
	private String id;
	private String attrname;
	private String attrids;
	private String stock;
	private String cost;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAttrname() {
		return attrname;
	}

	public void setAttrname(String attrname) {
		this.attrname = attrname;
	}

	public String getAttrids() {
		return attrids;
	}

	public void setAttrids(String attrids) {
		this.attrids = attrids;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}
}
