/*
 * Creates and checks secInfo, a value that binds a set of forwarded parameters to the current
 * session. generate computes HMAC-SHA256 over the parameters in name order plus the session ID and
 * returns lowercase hex. validate collects the request's parameters into a map and compares the
 * request's secInfo with the value generate produces for them. The key is random for each class
 * load, so a value made before a restart, or in another session, does not match.
 */
package com.ixrotor.security.entry.sec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

/**
 * 模块入口安全信息（secInfo）的生成与校验
 */
public class Security {
	/** 安全信息参数名 */
	private static final String SEC_INFO = "secInfo";
	/** 摘要密钥，启动时随机生成，只在服务端 */
	private static final byte[] KEY = new byte[32];

	static {
		// Filled once when the class loads and not written again.
		new SecureRandom().nextBytes(KEY);
	}

	/**
	 * 以服务端密钥对按参数名排序的参数（不含secInfo）及会话ID生成摘要（HMAC-SHA256）
	 * @param request
	 * @param params 转发参数
	 * @return 十六进制摘要
	 */
	public static String generate(HttpServletRequest request, Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		// The TreeMap orders entries by name, so any map order gives the same text. For example,
		// {b=2, a=1, secInfo=x} becomes "a=1&b=2&" followed by the session ID.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (!SEC_INFO.equals(entry.getKey())) {
				text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
			}
		}
		// getSession() creates a session if the request has none, so no earlier login is needed.
		text.append(request.getSession().getId());
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 以请求参数及会话重新计算摘要，并与请求中的secInfo比较
	 * @param request
	 * @return true=校验通过
	 */
	public static boolean validate(HttpServletRequest request) {
		String secInfo = request.getParameter(SEC_INFO);
		if (secInfo == null) {
			return false;
		}
		Map<String, String> params = new HashMap<String, String>();
		Enumeration<String> paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String paramName = paramNames.nextElement();
			// getParameter gives one value per name, so for a repeated parameter only the first
			// value is signed.
			params.put(paramName, request.getParameter(paramName));
		}
		return secInfo.equals(generate(request, params));
	}
}
