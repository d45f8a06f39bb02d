/*
 * Logs the session's user out by removing their ID from the application-wide sys_OnlineUsers map,
 * clearing the login-related session attributes and writing a logout log entry with code 1020. The
 * session itself is not invalidated.
 */
package com.ixrotor.security.util;

import com.runqian.mis2.util.DBAccess;
import com.runqian.mis2.util.LogManager;

import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogoutUtils {
	/**
	 * 已知session，登出
	 * @param request
	 * @param response
	 * @param username
	 * @return
	 */
	public static String loginOut(HttpServletRequest request, HttpServletResponse response, String username){
		HttpSession session = request.getSession();
		String userID = null;
		// Without sys_UserID nothing is cleared and the no-user message is returned.
		if (session.getAttribute("sys_UserID") != null) {
			userID = session.getAttribute("sys_UserID").toString();
			if (userID != null) {
				ServletContext sc = request.getSession().getServletContext();
				HashMap hm = (HashMap) sc.getAttribute("sys_OnlineUsers");
				if (hm != null && hm.containsKey(userID)) {
					hm.remove(userID);
				}
				// The map is written back even when it was missing; per the servlet API, setting
				// null removes the attribute.
				sc.setAttribute("sys_OnlineUsers", hm);
			}
			session.removeAttribute("sys_UserID");
			session.removeAttribute("sys_Roles");
			session.removeAttribute("sys_Orgs");
			session.removeAttribute("sys_AuxOrgs");
			session.removeAttribute("sys_DefaultOrg");
			session.removeAttribute("sys_Fid");
			session.removeAttribute("sys_UserInfo");
			session.removeAttribute("givePrivFlag");
			session.removeAttribute("isPR");
			session.removeAttribute("remainDays");
			session.removeAttribute("firstLogin");
			session.removeAttribute("sys_Roles_For_Cached_Resource");
			session.removeAttribute("sys_Orgs_For_Cached_Resource");
			DBAccess dba = null;
			try {
				dba = new DBAccess();
				LogManager log = LogManager.getInstance();
				log.write("INFO", userID, "1020", "成功退出", request.getRemoteAddr(), request.getRemoteHost(),
						dba);
			} catch (Exception e) {
				// A failure to write the log is only printed; the method still reports a
				// successful logout because the attributes are already cleared.
				e.printStackTrace();
				return "退出成功";
			} finally {
				if (dba != null) {
					dba.close();
				}
			}
		} else {
			return "当前没有用户登录！";
		}

		return "退出成功";
	}
}
