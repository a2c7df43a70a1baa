/*
 * Applies admin changes to the enterprise settings, the manager password and each application's
 * configuration, all behind the loginer session check. doPost picks one of three handlers by the
 * operation parameter. updateApplication then acts on whichever button parameters are present:
 * returnlist, initaddress, save or testaddress. Its NC actions post a JSON command to address plus
 * initport, and the address-book imports turn the reply's deptinfo and userinfo arrays into beans
 * for batch creation. Enterprise updates rewrite enterprise.xml and then push a summary text
 * message.
 */
package wechat.servlet.propperties;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import wechat.bean.department.DepartmentBean;
import wechat.bean.token.AccessTokenBean;
import wechat.bean.user.UserBean;
import wechat.util.addressbook.DepartmentUtil;
import wechat.util.addressbook.UserUtil;
import wechat.util.http.HttpUtils;
import wechat.util.security.Base64;
import wechat.util.security.DegistUtil;
import wechat.util.send.SendMessageUtil;
import wechat.util.token.AccessTokenUtil;
import wechat.util.xml.XMLUtil;

/**
 * 更新信息：企业更新、管理员密码修改、应用更新
 */
public class UpdateServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("utf-8");
		// After the login check, operation is compared with equals, so a logged-in request must
		// carry it; an unknown value produces no response.
		String operation = request.getParameter("operation");
		HttpSession session = request.getSession();
		String loginer = (String)session.getAttribute("loginer");
		if(loginer==null||loginer.equals("")){
			response.sendRedirect("login.jsp");
		}else{
			// The webapp's real path is passed to each handler, which appends the config file
			// locations under WEB-INF.
			String path = request.getRealPath("");
			//企业更新
			if(operation.equals("updateEnterprise")){
				updateEnterprise(request, response,path);
			//管理员密码修改
			}else if(operation.equals("updateManagerPassword")){
				updateManagerPassword(request, response,session,path);
			}else if(operation.equals("updateApplication")){
				updateApplication(request, response,path);
			}
		}
	}

	/**
	 * 应用更新
	 * @param request
	 * @param response
	 * @param path
	 * @throws UnsupportedEncodingException
	 * @throws ServletException
	 * @throws IOException
	 */
	private void updateApplication(HttpServletRequest request, HttpServletResponse response, String path)
			throws UnsupportedEncodingException, ServletException, IOException {
		String innercode = request.getParameter("innercode");
		String corpid = request.getParameter("corpid");
		String agentid = request.getParameter("agentid");
		String agentname = request.getParameter("agentname");
		String pk_group = request.getParameter("pk_group");
		String datasource = request.getParameter("datasource");
		String username = request.getParameter("username");
		// The password is Base64-encoded once here, and that encoded form is what gets saved and
		// sent to NC; cardUrl below uses the raw parameter so the form shows the plain value.
		String password = Base64.getBase64(request.getParameter("password"));
		String address = request.getParameter("address");
		String version = request.getParameter("version");
		String initmenuname = request.getParameter("initmenuname");
		String initport = request.getParameter("initport");
		// cardUrl rebuilds the configuration page with every field as a query parameter, so after
		// save or test the form reopens with the submitted values.
		String cardUrl = "jsp/applicationConfig.jsp?innercode="+innercode+"&corpid="+corpid+"&agentid="+agentid+"&agentname="+agentname
				+"&pk_group="+pk_group+"&datasource="+datasource+"&username="+username+"&password="+request.getParameter("password")
				+"&address="+address+"&version="+version+"&initmenuname="+initmenuname+"&initport="+initport;
		//返回列表
		String returnlist = request.getParameter("returnlist");
		// Each action is detected only by its parameter being present. The checks run in sequence
		// and each one commits a forward or redirect, so a form submits just one of these buttons
		// per request.
		if(returnlist!=null){
			request.getRequestDispatcher("ApplicationListServlet").forward(request, response);
		}
		//初始化通讯录
		String initaddress = request.getParameter("initaddress");
		if(initaddress!=null){
			// initaddress carries the clicked button's label text, so the match depends on the
			// exact caption. The supplier and customer imports differ only in itype and in the
			// depttype passed to batchCreatDept.
			if(initaddress.equals("初始化NC供应商通讯录")){
				// The NC endpoint is address and initport concatenated directly, e.g. address "A/"
				// and initport "p" give "A/p"; no separator is inserted.
				String url = address+initport;
				// Gson.toJson turns each string into a quoted, escaped JSON literal, and a null
				// field becomes the literal null.
				String data = "{\"itype\":\"scmsupplinkman\",\"context\":{\"user\":"+new Gson().toJson(username)+",\"password\":"
						+new Gson().toJson(password)+",\"ds\":"+new Gson().toJson(datasource)+",\"groupno\":"+new Gson().toJson(pk_group)+"}}";
				JsonObject json = HttpUtils.httpPost(url, data);
				// A null reply sends the user to the failure page. Otherwise departments are
				// created first, then users, both from the same reply.
				if(json!=null&&!"".equals(json.toString())){
					DepartmentBean[] depts = getDeptInfo(json);
					new DepartmentUtil().batchCreatDept(depts,"supplier");
					UserBean[] users = getUserInfo(json);
					new UserUtil().batchCreatUser(users);
					response.sendRedirect("jsp/suc.jsp");
				}else{
					response.sendRedirect("jsp/fail.jsp");
				}
			}else if(initaddress.equals("初始化NC客户通讯录")){
				String url = address+initport;
				String data = "{\"itype\":\"custlinkman\",\"context\":{\"user\":"+new Gson().toJson(username)+",\"password\":"
						+new Gson().toJson(password)+",\"ds\":"+new Gson().toJson(datasource)+",\"groupno\":"+new Gson().toJson(pk_group)+"}}";
				JsonObject json = HttpUtils.httpPost(url, data);
				if(json!=null&&!"".equals(json.toString())){
					DepartmentBean[] depts = getDeptInfo(json);
					new DepartmentUtil().batchCreatDept(depts,"customer");
					UserBean[] users = getUserInfo(json);
					new UserUtil().batchCreatUser(users);
					response.sendRedirect("jsp/suc.jsp");
				}else{
					response.sendRedirect("jsp/fail.jsp");
				}
			}else{
				response.sendRedirect("jsp/fail.jsp");
			}
		}
		//保存
		String saveaction = request.getParameter("save");
		if(saveaction!=null){
			// innercode selects which application file is rewritten; a null apppath means no
			// matching file and gets a 400.
			String apppath = XMLUtil.applicationPath(path, innercode);
			if(apppath==null){
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			// Every field is written from the form. The password goes in Base64-encoded, matching
			// what ApplicationListServlet decodes.
			HashMap<String, String> prop = new HashMap<String, String>();
			prop.put("innercode", innercode);
			prop.put("corpid", corpid);
			prop.put("agentid", agentid);
			prop.put("agentname", agentname);
			prop.put("pk_group", pk_group);
			prop.put("datasource", datasource);
			prop.put("username", username);
			prop.put("password", password);
			prop.put("address", address);
			prop.put("version", version);
			prop.put("initport", initport);
			prop.put("initmenuname", initmenuname);
			XMLUtil.updateApplication(apppath,prop);
			request.setAttribute("messages", "<font color=\"blue\"><li>保存成功</li></font>");
			request.getRequestDispatcher(cardUrl).forward(request, response);
		}
		//测试连接
		String testaddress = request.getParameter("testaddress");
		if(testaddress!=null){
			String url = address+initport;
			// The payload has the same shape as the imports, with itype testncconn.
			String data = "{\"itype\":\"testncconn\",\"context\":{\"user\":"+new Gson().toJson(username)+",\"password\":"
					+new Gson().toJson(password)+",\"ds\":"+new Gson().toJson(datasource)+",\"groupno\":"+new Gson().toJson(pk_group)+"}}";
			JsonObject json = HttpUtils.httpPost(url, data);
			if(json!=null&&!"".equals(json.toString())){
				// A flag equal to 1 is the only success signal; any other flag, or a null reply,
				// reports a failed connection.
				if(json.get("flag").getAsInt()==1){
					request.setAttribute("messages", "<font color=\"blue\"><li>NC连接成功</li></font>");
				}else{
					request.setAttribute("messages", "<font color=\"red\"><li>NC连接失败</li></font>");
				}
			}else{
				request.setAttribute("messages", "<font color=\"red\"><li>NC连接失败</li></font>");
			}
			request.getRequestDispatcher(cardUrl).forward(request, response);
		}
	}



	/**
	 * 管理员密码修改
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	private void updateManagerPassword(HttpServletRequest request, HttpServletResponse response, HttpSession session,String path)
			throws ServletException, IOException {
		String oldPassword = request.getParameter("old");
		String newPassword = request.getParameter("new");
		String surePassword = request.getParameter("sure");
		// All three fields must be non-empty before the stored hash is read.
		if(oldPassword==null||"".equals(oldPassword)||newPassword==null||"".equals(newPassword)||surePassword==null||"".equals(surePassword)){
			request.setAttribute("messages", "<li>密码不能为空</li>");
			request.getRequestDispatcher("jsp/manager.jsp").forward(request, response);
		}else{
			oldPassword = DegistUtil.md5(oldPassword);
			String mapath = path+"/WEB-INF/conf/user/manager.xml";
			HashMap<String, String> map = XMLUtil.getUserManager(mapath);
			String userpassxml = map.get("userPass");//xml内的密码
			// The old password is checked before the confirmation, so a wrong old password is
			// reported even when new and sure also differ.
			if(!oldPassword.equals(userpassxml)){
				request.setAttribute("messages", "<li>原密码输入错误</li>");
				request.getRequestDispatcher("jsp/manager.jsp").forward(request, response);
			}else if(!newPassword.equals(surePassword)){
				request.setAttribute("messages", "<li>新密码输入不一致</li>");
				request.getRequestDispatcher("jsp/manager.jsp").forward(request, response);
			}else{
				newPassword = DegistUtil.md5(newPassword);
				// The rest of the manager map is written back unchanged; only userPass is replaced
				// with the new MD5 digest.
				map.put("userPass", newPassword);
				XMLUtil.updateManager(mapath, map);
				//清除登录状态
				session.removeAttribute("loginer");
				request.getRequestDispatcher("jsp/sucManagerPass.jsp").forward(request, response);
			}
		}
	}

	/**
	 * 企业更新
	 * @param request
	 * @param response
	 * @throws UnsupportedEncodingException
	 * @throws ServletException
	 * @throws IOException
	 */
	private void updateEnterprise(HttpServletRequest request, HttpServletResponse response,String path)
			throws UnsupportedEncodingException, ServletException, IOException {
		String corpid = request.getParameter("corpid");
		String corpsecret = request.getParameter("corpsecret");
		String corpname = request.getParameter("corpname");
		String enterpriseid = request.getParameter("enterpriseid");
		String domain = request.getParameter("domain");
		String pk_group = request.getParameter("pk_group");
		HashMap<String, String> prop = new HashMap<String, String>();
		prop.put("corpid", corpid);
		prop.put("corpsecret", corpsecret);
		prop.put("corpname", corpname);
		prop.put("enterpriseid", enterpriseid);
		prop.put("domain", domain);
		prop.put("pk_group", pk_group);
		String enpath = path+"/WEB-INF/conf/corpconf/enterprisexml/enterprise.xml";
		// enterprise.xml is rewritten with the six submitted fields.
		XMLUtil.updateEnterprise(enpath,prop);
		//发送消息
		sendCorpInfo(corpid,corpname,pk_group);
		request.getRequestDispatcher("ApplicationListServlet").forward(request, response);
	}
	
	/**
	 * 企业信息发送
	 * @param corpid
	 * @param corpname
	 * @param pk_group
	 */
	private void sendCorpInfo(String corpid,String corpname,String pk_group){
		// The token is requested with fixed strings, not with the corpid just submitted.
		AccessTokenBean accessToken = AccessTokenUtil.getInstance().getToken("YOUR_CORP_ID","YOUR_CORP_SECRET");
		// Each "\\n" is a backslash followed by n, which becomes a newline escape inside the JSON
		// string built below. For example, corpid "c", corpname "n" and pk_group "g" give content
		// c\nn\ng.
		String content = corpid+"\\n"+corpname+"\\n"+pk_group;
		// The party and agent ids are fixed in the payload; only the content varies.
		String json = "{\"toparty\": \"212\", \"agentid\": \"0\",\"msgtype\": \"text\", \"text\": {\"content\": \""+content+"\"}}";
		SendMessageUtil.sendMsg(accessToken.getToken(),json );
	}
	
	
	/**
	 * JSON包组装DeptBean
	 * @param json
	 * @return
	 */
	private DepartmentBean[] getDeptInfo(JsonObject json) {
		List<DepartmentBean> depts = new ArrayList<DepartmentBean>();
		// The reply must carry a deptinfo array; Gson binds each element to a DepartmentBean,
		// keeping the array order.
		JsonArray jsonInfo  = json.get("deptinfo").getAsJsonArray();
		Iterator<JsonElement> it = jsonInfo.iterator();  
		JsonElement jsonElement = null;
		String json1 = null;
		Gson gson = null;
		while(it.hasNext()){  
		    jsonElement = it.next();  
		    json1=jsonElement.toString();
		    gson = new Gson();
		    DepartmentBean dept = gson.fromJson(json1, DepartmentBean.class);
		    depts.add(dept);
		}
		return depts.toArray(new DepartmentBean[depts.size()]);
	}
	
	/**
	 * JSON包组装UserBean
	 * @param json
	 * @return
	 */
	private UserBean[] getUserInfo(JsonObject json) {
		List<UserBean> users = new ArrayList<UserBean>();
		// The reply must carry a userinfo array; each element becomes a UserBean in order, and the
		// list is returned as an array for batchCreatUser.
		JsonArray jsonInfo  = json.get("userinfo").getAsJsonArray();
		Iterator<JsonElement> it = jsonInfo.iterator();  
		JsonElement jsonElement = null;
		String json1 = null;
		Gson gson = null;
		while(it.hasNext()){  
		    jsonElement = it.next();  
		    json1=jsonElement.toString();
		    gson = new Gson();
		    UserBean person = gson.fromJson(json1, UserBean.class);
		    users.add(person);
		}
		return users.toArray(new UserBean[users.size()]);
	}


}
