/*
 * Gives DAO subclasses two protected calls that open and close a connection through DbUtil.
 */
package wechat.util.db;

import java.sql.Connection;
import java.sql.SQLException;

public class JDBCBaseDAO {
	protected Connection openConnection() throws SQLException {

		return DbUtil.getConnection();
	}

	protected void closeConnection() throws SQLException {
		DbUtil.close();
	}
}
