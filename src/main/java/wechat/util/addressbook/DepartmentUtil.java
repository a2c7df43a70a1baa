/*
 * Wraps the department endpoints of the WeChat Work contacts API: single create, update and
 * delete, listing, and bulk replacement from an uploaded CSV file. Each call gets an access token
 * from AccessTokenUtil and puts it in place of ACCESS_TOKEN in the endpoint URL.
 * DepartmentSingleton's name-to-id map acts as a shared cache: lookups read it, and successful
 * creates, updates and deletes write to it. The bulk CSV path clears it, so the next read reloads
 * it from listDept.
 */
package wechat.util.addressbook;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wechat.bean.department.DepartmentBean;
import wechat.bean.token.AccessTokenBean;
import wechat.util.addressbook.itf.IDepartment;
import wechat.util.csv.CSVUtils;
import wechat.util.db.DAOFactory;
import wechat.util.http.HttpRequestUtil;
import wechat.util.log.LogUtil;
import wechat.util.media.MediaUtil;
import wechat.util.token.AccessTokenUtil;

public class DepartmentUtil{  
    /** 
     * 定义创建部门的地址
     */  
	public static final String dept_creat_url="https://qyapi.weixin.qq.com/cgi-bin/department/create?access_token=ACCESS_TOKEN";
	/** 
     * 定义更新部门的地址
     */
	public static final String dept_update_url="https://qyapi.weixin.qq.com/cgi-bin/department/update?access_token=ACCESS_TOKEN";
	/** 
     * 定义删除部门的地址
     */
	public static final String dept_delete_url="https://qyapi.weixin.qq.com/cgi-bin/department/delete?access_token=ACCESS_TOKEN";
	/** 
     * 定义列出部门(或子部门)信息的地址
     */
	public static final String dept_list_url="https://qyapi.weixin.qq.com/cgi-bin/department/list?access_token=ACCESS_TOKEN";
	
	/**
	 * 批量替换部门Url定义
	 */
	public static final String replaceparty="https://qyapi.weixin.qq.com/cgi-bin/batch/replaceparty?access_token=ACCESS_TOKEN";
	
	/**
	 * 创建部门
	 * @param depts  
	 */
	public static void creatDept(DepartmentBean[] depts){
		AccessTokenBean accessToken = AccessTokenUtil.getInstance().getAccessToken();
		String requestUrl = dept_creat_url.replace("ACCESS_TOKEN", accessToken.getToken());
		int i = 0;
		// Every department in this overload goes under the department cached as "NC客户". If the
		// cache is empty, the first getDepartmentMap call fills it from listDept.
		String parentid = DepartmentSingleton.getInstance().getDepartmentMap().get("NC客户");
		for(DepartmentBean dept:depts){
			i +=1;
			// Names over 32 characters are cut to their first 31, so a 40-character name keeps
			// characters 0 to 30 and a 32-character name stays whole. Update and delete apply the
			// same rule, so their cache keys match the names that were created.
			if(dept.getName().length()>32){
				String subName = dept.getName().substring(0, 31);
				dept.setName(subName);
			}
			dept.setParentid(parentid);
			excuteCreate(requestUrl, dept);
			// Counting from 1, a 61-second pause follows every 2000th create, so 4500 departments
			// pause after the 2000th and the 4000th.
			if(i%2000==0){
				try {
					Thread.sleep(61000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts one create request. Only when errmsg is "created" does it store the returned id in the
	 * bean and cache it under the name. Later lookups in the same run, such as UserUtil resolving
	 * a user's department, then find the new department without a reload.
	 */
	private static void excuteCreate(String requestUrl, DepartmentBean dept) {
		String name = dept.getName();	
		JsonObject body = new JsonObject();
		body.addProperty("name", String.valueOf(name));
		body.addProperty("parentid", String.valueOf(dept.getParentid()));
		String json = body.toString();
		
		//创建部门
		LogUtil.getInstance().info("创建部门:"+name);
		JsonObject jsonObject = HttpRequestUtil.httpRequest(requestUrl, "POST", json);
		if("created".equals(jsonObject.get("errmsg").getAsString())){
			String id = jsonObject.get("id").getAsString();
			dept.setId(id);
			DepartmentSingleton.getInstance().getDepartmentMap().put(name, id);
			LogUtil.getInstance().info("创建部门: "+name+" 成功！");
		}else{
			LogUtil.getInstance().info("创建部门: "+name+" 失败！");
		}
	}

	private static void insertDB(DepartmentBean dept) {
		IDepartment dao = (IDepartment)DAOFactory.getInstance("IDepartment");
		try {
			dao.save(dept);  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新部门
	 * @param names   [0]oldName;[1]newName
	 */
	public static void updateDept(String[] names) {
		// Both names are shortened by the create rule, so the old name matches its cache key and
		// the new name matches what later lookups use.
		String oldName = names[0];
		String subOldName;
		if(oldName.length()>32){
			subOldName = oldName.substring(0, 31);
		}else{
			subOldName = oldName;
		}
		String newName = names[1];
		String subNewName;
		if(newName.length()>32){
			subNewName = newName.substring(0, 31);
		}else{
			subNewName = newName;
		}
		
		try {
			String id = DepartmentSingleton.getInstance().getDepartmentMap().get(subOldName);
			JsonObject body = new JsonObject();
			body.addProperty("name", String.valueOf(subNewName));
			body.addProperty("id", String.valueOf(id));
			String json = body.toString();
			
			AccessTokenBean accessToken = AccessTokenUtil.getInstance().getAccessToken();
			String requestUrl = dept_update_url.replace("ACCESS_TOKEN", accessToken.getToken());
			
			LogUtil.getInstance().info("更新部门: "+oldName+" 为："+newName);
			JsonObject jsonObject = HttpRequestUtil.httpRequest(requestUrl, "POST", json);
			// On "updated", the cache entry moves from the old name to the new one and keeps the
			// same id.
			if("updated".equals(jsonObject.get("errmsg").getAsString())){
				DepartmentSingleton.getInstance().getDepartmentMap().remove(subOldName);
				DepartmentSingleton.getInstance().getDepartmentMap().put(subNewName, id);
				LogUtil.getInstance().info("更新部门: "+oldName+" 为："+newName+ " 成功！");
			}else{
				LogUtil.getInstance().info("更新部门: "+oldName+" 为："+newName+ " 失败！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除部门
	 * @param names  部门名称
	 */
	public static void deleteDept(String[] names) {
		AccessTokenBean accessToken = AccessTokenUtil.getInstance().getAccessToken();
		try {
			String id = null;
			String requestUrl = dept_delete_url.replace("ACCESS_TOKEN", accessToken.getToken());
			for(String name:names){
				String subName;
				if(name.length()>32){
					subName = name.substring(0, 31);
				}else{
					subName = name;
				}
				id = DepartmentSingleton.getInstance().getDepartmentMap().get(subName);
				LogUtil.getInstance().info("删除部门:"+name);
				// The cached id is sent as an "&id=" fragment on a GET, and a "deleted" reply
				// removes the name from the cache. An exception for one name skips the remaining
				// names.
				JsonObject jsonObject = HttpRequestUtil.httpRequest(requestUrl, "GET", "&id="+id); 
				if("deleted".equals(jsonObject.get("errmsg").getAsString())){
					DepartmentSingleton.getInstance().getDepartmentMap().remove(subName);
					LogUtil.getInstance().info("删除部门: "+name+" 成功！");
				}else{
					LogUtil.getInstance().info("删除部门: "+name+" 失败！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the raw list reply. DepartmentSingleton reads its "department" array to build the
	 * name-to-id cache and to find the largest id.
	 */
	public static JsonObject listDept(){
		AccessTokenBean accessToken = AccessTokenUtil.getInstance().getAccessToken();
		String requestUrl = dept_list_url.replace("ACCESS_TOKEN", accessToken.getToken());
		return HttpRequestUtil.httpRequest(requestUrl, "POST", null);
	}
	
	/**
	 * 创建部门
	 * @param depts  
	 */
	public static void creatDept(DepartmentBean[] depts,String depttype){
		AccessTokenBean accessToken = AccessTokenUtil.getInstance().getAccessToken();
		String requestUrl = dept_creat_url.replace("ACCESS_TOKEN", accessToken.getToken());
		
		String parentid = null;
		// Null or "customer" uses the cached "NC客户" id as parent, "supplier" uses "NC供应商", and any
		// other value uses "1".
		if(depttype==null || depttype.equals("customer")){
			parentid = DepartmentSingleton.getInstance().getDepartmentMap().get("NC客户");
		}else if(depttype.equals("supplier")){
			parentid = DepartmentSingleton.getInstance().getDepartmentMap().get("NC供应商");
		}else{
			parentid = "1";
		}
		
		// Unlike the other overload, this loop has no pause. It also strips backslashes after
		// shortening, so the cache holds the cleaned name.
		for(DepartmentBean dept:depts){
			if(dept.getName().length()>32){
				String subName = dept.getName().substring(0, 31);
				
				dept.setName(subName);
			}
			if(dept.getName().contains("\\")){
				dept.setName(dept.getName().replace("\\", ""));
			}
			dept.setParentid(parentid);
			excuteCreate(requestUrl, dept);
		}
	}
	
	/**
	 * NC接口批量更新部门
	 * @param depts
	 * @return
	 */
	public JsonObject batchCreatDept(DepartmentBean[] depts,String depttype){
		
		AccessTokenBean accessToken = AccessTokenUtil.getInstance().getAccessToken();
		
		List<Map<String, String>> exportData = new ArrayList<Map<String, String>>();
		Map<String, String> row = new LinkedHashMap<String, String>();
		
		String parentid = "";
		// For customer or supplier, the first CSV row is the parent itself, with parent id "1".
		// For any other depttype, no parent row is written and the children's parent column stays
		// empty.
		if(depttype==null || "customer".equals(depttype)){
			parentid = DepartmentSingleton.getInstance().getDepartmentMap().get("NC客户");
			row.put("1", "NC客户");
			row.put("2", parentid);
			row.put("3", "1");
			exportData.add(row);
		}else if("supplier".equals(depttype)){
			parentid = DepartmentSingleton.getInstance().getDepartmentMap().get("NC供应商");
			row.put("1", "NC供应商");
			row.put("2", parentid);
			row.put("3", "1");
			exportData.add(row);
		}
		
		// New ids continue from the largest existing id: if the highest is 57, three departments
		// get 58, 59 and 60.
		int i = DepartmentSingleton.getInstance().getDeptIDMaxValue();
		
		for(DepartmentBean dept:depts){
			i=i+1;
			if(dept.getName().length()>32){
				String subName = dept.getName().substring(0, 31);
				dept.setName(subName);
			}
			// Backslashes and commas are removed so each name stays one field of the
			// comma-separated file, e.g. "A,B" becomes "AB".
			if(dept.getName().contains("\\") || dept.getName().contains(",")){
				dept.setName(dept.getName().replace("\\", "").replace(",", ""));
			}
			row = new LinkedHashMap<String, String>();
			row.put("1", dept.getName());
			row.put("2", String.valueOf(i));
			row.put("3", parentid);
			exportData.add(row);
		}
		
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("1", "部门名称");
		map.put("2", "部门ID");
		map.put("3", "父部门ID");
		
		// The CSV folder sits beside the classes folder: a class root of "/app/WEB-INF/classes/"
		// gives "/app/WEB-INF/csv".
		String[] paths = this.getClass().getClassLoader().getResource("").getPath().split("classes");
		String path = paths[0] + "csv";
		String fileName = "batch_party_sample";
		
		File file = CSVUtils.createCSVFile(exportData, map, path, fileName);
		String savedFileName = file.getName();
		
		//step1.上传临时素材
		JsonObject uploadResult = MediaUtil.upload_tempmedia("file", new File(path+"/"+savedFileName));
		String media_id = uploadResult.get("media_id").getAsString();
		
		//step2.调用批量替换部门接口
		String requestUrl = replaceparty.replace("ACCESS_TOKEN", accessToken.getToken());
		String json = "{\"media_id\":\""+media_id+"\"}";
		JsonObject jsonObject = HttpRequestUtil.httpRequest(requestUrl, "POST", json);
		// The cache is emptied because the batch job changes departments on the server, so the
		// next getDepartmentMap call reloads it. The local file is deleted after the request.
		DepartmentSingleton.departmentMap.clear();
		CSVUtils.deleteFile(path+"/", savedFileName);
		
        return jsonObject;
	}
	
	/**
	 * 部门创建
	 * @param path
	 * @return
	 */
	public static JsonObject batchCreatDept(String path){
		// Runs the same upload and replaceparty steps on a file prepared elsewhere, but does not
		// clear the cache.
		AccessTokenBean accessToken = AccessTokenUtil.getInstance().getAccessToken();
		
		//step1.上传临时素材
		JsonObject uploadResult = MediaUtil.upload_tempmedia("file", new File(path));
		String media_id = uploadResult.get("media_id").getAsString();
		
		//step2.调用批量替换部门接口
		String requestUrl = replaceparty.replace("ACCESS_TOKEN", accessToken.getToken());
		String json = "{\"media_id\":\""+media_id+"\"}";
		JsonObject jsonObject = HttpRequestUtil.httpRequest(requestUrl, "POST", json);
        return jsonObject;
    }
}
