package com.ixrotor.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 通用工具类
 */
public class CommonUtils {

	/**
	 * 字符串是否为空
	 * @param str
	 * @return true=null或空串
	 */
	public static boolean isEmpty(String str) {
		// A whitespace-only string is not empty here.
		return str == null || str.length() == 0;
	}

	/**
	 * 通过日志输出异常堆栈
	 * @param e
	 */
	public static void printStackTrace(Exception e) {
		// The exception message, which may be null, becomes the log text.
		printStackTrace(e, e.getMessage());
	}

	/**
	 * 通过日志输出异常堆栈及说明
	 * @param e
	 * @param message 说明信息
	 */
	public static void printStackTrace(Exception e, String message) {
		Logger.getLogger(CommonUtils.class.getName()).log(Level.SEVERE, message, e);
	}
}
