/*
 * Checks URLFilter. Pages need a logged-in user, while the login page and .url entries pass
 * without one.
 */
package com.ixrotor.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotor.security.filter.URLFilter;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * URLFilter：页面需已登录，免检路径放行
 */
public class URLFilterTest extends WebTestSupport {

	/** 经过滤器请求页面，返回是否放行 */
	private boolean filter(String path, MockHttpServletResponse response) throws Exception {
		MockHttpServletRequest request = request(path);
		request.setServletPath(path);
		MockFilterChain chain = new MockFilterChain();
		new URLFilter().doFilter(request, response, chain);
		// MockFilterChain records a request only when the filter passes it on, so null means the
		// filter stopped the request.
		return chain.getRequest() != null;
	}

	@Test
	public void pagesNeedALoginExceptFreePaths() throws Exception {
		MockHttpServletResponse refused = new MockHttpServletResponse();
		// A refused page gets the expire page path in its body, and the session is invalidated.
		// /mis2/report is refused as well.
		assertFalse(filter("/example/module.jsp", refused));
		assertTrue(refused.getContentAsString().contains("/mis2/expire.jsp"));
		assertTrue(session.isInvalid());
		assertFalse(filter("/mis2/report", new MockHttpServletResponse()));

		session = new MockHttpSession(context);
		assertTrue(filter("/mis2/login.jsp", new MockHttpServletResponse()));
		assertTrue(filter("/example/gezEntry.url", new MockHttpServletResponse()));
		text("/login2.url", "username", "admin");
		// After login the page passes, and after logout a page is refused again.
		assertTrue(filter("/example/module.jsp", new MockHttpServletResponse()));
		text("/logout.url");
		assertFalse(filter("/example/child.jsp", new MockHttpServletResponse()));
	}
}
