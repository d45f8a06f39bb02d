/*
 * Access-limit settings read through static getters. Each getter returns a fixed constant, for
 * example 10 requests per second, or 100 within a 60-second window.
 */
package com.ixrotor.view;

/**
 * 展现访问限制配置
 */
public class ViewConfig {

	/** SR缓存数目上限 */
	public static int getSRCacheNum() {
		return 100;
	}

	/** 1s内访问次数上限 */
	public static int getOneSecondAccessLimit() {
		return 10;
	}

	/** 统计区间（秒） */
	public static int getTimeArea() {
		return 60;
	}

	/** 统计区间内访问次数上限 */
	public static int getAccessLimitTimeArea() {
		return 100;
	}

	/** 内存使用上限（最大堆的百分比） */
	public static int getMemoryLimit() {
		return 90;
	}

	/** 标准表运算时间上限（秒） */
	public static int getCalcReportTime() {
		return 60;
	}
}
