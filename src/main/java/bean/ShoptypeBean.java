/*
 * A category node with a text id, a name and the id of its parent category, plus a boolean
 * selection flag that starts as false.
 */
package bean;

/**
 * 商品分类（两级，parent_id 指向一级分类）
 */
public class ShoptypeBean {
	private String id;
	private String name;
	private String parent_id;
	private boolean isselected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getname() {
		return name;
	}

	public void setname(String name) {
		this.name = name;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public boolean getIsselected() {
		return isselected;
	}

	public void setIsselected(boolean isselected) {
		this.isselected = isselected;
	}
}
