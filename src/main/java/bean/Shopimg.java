/*
 * Holds a single image reference string, with a getter and a setter.
 */
package bean;

public class Shopimg {
	private String img;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
