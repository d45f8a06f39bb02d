package com.runqian.report4.usermodel;

import javax.servlet.http.HttpSession;

/**
 * 替身：宿主报表引擎（RunQian report4）的计算上下文，只持有会话
 */
public class Context {
	private HttpSession session;

	public void setHttpSession(HttpSession session) {
		this.session = session;
	}

	public HttpSession getHttpSession() {
		return session;
	}
}
