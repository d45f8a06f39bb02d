/*
 * Holds interception and access counts in public static fields, so one pair of values is shared
 * process-wide and reachable directly or through the static accessors.
 */
package com.ixrotor.security.record;

public class SecurityPerfRecord {
	
	/**
	 * 拦截次数
	 */
	public static int intercept;
	/**
	 * 接入次数
	 */
	public static int accessNum;
	
	public static int getIntercept() {
		return intercept;
	}
	public static void setIntercept(int intercept) {
		SecurityPerfRecord.intercept = intercept;
	}
	public static int getAccessNum() {
		return accessNum;
	}
	public static void setAccessNum(int accessNum) {
		SecurityPerfRecord.accessNum = accessNum;
	}
}
