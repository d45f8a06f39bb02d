/*
 * Contract for resolving the authenticated user name from a request.
 */
package com.ixrotor.security.interfaces;

import javax.servlet.http.HttpServletRequest;

/**
 * 获取认证用户名的接口
 *
 */	
public interface IUserService {

	String getUserName(HttpServletRequest request);

}
