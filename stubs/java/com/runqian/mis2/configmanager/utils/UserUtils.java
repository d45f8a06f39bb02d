package com.runqian.mis2.configmanager.utils;

import com.runqian.mis2.util.DBAccess;
import com.runqian.mis2.util.ReadConfInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身：宿主门户的用户角色、机构查询，取自mis2.properties中的用户库
 */
public class UserUtils {

	/** 用户库中以逗号分隔的编号 */
	public static List<Integer> getIds(String userId, String kind) {
		List<Integer> ids = new ArrayList<Integer>();
		String value = ReadConfInfo.getPropery("user." + userId + "." + kind);
		if (value != null) {
			for (String id : value.split(",")) {
				ids.add(Integer.valueOf(id.trim()));
			}
		}
		return ids;
	}

	private static int[] toArray(List<Integer> ids) {
		int[] array = new int[ids.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = ids.get(i);
		}
		return array;
	}

	public static int[] getOrgsFromUser(String userId, DBAccess dba) {
		return toArray(getIds(userId, "orgs"));
	}

	public static int[] getRoleFromUser(String userId, DBAccess dba) {
		return toArray(getIds(userId, "roles"));
	}

	public static String[] getOrgCode(int[] orgs, DBAccess dba) {
		String[] codes = new String[orgs.length];
		for (int i = 0; i < orgs.length; i++) {
			codes[i] = String.valueOf(orgs[i]);
		}
		return codes;
	}

	public static List<Integer> getRoleListForResourceTree(String userId, DBAccess dba) {
		return getIds(userId, "roles");
	}

	public static List<Integer> getOrgListForResourceTree(String userId, DBAccess dba) {
		return getIds(userId, "orgs");
	}

	public static List<Integer> getRoleListFromUser(String userId, DBAccess dba) {
		return getIds(userId, "roles");
	}

	public static List<Integer> getOrgFromUser(String userId, DBAccess dba) {
		return getIds(userId, "orgs");
	}

	public static int getDefaultOrgFromUser(String userId) {
		List<Integer> orgs = getIds(userId, "orgs");
		return orgs.isEmpty() ? 0 : orgs.get(0);
	}
}
