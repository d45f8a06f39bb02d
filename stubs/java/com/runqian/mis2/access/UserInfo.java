package com.runqian.mis2.access;

import com.runqian.mis2.util.DBAccess;
import com.runqian.mis2.util.ReadConfInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 替身：宿主门户的会话用户信息，姓名取自mis2.properties中的用户库
 */
public class UserInfo {
	private String userId;
	private String userName;
	private Map macros = new HashMap();

	public UserInfo(String userId, DBAccess dba) throws SQLException {
		this(userId, ReadConfInfo.getPropery("user." + userId + ".name"));
	}

	public UserInfo(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void putMacros(Map macros) {
		this.macros.putAll(macros);
	}

	public Map getMacros() {
		return macros;
	}
}
