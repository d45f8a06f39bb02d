/*
 * Servlet filter that lets requests through without a login check when the last path segment has
 * an extension other than ".jsp", or when the servlet path is on a fixed whitelist. Any other
 * request passes only when the session holds a "sys_UserID" attribute. Otherwise the session is
 * invalidated, the target is not run, and the response is a script. The script climbs through
 * parent frames and closes opener popups, then sends the window it reaches to the expire page.
 * init and destroy do nothing.
 */
package com.ixrotor.security.filter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class URLFilter implements Filter {

	public void destroy() {
	}

	/**
	 * Returns true when no login check is needed. "/css/a.css" passes because its name has an
	 * extension other than .jsp. "/mis2/foo.jsp" and extension-less "/abc" return false because
	 * they are not whitelisted. Any name containing ".jsp", including ".jspx", falls into the
	 * whitelist branch.
	 */
	private boolean isDoFilter(String path) {
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		if (fileName.contains(".jsp") || !fileName.contains(".")) {
			String[] paths = new String[] { "/mis2/menuTree.jsp",
					"/mis2/menuTree_process.jsp",
					"/mis2/guiding/gettingStart.jsp", "/mis2/top.jsp",
					"/mis2/nav.jsp", "/mis2/menu.jsp", "/mis2/login.jsp",
					"/securityKeyServlet", "/mis2/index.jsp",
					"/mis2/expire.jsp", "/index.jsp", "/KeyCreatorPort", "/url",
					"/mis2/reportcenter/excelPageStyle.jsp" };
			for (String freePath : paths) {
				if (path.equals(freePath)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;

		// The servlet path excludes the context path, so the whitelist entries are matched
		// relative to the context.
		String path = request.getServletPath();

		// 验证path对应的jsp是否需要进行过滤
		boolean filter = isDoFilter(path);

		// 如果不需要，放过
		if (filter) {
			chain.doFilter(request, response);
			return;
		}

		// 如果需要，进行登陆验证
		String username = (String) request.getSession()
				.getAttribute("sys_UserID");
		// The user attribute is only tested for presence; its value is not checked.
		if (username != null) { // 合法，放过
			chain.doFilter(req, resp);
		} else { // 判断页面是否处于frame或iframe中

			// Invalidating before writing means the next request starts with a fresh session.
			request.getSession().invalidate(); // 清空session
			PrintWriter out = response.getWriter();
			String tips = "u+G7sMqn0Kcsx+vW2NDCtcfCvSE=";
			out.println("<script  type=\"text/javascript\" >");
			out.println("\tvar i=0;");
			out.println("\tgetParent(window);");

			out.println("\tfunction getParent(window){");
			out.println("\t\ti++;");
			// The counter stops the recursion after ten calls, so deep or cyclic frame and opener
			// chains end.
			out.println("\t\tif(i==10)return;");
			out.println("\t\tvar curWindow = window;");
			out.println("\t\tif(curWindow.parent!=curWindow){");
			out.println("\t\t\tgetParent(curWindow.parent);");
			out.println("\t\t}else{");
			out.println("\t\t\tif(typeof(curWindow.opener)!='undefined'){");
			out.println("\t\t\t\tcurWindow.close();");
			out.println("\t\t\t\tgetParent(curWindow.opener.parent);");
			out.println("\t\t\t}else{");
			// The expire URL is built from the request's server name, port and context with an
			// http scheme, and the page's referrer is appended as the path parameter.
			out.println("\t\t\t\twindow.location=\"http://"+request.getServerName()+":"+request.getServerPort()+request.getContextPath()+"/mis2/expire.jsp?path=\"+document.referrer;");
			out.println("\t\t\t}");
			out.println("\t\t}");
			out.println("\t}");
			out.println("</script>");
			// Closing the writer ends the response; the chain is never called on this branch.
			out.close();
		}

	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}
}
