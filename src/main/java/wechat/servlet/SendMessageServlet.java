/*
 * Receives one JSON command per request and hands it, by its itype field, to address-book or
 * messaging helpers. The body's first line is parsed as a JSON object. User commands build
 * UserBean lists through getUserInfo. Delete and department commands split comma-separated ids or
 * names taken from info. The two message commands resolve an application config file from apptype
 * to obtain the agentid before sending. Only sendmsg writes a body back, and an itype that matches
 * no branch is ignored.
 */
package wechat.servlet;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wechat.bean.department.DepartmentBean;
import wechat.bean.message.NewsMessage;
import wechat.bean.message.TextMessage;
import wechat.bean.user.UserBean;
import wechat.util.addressbook.DepartmentUtil;
import wechat.util.addressbook.UserUtil;
import wechat.util.log.LogUtil;
import wechat.util.send.SendMessageUtil;
import wechat.util.xml.XMLUtil;

public class SendMessageServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");
		request.setCharacterEncoding("UTF-8");		
		InputStream inStream = request.getInputStream();  
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream,"UTF-8"));  
		// Only the first line of the body is read, so the JSON must arrive on a single line;
		// anything after the first line break is ignored.
		String wxinfo = reader.readLine();
		JsonParser jsonParser = new JsonParser();
		JsonObject json = jsonParser.parse(wxinfo).getAsJsonObject();
		LogUtil.getInstance().info("调用微协同服务器");
		String depttype = null;
		// depttype is optional: it stays null when absent and is passed unchanged to the user and
		// department-creation helpers.
		if(json.get("depttype")!=null){
			depttype = json.get("depttype").getAsString();
		}
		// itype is required, since every branch compares it; the branches are tested in order
		// until one matches.
		if(json.get("itype").getAsString().equals("adduser")){
			List<UserBean> users = getUserInfo(json);
			UserUtil.creatUser(users.toArray(new UserBean[users.size()]),depttype);
		}else if(json.get("itype").getAsString().equals("updateuser")){
			List<UserBean> users = getUserInfo(json);
			UserUtil.updateUser(users.toArray(new UserBean[users.size()]),depttype);
		}else if(json.get("itype").getAsString().equals("deleteuser")){
			JsonObject json1 = json.get("info").getAsJsonObject();
			// info.userid is one comma-separated string, e.g. "a,b" becomes ["a","b"]; nothing is
			// trimmed, so "a, b" keeps the space before b.
			String[] ids = json1.get("userid").getAsString().split(",");
			UserUtil.deleteUser(ids);
		}else if(json.get("itype").getAsString().equals("creatdept")){
			JsonObject json1 = json.get("info").getAsJsonObject();
			String name = json1.get("name").getAsString();
			DepartmentBean dept = new DepartmentBean();
			dept.setName(name);
			// creatdept takes a single name, not a list, and wraps it in a one-element array.
			DepartmentUtil.creatDept(new DepartmentBean[]{dept}, depttype);
		}else if(json.get("itype").getAsString().equals("deletedept")){
			JsonObject json1 = json.get("info").getAsJsonObject();
			// deletedept and updatedept split info.name the same way and pass the whole array to
			// DepartmentUtil.
			String[] names = json1.get("name").getAsString().split(",");
			DepartmentUtil.deleteDept(names);
		}else if(json.get("itype").getAsString().equals("updatedept")){
			JsonObject json1 = json.get("info").getAsJsonObject();
			String[] names = json1.get("name").getAsString().split(",");
			DepartmentUtil.updateDept(names);
		}else if(json.get("itype").getAsString().equals("sendmsg")){
			JsonObject json1 = json.get("info").getAsJsonObject();
			String apptype = json.get("apptype").getAsString();
			// apptype selects the application whose config file supplies the agentid; a null path
			// means no such application, which gets a 400 before anything is sent.
			String path = XMLUtil.applicationPath(request.getRealPath(""), apptype);
			if(path==null){
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			HashMap<String, String> map = XMLUtil.getApplication(path);
			String agentid = map.get("agentid");
			TextMessage text = new TextMessage();
			text.setToUserName(json1.get("toUserName").getAsString());
			text.setAgentid(agentid);
			text.setContent(json1.get("content").getAsString());
			String result = SendMessageUtil.sendTextMessage(text);
			// The result string from SendMessageUtil is echoed as the response body.
			response.getWriter().write(result);
		}else if(json.get("itype").getAsString().equals("sendnews")){
			JsonObject json1 = json.get("info").getAsJsonObject();
			String apptype = json.get("apptype").getAsString();
			String path = XMLUtil.applicationPath(request.getRealPath(""), apptype);
			if(path==null){
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			HashMap<String, String> map = XMLUtil.getApplication(path);
			String agentid = map.get("agentid");
			NewsMessage news = new NewsMessage();
			news.setToUserName(json1.get("toUserName").getAsString());
			news.setAgentid(agentid);
			// The news object is re-serialised to a string and stored as is; unlike sendmsg, the
			// send result is not written back.
			news.setNews(json1.get("news").getAsJsonObject().toString());
			SendMessageUtil.sendNewsMessage(news);
		}
	}
	
	/**
	 * JSON解析组装UserBean
	 * @param json
	 * @return
	 */
	private List<UserBean> getUserInfo(JsonObject json) {
		List<UserBean> users = new ArrayList<UserBean>();
		// info must be a JSON array here; Gson binds each element to a UserBean by field name, and
		// the list keeps the array's order.
		JsonArray jsonInfo  = json.get("info").getAsJsonArray();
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
		return users;
	}
	
}
