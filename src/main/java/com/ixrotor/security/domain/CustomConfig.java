/*
 * Mutable holder for entry-security settings: the global privilege class name, an encryption
 * switch, the DES key, a default user name, and a request-time check with its limit in minutes.
 * Encryption starts off. The time check starts on with a 30-minute limit. These last two have no
 * setters in this class, so they keep their initial values.
 */
package com.ixrotor.security.domain;

/**
 * 参数配置信息
 */
public class CustomConfig {
	/** 全局权限接口实现类 */
	private String privClassName;
	/** 是否启用加密 */
	private boolean encryptEnable = false;
	/** DES密钥 */
	private String secretKey;
	/** 默认用户 */
	private String defaultUserName;
	/** 是否校验请求时间 */
	private boolean checkTimeEnable = true;
	/** 请求有效时间（分钟） */
	private long timeLimit = 30;

	public String getPrivClassName() {
		return privClassName;
	}

	public void setPrivClassName(String privClassName) {
		this.privClassName = privClassName;
	}

	public boolean getEncryptEnable() {
		return encryptEnable;
	}

	public void setEncryptEnable(boolean encryptEnable) {
		this.encryptEnable = encryptEnable;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getDefaultUserName() {
		return defaultUserName;
	}

	public void setDefaultUserName(String defaultUserName) {
		this.defaultUserName = defaultUserName;
	}

	public boolean getCheckTimeEnable() {
		return checkTimeEnable;
	}

	public long getTimeLimit() {
		return timeLimit;
	}
}
