/*
 * IPrivilege implementation that grants every request without inspecting it.
 */
package com.ixrotor.security.privilege;

import com.ixrotor.security.interfaces.IPrivilege;

import javax.servlet.http.HttpServletRequest;

public class PrivilegeOfURL implements IPrivilege {

	public boolean getPrivValue(HttpServletRequest request) {
		return true;
	}
}
