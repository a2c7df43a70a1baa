/*
 * Maps an interface name to a new data-access object; only IDepartment is known, and callers cast
 * the Object result.
 */
package wechat.util.db;

import wechat.util.addressbook.impl.DepartmentImpl;

/**
 * 按接口名取得数据访问实现
 */
public class DAOFactory {

	/**
	 * 功能描述：取得接口的实现
	 * @param name 接口名，如IDepartment
	 * @return 实现，未知的接口名为null
	 */
	public static Object getInstance(String name) {
		if ("IDepartment".equals(name)) {
			return new DepartmentImpl();
		}
		return null;
	}
}
