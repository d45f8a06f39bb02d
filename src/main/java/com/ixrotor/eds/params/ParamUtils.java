/*
 * Copies the macro map of the UserInfo stored under sys_UserInfo into a new map and stores it in
 * the same session as sys_GlobalParams.
 */
package com.ixrotor.eds.params;

import com.runqian.mis2.access.UserInfo;
import com.runqian.report4.usermodel.Context;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
 * 全局参数工具类
 */
public class ParamUtils {

	/**
	 * 计算会话用户的全局参数（即sys_UserInfo中的宏），以sys_GlobalParams存入会话
	 * @param ctx 报表上下文
	 * @param isLogin 是否登录时计算
	 */
	public static void calcGlobalDisLogin(Context ctx, boolean isLogin) {
		HttpSession session = ctx.getHttpSession();
		// With no sys_UserInfo attribute, ui is null and the next line throws
		// NullPointerException.
		UserInfo ui = (UserInfo) session.getAttribute("sys_UserInfo");
		session.setAttribute("sys_GlobalParams", new HashMap<Object, Object>(ui.getMacros()));
	}
}
