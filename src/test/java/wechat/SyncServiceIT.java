/*
 * Posts JSON to SendMessageServlet, with itype naming the operation, and checks the outcome in the
 * StubServer's copy of the WeChat Work address book and message log. The last test instead calls
 * DepartmentUtil in this JVM, so it prepares the settings file and the wechat.api property itself.
 */
package wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static wechat.ItSupport.CORP;
import static wechat.ItSupport.corp;
import static wechat.ItSupport.post;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

import wechat.util.addressbook.DepartmentUtil;

/**
 * The JSON service as NC posts to it, checked in the stand-in WeChat Work address book.
 */
public class SyncServiceIT {

	private static ItSupport.Page nc(String json) throws Exception {
		return post("/SendMessageServlet", json);
	}

	private static int deptOf(String userid) throws Exception {
		// Takes the first id in the user's department array.
		return corp().users.get(userid).get("department").getAsJsonArray().get(0).getAsInt();
	}

	@Test
	public void creatdeptUpdatedeptDeletedept() throws Exception {
		nc("{\"itype\":\"creatdept\",\"depttype\":\"top\",\"info\":{\"name\":\"接口部门\"}}");
		Integer id = corp().deptId("接口部门");
		assertNotNull(id);
		// depttype top puts the department directly under department 1.
		assertEquals(1, corp().depts.get(id).get("parentid").getAsInt());

		// updatedept carries the old and new names joined by a comma in one field, and the id
		// survives the rename.
		nc("{\"itype\":\"updatedept\",\"info\":{\"name\":\"接口部门,接口部门改\"}}");
		assertNull(corp().deptId("接口部门"));
		assertEquals(id, corp().deptId("接口部门改"));

		nc("{\"itype\":\"deletedept\",\"info\":{\"name\":\"接口部门改\"}}");
		assertNull(corp().deptId("接口部门改"));
	}

	@Test
	public void adduserCreatesDepartmentUnderTypeThenUpdateuserDeleteuser() throws Exception {
		// A new department named in adduser is created under NC供应商, the top department for
		// depttype supplier, so NC供应商 must exist first.
		ItSupport.topDept("NC供应商");
		nc("{\"itype\":\"adduser\",\"depttype\":\"supplier\",\"info\":[{\"userid\":\"nc_u1\",\"name\":\"张三\","
				+ "\"department\":\"接口新供应商\",\"email\":\"z@example.com\",\"mobile\":\"13700000001\"}]}");
		Integer dept = corp().deptId("接口新供应商");
		assertNotNull(dept);
		assertEquals(corp().deptId("NC供应商").intValue(), corp().depts.get(dept).get("parentid").getAsInt());
		assertEquals(dept.intValue(), deptOf("nc_u1"));

		nc("{\"itype\":\"updateuser\",\"depttype\":\"supplier\",\"info\":[{\"userid\":\"nc_u1\",\"name\":\"张三丰\","
				+ "\"department\":\"接口新供应商\",\"email\":\"z@example.com\",\"mobile\":\"13700000009\"}]}");
		assertEquals("张三丰", corp().users.get("nc_u1").get("name").getAsString());
		assertEquals("13700000009", corp().users.get("nc_u1").get("mobile").getAsString());

		// deleteuser needs only the userid.
		nc("{\"itype\":\"deleteuser\",\"info\":{\"userid\":\"nc_u1\"}}");
		assertNull(corp().users.get("nc_u1"));
	}

	@Test
	public void sendmsgAndSendnewsReachTheAgent() throws Exception {
		ItSupport.Page page = nc("{\"itype\":\"sendmsg\",\"apptype\":\"ncapp\",\"info\":{\"toUserName\":\"u1\",\"content\":\"审批通过\"}}");
		// A delivered message answers with flag 1.
		assertEquals("{\"flag\":\"1\"}", page.body);
		JsonObject msg = corp().messages.get(corp().messages.size() - 1);
		assertEquals("u1", msg.get("touser").getAsString());
		// apptype ncapp selects the application whose agentid is 1000002.
		assertEquals("1000002", msg.get("agentid").getAsString());
		assertEquals("审批通过", msg.getAsJsonObject("text").get("content").getAsString());
		// Quotes, a newline and a backslash in the content must arrive unchanged after passing
		// through the servlet.
		nc("{\"itype\":\"sendmsg\",\"apptype\":\"ncapp\",\"info\":{\"toUserName\":\"u1\",\"content\":\"他说\\\"好\\\"\\n\\\\\"}}");
		assertEquals("他说\"好\"\n\\", corp().messages.get(corp().messages.size() - 1).getAsJsonObject("text").get("content").getAsString());

		nc("{\"itype\":\"sendnews\",\"apptype\":\"ncapp\",\"info\":{\"toUserName\":\"u2\",\"news\":"
				+ "{\"articles\":[{\"title\":\"公告\",\"url\":\"http://example.com\"}]}}}");
		msg = corp().messages.get(corp().messages.size() - 1);
		assertEquals("news", msg.get("msgtype").getAsString());
		assertEquals("公告", msg.getAsJsonObject("news").getAsJsonArray("articles").get(0).getAsJsonObject().get("title").getAsString());
	}

	@Test
	public void sendmsgAnswersFlag0WhenTheTokenIsRefused() throws Exception {
		ItSupport.login("admin");
		String[] company = { "operation", "updateEnterprise", "corpid", "wx_unknown_corp", "corpsecret", "x", "corpname", "示例企业",
				"enterpriseid", "demo", "domain", "demo.example.com", "pk_group", "0001" };
		// Moves the company to a corp id whose token the StubServer refuses. The finally block
		// restores the usual corp id and secret so later tests can still send.
		post("/UpdateServlet", ItSupport.form(company));
		try {
			assertEquals("{\"flag\":\"0\"}", nc("{\"itype\":\"sendmsg\",\"apptype\":\"ncapp\",\"info\":{\"toUserName\":\"u1\",\"content\":\"x\"}}").body);
		} finally {
			// Indexes 3 and 5 hold the values that follow corpid and corpsecret.
			company[3] = CORP;
			company[5] = "demo_corp_secret";
			post("/UpdateServlet", ItSupport.form(company));
		}
	}

	@Test
	public void apptypeOutsideTheFolderIsRefused() throws Exception {
		// An apptype that climbs out of its folder is refused with 400 for both message kinds.
		assertEquals(400, nc("{\"itype\":\"sendmsg\",\"apptype\":\"../../user/manager\",\"info\":{\"toUserName\":\"u1\",\"content\":\"x\"}}").status);
		assertEquals(400, nc("{\"itype\":\"sendnews\",\"apptype\":\"../../user/manager\",\"info\":{\"toUserName\":\"u1\",\"news\":{}}}").status);
	}

	@Test
	public void batchCreatDeptReplacesDepartmentsFromCsv() throws Exception {
		// AccessTokenUtil reads enterprise.xml beside the classpath root cut at "classes".
		String root = getClass().getClassLoader().getResource("").getPath().split("classes")[0];
		// Copied from the webapp sources so the token request uses the same corp as the deployed
		// app.
		File conf = new File(root + "conf/corpconf/enterprisexml/enterprise.xml");
		conf.getParentFile().mkdirs();
		Files.copy(new File("src/main/webapp/WEB-INF/conf/corpconf/enterprisexml/enterprise.xml").toPath(), conf.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// Sends this JVM's API calls to the StubServer.
		System.setProperty("wechat.api", "http://localhost:" + System.getProperty("stub.port"));
		StringBuilder csv = new StringBuilder("部门名称,部门ID,父部门ID\n");
		for (JsonObject d : corp().depts.values()) {
			// Every current department except the root, id 1, is written back with its own id and
			// parent; then the new row 批量部门 gets id 900 under 1.
			if (d.get("id").getAsInt() != 1) {
				csv.append(d.get("name").getAsString()).append(',').append(d.get("id")).append(',').append(d.get("parentid")).append('\n');
			}
		}
		csv.append("批量部门,900,1\n");
		File file = File.createTempFile("party", ".csv");
		Files.write(file.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));

		// The answer is the API's JSON, with errmsg ok on success.
		assertEquals("ok", DepartmentUtil.batchCreatDept(file.getPath()).get("errmsg").getAsString());
		assertEquals(Integer.valueOf(900), corp().deptId("批量部门"));
	}
}
