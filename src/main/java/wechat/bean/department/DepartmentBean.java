/*
 * Carries one department row as strings: its id, name, parent id and pk_org. This is the shape
 * DepartmentImplTest saves and then looks up by name, with parent 1 and org1.
 */
package wechat.bean.department;

public class DepartmentBean {
	
	private String id;
	
	private String name;
	
	private String parentid;
	
	private String pk_org;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getPk_org() {
		return pk_org;
	}

	public void setPk_org(String pk_org) {
		this.pk_org = pk_org;
	}
}
