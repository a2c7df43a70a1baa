/*
 * Runs the IDepartment object that DAOFactory hands out through a save, lookups by name, a rename
 * and a delete. It first deletes its own three names, so leftovers from an earlier run cannot
 * break the saves or lookups.
 */
package wechat.util.addressbook.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

import wechat.bean.department.DepartmentBean;
import wechat.util.addressbook.itf.IDepartment;
import wechat.util.db.DAOFactory;

/**
 * db_department in the MariaDB that db.properties names (set up by .ci/run).
 */
public class DepartmentImplTest {

	private static DepartmentBean dept(String id, String name) {
		DepartmentBean d = new DepartmentBean();
		d.setId(id);
		d.setName(name);
		d.setParentid("1");
		d.setPk_org("org1");
		return d;
	}

	@Test
	public void saveQueryUpdateDelete() throws Exception {
		IDepartment dao = (IDepartment) DAOFactory.getInstance("IDepartment");
		dao.delete(new String[] { "测试部甲", "测试部乙", "测试部丙" });
		dao.save(dept("t901", "测试部甲"));
		dao.save(dept("t902", "测试部乙"));
		assertEquals("t901", dao.query("测试部甲"));
		// The array query returns a map from name to id for the names it finds.
		HashMap<String, String> both = dao.query(new String[] { "测试部甲", "测试部乙" });
		assertEquals(2, both.size());
		assertEquals("t902", both.get("测试部乙"));

		dao.update("测试部甲", "测试部丙");
		assertEquals("t901", dao.query("测试部丙"));
		// The rename keeps the id: t901 is now found only under the new name.
		assertNull(dao.query("测试部甲"));

		dao.delete(new String[] { "测试部丙", "测试部乙" });
		assertEquals(0, dao.query(new String[] { "测试部丙", "测试部乙" }).size());
	}
}
