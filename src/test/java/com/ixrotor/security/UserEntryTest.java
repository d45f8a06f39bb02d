/*
 * Calls UserEntry directly, as the login page would, using a request for /mis2/login.jsp. It also
 * round-trips a link through EncryptLinkUtils.
 */
package com.ixrotor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.security.util.EncryptLinkUtils;
import com.ixrotor.security.util.UserEntry;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * UserEntry的校验、登录、注销（登录页面的调用方式）及EncryptLinkUtils
 */
public class UserEntryTest extends WebTestSupport {

	/**
	 * A new UserEntry with a new response for each call, so only the session carries state between
	 * calls.
	 */
	private UserEntry userEntry() {
		UserEntry userEntry = new UserEntry();
		userEntry.setRequest(request("/mis2/login.jsp"));
		userEntry.setResponse(new MockHttpServletResponse());
		return userEntry;
	}

	@Test
	public void userEntryLoginAndLogout() throws Exception {
		// validate returns plain JSON, while login and logout return Base64-encoded JSON, hence
		// the decoding.
		assertEquals("success", new JSONObject(userEntry().validate("admin", "admin123")).getString("statu"));
		assertEquals("fail", new JSONObject(Base64Util.Base64Decode(userEntry().login("admin", "x"))).getString("statu"));
		assertNull(session.getAttribute("sys_UserID"));
		assertEquals("{\"statu\":\"success\"}", Base64Util.Base64Decode(userEntry().login("admin", "admin123")));
		assertEquals("admin", session.getAttribute("sys_UserID"));
		assertEquals("{\"statu\":\"success\"}", Base64Util.Base64Decode(userEntry().logout("admin")));
		assertNull(session.getAttribute("sys_UserID"));
	}

	@Test
	public void encryptLinkRoundTrip() {
		// Non-ASCII path text and a query string must come back unchanged after encryption and
		// decryption.
		String link = "http://localhost/报表?a=1&b=2";
		assertEquals(link, EncryptLinkUtils.doDecrypt(EncryptLinkUtils.doEncrypt(link)));
	}
}
