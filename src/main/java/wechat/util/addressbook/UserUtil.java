/*
 * Creates, updates and deletes members through the WeChat Work contacts API, either with one
 * request per user or in bulk through an uploaded CSV and the syncuser job. Each user carries a
 * department name, which is shortened and cleaned as in DepartmentUtil and then resolved to an id
 * through DepartmentSingleton's shared cache. In the per-user path, a missing department is first
 * created through DepartmentUtil.creatDept. A successful create writes the new id into that cache,
 * so the following lookup finds it.
 */
package wechat.util.addressbook;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wechat.bean.department.DepartmentBean;
import wechat.bean.token.AccessTokenBean;
import wechat.bean.user.UserBean;
import wechat.util.csv.CSVUtils;
import wechat.util.http.HttpRequestUtil;
import wechat.util.log.LogUtil;
import wechat.util.media.MediaUtil;
import wechat.util.token.AccessTokenUtil;

public class UserUtil {
	/**
	 * 定义创建用户URL
	 */
	public static final String user_creat_url = "https://qyapi.weixin.qq.com/cgi-bin/user/create?access_token=ACCESS_TOKEN";
	
	/**
	 * 定义更新用户URL
	 */	
	public static final String user_update_url = "https://qyapi.weixin.qq.com/cgi-bin/user/update?access_token=ACCESS_TOKEN";
	
	/**
	 * 定义删除用户URL
	 */	
	public static final String user_delete_url = "https://qyapi.weixin.qq.com/cgi-bin/user/delete?access_token=ACCESS_TOKEN";
	
	/**
	 * 增量更新成员Url定义
	 */
	public static final String syncuser="https://qyapi.weixin.qq.com/cgi-bin/batch/syncuser?access_token=ACCESS_TOKEN";
	
	public HashMap<String,String> dept_id = new HashMap<String,String>();
	
	/**
	 * 创建用户
	 * @param users
	 */
	public static void creatUser(UserBean[] users,String depttype) {
		AccessTokenBean accessToken = getAccessToken();
		String requestUrl = user_creat_url.replace("ACCESS_TOKEN", accessToken.getToken());
		execute(users, requestUrl,depttype);
	}
	
	/**
	 * NC接口调用增量更新接口
	 * @param users
	 * @return
	 */
	public JsonObject batchCreatUser(UserBean[] users){
		// Writes one CSV row per user with the columns account, name, department id, email and
		// mobile. It uploads the file as temporary media, starts syncuser with the media_id, and
		// then deletes the file.
		AccessTokenBean accessToken = getAccessToken();
		List<Map<String, String>> exportData = new ArrayList<Map<String, String>>();
		Map<String, String> row = null;
		String subdept = null;
		for(UserBean user:users){
			// Uses the same shortening and cleaning as department creation, so "Sales,East" is
			// looked up as "SalesEast".
			if(user.getDepartment().length()>32){
				subdept = user.getDepartment().substring(0, 31);
				user.setDepartment(subdept);
			}
			if(user.getDepartment().contains("\\") || user.getDepartment().contains(",")){
				user.setDepartment(user.getDepartment().replace("\\", "").replace(",", ""));
			}
			
			row = new LinkedHashMap<String, String>();
			row.put("1", user.getUserid());
			row.put("2", user.getName());
			// The department id comes only from the cache; this bulk path creates no departments.
			row.put("3", DepartmentSingleton.getInstance().getDepartmentMap().get(user.getDepartment()));
			row.put("4", user.getEmail());
			row.put("5", user.getMobile());
			exportData.add(row);
		}
		
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("1", "帐号");
		map.put("2", "姓名");
		map.put("3", "所在部门");
		map.put("4", "邮箱");
		map.put("5", "手机号");
		
		// The CSV folder is the one beside the classes folder, as in DepartmentUtil.
		String[] paths = this.getClass().getClassLoader().getResource("").getPath().split("classes");
		String path = paths[0] + "csv";
		String fileName = "batch_user_sample.csv";
		
		File file = CSVUtils.createCSVFile(exportData, map, path, fileName);
		String savedFileName = file.getName();
		
		//step1.上传临时素材
		JsonObject uploadResult = MediaUtil.upload_tempmedia("file", new File(path+"/"+savedFileName));
		String media_id = uploadResult.get("media_id").getAsString();
		
		//step2.调用增量更新接口
		String requestUrl = syncuser.replace("ACCESS_TOKEN", accessToken.getToken());
		String json = "{\"media_id\":\""+media_id+"\"}";
		JsonObject jsonObject = HttpRequestUtil.httpRequest(requestUrl, "POST", json);
		CSVUtils.deleteFile(path+"/", savedFileName);
        return jsonObject;
	}
	
	private static AccessTokenBean getAccessToken() {
		return AccessTokenUtil.getInstance().getAccessToken();
	}
	
	/**
	 * 更新用户
	 * @param users
	 */
	public static void updateUser(UserBean[] users,String depttype) {
		// Differs from creatUser only in the endpoint. Both pass depttype through to execute,
		// which uses it to pick a parent if a department must be created.
		AccessTokenBean accessToken = getAccessToken();
		String requestUrl = user_update_url.replace("ACCESS_TOKEN", accessToken.getToken());
		execute(users, requestUrl,depttype);
	}
	
	/**
	 * Sends one request per user in array order. The whole loop sits in a single try, so an
	 * exception for any user is printed and the remaining users are skipped.
	 */
	private static void execute(UserBean[] users, String requestUrl,String depttype) {
		try {
			String deptid;
			int i = 0;
			for (UserBean user : users) {
				i = i + 1;
				if(user.getDepartment().length()>32){
					String subdept = user.getDepartment().substring(0, 31);
					user.setDepartment(subdept);
				}
				if(user.getDepartment().contains("\\") || user.getDepartment().contains(",")){
					user.setDepartment(user.getDepartment().replace("\\", "").replace(",", ""));
				}
				
				deptid = DepartmentSingleton.getInstance().getDepartmentMap().get(user.getDepartment());
				
				// A null or empty id means the department is not cached. It is created under the
				// parent chosen by depttype and read back from the cache, which holds it only if
				// the create reply was "created".
				if((deptid==null)||(deptid.equals(""))){
					DepartmentBean dept = new DepartmentBean();
					dept.setName(user.getDepartment());
					
					DepartmentUtil.creatDept(new DepartmentBean[]{dept},depttype);
					deptid = DepartmentSingleton.getInstance().getDepartmentMap().get(user.getDepartment());
				}
				
				JsonObject body = new JsonObject();
				body.addProperty("userid", String.valueOf(user.getUserid()));
				body.addProperty("name", String.valueOf(user.getName()));
				body.addProperty("department", String.valueOf(deptid));
				body.addProperty("mobile", String.valueOf(user.getMobile()));
				body.addProperty("email", String.valueOf(user.getEmail()));
				String json = body.toString();
				LogUtil.getInstance().info("创建或更新用户成员: "+user.getName());
			    JsonObject jsonObject = HttpRequestUtil.httpRequest(requestUrl, "POST", json);
			    
			    // Counting from 1, a 61-second pause follows every 2000th user, taken before that
			    // user's reply is checked.
			    if(i%2000==0){
					try {
						Thread.sleep(61000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			    // Either "created" or "updated" counts as success, since the same loop serves both
			    // endpoints.
			    if("created".equals(jsonObject.get("errmsg").getAsString()) || "updated".equals(jsonObject.get("errmsg").getAsString())){
			    	LogUtil.getInstance().info("创建或更新用户成员 "+user.getName()+" 成功！");
			    }else{
			    	LogUtil.getInstance().info("创建或更新用户成员 "+user.getName()+" 失败！");
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除用户
	 * @param ids
	 */
	public static void deleteUser(String[] ids) {
		AccessTokenBean accessToken = getAccessToken();
		
		String requestUrl = user_delete_url.replace("ACCESS_TOKEN", accessToken.getToken());
		// Sends one GET per id with "&userid=" appended. The log lines do not include the id.
		for(String id:ids){
			LogUtil.getInstance().info("删除用户成员");
			JsonObject jsonObject = HttpRequestUtil.httpRequest(requestUrl, "GET", "&userid="+id);
			if("deleted".equals(jsonObject.get("errmsg").getAsString())){
				LogUtil.getInstance().info("删除用户成员成功！");
			}else{
				LogUtil.getInstance().info("删除用户成员失败！");
			}
		}
	}
}
