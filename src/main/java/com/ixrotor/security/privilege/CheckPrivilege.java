/*
 * Decides whether a request may reach a page by checking function and resource privileges for a
 * resolved user. getPrivValue first builds a parameter map, decrypting a DES-encrypted "params"
 * value for gezEntry when the custom config enables encryption. It then picks the user from the
 * parameters, the session or the configured default, and loads that user's UserInfo. Next it
 * rejects the request if a menu item marks its patternID as not privileged. Finally, if a positive
 * numeric sys_fid or resID is present, it asks ResAndFuncPrivilege about that resource. Two
 * configuration values return true before any check.
 */
package com.ixrotor.security.privilege;

import com.geezn.resource.service.ResAndFuncPrivilege;
import com.runqian.mis2.access.UserInfo;
import com.runqian.mis2.util.DBAccess;
import com.runqian.mis2.util.ReadConfInfo;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.security.interfaces.IPrivilege;
import com.ixrotor.security.servlet.URLServlet;
import com.ixrotor.security.util.DESUtils;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckPrivilege implements IPrivilege{

	public boolean getPrivValue(HttpServletRequest request) {
		// An "alone_model" data source name skips every check.
		if ("alone_model".equals(ReadConfInfo.getPropery("sys_datasourceName"))){
			return true;
		}
		//获取kputilurl
		String urlName = request.getRequestURI();
		// Keeps the last segment without its extension, e.g. "/ctx/gezEntry.do" becomes
		// "gezEntry", which selects how parameters are read.
		urlName = urlName.substring(urlName.lastIndexOf("/") + 1);
		urlName = urlName.substring(0, urlName.lastIndexOf("."));

		// 1.获取相应的kputilurl的参数
		Map<String, String> paramMap = createParamMap(request,urlName);
		//模板ID
		String parttenID = paramMap.get("patternID");

		// 2.获取校验的用户
		String usedName = this.getAuthUserId(paramMap, request);
		// The user name is resolved before this test, but with "0" no UserInfo is loaded and no
		// privilege is checked.
		if("0".equals(ReadConfInfo.getPropery("conf_getUserInfo"))){
			return true;
		}
		
		UserInfo userInfo = createUserInfo(usedName);

		// 返回对请求访问的结果，默认true
		boolean rtnFlag = true;
		// 1.对功能权限进行判断
		ResAndFuncPrivilege custom = new ResAndFuncPrivilege(request,null,userInfo.getUserId());
		// The function check runs first; the resource check runs only if it passed.
		rtnFlag = checkFuncPriv(parttenID, custom);
		
		// 2.对资源权限进行判断
		if (rtnFlag) {
			// sys_fid takes precedence over resID.
			String tempId = paramMap.get("sys_fid");
			if (tempId == null) {
				tempId = paramMap.get("resID");
			}
			// The -1 default makes an absent or non-numeric ID such as "abc" fail the > 0 test, so
			// no resource check is made; "12" is checked.
			int resIDIntValue = -1;
			try {
				resIDIntValue = Integer.parseInt(tempId);
			} catch (Exception e) {
				//没有resId
			}

			if (tempId != null && !"".equals(tempId) && resIDIntValue > 0) {
				try {
					// If this throws, rtnFlag stays true from the function check, so the request
					// is allowed and only a warning is logged.
					rtnFlag = custom.checkPrivByResId(tempId);
				} catch (Exception e) {
					// 资源没有配置权限
					GEZLoggerManager.log(URLServlet.MODULE_NAME,
							GEZLoggerManager.LOGLEVEL_WARNING,
							"验证资源权限的过程中出现错误：" + e.getMessage());
				}
			}
		}

		return rtnFlag;
	}

	/**
	 * 根据parttenID获取资源模版与功能模版的对应关系，进行资源模版的功能权限验证
	 * 
	 * @param parttenID
	 * @param custom
	 * @return
	 */
	private boolean checkFuncPriv(String parttenID, ResAndFuncPrivilege custom) {
		// The menu JSON is read as an array of arrays of objects. The method returns false only
		// for an item whose isPriv is false and whose parttenID equals the requested one. Empty or
		// unparsable JSON, or a null parttenID, yields true.
		String json = custom.getMenuItem();
		if (json != null && !"".equals(json)) {
			try {
				JSONArray menu = new JSONArray(json);
				for (int i = 0; i < menu.length(); i++) {
					JSONArray menuItem = menu.getJSONArray(i);
					for (int j = 0; j < menuItem.length(); j++) {
						JSONObject item = menuItem.getJSONObject(j);

						if (item.has("isPriv") && !item.getBoolean("isPriv") && item.has("parttenID") 
								&& item.getString("parttenID").equals(parttenID)) {
							return false;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}
	
	/**
	 * 创建参数map
	 * @return
	 */
	private Map<String,String> createParamMap(HttpServletRequest request, String urlName){
		Map<String,String> paramMap = new HashMap<String,String>();
		//获取相应的kpu url的访问参数
		if("gezEntry".equals(urlName)){
			// With encryption on, only the decrypted JSON of "params" fills the map and other
			// request parameters are ignored. A JSONException is printed and leaves whatever keys
			// were already added.
			if(URLServlet.getCustomConfig().getEncryptEnable()){
				try {
					String params = request.getParameter("params");					
					String jsonStr = DESUtils.decrypt(params, URLServlet.getCustomConfig().getSecretKey());
					JSONObject jsonObj = new JSONObject(jsonStr);
					// getNames gives null for an empty object, hence the check.
					String[] keys = JSONObject.getNames(jsonObj);
					if (keys != null) {
						for (String key : keys) {
						    paramMap.put(key, jsonObj.getString(key));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// getParameter keeps only the first value of a repeated parameter.
				Enumeration<String> paramNames = request.getParameterNames();
				while(paramNames != null && paramNames.hasMoreElements()){
					String paramName = paramNames.nextElement();
					paramMap.put(paramName, request.getParameter(paramName));
				}
			}
		} else {
			Enumeration<String> paramNames = request.getParameterNames();
			while(paramNames != null && paramNames.hasMoreElements()){
				String paramName = paramNames.nextElement();
				paramMap.put(paramName, request.getParameter(paramName));
			}
		}
		
		return paramMap;
	}
	
	/**
	 * 获取校验的用户
	 * @return
	 */
	private String getAuthUserId(Map<String,String> paramMap, HttpServletRequest request){
		// Picks the user whose privileges are checked. With session user "alice" and parameter
		// "bob" the result is "bob". With no parameter it is "alice". With neither, it is the
		// configured default user name. An empty username parameter counts as absent.
		String loginedUsername = null;
		
		boolean isHasLogined = false;
		boolean userNameValid = false;
		
		String usedName = "";
		
		// 获取参数中的用户信息
		String username = paramMap.get("username");
		
		// 获取当前session中登录信息
		Object obj = request.getSession().getAttribute(
				"sys_UserID"); 
		if (obj != null) {
			loginedUsername = obj.toString();
			isHasLogined = true;
		}

		// 参数中的user名无效时,使用默认用户名验证是否存在权限
		if (username != null && !"".equals(username)) {
			userNameValid = true;
		} else {
			username = URLServlet.getCustomConfig()
					.getDefaultUserName();
		}

		if ((isHasLogined && userNameValid) || !isHasLogined) {
			usedName = username;
		}

		if (!userNameValid && isHasLogined) {
			usedName = loginedUsername;
		}

		return usedName;
	}
	
	/**
	 * The DBAccess is closed in finally whether or not loading succeeds; a SQLException is printed
	 * and null is returned.
	 */
	private UserInfo createUserInfo(String userId){
		DBAccess dba = new DBAccess();
		UserInfo userInfo = null;
		try {
			userInfo = new UserInfo(userId, dba);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dba != null) {
				dba.close();
			}
		}
		return userInfo;
	}

}
