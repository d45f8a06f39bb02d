package com.runqian.mis2.util;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 替身：宿主门户（RunQian MIS2）的配置读取，读取类路径上的mis2.properties（设置及用户、权限库）
 */
public class ReadConfInfo {
	private static final Properties props = new Properties();

	static {
		try (Reader reader = new InputStreamReader(ReadConfInfo.class.getResourceAsStream("/mis2.properties"), StandardCharsets.UTF_8)) {
			props.load(reader);
		} catch (Exception e) {
			throw new IllegalStateException("读取mis2.properties失败", e);
		}
	}

	public static String getPropery(String name) {
		return props.getProperty(name);
	}

	public static Properties getProperties() {
		return props;
	}
}
