/*
 * JSP tag whose denial handling matches the child-page tag. The decision comes from
 * Security.validate on the request alone, with no pattern ID: a denied request is redirected or
 * shown errorInfo or a default message, and the body is skipped.
 */
package com.ixrotor.security.tags;

import com.ixrotor.security.entry.sec.Security;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 功能模块入口文件安全验证标签类
 * 
 */
public class ModuleEntrySecurityValidationTag extends TagSupport{
	
	private static final long serialVersionUID = 4602036454151725955L;
	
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
		// Only the request is passed, so the decision cannot depend on any tag attribute.
		boolean hasAccess = Security.validate((HttpServletRequest) pageContext.getRequest());
		try {
			if (!hasAccess) {
				// Blank or whitespace-only redirect and errorInfo values fall back to the message
				// path and the default text respectively.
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
			// A failed redirect or write is only printed; the body is still skipped when access
			// was denied.
			e.printStackTrace();
		}
		
		return hasAccess ? TagSupport.EVAL_BODY_INCLUDE : TagSupport.SKIP_BODY;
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
