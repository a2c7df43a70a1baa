/*
 * Serves the console home page. A session holding a non-empty loginer gets the company settings
 * read from enterprise.xml under WEB-INF, passed as the enterprise request attribute to
 * jsp/index.jsp. Any other request is redirected to login.jsp, and GET is handled exactly like
 * POST.
 */
package wechat.servlet.propperties;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wechat.util.xml.XMLUtil;

/**
 * 首页：企业信息的展示
 */
public class IndexServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String loginer = (String)request.getSession().getAttribute("loginer");
		if(loginer==null||loginer.equals("")){
			// The redirect target is relative, so it resolves against the servlet's own path.
			response.sendRedirect("login.jsp");
		}else{
			String path = request.getRealPath("")+"/WEB-INF/conf/corpconf/enterprisexml/enterprise.xml";
			request.setAttribute("enterprise", XMLUtil.getEnterprise(path));
			request.getRequestDispatcher("jsp/index.jsp").forward(request, response);
		}
	}

}
