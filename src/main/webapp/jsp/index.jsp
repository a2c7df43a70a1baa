<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>企业信息</title></head>
<body>
	<h3>企业信息</h3>
	<a href="${pageContext.request.contextPath}/ApplicationListServlet">应用列表</a>
	<a href="${pageContext.request.contextPath}/jsp/manager.jsp">修改管理员密码</a>
	<form action="${pageContext.request.contextPath}/UpdateServlet" method="post">
		<input type="hidden" name="operation" value="updateEnterprise"/>
		企业ID：<input type="text" name="corpid" value="${enterprise.corpid}"/><br/>
		企业秘钥：<input type="text" name="corpsecret" value="${enterprise.corpsecret}"/><br/>
		企业名称：<input type="text" name="corpname" value="${enterprise.corpname}"/><br/>
		企业号：<input type="text" name="enterpriseid" value="${enterprise.enterpriseid}"/><br/>
		域名：<input type="text" name="domain" value="${enterprise.domain}"/><br/>
		集团编码：<input type="text" name="pk_group" value="${enterprise.pk_group}"/><br/>
		<input type="submit" value="保存"/>
	</form>
</body>
</html>
