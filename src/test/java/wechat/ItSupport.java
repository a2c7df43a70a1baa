/*
 * Gives the integration tests one HTTP client for the deployed webapp at the app.port property,
 * and one StubServer in this JVM on stub.port, loaded from stubs/stubs.json. The CookieManager
 * installed as the JVM default makes all posts share one session. A login therefore holds for
 * every later request until login() runs again.
 */
package wechat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import wechat.stub.StubServer;

/**
 * For the integration tests: the webapp that the build deployed, reached over HTTP with one cookie
 * store, and the stand-in servers, started once in this JVM on the port the webapp was given.
 */
public class ItSupport {

	public static final String APP = "http://localhost:" + System.getProperty("app.port");
	public static final String CORP = "wx_demo_corp";
	private static final CookieManager COOKIES = new CookieManager();
	/**
	 * Started lazily by stub(); post() calls stub() first, so the server is listening before any
	 * request reaches the webapp.
	 */
	private static StubServer stub;

	static {
		CookieHandler.setDefault(COOKIES);
	}

	public static class Page {
		public int status;
		public String url;
		public String body;
	}

	public static synchronized StubServer stub() throws IOException {
		if (stub == null) {
			stub = new StubServer(Integer.getInteger("stub.port"), "stubs/stubs.json");
		}
		return stub;
	}

	public static StubServer.Corp corp() throws IOException {
		return stub().corp(CORP);
	}

	/** POSTs the body (form fields when it holds no "{"), following redirects. */
	public static Page post(String path, String body) throws IOException {
		stub();
		HttpURLConnection con = (HttpURLConnection) new URL(APP + path).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8"
				: "application/x-www-form-urlencoded; charset=utf-8");
		OutputStream out = con.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		Page page = new Page();
		page.status = con.getResponseCode();
		page.url = con.getURL().toString();
		// Statuses from 400 up come back on the error stream, which may be null; in that case the
		// loop leaves the body empty.
		InputStream in = page.status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		page.body = bytes.toString("UTF-8");
		return page;
	}

	/** Form fields from name, value pairs. */
	public static String form(String... pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			// Only values are URL-encoded, as UTF-8: form("a", "x y") gives a=x+y. An odd number
			// of arguments throws ArrayIndexOutOfBoundsException.
			sb.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		return sb.toString();
	}

	public static Page login(String password) throws IOException {
		// Dropping the cookies discards the old session, so a wrong password leaves nobody logged
		// in.
		COOKIES.getCookieStore().removeAll();
		return post("/LoginServlet", form("action", "login", "userName", "admin", "userPass", password));
	}

	/** Creates the department under department 1, as NC does, when the stand-in lacks it. */
	public static void topDept(String name) throws IOException {
		// Checking first keeps repeated calls from creating two departments with the same name.
		if (corp().deptId(name) == null) {
			post("/SendMessageServlet", "{\"itype\":\"creatdept\",\"depttype\":\"top\",\"info\":{\"name\":\"" + name + "\"}}");
		}
	}
}
