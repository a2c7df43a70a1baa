<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>应用配置</title></head>
<body>
	<h3>应用配置</h3>
	<ul>${messages}</ul>
	<form action="${pageContext.request.contextPath}/UpdateServlet" method="post">
		<input type="hidden" name="operation" value="updateApplication"/>
		应用编码：<input type="text" name="innercode" value="${param.innercode}"/><br/>
		企业ID：<input type="text" name="corpid" value="${param.corpid}"/><br/>
		应用ID：<input type="text" name="agentid" value="${param.agentid}"/><br/>
		应用名称：<input type="text" name="agentname" value="${param.agentname}"/><br/>
		集团编码：<input type="text" name="pk_group" value="${param.pk_group}"/><br/>
		数据源：<input type="text" name="datasource" value="${param.datasource}"/><br/>
		NC用户：<input type="text" name="username" value="${param.username}"/><br/>
		NC密码：<input type="password" name="password" value="${param.password}"/><br/>
		NC地址：<input type="text" name="address" value="${param.address}"/><br/>
		NC版本：<input type="text" name="version" value="${param.version}"/><br/>
		菜单名称：<input type="text" name="initmenuname" value="${param.initmenuname}"/><br/>
		NC服务端口：<input type="text" name="initport" value="${param.initport}"/><br/>
		<input type="submit" name="save" value="保存"/>
		<input type="submit" name="testaddress" value="测试连接"/>
		<input type="submit" name="initaddress" value="初始化NC供应商通讯录"/>
		<input type="submit" name="initaddress" value="初始化NC客户通讯录"/>
		<input type="submit" name="returnlist" value="返回列表"/>
	</form>
</body>
</html>
