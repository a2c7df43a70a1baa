<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>成功</title></head>
<body>
	<h3>初始化通讯录成功</h3>
	<a href="${pageContext.request.contextPath}/ApplicationListServlet">返回应用列表</a>
</body>
</html>
