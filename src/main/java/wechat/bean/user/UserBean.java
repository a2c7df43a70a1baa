/*
 * Carries one address-book user as plain strings with no checks: the userid, display name, email,
 * mobile and a single department value. Any field stays null until it is set.
 */
package wechat.bean.user;

public class UserBean {
	
	private String userid;
	
	private String name;
	
	private String department;
	
	private String email;
	
	private String mobile;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
