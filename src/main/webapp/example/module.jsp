<%-- 示例：代替门户中的功能模块入口页面，由redirect.url转发而来，以moduleEntry标签校验secInfo --%>
<%@ page contentType="text/html;charset=UTF-8" import="java.util.Enumeration" %>
<%@ taglib uri="/WEB-INF/security.tld" prefix="sec" %>
<html>
<body>
<sec:moduleEntry>
<h3>示例模块</h3>
<ul>
<%
	for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
		String name = names.nextElement();
%>
	<li><%= name.replace("<", "&lt;") %>=<%= request.getParameter(name).replace("<", "&lt;") %></li>
<%
	}
%>
</ul>
<a href="child.jsp">子页面</a>
</sec:moduleEntry>
</body>
</html>
