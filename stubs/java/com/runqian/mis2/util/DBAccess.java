package com.runqian.mis2.util;

/**
 * 替身：宿主门户的数据库访问句柄，不连接数据库
 */
public class DBAccess {

	public void close() {
	}
}
