/*
 * JSP tag that asks URLServlet.check whether the current request may use the tag's patternID. When
 * denied, it redirects to the redirect attribute if that is non-blank; otherwise it prints
 * errorInfo or a default message. In both denied cases the body is skipped.
 */
package com.ixrotor.security.tags;

import com.ixrotor.security.servlet.URLServlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 子页面安全验证标签
 * 
 */
public class ChildPageSecurityValidationTag extends TagSupport{
	
	private static final long serialVersionUID = 3635305797099826266L;
	
	/**
	 * 访问模板ID
	 */
	private String patternID = null;
	
	/**
	 * 重定向URL
	 */
	private String redirect = null;
	
	/**
	 * 出错信息
	 */
	private String errorInfo = null;

	@Override
	public int doStartTag() throws JspException {
		// patternID stays null when the attribute is not set and is passed as is.
		boolean hasAccess = URLServlet.check((HttpServletRequest)pageContext.getRequest(), patternID);
		try {
			if (!hasAccess) {
				// A redirect made only of whitespace counts as absent, and errorInfo is treated
				// the same way.
				if (redirect != null && !redirect.trim().equals("")) {
					((HttpServletResponse)pageContext.getResponse()).sendRedirect(redirect);
				} else {
					String showInfo = "无权访问此页面！";
					if (errorInfo != null && !errorInfo.trim().equals("")) {
						showInfo = errorInfo;
					}
					pageContext.getOut().print(showInfo);
				}
			}
		} catch (IOException e) {
			// An IOException while redirecting or printing is only printed; the return value still
			// follows hasAccess.
			e.printStackTrace();
		}
		
		return hasAccess ? TagSupport.EVAL_BODY_INCLUDE : TagSupport.SKIP_BODY;
	}

	public String getPatternID() {
		return patternID;
	}

	public void setPatternID(String patternID) {
		this.patternID = patternID;
	}

	public String getRedirect() {
		return redirect;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
