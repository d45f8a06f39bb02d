/*
 * Static state and checks for report display: the size of a concurrent cache, the time of the last
 * report calculation, a heap-usage test, a memory summary in megabytes, and warning-level logging
 * under the module name ShowReport.
 */
package com.ixrotor.showReport.utils;

import com.ixrotor.common.log.GEZLoggerManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 报表展现缓存及运行状态
 */
public class ShowReportCacheUtils {
	/** 报表缓存 */
	private static Map<String, Object> srCache = new ConcurrentHashMap<String, Object>();
	/** 最近一次标准表运算时间（毫秒） */
	public static long reportCalcTime = 0;

	/** 持有的报表缓存数目 */
	public static int getSRCacheNum() {
		return srCache.size();
	}

	/**
	 * 内存检查
	 * @param limit 最大堆的百分比
	 * @return true=已用内存低于该比例
	 */
	public static boolean memoryTest(int limit) {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		// Multiplies both sides instead of dividing. With 450M used, 512M max and limit 90, 45000
		// < 46080, so the result is true.
		return used * 100 < runtime.maxMemory() * limit;
	}

	/** JVM内存情况 */
	public static String getJVMMemoryInfo() {
		Runtime runtime = Runtime.getRuntime();
		// Dividing by 1048576 converts bytes to whole megabytes, rounding down.
		return "已用" + (runtime.totalMemory() - runtime.freeMemory()) / 1048576 + "M，最大" + runtime.maxMemory() / 1048576 + "M";
	}

	/** 输出日志 */
	public static void outputLog(String message) {
		GEZLoggerManager.log("ShowReport", GEZLoggerManager.LOGLEVEL_WARNING, message);
	}
}
