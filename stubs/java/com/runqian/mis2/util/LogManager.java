package com.runqian.mis2.util;

/**
 * 替身：宿主门户的操作日志，每条写一行到标准输出
 */
public class LogManager {
	private static final LogManager instance = new LogManager();

	public static LogManager getInstance() {
		return instance;
	}

	public void write(String level, String user, String code, String message, String addr, String host, DBAccess dba) {
		System.out.println("[MIS2 " + level + "] " + code + " " + user + " " + message + " " + addr + " " + host);
	}
}
