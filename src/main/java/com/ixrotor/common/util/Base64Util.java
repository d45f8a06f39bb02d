package com.ixrotor.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64编码工具类（UTF-8文本）
 */
public class Base64Util {

	/**
	 * Base64编码
	 * @param str 原文
	 * @return 编码后的文本
	 */
	public static String Base64Encode(String str) {
		// Text is encoded from its UTF-8 bytes.
		return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Base64解码，非Base64文本抛出IllegalArgumentException
	 * @param str 编码文本
	 * @return 原文
	 */
	public static String Base64Decode(String str) {
		// The bytes are read back as UTF-8, so this reverses Base64Encode.
		return new String(Base64.getDecoder().decode(str), StandardCharsets.UTF_8);
	}
}
