/*
 * Per-module URL settings held as plain fields: the page address, whether an identifying code is
 * required along with its name and value, a privilege interface class name, and a list of access
 * timestamps. Every field except accessTime has a getter and a setter.
 */
package com.ixrotor.security.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块URL定义
 */
public class URLDefine {
	/** 模块页面地址 */
	private String value;
	/** 是否需要认证码 */
	private boolean identifying;
	/** 认证码名称 */
	private String identifyingName;
	/** 认证码 */
	private String identifyingCode;
	/** 权限接口实现类 */
	private String privInterface;
	/** 访问时间记录 */
	private List<Long> accessTime = new ArrayList<Long>();

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isIdentifying() {
		return identifying;
	}

	public void setIdentifying(boolean identifying) {
		this.identifying = identifying;
	}

	public String getIdentifyingName() {
		return identifyingName;
	}

	public void setIdentifyingName(String identifyingName) {
		this.identifyingName = identifyingName;
	}

	public String getIdentifyingCode() {
		return identifyingCode;
	}

	public void setIdentifyingCode(String identifyingCode) {
		this.identifyingCode = identifyingCode;
	}

	public String getPrivInterface() {
		return privInterface;
	}

	public void setPrivInterface(String privInterface) {
		this.privInterface = privInterface;
	}

	/**
	 * Returns the field itself, not a copy, so changes a caller makes to the list change this
	 * object's record. The list is created empty with the object and no method replaces it.
	 */
	public List<Long> getAccessTime() {
		return accessTime;
	}
}
