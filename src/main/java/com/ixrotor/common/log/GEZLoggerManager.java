package com.ixrotor.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志管理类，按模块名称写入java.util.logging日志
 */
public class GEZLoggerManager {
	/** 调试级别 */
	public static final int LOGLEVEL_DEBUG = 0;
	/** 信息级别 */
	public static final int LOGLEVEL_INFO = 1;
	/** 警告级别 */
	public static final int LOGLEVEL_WARNING = 2;

	/**
	 * 写日志
	 * @param module 模块名称
	 * @param level 日志级别
	 * @param message 日志内容
	 */
	public static void log(String module, int level, String message) {
		// Any level other than DEBUG or INFO, including unknown values, is logged as WARNING.
		Level logLevel = Level.WARNING;
		if (level == LOGLEVEL_DEBUG) {
			// FINE is below the default INFO threshold of java.util.logging, so debug messages
			// only show when the logger is set lower.
			logLevel = Level.FINE;
		} else if (level == LOGLEVEL_INFO) {
			logLevel = Level.INFO;
		}
		Logger.getLogger(module).log(logLevel, message);
	}
}
