<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="java.net.URLEncoder,java.util.List,wechat.bean.application.ApplicationBean"%>
<%!
	private static String enc(String value) throws java.io.UnsupportedEncodingException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
%>
<html>
<head><title>应用列表</title></head>
<body>
	<h3>应用列表</h3>
	<a href="${pageContext.request.contextPath}/IndexServlet">企业信息</a>
	<table border="1">
		<tr><th>应用编码</th><th>应用名称</th><th>应用ID</th><th>NC地址</th></tr>
<%
	List<ApplicationBean> apps = (List<ApplicationBean>) request.getAttribute("result");
	if (apps != null) {
		for (ApplicationBean app : apps) {
			String query = "innercode=" + enc(app.getInnercode()) + "&corpid=" + enc(app.getCorpid())
					+ "&agentid=" + enc(app.getAgentid()) + "&agentname=" + enc(app.getAgentname())
					+ "&pk_group=" + enc(app.getPk_group()) + "&datasource=" + enc(app.getDatasource())
					+ "&username=" + enc(app.getUsername()) + "&password=" + enc(app.getPassword())
					+ "&address=" + enc(app.getAddress()) + "&version=" + enc(app.getVersion())
					+ "&initmenuname=" + enc(app.getInitmenuname()) + "&initport=" + enc(app.getInitport());
%>
		<tr>
			<td><a href="<%=request.getContextPath()%>/jsp/applicationConfig.jsp?<%=query%>"><%=app.getInnercode()%></a></td>
			<td><%=app.getAgentname()%></td>
			<td><%=app.getAgentid()%></td>
			<td><%=app.getAddress()%><%=app.getInitport()%></td>
		</tr>
<%
		}
	}
%>
	</table>
</body>
</html>
