/*
 * Covers the login URLs against the shared mock session: /check.url answering with JSON or JSONP,
 * /login.url setting session attributes and a cookie, /login2.url logging in by name only, and
 * /logout.url.
 */
package com.ixrotor.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 校验、登录、静默登录及注销
 */
public class LoginJobsTest extends WebTestSupport {

	@Test
	public void checkAnswersJsonOrJsonp() throws Exception {
		JSONObject ok = new JSONObject(text("/check.url", "username", "admin", "password", "admin123"));
		assertEquals("success", ok.getString("status"));
		assertEquals("校验成功！！！", ok.getString("msg"));
		JSONObject fail = new JSONObject(text("/check.url", "username", "admin", "password", "x"));
		assertEquals("fail", fail.getString("status"));
		assertEquals("密码错误！", fail.getString("msg"));
		// With a callback parameter, the same JSON comes back wrapped as cb(...) with a
		// text/javascript content type.
		MockHttpServletResponse jsonp = call(request("/check.url", "username", "admin", "password", "admin123", "callback", "cb"));
		assertEquals("cb(" + ok + ")", jsonp.getContentAsString());
		assertTrue("JSONP以脚本返回", jsonp.getContentType().startsWith("text/javascript"));
	}

	@Test
	public void loginSetsSessionCookiesAndGlobalParams() throws Exception {
		assertEquals("用户名或密码错误！", new JSONObject(text("/login.url", "username", "admin", "password", "x")).getString("msg"));
		// A failed login leaves sys_UserID unset.
		assertNull(session.getAttribute("sys_UserID"));
		MockHttpServletResponse response = call(request("/login.url", "username", "guest", "password", "guest123"));
		// The login reply uses the key statu, while check.url replies with status.
		assertEquals("success", new JSONObject(response.getContentAsString()).getString("statu"));
		assertEquals("guest", response.getCookie("username").getValue());
		assertEquals("guest", session.getAttribute("sys_UserID"));
		// Roles, orgs, default org and the userName macro are those of the guest account these
		// tests use.
		assertArrayEquals(new int[] { 2 }, (int[]) session.getAttribute("sys_Roles"));
		assertArrayEquals(new int[] { 9999, 10 }, (int[]) session.getAttribute("sys_Orgs"));
		assertEquals(9999, session.getAttribute("sys_DefaultOrg"));
		assertEquals("访客", ((Map<?, ?>) session.getAttribute("sys_GlobalParams")).get("userName"));
	}

	@Test
	public void silentLoginByName() throws Exception {
		assertEquals("登陆成功", text("/login2.url", "username", "admin"));
		assertEquals("admin", session.getAttribute("sys_UserID"));
		// Removing sys_GlobalParams and logging the same user in again shows that the second login
		// does not recompute it.
		session.removeAttribute("sys_GlobalParams");
		assertEquals("登陆成功", text("/login2.url", "username", "admin"));
		assertNull("已登录同一用户时不再计算", session.getAttribute("sys_GlobalParams"));
	}

	@Test
	public void logoutAndNoUserLoggedIn() throws Exception {
		text("/login2.url", "username", "admin");
		assertEquals("退出成功", text("/logout.url"));
		assertNull(session.getAttribute("sys_UserID"));
		// A second logout finds no user and says so.
		assertEquals("当前没有用户登录！", text("/logout.url"));
	}
}
