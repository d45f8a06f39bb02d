package com.runqian.mis2.configmanager.user.service;

import com.runqian.mis2.util.ReadConfInfo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

/**
 * 替身：宿主门户的用户校验，按mis2.properties中的用户库核对用户名和密码
 */
public class UserService {

	public JSONObject login(String user, String pwd) {
		JSONObject rlt = new JSONObject();
		String password = ReadConfInfo.getPropery("user." + user + ".password");
		if (password != null && password.equals(pwd)) {
			rlt.put("statu", "success");
		} else {
			String reason = password == null ? "用户不存在！" : "密码错误！";
			rlt.put("statu", "fail");
			rlt.put("msg", Base64.getEncoder().encodeToString(reason.getBytes(StandardCharsets.UTF_8)));
		}
		return rlt;
	}
}
