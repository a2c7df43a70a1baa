<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>登录</title></head>
<body>
	<h3>微协同管理登录</h3>
	<ul>${messages}</ul>
	<form action="${pageContext.request.contextPath}/LoginServlet" method="post">
		<input type="hidden" name="action" value="login"/>
		用户名：<input type="text" name="userName"/><br/>
		密码：<input type="password" name="userPass"/><br/>
		<input type="submit" value="登录"/>
	</form>
</body>
</html>
