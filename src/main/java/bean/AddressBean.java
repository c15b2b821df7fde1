package bean;

/**
 * Plain address record for one contact: an id, a name, a phone number, sex, three address strings
 * and a default flag. Each value is a string with a getter and a setter, and no checks happen
 * here.
 */
public class AddressBean {
	private String id;
	private String contactname;
	private String phone;
	private String sex;
	private String address;
	/**
	 * address, detailadr and bigadr are three separate strings. Nothing here joins them, so a full
	 * address has to be assembled by the caller.
	 */
	private String detailadr;
	private String bigadr;
	/**
	 * Kept as a string, so callers must compare its text rather than read a boolean.
	 */
	private String is_default;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContactname() {
		return contactname;
	}

	public void setContactname(String contactname) {
		this.contactname = contactname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDetailadr() {
		return detailadr;
	}

	public void setDetailadr(String detailadr) {
		this.detailadr = detailadr;
	}

	public String getBigadr() {
		return bigadr;
	}

	public void setBigadr(String bigadr) {
		this.bigadr = bigadr;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}
}
