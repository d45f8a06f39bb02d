package com.geezn.resource.service;

import com.runqian.mis2.configmanager.utils.UserUtils;
import com.runqian.mis2.util.DBAccess;
import com.runqian.mis2.util.ReadConfInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 替身：宿主的资源及功能权限服务，按mis2.properties中模式、资源的可用角色与用户角色判断
 */
public class ResAndFuncPrivilege {
	private List<Integer> roles;

	public ResAndFuncPrivilege(HttpServletRequest request, DBAccess dba, String userId) {
		roles = UserUtils.getIds(userId, "roles");
	}

	/** 用户角色中是否有可用的角色 */
	private boolean allowed(String allowedRoles) {
		for (String role : allowedRoles.split(",")) {
			if (roles.contains(Integer.valueOf(role.trim()))) {
				return true;
			}
		}
		return false;
	}

	/** 功能菜单：[[{"parttenID":..,"isPriv":..},..]] */
	public String getMenuItem() {
		JSONArray items = new JSONArray();
		for (Map.Entry<Object, Object> entry : ReadConfInfo.getProperties().entrySet()) {
			String key = entry.getKey().toString();
			if (key.startsWith("pattern.") && key.endsWith(".roles")) {
				JSONObject item = new JSONObject();
				item.put("parttenID", key.substring(8, key.length() - 6));
				item.put("isPriv", allowed(entry.getValue().toString()));
				items.put(item);
			}
		}
		return new JSONArray(Collections.singletonList(items)).toString();
	}

	/** 资源权限，资源未设置权限时抛出异常 */
	public boolean checkPrivByResId(String resId) throws Exception {
		String allowedRoles = ReadConfInfo.getPropery("res." + resId + ".roles");
		if (allowedRoles == null) {
			throw new Exception("资源[" + resId + "]没有设置权限");
		}
		return allowed(allowedRoles);
	}
}
