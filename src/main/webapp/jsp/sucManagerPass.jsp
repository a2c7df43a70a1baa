<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>修改成功</title></head>
<body>
	<h3>管理员密码修改成功，请重新登录</h3>
	<a href="${pageContext.request.contextPath}/login.jsp">登录</a>
</body>
</html>
