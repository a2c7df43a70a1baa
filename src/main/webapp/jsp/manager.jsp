<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>修改管理员密码</title></head>
<body>
	<h3>修改管理员密码</h3>
	<ul>${messages}</ul>
	<form action="${pageContext.request.contextPath}/UpdateServlet" method="post">
		<input type="hidden" name="operation" value="updateManagerPassword"/>
		原密码：<input type="password" name="old"/><br/>
		新密码：<input type="password" name="new"/><br/>
		确认密码：<input type="password" name="sure"/><br/>
		<input type="submit" value="修改"/>
	</form>
	<a href="${pageContext.request.contextPath}/IndexServlet">返回</a>
</body>
</html>
