/*
 * One delivery time slot with an int id and start and end times kept as text; choice marks the
 * selection as a string flag, not a boolean.
 */
package bean;

/**
 * 配送时间段：choice 为 "1" 表示已选
 */
public class Pstimebean {
	private int id;
	private String choice;
	private String stime;
	private String etime;

	public void setId(int id) {
		this.id = id;
	}

	public String getChoice() {
		return choice;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}
}
