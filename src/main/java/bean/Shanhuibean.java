/*
 * Holds eight string fields, code, phone, time, dno, downmoney, xfcost, yhcost and sjcost, each
 * with a plain getter and setter. Nothing is parsed or checked, so cost and amount values stay as
 * text and any field never set reads back as null.
 */
package bean;

public class Shanhuibean {
	private String code, phone, time, dno,downmoney,xfcost,yhcost,sjcost;
	public String getYhcost() {
		return yhcost;
	}
	public void setYhcost(String yhcost) {
		this.yhcost = yhcost;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDno() {
		return dno;
	}
	public void setDno(String dno) {
		this.dno = dno;
	}
	public String getDownmoney() {
		return downmoney;
	}
	public void setDownmoney(String downmoney) {
		this.downmoney = downmoney;
	}
	public String getXfcost() {
		return xfcost;
	}
	public void setXfcost(String xfcost) {
		this.xfcost = xfcost;
	}
	public String getSjcost() {
		return sjcost;
	}
	public void setSjcost(String sjcost) {
		this.sjcost = sjcost;
	}

}
