/*
 * Logs users into the MIS session, either by checking a user name and password through UserService
 * (login) or by user name alone (logined). Both paths store the request's openRes parameter in the
 * session and then call setGlobalUserInformation. That method fills the session with the user's
 * ID, roles, organizations and UserInfo, computes macros and global parameters, and writes a login
 * log entry. login also sends username, password and remPsd cookies built by getCookie, and
 * returns the service's JSON result as a string.
 */
package com.ixrotor.security.util;

import com.runqian.mis2.access.UserInfo;
import com.runqian.mis2.configmanager.user.service.UserService;
import com.runqian.mis2.configmanager.utils.UserUtils;
import com.runqian.mis2.util.DBAccess;
import com.runqian.mis2.util.LogManager;
import com.runqian.mis2.util.MacroUtils;
import com.runqian.mis2.util.ReadConfInfo;
import com.runqian.report4.usermodel.Context;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.eds.params.ParamUtils;
import com.ixrotor.security.servlet.URLServlet;
import com.ixrotor.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class LoginUtils {
	/**
	 * 已知用户名和密码，调用该方法登录MIS
	 * 
	 * @param request
	 * @param response
	 * @param username
	 * @param pwd
	 * @return
	 * @throws Exception
	 */
	public static String login(HttpServletRequest request, HttpServletResponse response, String username, String pwd)
			throws Exception {
		HttpSession session = request.getSession();
		String openRes = request.getParameter("openRes");
		session.setAttribute("openRes", openRes);

		// remPsd is fixed at "0", so the password cookie below is always written with an empty
		// value.
		String remPsd = "0";
		UserService userService = new UserService();
		JSONObject rlt = userService.login(username, pwd);
		// The service result uses the key "statu"; only "success" and "fail" get extra handling,
		// and any other value is returned unchanged.
		String status = rlt.getString("statu");
		if ("success".equals(status)) {
			response.addCookie(getCookie(request, "username", username));
			response.addCookie(getCookie(request, "password", "1".equals(remPsd) ? pwd : ""));
			response.addCookie(getCookie(request, "remPsd", remPsd));

			try {
				setGlobalUserInformation(request, response, username);
			} catch (Exception e) {
				// A session setup failure replaces the service result with a new object under the
				// key "status" with value error, so the caller gets this message instead of the
				// success result.
				rlt = new JSONObject();
				rlt.put("status", "error");
				rlt.put("msg", "设置会话信息时发生内部错误！");
				CommonUtils.printStackTrace(e);
			}
		} else if ("fail".equals(status)) {
			rlt.put("msg", "用户名或密码错误！");
		}

		return rlt.toString();
	}

	/**
	 * 已知用户名，调用该方法登录MIS（免密登录）
	 * 
	 * @param request
	 * @param response
	 * @param username
	 * @return
	 * @throws Exception
	 */
	public static String logined(HttpServletRequest request, HttpServletResponse response, String username)
			throws Exception {
		HttpSession session = request.getSession();
		String openRes = request.getParameter("openRes");
		session.setAttribute("openRes", openRes);

		// Returns early when the session already belongs to this user, skipping the session
		// rebuild; a null user name never matches and always goes through
		// setGlobalUserInformation.
		if (null!=username && username.equals(session.getAttribute("sys_UserID"))){
			return "登陆成功";
		}
		
		try {
			setGlobalUserInformation(request, response, username);
		} catch (Exception e) {
			// sys_UserID is set even on failure, so a repeat call with the same name takes the
			// early return above.
			session.setAttribute("sys_UserID", username);
			GEZLoggerManager.log(URLServlet.MODULE_NAME, GEZLoggerManager.LOGLEVEL_WARNING, "设置会话信息时发生内部错误，当前用户在产品中不可用，但您可以继续访问！");
			return "设置会话信息时发生内部错误，当前用户在产品中不可用，但您可以继续访问！";
		}

		return "登陆成功";
	}

	/**
	 * 保存用户信息到cookie中
	 * 
	 * @param request
	 * @param paraName
	 * @param paraValue
	 * @return
	 */
	private static Cookie getCookie(HttpServletRequest request, String paraName, String paraValue) {
		// Reuses a cookie of the same name sent with the request and changes only its value; only
		// a newly built cookie gets the max age set below.
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(paraName)) {
					cookie.setValue(paraValue);
					return cookie;
				}
			}
		}
		Cookie cookie = new Cookie(paraName, paraValue);
		// 7 * 24 * 60 * 60 = 604800 seconds.
		cookie.setMaxAge(7 * 24 * 60 * 60);// 七天关闭浏览器依然有效
		return cookie;
	}

	
	/**
	 * Fills the session for username; the macro and global parameter steps at the end read what
	 * the branches store. When conf_getUserInfo is anything other than "0", including null, roles
	 * and organizations come from the database through UserUtils; otherwise fixed role 1 and
	 * organization 9999 are used. Any exception writes an error log entry and is rethrown, and the
	 * DBAccess is closed in every case.
	 */
	public static void setGlobalUserInformation(HttpServletRequest request, HttpServletResponse response, String username)
			throws Exception {
		HttpSession session = request.getSession();
		DBAccess dba = null;
		try {
			dba = new DBAccess();
			UserInfo ui = null;
			if (!"0".equals(ReadConfInfo.getPropery("conf_getUserInfo")))// 从用户管理电子报表中取用户信息
			{
				int orgsArray[] = UserUtils.getOrgsFromUser(username, dba);
				session.setAttribute("sys_UserID", username); // 设置 sys_UserID
				session.setAttribute("sys_Roles", UserUtils.getRoleFromUser(username, dba)); // 设置用户的角色
				session.setAttribute("sys_Orgs", orgsArray); // 设置用户的机构
				session.setAttribute("sys_AuxOrgs", UserUtils.getOrgCode(orgsArray, dba)); // 设置用户辅机构代码
				// 设置角色列表，用于资源树中查看本角色授权和本角色维护
				// 应该是：包含继承树的权限角色列表 sys_Roles_For_Cached_Resource
				session.setAttribute("sys_Roles_For_Cached_Resource", UserUtils.getRoleListForResourceTree(username, dba));
				// 设置机构列表，用于资源树中查看本机构行和本机构授权
				session.setAttribute("sys_Orgs_For_Cached_Resource", UserUtils.getOrgListForResourceTree(username, dba));
				// 获取用户用户角色时不考虑继承的权限角色列表，单个用户时使用此列表
				session.setAttribute("sys_Roles_ForDAUC", UserUtils.getRoleListFromUser(username, dba));
				// 获取用户所拥有的机构中不考虑机构上下级，有多少个机构是多少个结果
				session.setAttribute("sys_Orgs_ForDAUC", UserUtils.getOrgFromUser(username, dba));
				// 设置缺省的机构信息
				session.setAttribute("sys_DefaultOrg", new Integer(UserUtils.getDefaultOrgFromUser(username)));
				// sys_isCacheResTree holds the raw CacheResTree request parameter, which may be
				// null; the cached tree starts as an empty string.
				session.setAttribute("sys_isCacheResTree", request.getParameter("CacheResTree"));
				session.setAttribute("sys_cachedResTree", "");
				ui = new UserInfo(username, dba);
				session.setAttribute("sys_UserInfo", ui);

			} else { // 从conf.properties 中取用户信息
				// Every user gets role 1 and organization 9999, stored both as one-element int
				// arrays and as one-element lists for the keys that take lists.
				int orgId = 9999;
				int roleId = 1;
				session.setAttribute("sys_UserID", username); // 设置 sys_UserID
				session.setAttribute("sys_isCacheResTree", request.getParameter("CacheResTree"));
				ui = new UserInfo(username, username);
				session.setAttribute("sys_UserInfo", ui);
				List<Integer> roleList = new ArrayList<Integer>();
				roleList.add(roleId);
				List<Integer> orgList = new ArrayList<Integer>();
				orgList.add(orgId);
				session.setAttribute("sys_Roles", new int[] { roleId }); // 设置用户的角色
				session.setAttribute("sys_Orgs", new int[] { orgId }); // 设置用户的机构
				// 设置角色列表，用于资源树中查看本角色授权和本角色维护
				// 应该是：包含继承树的权限角色列表 sys_Roles_For_Cached_Resource
				session.setAttribute("sys_Roles_For_Cached_Resource", roleList);
				// 设置机构列表，用于资源树中查看本机构行和本机构授权
				session.setAttribute("sys_Orgs_For_Cached_Resource", orgList);
				// 获取用户用户角色时不考虑继承的权限角色列表，单个用户时使用此列表
				session.setAttribute("sys_Roles_ForDAUC", roleList);
				// 获取用户所拥有的机构中不考虑机构上下级，有多少个机构是多少个结果
				session.setAttribute("sys_Orgs_ForDAUC", orgList);
				// 设置缺省的机构信息
				session.setAttribute("sys_DefaultOrg", orgId);
			}
			// Macros are computed from the UserInfo built in whichever branch ran and are stored
			// on it, so ui is non-null here.
			Map macros = MacroUtils.calcAllMacros(ui, request, response, dba);
			ui.putMacros(macros);

			// The Context is bound to the session so the global parameter calculation can read the
			// attributes set above.
			Context ctx = new Context();
			ctx.setHttpSession(session);
			ParamUtils.calcGlobalDisLogin(ctx, true);

			LogManager log = LogManager.getInstance();
			// Log code 1010 is also used by the error entry below.
			log.write("INFO", username, "1010", "登陆成功", request.getRemoteAddr(),
					request.getRemoteHost(), dba);
			GEZLoggerManager.log(URLServlet.MODULE_NAME, GEZLoggerManager.LOGLEVEL_INFO, "[User] - 登陆用户: " + username + ", 登陆IP: "
					+ request.getRemoteAddr());
		} catch (Exception e) {
			// The error entry reuses the same DBAccess, which is still null if its constructor
			// failed.
			LogManager log = LogManager.getInstance();
			log.write("ERROR", username, "1010", "全局域参数计算失败", request.getRemoteAddr(), request.getRemoteHost(), dba);
			throw e;
		} finally {
			if (dba != null) {
				dba.close();
			}
		}

	}
}
