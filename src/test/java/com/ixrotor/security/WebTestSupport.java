/*
 * Base class for servlet tests that creates, before each test, a URLServlet configured from the
 * webapp's security config and a new mock session that all of that test's requests share.
 * request(), call() and text() post to the servlet; fields() pulls name/value pairs out of a
 * returned form; submit() replays them to redirect.url and checks the forward; runTag() runs a JSP
 * tag on that forwarded request.
 */
package com.ixrotor.security;

import com.ixrotor.security.servlet.URLServlet;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.tagext.TagSupport;

import org.junit.Before;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * 测试基类：按web.xml的设定初始化URLServlet（随附的模块配置），以会话发送请求
 */
public abstract class WebTestSupport {
	/**
	 * Shared by every test and resolved against src/main/webapp on the file system, relative to
	 * the working directory, so the servlet reads the real WEB-INF files.
	 */
	protected static final MockServletContext context = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
	/**
	 * Needs single quotes in exactly this order and spacing: name='ticket' value='x1' yields
	 * ticket=x1, while double quotes or value before name are not matched.
	 */
	private static final Pattern FIELD = Pattern.compile("name='([^']*)' value='([^']*)'");
	protected URLServlet servlet;
	protected MockHttpSession session;

	@Before
	public void initServlet() throws Exception {
		MockServletConfig config = new MockServletConfig(context, "URLServlet");
		config.addInitParameter("config", "/WEB-INF/security-config.xml");
		servlet = new URLServlet();
		servlet.init(config);
		session = new MockHttpSession(context);
	}

	/** 当前会话中的请求，params为名称、值交替 */
	protected MockHttpServletRequest request(String uri, String... params) {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", uri);
		request.setSession(session);
		// Parameters alternate name and value, so ("user","a","pwd","b") adds user=a and pwd=b; an
		// odd count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		return request;
	}

	protected MockHttpServletResponse call(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	protected String text(String uri, String... params) throws Exception {
		return call(request(uri, params)).getContentAsString();
	}

	/** 自动提交表单中的字段 */
	protected static Map<String, String> fields(String form) {
		Map<String, String> fields = new HashMap<String, String>();
		Matcher matcher = FIELD.matcher(form);
		// A repeated name keeps its last value, and text with no match gives an empty map.
		while (matcher.find()) {
			fields.put(matcher.group(1), matcher.group(2));
		}
		return fields;
	}

	/** 以表单字段请求redirect.url，返回转发到模块页面的请求 */
	protected MockHttpServletRequest submit(Map<String, String> fields) throws Exception {
		MockHttpServletRequest request = request("/example/redirect.url");
		for (Map.Entry<String, String> field : fields.entrySet()) {
			request.addParameter(field.getKey(), field.getValue());
		}
		MockHttpServletResponse response = call(request);
		// The servlet must forward to the module page; a redirect or a directly written reply
		// fails the test and shows the body.
		if (!"/example/module.jsp".equals(response.getForwardedUrl())) {
			throw new AssertionError("未转发到模块页面：" + response.getContentAsString());
		}
		return request;
	}

	/** 标签放行时输出的正文 */
	protected static final String BODY = "[正文]";

	/** 在页面请求上执行标签，返回其输出，放行时接上正文 */
	protected static String runTag(TagSupport tag, MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// UTF-8 lets non-Latin output, such as BODY, read back intact.
		response.setCharacterEncoding("UTF-8");
		MockPageContext pageContext = new MockPageContext(context, request, response);
		tag.setPageContext(pageContext);
		// Only EVAL_BODY_INCLUDE counts as letting the body through, and doEndTag is never called.
		if (tag.doStartTag() == TagSupport.EVAL_BODY_INCLUDE) {
			pageContext.getOut().print(BODY);
		}
		pageContext.getOut().flush();
		return response.getContentAsString();
	}
}
