package wechat.util.addressbook;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wechat.bean.department.DepartmentBean;

public class DepartmentSingleton {
	private final static DepartmentSingleton INSTANCE = new DepartmentSingleton();
	static Map<String,String> departmentMap = new HashMap<String,String>();
	
	/**
	 * Builds a private map rather than using the cached one, so reading the maximum never changes
	 * the cache. Returns 0 when the list is empty. Every id must parse as an int. The map is keyed
	 * by id, so departments that share a name all count.
	 */
	public int getDeptIDMaxValue(){
		Map<String,String> departmentMap = new HashMap<String,String>();
		
		JsonObject json = DepartmentUtil.listDept();
		JsonArray jsonInfo = json.get("department").getAsJsonArray();
	    Iterator<JsonElement> it = jsonInfo.iterator();
	    
		  JsonElement jsonElement  = null;
		  String elementJson = null;
		  Gson gson = null;
		  while (it.hasNext()) {
			  jsonElement = it.next();  
			  elementJson = jsonElement.toString();
			  gson = new Gson();
			  DepartmentBean dept = gson.fromJson(elementJson, DepartmentBean.class);
			  departmentMap.put(dept.getId(), dept.getId());
		  }
		  
		  int i=0;
		  for (Map.Entry<String, String> entry : departmentMap.entrySet()) {
			  if(i<Integer.parseInt(entry.getValue())){
				  i=Integer.parseInt(entry.getValue());
			  }
          }
		  
		 return i;
	}
	
	private DepartmentSingleton(){
		
	}
	 
	public static DepartmentSingleton getInstance() {  
		   return INSTANCE;  
    }  
	
	/**
	 * Fills the shared static map from the list call only when it is empty. Later changes made
	 * through DepartmentUtil update it in place, and clearing it makes the next call reload it.
	 */
	public Map<String,String> getDepartmentMap(){
		if(departmentMap==null || departmentMap.size()==0){
			JsonObject json = DepartmentUtil.listDept();
			JsonArray jsonInfo = json.get("department").getAsJsonArray();
		    Iterator<JsonElement> it = jsonInfo.iterator();
		    
			  JsonElement jsonElement  = null;
			  String elementJson = null;
			  Gson gson = null;
			  while (it.hasNext()) {
				  jsonElement = it.next();  
				  elementJson = jsonElement.toString();
				  gson = new Gson();
				  DepartmentBean dept = gson.fromJson(elementJson, DepartmentBean.class);
				  departmentMap.put(dept.getName(), dept.getId());
			  }
		}
		return departmentMap;
	}
}
