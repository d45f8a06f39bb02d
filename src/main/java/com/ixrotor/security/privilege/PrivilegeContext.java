/*
 * Loads the IPrivilege implementation named by a class name through reflection, with a new
 * instance per call, and returns its verdict. An empty name grants access. A class that cannot be
 * loaded, instantiated through a no-argument constructor or cast raises a RuntimeException.
 */
package com.ixrotor.security.privilege;

import com.ixrotor.security.interfaces.IPrivilege;
import com.ixrotor.util.CommonUtils;

import javax.servlet.http.HttpServletRequest;

public class PrivilegeContext {
	
	/**
	 * 实例化权限判断接口类并进行判断
	 * @param privInterfaceStr:接口实现类
	 * @return
	 */
	public static boolean getPrivValue(HttpServletRequest request,String privInterfaceStr){
		boolean hasPriv = true;
		if(!CommonUtils.isEmpty(privInterfaceStr)){
			IPrivilege privInterface = null;
			try{
				Class<?> clazz = Class.forName(privInterfaceStr);
				privInterface = (IPrivilege) clazz.newInstance();
			}catch(Exception e){
				CommonUtils.printStackTrace(e);
				throw new RuntimeException("实例化权限判断接口类时出错！");
			}
			hasPriv = privInterface.getPrivValue(request);
			
		}
		return hasPriv;
	}
	
}
