/*
 * Stand-in, not the real servers: a small replacement for the WeChat Work API server and for the
 * NC server, so that the program can run and be tested on this machine. It keeps one address book
 * a corp in memory and prints each change and each message it accepts as one line.
 * Start: mvn test-compile exec:java -Dexec.mainClass=wechat.stub.StubServer -Dexec.classpathScope=test
 * (arguments: port, default 8089; config file, default stubs/stubs.json).
 */
package wechat.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class StubServer {

	/** One corp's address book and the messages sent to it. */
	public static class Corp {
		final String secret;
		int nextId = 2;
		public final Map<Integer, JsonObject> depts = new TreeMap<Integer, JsonObject>();
		public final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
		public final List<JsonObject> messages = new ArrayList<JsonObject>();

		Corp(String secret, String name) {
			this.secret = secret;
			depts.put(1, dept(1, name, 0));
		}

		/** The id of the newest department with this name, or null. */
		public Integer deptId(String name) {
			Integer id = null;
			for (JsonObject d : depts.values()) {
				if (d.get("name").getAsString().equals(name)) {
					id = d.get("id").getAsInt();
				}
			}
			return id;
		}
	}

	private final Map<String, Corp> corps = new HashMap<String, Corp>();
	private final Map<String, Corp> tokens = new HashMap<String, Corp>();
	private final Map<String, byte[]> media = new HashMap<String, byte[]>();
	private final JsonObject nc;
	private final HttpServer server;
	private int seq;

	public StubServer(int port, String configPath) throws IOException {
		JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(configPath)),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : config.getAsJsonArray("corps")) {
			JsonObject c = e.getAsJsonObject();
			corps.put(c.get("corpid").getAsString(), new Corp(c.get("corpsecret").getAsString(), c.get("name").getAsString()));
		}
		nc = config.getAsJsonObject("nc");
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		new StubServer(port, args.length > 1 ? args[1] : "stubs/stubs.json");
		System.out.println("stand-in WeChat Work API on http://localhost:" + port + "/cgi-bin/, NC on any other path");
	}

	public Corp corp(String corpid) {
		return corps.get(corpid);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		InputStream in = ex.getRequestBody();
		byte[] body = readAll(in);
		String path = ex.getRequestURI().getPath();
		JsonObject reply;
		try {
			reply = path.startsWith("/cgi-bin/")
					? wechat(path.substring("/cgi-bin/".length()), q, body, ex.getRequestHeaders().getFirst("Content-Type"))
					: nc(body);
		} catch (RuntimeException e) {
			reply = result(40035, "invalid parameter: " + e);
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JsonObject wechat(String call, Map<String, String> q, byte[] body, String contentType) {
		if (call.equals("gettoken")) {
			Corp c = corps.get(q.get("corpid"));
			if (c == null || !c.secret.equals(q.get("corpsecret"))) {
				return result(40001, "invalid credential");
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, c);
			JsonObject r = result(0, "ok");
			r.addProperty("access_token", token);
			// The token is kept in tokens with no expiry, so it stays valid for as long as this
			// server runs, unlike WeChat Work, where an access_token stops working after the
			// expires_in seconds reported here.
			r.addProperty("expires_in", 7200);
			return r;
		}
		Corp c = tokens.get(q.get("access_token"));
		if (c == null) {
			return result(40014, "invalid access_token");
		}
		if (call.equals("media/upload")) {
			String id = "media" + (++seq);
			media.put(id, multipartFile(body, contentType));
			JsonObject r = result(0, "ok");
			r.addProperty("type", q.get("type"));
			r.addProperty("media_id", id);
			return r;
		}
		JsonObject in = body.length > 0 ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
		switch (call) {
		case "department/create": {
			int parent = in.get("parentid").getAsInt();
			if (!c.depts.containsKey(parent)) {
				return result(60004, "parent department not found");
			}
			int id = c.nextId++;
			putDept(c, id, in.get("name").getAsString(), parent);
			JsonObject r = result(0, "created");
			r.addProperty("id", id);
			return r;
		}
		case "department/update": {
			JsonObject d = c.depts.get(in.get("id").getAsInt());
			if (d == null) {
				return result(60003, "department not found");
			}
			putDept(c, d.get("id").getAsInt(), in.get("name").getAsString(), d.get("parentid").getAsInt());
			return result(0, "updated");
		}
		case "department/delete": {
			int id = Integer.parseInt(q.get("id"));
			if (!c.depts.containsKey(id)) {
				return result(60003, "department not found");
			}
			if (!removable(c, id)) {
				return result(60005, "department contains members or sub-departments");
			}
			c.depts.remove(id);
			System.out.println("department deleted: " + id);
			return result(0, "deleted");
		}
		// The id query parameter is ignored and the whole tree from the root is always listed,
		// whereas WeChat Work lists only the named department and those below it when id is given.
		case "department/list": {
			JsonObject r = result(0, "ok");
			JsonArray list = new JsonArray();
			tree(c, 0, list);
			r.add("department", list);
			return r;
		}
		case "user/create":
		case "user/update": {
			String userid = in.get("userid").getAsString();
			boolean create = call.equals("user/create");
			if (create == c.users.containsKey(userid)) {
				return create ? result(60102, "userid existed") : result(60111, "userid not found");
			}
			// Only one department per user is kept: a department list with more than one id makes
			// getAsInt throw, which handle turns into errcode 40035, whereas WeChat Work accepts
			// several departments for a member.
			int dept = in.get("department").getAsInt();
			if (!c.depts.containsKey(dept)) {
				return result(60003, "department not found");
			}
			putUser(c, userid, in.get("name").getAsString(), dept, in.get("email").getAsString(), in.get("mobile").getAsString());
			return result(0, create ? "created" : "updated");
		}
		case "user/delete": {
			if (c.users.remove(q.get("userid")) == null) {
				return result(60111, "userid not found");
			}
			System.out.println("user deleted: " + q.get("userid"));
			return result(0, "deleted");
		}
		case "batch/replaceparty": {
			List<String[]> rows = csv(in);
			List<int[]> ids = new ArrayList<int[]>();
			for (String[] row : rows) {
				ids.add(new int[] { Integer.parseInt(row[1].trim()), Integer.parseInt(row[2].trim()) });
			}
			Set<Integer> listed = new HashSet<Integer>();
			for (int i = 0; i < rows.size(); i++) {
				int id = ids.get(i)[0];
				putDept(c, id, rows.get(i)[0], ids.get(i)[1]);
				listed.add(id);
				c.nextId = Math.max(c.nextId, id + 1);
			}
			boolean removed = true;
			while (removed) {
				removed = false;
				for (Integer id : new ArrayList<Integer>(c.depts.keySet())) {
					if (id != 1 && !listed.contains(id) && removable(c, id)) {
						c.depts.remove(id);
						System.out.println("department deleted: " + id);
						removed = true;
					}
				}
			}
			// The replacement is applied at once, before the reply, and the jobid leads nowhere:
			// WeChat Work runs batch jobs asynchronously and reports their outcome through
			// batch/getresult, which this server answers with the unknown-call error.
			return job();
		}
		case "batch/syncuser": {
			for (String[] row : csv(in)) {
				if (row[2].isEmpty() || !c.depts.containsKey(Integer.parseInt(row[2]))) {
					System.out.println("user skipped, no department: " + row[0]);
				} else {
					putUser(c, row[0], row[1], Integer.parseInt(row[2]), row[3], row[4]);
				}
			}
			return job();
		}
		case "message/send":
			c.messages.add(in);
			System.out.println("message: " + in);
			return result(0, "ok");
		default:
			return result(40035, "unknown call: " + call);
		}
	}

	/** Lists the departments as a tree: each one followed by its children, siblings by id. */
	private static void tree(Corp c, int parent, JsonArray list) {
		for (JsonObject d : c.depts.values()) {
			if (d.get("parentid").getAsInt() == parent) {
				list.add(d);
				tree(c, d.get("id").getAsInt(), list);
			}
		}
	}

	private JsonObject nc(byte[] body) {
		JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject context = in.getAsJsonObject("context");
		String password = new String(Base64.getDecoder().decode(context.get("password").getAsString()), StandardCharsets.UTF_8);
		JsonObject fail = new JsonObject();
		fail.addProperty("flag", 0);
		if (!nc.get("user").getAsString().equals(context.get("user").getAsString())
				|| !nc.get("password").getAsString().equals(password)) {
			return fail;
		}
		String itype = in.get("itype").getAsString();
		if (itype.equals("testncconn")) {
			JsonObject ok = new JsonObject();
			ok.addProperty("flag", 1);
			return ok;
		}
		return nc.has(itype) ? nc.getAsJsonObject(itype) : fail;
	}

	private static boolean removable(Corp c, int id) {
		for (JsonObject u : c.users.values()) {
			if (u.get("department").getAsJsonArray().get(0).getAsInt() == id) {
				return false;
			}
		}
		for (JsonObject d : c.depts.values()) {
			if (d.get("parentid").getAsInt() == id) {
				return false;
			}
		}
		return true;
	}

	private static JsonObject dept(int id, String name, int parentid) {
		JsonObject d = new JsonObject();
		d.addProperty("id", id);
		d.addProperty("name", name);
		d.addProperty("parentid", parentid);
		return d;
	}

	private static void putDept(Corp c, int id, String name, int parentid) {
		c.depts.put(id, dept(id, name, parentid));
		System.out.println("department " + id + " " + name + ", parent " + parentid);
	}

	private static void putUser(Corp c, String userid, String name, int dept, String email, String mobile) {
		JsonObject u = new JsonObject();
		u.addProperty("userid", userid);
		u.addProperty("name", name);
		JsonArray d = new JsonArray();
		d.add(dept);
		u.add("department", d);
		u.addProperty("email", email);
		u.addProperty("mobile", mobile);
		c.users.put(userid, u);
		System.out.println("user " + u);
	}

	/** The rows of the uploaded CSV that the body's media_id names, header left out. */
	private List<String[]> csv(JsonObject in) {
		String text = new String(media.get(in.get("media_id").getAsString()), StandardCharsets.UTF_8);
		List<String[]> rows = new ArrayList<String[]>();
		String[] lines = text.split("\r?\n");
		for (int i = 1; i < lines.length; i++) {
			if (!lines[i].isEmpty()) {
				rows.add(lines[i].split(",", -1));
			}
		}
		return rows;
	}

	private JsonObject job() {
		JsonObject r = result(0, "ok");
		r.addProperty("jobid", "job" + (++seq));
		return r;
	}

	private static byte[] multipartFile(byte[] body, String contentType) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int part = s.indexOf("name=\"media\"");
		int start = s.indexOf("\r\n\r\n", part) + 4;
		int end = s.indexOf("\r\n" + boundary, start);
		return s.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static JsonObject result(int errcode, String errmsg) {
		JsonObject r = new JsonObject();
		r.addProperty("errcode", errcode);
		r.addProperty("errmsg", errmsg);
		return r;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
