/*
 * Contract for a yes-or-no access decision about an HTTP request.
 */
package com.ixrotor.security.interfaces;

import javax.servlet.http.HttpServletRequest;

public interface IPrivilege {
	
	boolean getPrivValue(HttpServletRequest request);
}
