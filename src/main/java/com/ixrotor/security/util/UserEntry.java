/*
 * Bean-style entry point that validates, logs in and logs out using a request and response given
 * through its setters, returning results as strings. login and logout return a Base64-encoded JSON
 * result. On success, login fills the session through LoginUtils.setGlobalUserInformation. logout
 * follows LogoutUtils but always clears the session attributes and reports statu as success or
 * fail.
 */
package com.ixrotor.security.util;

import com.runqian.mis2.configmanager.user.service.UserService;
import com.runqian.mis2.util.DBAccess;
import com.runqian.mis2.util.LogManager;
import com.ixrotor.common.util.Base64Util;

import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEntry {

	/**
	 * Both must be set before login or logout, which read the request for the session and the
	 * client address.
	 */
	HttpServletRequest request = null;
	HttpServletResponse response = null;

	public UserEntry() {
	}

	/**
	 * Returns the service's JSON as text, or null when the login check throws.
	 */
	public String validate(String user, String pwd) {
		UserService userService = new UserService();
		try {
			return userService.login(user, pwd).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String login(String user, String pwd) {
		JSONObject rlt = new JSONObject();
		try {
			// A null request throws here and is caught, so the result is the Base64 of an empty
			// JSON object.
			HttpSession session = request.getSession();
			String openRes = request.getParameter("openRes");
			session.setAttribute("openRes", openRes);

			UserService userService = new UserService();
			rlt = userService.login(user, pwd);
			String statu = rlt.getString("statu");
			if ("success".equals(statu)) {
				// A failure while filling the session is only printed; the service's success JSON
				// is still returned.
				LoginUtils.setGlobalUserInformation(request, response, user);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Base64Util.Base64Encode(rlt.toString());
	}

	/**
	 * 已知session，登出
	 * @param username
	 * @return
	 */
	public String logout(String username) {
		JSONObject rlt = new JSONObject();
		try {
			HttpSession session = request.getSession();
			String userID = null;
			// Unlike LogoutUtils, the attributes are cleared and a log entry is written even when
			// no user is in the session, in which case the logged user ID is null.
			if (session.getAttribute("sys_UserID") != null) {
				userID = session.getAttribute("sys_UserID").toString();
			}
			if (userID != null) {
				ServletContext sc = request.getSession().getServletContext();
				HashMap hm = (HashMap) sc.getAttribute("sys_OnlineUsers");
				if (hm != null && hm.containsKey(userID)) {
					hm.remove(userID);
				}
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
				log.write("INFO", userID, "1020", "成功退出", request.getRemoteAddr(),
						request.getRemoteHost(), dba);
				rlt.put("statu", "success");
			} catch (Exception e) {
				e.printStackTrace();
				rlt.put("statu", "fail");
				rlt.put("msg", e.getMessage());
			} finally {
				if (dba != null) {
					dba.close();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return Base64Util.Base64Encode(rlt.toString());
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}
}
