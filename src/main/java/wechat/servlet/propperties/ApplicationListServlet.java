/*
 * Shows the configured applications to a logged-in admin. A request without a non-empty loginer
 * session attribute, which LoginServlet sets, is redirected to the login page. Otherwise every
 * .xml file in the applicationxml config directory is read through XMLUtil into an
 * ApplicationBean. The list is then forwarded to applicationList.jsp as the result attribute.
 */
package wechat.servlet.propperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wechat.bean.application.ApplicationBean;
import wechat.util.security.Base64;
import wechat.util.xml.XMLUtil;

/**
 * 应用列表的展示
 */
public class ApplicationListServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST are handled identically.
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("html");
		request.setCharacterEncoding("utf-8");
		String loginer = (String)request.getSession().getAttribute("loginer");
		if(loginer==null||loginer.equals("")){
			response.sendRedirect("login.jsp");
			// Returning after the redirect keeps the listing from being built for a visitor who is
			// not logged in.
			return;
		}
		String path = request.getRealPath("")+"/WEB-INF/conf/corpconf/applicationxml";
		File file = new File(path);
		// Files are processed in whatever order listFiles returns, since no sorting is applied.
		File[] tempList = file.listFiles();
		request.setAttribute("result", getapps(tempList));
		request.getRequestDispatcher("jsp/applicationList.jsp").forward(request, response);
	}
	
	/**
	 * 循环读取xml文件
	 * @param tempList
	 * @return
	 */
	private ArrayList<ApplicationBean> getapps(File[] tempList) {
		ArrayList<ApplicationBean> apps = new ArrayList<ApplicationBean>();
		for (int i = 0; i < tempList.length; i++) {
			// Subdirectories and other files are skipped. The suffix test is on the full path and
			// is case-sensitive, so a.XML is ignored.
			if (tempList[i].isFile()&&tempList[i].toString().endsWith(".xml")) {
				HashMap<String, String> map = XMLUtil.getApplication(tempList[i].toString());
				ApplicationBean app = new ApplicationBean();
				String innercode = map.get("innercode");
				String corpid = map.get("corpid");
				String agentid = map.get("agentid");
				String agentname = map.get("agentname");
				String pk_group = map.get("pk_group");
				String datasource = map.get("datasource");
				String username = map.get("username");
				// The file stores the password Base64-encoded, since UpdateServlet writes it with
				// Base64.getBase64, so it is decoded here and the page gets the plain value.
				String password = Base64.getFromBase64(map.get("password"));
				String address = map.get("address");
				String version = map.get("version");
				String initmenuname = map.get("initmenuname");
				String initport = map.get("initport");
				app.setInnercode(innercode);
				app.setCorpid(corpid);
				app.setAgentid(agentid);
				app.setAgentname(agentname);
				app.setPk_group(pk_group);
				app.setDatasource(datasource);
				app.setUsername(username);
				app.setPassword(password);
				app.setAddress(address);
				app.setVersion(version);
				app.setInitmenuname(initmenuname);
				app.setInitport(initport);
				apps.add(app);
			}
		}
		return apps;
	}

}
