<%-- 示例：代替门户中模块的子页面，以childPage标签校验会话中模块1001的认证码 --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/security.tld" prefix="sec" %>
<sec:childPage patternID="1001">示例模块的子页面</sec:childPage>
