/*
 * Tests module entry. /gezEntry.url builds a form aimed at the module's redirect.url that carries
 * a secInfo, and the module tag accepts only that exact field set in the same session. Also covers
 * the child-page tag's identifying code and built-in patterns 0 to 2. It checks privilege by
 * pattern, by resource and by per-URL interface, the per-second access limit, /module.url and
 * /redirect.url errors, renamed parameters, openTimeStamp, and switching the report-group
 * redirect.
 */
package com.ixrotor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrotor.security.record.SecurityPerfRecord;
import com.ixrotor.security.servlet.URLServlet;
import com.ixrotor.security.tags.ChildPageSecurityValidationTag;
import com.ixrotor.security.tags.ModuleEntrySecurityValidationTag;

import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/**
 * 模块入口：gezEntry.url、module.url、redirect.url，secInfo与两个标签，权限及访问限制
 */
public class ModuleEntryTest extends WebTestSupport {
	private static final String DENIED = "无权访问此页面！";

	/**
	 * Returns the tag's output: BODY when the tag passes, otherwise the denial text.
	 */
	private String moduleTag(MockHttpServletRequest request) throws Exception {
		return runTag(new ModuleEntrySecurityValidationTag(), request);
	}

	/**
	 * Runs the child-page tag for pattern 1001 from a page under /example.
	 */
	private String childTag() throws Exception {
		ChildPageSecurityValidationTag tag = new ChildPageSecurityValidationTag();
		tag.setPatternID("1001");
		return runTag(tag, request("/example/child.jsp"));
	}

	@Test
	public void gezEntryFormCarriesSecInfoThatTheModuleTagAccepts() throws Exception {
		String form = text("/gezEntry.url", "patternID", "1001", "username", "admin", "year", "2026");
		assertTrue(form, form.contains("method='post' action='http://localhost:80/example/redirect.url'"));
		Map<String, String> fields = fields(form);
		assertEquals("view", fields.get("mode"));
		assertEquals("2026", fields.get("year"));
		assertEquals(BODY, moduleTag(submit(fields)));

		// Changing one value, moving to a fresh session, or dropping secInfo each makes the tag
		// deny, because the digest no longer matches.
		fields.put("year", "2027");
		assertEquals(DENIED, moduleTag(submit(fields)));
		fields.put("year", "2026");
		session = new MockHttpSession(context);
		assertEquals(DENIED, moduleTag(submit(fields)));
		fields.remove("secInfo");
		assertEquals(DENIED, moduleTag(submit(fields)));

		form = text("/gezEntry.url", "patternID", "1001", "username", "admin", "title", "\"年报\"", "path", "D:\\reports\\a.raq");
		// Quotes become &quot; and backslashes are doubled, so values cannot break the generated
		// markup or script.
		assertTrue("引号、反斜杠不破坏脚本", form.contains("value='&quot;年报&quot;'") && form.contains("value='D:\\\\reports\\\\a.raq'"));
	}

	@Test
	public void childPageNeedsTheModulesIdentifyingCode() throws Exception {
		text("/login2.url", "username", "admin");
		// Logging in does not set the module's identifying code. Going through gezEntry.url stores
		// EX1001 under exampleCode, and the child tag then passes.
		assertEquals(DENIED, childTag());
		text("/gezEntry.url", "patternID", "1001", "username", "admin");
		assertEquals("EX1001", session.getAttribute("exampleCode"));
		assertEquals(BODY, childTag());
	}

	@Test
	public void builtInPatternsAndEntryErrors() throws Exception {
		// Pattern 0 logs in with a password, pattern 1 logs out, and pattern 2 logs in by name.
		// Each one needs its own parameters.
		assertEquals("参数password不存在！", text("/gezEntry.url", "patternID", "0", "username", "admin"));
		assertEquals("参数username不存在！", text("/gezEntry.url", "patternID", "2"));
		assertTrue(text("/gezEntry.url", "patternID", "0", "username", "admin", "password", "admin123").contains("success"));
		assertEquals("admin", session.getAttribute("sys_UserID"));
		assertEquals("退出成功", text("/gezEntry.url", "patternID", "1"));
		assertEquals("登陆成功", text("/gezEntry.url", "patternID", "2", "username", "guest"));
		assertEquals("guest", session.getAttribute("sys_UserID"));
		assertEquals("无效的模式ID[x]！", text("/gezEntry.url", "patternID", "x"));
		session = new MockHttpSession(context);
		// A fresh session with no username is refused, and the session is invalidated.
		assertTrue(text("/gezEntry.url", "patternID", "1001").startsWith("没有可用用户！"));
		assertTrue(session.isInvalid());
		String old = String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000);
		assertEquals("请求已过时，无权访问！", text("/gezEntry.url", "patternID", "1001", "username", "admin", "callTime", old));
	}

	@Test
	public void privilegeByPatternResourceAndUrlInterface() throws Exception {
		// guest is denied pattern NewReportGroup and resource 100, but allowed resource 200 and
		// resource 300, which has no privilege set. Pattern 1002 passes through its own privilege
		// interface until that interface is cleared and the global class applies.
		assertEquals("该用户无权操作！", text("/gezEntry.url", "patternID", "NewReportGroup", "username", "guest"));
		assertEquals("该用户无权操作！", text("/gezEntry.url", "patternID", "1001", "username", "guest", "resID", "100"));
		assertTrue(text("/gezEntry.url", "patternID", "1001", "username", "guest", "resID", "200").contains("<form"));
		assertTrue("资源未设置权限时放行", text("/gezEntry.url", "patternID", "1001", "username", "guest", "sys_fid", "300").contains("<form"));
		assertTrue("PrivilegeOfURL代替全局权限类", text("/gezEntry.url", "patternID", "1002", "username", "guest").contains("<form"));
		URLServlet.getUrlMap().get("1002").setPrivInterface(null);
		assertEquals("该用户无权操作！", text("/gezEntry.url", "patternID", "1002", "username", "guest"));
	}

	@Test
	public void accessLimitRefusesWhenBusy() throws Exception {
		int intercept = SecurityPerfRecord.intercept;
		// Eleven requests pass, the twelfth is refused, and SecurityPerfRecord.intercept rises by
		// exactly one.
		for (int i = 0; i < 11; i++) {
			assertTrue(text("/gezEntry.url", "patternID", "1001", "username", "admin").contains("<form"));
		}
		assertEquals("系统忙碌，禁止访问", text("/gezEntry.url", "patternID", "1001", "username", "admin"));
		assertEquals(intercept + 1, SecurityPerfRecord.intercept);
	}

	@Test
	public void moduleUrlKeepsTheCallersSecInfo() throws Exception {
		text("/login2.url", "username", "admin");
		// module.url builds a GET form and passes the caller's secInfo through unchanged.
		String form = text("/module.url", "patternID", "1002", "secInfo", "abc", "year", "2026");
		assertTrue(form, form.contains("method='get'"));
		assertEquals("abc", fields(form).get("secInfo"));
		assertEquals("2026", fields(form).get("year"));
	}

	@Test
	public void redirectUrlNeedsAKnownPattern() throws Exception {
		assertEquals("模式ID不能为空！", text("/example/redirect.url"));
		assertEquals("无效的模式ID[x]", text("/example/redirect.url", "patternID", "x"));
	}

	@Test
	public void renamedParamsTimeStampAndReportGroupUrl() throws Exception {
		text("/login2.url", "username", "admin");
		// For pattern 1001, reportName is forwarded as rptName, and the form still passes the
		// module tag.
		Map<String, String> fields = fields(text("/module.url", "patternID", "1001", "reportName", "a.raq", "secInfo", "old"));
		assertEquals("a.raq", fields.get("rptName"));
		assertNull(fields.get("reportName"));
		assertEquals(BODY, moduleTag(submit(fields)));

		long before = System.currentTimeMillis();
		// The supplied openTimeStamp is replaced with the server time, which is not earlier than
		// the time taken before the call.
		fields = fields(text("/gezEntry.url", "patternID", "ModifyProcess", "username", "admin", "openTimeStamp", "1"));
		assertTrue(Long.parseLong(fields.get("openTimeStamp")) >= before);
		assertEquals(BODY, moduleTag(submit(fields)));

		assertEquals("新建报表组时参数传递错误,请修改参数重试！", text("/gezEntry.url", "patternID", "NewReportGroup", "username", "admin",
				"reportGroupMode", "resType", "usemodel", "alone"));
		// Another mode with designUrl points this session's NewReportGroup at
		// /design/redirect.url, which forwards to designUrl. A new session still gets /example.
		String form = text("/gezEntry.url", "patternID", "NewReportGroup", "username", "admin", "reportGroupMode", "x", "designUrl", "/design/page.jsp");
		assertTrue(form, form.contains("action='http://localhost:80/design/redirect.url'"));
		assertEquals("/design/page.jsp", call(request("/design/redirect.url", "patternID", "NewReportGroup")).getForwardedUrl());
		session = new MockHttpSession(context);
		form = text("/gezEntry.url", "patternID", "NewReportGroup", "username", "admin");
		assertTrue("别的会话不受切换影响", form.contains("action='http://localhost:80/example/redirect.url'"));
	}
}
