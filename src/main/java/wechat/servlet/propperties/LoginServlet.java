/*
 * Authenticates the single administrator against the credentials stored in manager.xml. Only
 * requests with action=login are handled; any other request gets no content. login first checks
 * that userName and userPass are present, then compares the name and the MD5 digest of the
 * password with the stored values. On success it sets the loginer session attribute that the other
 * admin servlets check and redirects to IndexServlet. Otherwise it forwards back to login.jsp with
 * HTML error messages in the messages request attribute.
 */
package wechat.servlet.propperties;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import wechat.util.security.DegistUtil;
import wechat.util.xml.XMLUtil;

/**
 * 登陆
 */
public class LoginServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// 登陆
		String action = request.getParameter("action");
		// Calling equals on the constant means a missing action parameter simply does nothing.
		if ("login".equals(action)) {
			login(request, response);
		} 
	}
	
	/**
	 * 登陆
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void login(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// validateRight runs only after validateNull passes, because it calls equals on userName
		// and hashes userPass, so both must be present.
		boolean nullflag = validateNull(request,response);
		RequestDispatcher rd = null;
		//如果不为空
		if(nullflag){
			boolean rightflag = validateRight(request,response);
			//验证通过
			if(rightflag){
				// Success redirects, so the browser URL moves to IndexServlet. Failures forward
				// instead, so the messages attribute set during validation reaches login.jsp.
				response.sendRedirect("IndexServlet");
			}else{
				//验证失败，重新定向
				rd = request.getRequestDispatcher("login.jsp");
				rd.forward(request, response);
			}
		}else{
			//如果为空，定向
			rd = request.getRequestDispatcher("login.jsp");
			rd.forward(request, response);
		}
	}
	
	/**
	 * 是否为空校验
	 * @param request
	 * @param response
	 * @return
	 */
	private boolean validateNull(HttpServletRequest request, HttpServletResponse response) {
		boolean mark = true;
		String messages = "";
		String name = request.getParameter("userName");
		String password=request.getParameter("userPass");	
		// Both checks always run, so both messages appear when both fields are empty; messages is
		// set even when empty.
		if(name==null || name.equals("")){
			mark = false;
			messages = messages+"<li>请输入用户名</b></li>";
		}
		if(password==null || password.equals("")){
			mark = false;
			messages = messages+"<li>请输入密码</b></li>";
		}
		request.setAttribute("messages", messages);
		return mark;
	}
	
	/**
	 * xml等其他验证
	 * @param request
	 * @param response
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	private boolean validateRight(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		boolean mark = true;
		
		String userName = request.getParameter("userName");
		String userPass = request.getParameter("userPass");
		// manager.xml holds the MD5 digest rather than the plain password, so the input is hashed
		// before comparison; UpdateServlet stores new passwords the same way.
		userPass = DegistUtil.md5(userPass);
		//获取manager
		String path = request.getRealPath("")+"/WEB-INF/conf/user/manager.xml";
		HashMap<String, String> map = XMLUtil.getUserManager(path);
		String usernamexml = map.get("userName");
		String userpassxml = map.get("userPass");
		
		if(userName.equals(usernamexml)&&userPass.equals(userpassxml)){
			HttpSession session = request.getSession(); 
			// loginer holds the user name; ApplicationListServlet and UpdateServlet treat any
			// non-empty value as logged in.
			session.setAttribute("loginer", userName);
		}else{
			request.setAttribute("messages", "<li>用户名或密码错误</li>");
			mark = false;
		}
		
		return mark;
	}

}
