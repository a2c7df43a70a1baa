/*
 * Drives the admin console through the deployed webapp over HTTP, using ItSupport's single cookie
 * store and the StubServer that records what reaches WeChat Work. Most tests log in first, because
 * a session without a logged-in user is sent to login.jsp. They then post forms and check the page
 * text, the final URL or the StubServer's address book and message log. All tests share one
 * server, so the password test sets the manager password back at its end.
 */
package wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wechat.ItSupport.corp;
import static wechat.ItSupport.form;
import static wechat.ItSupport.login;
import static wechat.ItSupport.post;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import wechat.ItSupport.Page;
import wechat.util.xml.XMLUtil;

/**
 * The admin console over HTTP, against the stand-in WeChat Work and NC servers.
 */
public class ConsoleIT {

	/**
	 * CARD lists the application card's form as name, value pairs: the operation first, then one
	 * value per ApplicationBean field. address points at the StubServer's port so that connection
	 * tests and contact loads reach it.
	 */
	private static final String[] CARD = { "operation", "updateApplication", "innercode", "ncapp", "corpid", "wx_demo_corp",
			"agentid", "1000002", "agentname", "NC消息", "pk_group", "0001", "datasource", "design", "username", "ncuser",
			"password", "nc123", "address", "http://localhost:" + System.getProperty("stub.port"), "version", "6.5",
			"initmenuname", "通讯录", "initport", "/nc" };

	/** The card's fields with some replaced, and a button pressed. */
	private static Page card(String... changes) throws Exception {
		// A LinkedHashMap lets a later pair replace an earlier one while keeping the field order.
		// For example, card("version", "6.3", "save", "保存") sends every CARD field, with version
		// set to 6.3, and adds the save button.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String[] pairs : new String[][] { CARD, changes }) {
			for (int i = 0; i < pairs.length; i += 2) {
				fields.put(pairs[i], pairs[i + 1]);
			}
		}
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			pairs.add(field.getKey());
			pairs.add(field.getValue());
		}
		return post("/UpdateServlet", form(pairs.toArray(new String[0])));
	}

	private static void assertOn(String path, Page page) {
		assertTrue(page.url, page.url.endsWith(path));
	}

	@Test
	public void loginChecksEmptyWrongAndRight() throws Exception {
		Page page = post("/LoginServlet", form("action", "login", "userName", "", "userPass", ""));
		assertTrue(page.body.contains("请输入用户名") && page.body.contains("请输入密码"));
		assertTrue(login("wrong").body.contains("用户名或密码错误"));
		page = login("admin");
		assertOn("/IndexServlet", page);
		// After a good login the redirect lands on IndexServlet, whose page shows the corp id read
		// from the settings file.
		assertTrue(page.body.contains("value=\"wx_demo_corp\""));
	}

	@Test
	public void notLoggedInGoesToLogin() throws Exception {
		// login() clears the cookies before this failed attempt, so the session holds no logged-in
		// user.
		login("wrong");
		assertOn("/login.jsp", post("/IndexServlet", ""));
		assertOn("/login.jsp", post("/UpdateServlet", form("operation", "updateEnterprise")));
		assertOn("/login.jsp", post("/ApplicationListServlet", ""));
	}

	@Test
	public void companyUpdateRewritesSettingsAndTellsTheCorp() throws Exception {
		login("admin");
		Page page = post("/UpdateServlet", form("operation", "updateEnterprise", "corpid", "wx_demo_corp", "corpsecret",
				"demo_corp_secret", "corpname", "新企业名", "enterpriseid", "demo", "domain", "demo.example.com", "pk_group", "0002"));
		assertTrue(page.body.contains("应用列表"));
		assertTrue(post("/IndexServlet", "").body.contains("value=\"新企业名\""));
		// The update also sends a text to department 212, recorded under the corp key
		// YOUR_CORP_ID. Its content is the corp id, name and group on three lines.
		JsonObject sent = ItSupport.stub().corp("YOUR_CORP_ID").messages.get(0);
		assertEquals("212", sent.get("toparty").getAsString());
		assertEquals("wx_demo_corp\n新企业名\n0002", sent.getAsJsonObject("text").get("content").getAsString());
	}

	/** Runs in this JVM, whose platform charset is ISO-8859-1 (pom). */
	@Test
	public void companySettingsKeepChineseTextWhateverThePlatformCharset() throws Exception {
		// Uses a temp file and XMLUtil directly, leaving the deployed settings untouched; the name
		// must survive a write followed by a read.
		File file = File.createTempFile("enterprise", ".xml");
		Map<String, String> prop = new HashMap<String, String>();
		prop.put("corpname", "示例企业");
		XMLUtil.updateEnterprise(file.getPath(), prop);
		assertEquals("示例企业", XMLUtil.getEnterprise(file.getPath()).get("corpname"));
	}

	@Test
	public void managerPasswordRulesAndChange() throws Exception {
		login("admin");
		String op = "updateManagerPassword";
		// The checks come in this order: empty old password, wrong old password, mismatched
		// confirmation, then success.
		assertTrue(post("/UpdateServlet", form("operation", op, "old", "", "new", "a", "sure", "a")).body.contains("密码不能为空"));
		assertTrue(post("/UpdateServlet", form("operation", op, "old", "bad", "new", "a", "sure", "a")).body.contains("原密码输入错误"));
		assertTrue(post("/UpdateServlet", form("operation", op, "old", "admin", "new", "a", "sure", "b")).body.contains("新密码输入不一致"));
		assertTrue(post("/UpdateServlet", form("operation", op, "old", "admin", "new", "neu", "sure", "neu")).body.contains("修改成功"));
		assertOn("/login.jsp", post("/IndexServlet", ""));
		assertTrue(login("admin").body.contains("用户名或密码错误"));
		assertOn("/IndexServlet", login("neu"));
		// Restores admin for the other tests; this line runs only if every assertion above passed.
		post("/UpdateServlet", form("operation", op, "old", "neu", "new", "admin", "sure", "admin"));
	}

	@Test
	public void applicationListLinksTheCardAndSaveRewritesIt() throws Exception {
		login("admin");
		Page page = post("/ApplicationListServlet", "");
		// Each card is linked with its fields as a query string, with values percent-encoded as
		// UTF-8, so NC消息 appears as NC%E6%B6%88%E6%81%AF.
		assertTrue(page.body, page.body.contains("/jsp/applicationConfig.jsp?innercode=ncapp&corpid=wx_demo_corp&agentid=1000002"
				+ "&agentname=NC%E6%B6%88%E6%81%AF&pk_group=0001&datasource=design&username=ncuser&password=nc123"));
		page = card("version", "6.3", "save", "保存");
		// card() resends every CARD field, so the save changes only version, and the reloaded card
		// shows 6.3.
		assertTrue(page.body.contains("保存成功") && page.body.contains("value=\"6.3\""));
		assertTrue(post("/ApplicationListServlet", "").body.contains("&version=6.3&"));
		// An innercode that climbs out of its folder is refused with status 400.
		assertEquals(400, card("innercode", "../../user/manager", "save", "保存").status);
		assertTrue(card("returnlist", "返回列表").body.contains("应用列表"));
	}

	@Test
	public void ncConnectionTest() throws Exception {
		login("admin");
		assertTrue(card("testaddress", "测试连接").body.contains("NC连接成功"));
		// The test connects with the address, user and password as posted, so a wrong password
		// alone turns success into failure.
		assertTrue(card("password", "wrong", "testaddress", "测试连接").body.contains("NC连接失败"));
	}

	@Test
	public void ncSupplierAndCustomerContactsLoad() throws Exception {
		login("admin");
		// The load needs the top department NC供应商 to exist first.
		ItSupport.topDept("NC供应商");
		assertOn("/jsp/suc.jsp", card("initaddress", "初始化NC供应商通讯录"));
		int dept = corp().deptId("华东钢材供应商");
		assertEquals(corp().deptId("NC供应商").intValue(), corp().depts.get(dept).get("parentid").getAsInt());
		assertEquals(dept, corp().users.get("gys001").get("department").getAsJsonArray().get(0).getAsInt());

		ItSupport.topDept("NC客户");
		assertOn("/jsp/suc.jsp", card("initaddress", "初始化NC客户通讯录"));
		dept = corp().deptId("上海客户甲");
		assertEquals(corp().deptId("NC客户").intValue(), corp().depts.get(dept).get("parentid").getAsInt());
		assertEquals(dept, corp().users.get("kh001").get("department").getAsJsonArray().get(0).getAsInt());
		assertTrue(corp().users.containsKey("gys001"));
	}

	@Test
	public void supplierLoadKeepsTheIdsOfSameNamedDepartments() throws Exception {
		login("admin");
		ItSupport.topDept("NC供应商");
		ItSupport.topDept("NC客户");
		// The newest department, listed under NC客户 before an older one of the same name.
		post("/SendMessageServlet", "{\"itype\":\"creatdept\",\"depttype\":\"top\",\"info\":{\"name\":\"重名部门\"}}");
		post("/SendMessageServlet", "{\"itype\":\"creatdept\",\"depttype\":\"customer\",\"info\":{\"name\":\"重名部门\"}}");
		post("/SendMessageServlet", "{\"itype\":\"adduser\",\"depttype\":\"customer\",\"info\":[{\"userid\":\"dup_u\",\"name\":\"重名\","
				+ "\"department\":\"重名部门\",\"email\":\"d@example.com\",\"mobile\":\"13700000002\"}]}");
		// Keeps the id the customer-side department got; after the supplier load, that id must
		// still carry the name 重名部门.
		int dept = corp().users.get("dup_u").get("department").getAsJsonArray().get(0).getAsInt();
		assertOn("/jsp/suc.jsp", card("initaddress", "初始化NC供应商通讯录"));
		assertEquals("重名部门", corp().depts.get(dept).get("name").getAsString());
	}

	@Test
	public void ncUnreachableLoadFails() throws Exception {
		login("admin");
		// With address moved to port 1, the load ends on fail.jsp.
		assertOn("/jsp/fail.jsp", card("address", "http://localhost:1", "initaddress", "初始化NC客户通讯录"));
	}
}
