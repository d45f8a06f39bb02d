package com.runqian.mis2.util;

import com.runqian.mis2.access.UserInfo;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 替身：宿主门户的用户宏计算，取自mis2.properties中的用户库
 */
public class MacroUtils {

	public static Map<String, String> calcAllMacros(UserInfo ui, HttpServletRequest request, HttpServletResponse response, DBAccess dba) {
		String userId = ui.getUserId();
		Map<String, String> macros = new HashMap<String, String>();
		macros.put("userId", userId);
		macros.put("userName", ReadConfInfo.getPropery("user." + userId + ".name"));
		macros.put("roles", ReadConfInfo.getPropery("user." + userId + ".roles"));
		macros.put("orgs", ReadConfInfo.getPropery("user." + userId + ".orgs"));
		return macros;
	}
}
