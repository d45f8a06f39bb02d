<%-- 示例：代替宿主门户的登录页面，按action参数（validate、login、logout）调用UserEntry并输出其返回值 --%>
<%@ page contentType="text/html;charset=UTF-8" import="com.ixrotor.security.util.UserEntry" %><%
	UserEntry userEntry = new UserEntry();
	userEntry.setRequest(request);
	userEntry.setResponse(response);
	String action = request.getParameter("action");
	if ("validate".equals(action)) {
		out.print(userEntry.validate(request.getParameter("user"), request.getParameter("pwd")));
	} else if ("login".equals(action)) {
		out.print(userEntry.login(request.getParameter("user"), request.getParameter("pwd")));
	} else if ("logout".equals(action)) {
		out.print(userEntry.logout(request.getParameter("user")));
	}
%>
