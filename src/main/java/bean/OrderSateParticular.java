/*
 * Read-only record of one order state entry: a name, a time and a miaoshu text, all strings.
 */
package bean;

public class OrderSateParticular {
	private String name;
	private String time;
	private String miaoshu;

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getMiaoshu() {
		return miaoshu;
	}
}
