/*
 * Stores and looks up rows in the db_department table through JDBC, matching rows by department
 * name. save inserts a row, query returns one id or a name-to-id map, update renames, and delete
 * removes a list of names. Each method gets a connection from the inherited openConnection, runs
 * one prepared statement and calls closeConnection before returning.
 */
package wechat.util.addressbook.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import wechat.bean.department.DepartmentBean;
import wechat.util.addressbook.itf.IDepartment;
import wechat.util.db.JDBCBaseDAO;

public class DepartmentImpl extends JDBCBaseDAO implements IDepartment {

	/**
	 * 
	 * 功能描述：向db_department插数据
	 * @param department
	 * @throws Exception
	 */
	private static final String INSERT = "insert into db_department (id,name,parentid,pk_org) values (?,?,?,?)";

	/**
	 * The four bean fields fill the placeholders in column order: id, name, parentid, pk_org.
	 */
	public void save(DepartmentBean department) throws Exception {
		PreparedStatement ps = openConnection()
				.prepareStatement(INSERT, Statement.RETURN_GENERATED_KEYS);
		ps.setString(1, department.getId());
		ps.setString(2, department.getName());
		ps.setString(3, department.getParentid());
		ps.setString(4, department.getPk_org());
		ps.executeUpdate();
		closeConnection();
	}

	private static final String SELECT = "select * from db_department where name= ?";

	/**
	 * 
	 * 功能描述：按部门名称查询部门id
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public String query(String name) throws Exception {
		// Stays null when no row has this name; when several rows match, the loop keeps the id of
		// the last row read.
		String id = null;
		PreparedStatement ps = openConnection().prepareStatement(SELECT);
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			id = rs.getString("id");
		}
		closeConnection();
		return id;
	}

	private static final String UPDATE = "update  db_department set name =? where name= ?";

	/**
	 * 
	 * 功能描述：修改db_department
	 * @param oldname
	 * @param newname
	 * @throws Exception
	 */
	public void update(String oldname, String newname) throws Exception {
		// Every row whose name equals oldname is renamed, so rows with duplicate names all change
		// together.
		PreparedStatement ps = openConnection().prepareStatement(UPDATE, Statement.RETURN_GENERATED_KEYS);
		ps.setString(1, newname);
		ps.setString(2, oldname);
		ps.executeUpdate();
		closeConnection();
	}
	
	/**
	 * 查询
	 */
	private static final String SELECT_ALL_BYNAME = "select * from db_department where name in ( ? )";

	public HashMap<String, String> query(String[] names) throws Exception {
		HashMap<String, String> name_id = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();
		for(String name:names){
			sb.append("?,");
		}
		// Drops the trailing comma, so three names give "?,?,?"; with an empty array the buffer is
		// empty and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		sb.deleteCharAt(sb.length()-1);
		// The template has a single placeholder, so this yields "in ( ?,?,? )" with one bind slot
		// per name.
		String sql = SELECT_ALL_BYNAME.replace("?", sb.toString());
		PreparedStatement ps = openConnection().prepareStatement(sql);
		for (int i = 0; i < names.length; i++) {
			ps.setString(i + 1, names[i]);
		}
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			// Names missing from the table get no entry; for a duplicated name the map keeps the
			// id of the last row read.
			name_id.put(rs.getString("name"), rs.getString("id"));
		}
		closeConnection();
		return name_id;
	}

	/**
	 * 删除
	 */
	private static final String DELETE = "delete from db_department where name in ( ? )";

	public void delete(String[] names) throws Exception {
		StringBuffer sb = new StringBuffer();
		for(String name:names){
			sb.append("?,");
		}
		sb.deleteCharAt(sb.length()-1);
		String sql = DELETE.replace("?", sb.toString());
		PreparedStatement ps = openConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < names.length; i++) {
			ps.setString(i + 1, names[i]);
		}
		ps.executeUpdate();
		closeConnection();
	}
}
