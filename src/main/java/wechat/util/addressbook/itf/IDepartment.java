/*
 * Declares department storage operations by name: save a bean, delete or look up several names,
 * rename one, and look up a single id.
 */
package wechat.util.addressbook.itf;

import java.util.HashMap;

import wechat.bean.department.DepartmentBean;

public interface IDepartment {

	public void save(DepartmentBean department) throws Exception;

	public void delete(String[] names) throws Exception;

	public void update(String oldname, String newname) throws Exception;

	public String query(String name) throws Exception;
	
	public HashMap<String, String> query(String[] names) throws Exception;
}
