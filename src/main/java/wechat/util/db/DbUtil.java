/*
 * Hands each thread one JDBC connection, opened on first use from db.properties on the classpath
 * and reused until close. The same thread must call close to release the connection.
 */
package wechat.util.db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * 数据库连接：按线程保存打开的连接，连接参数读取类路径下的db.properties
 */
public class DbUtil {

	private static final ThreadLocal<Connection> CONNECTION = new ThreadLocal<Connection>();

	/**
	 * 功能描述：获取当前线程的连接，没有时打开
	 * @return
	 * @throws SQLException
	 */
	public static Connection getConnection() throws SQLException {
		Connection con = CONNECTION.get();
		if (con == null) {
			Properties p = new Properties();
			try (InputStream in = DbUtil.class.getClassLoader().getResourceAsStream("db.properties")) {
				p.load(in);
			} catch (IOException e) {
				throw new SQLException("读取db.properties失败", e);
			}
			con = DriverManager.getConnection(p.getProperty("url"), p.getProperty("user"), p.getProperty("password"));
			CONNECTION.set(con);
		}
		return con;
	}

	/**
	 * 功能描述：关闭当前线程打开的连接
	 * @throws SQLException
	 */
	public static void close() throws SQLException {
		Connection con = CONNECTION.get();
		// Removing the connection before closing it means a failing close still leaves the thread
		// free to open a fresh one next time.
		CONNECTION.remove();
		if (con != null) {
			con.close();
		}
	}
}
