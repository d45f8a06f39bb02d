/*
 * Encrypts and decrypts UTF-8 text with DES in ECB mode with PKCS5 padding, writing the ciphertext
 * as lowercase hex. Both directions go through doFinal, which builds the key from the first 8
 * UTF-8 bytes of the key string.
 */
package com.ixrotor.security.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密工具类，密文为十六进制文本，便于在URL中传递
 */
public class DESUtils {

	/**
	 * 加密
	 * @param text 明文（UTF-8）
	 * @param key 密钥，取前8个字节
	 * @return 十六进制密文
	 */
	public static String encrypt(String text, String key) {
		byte[] data = doFinal(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key);
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * 解密
	 * @param hex 十六进制密文
	 * @param key 密钥，取前8个字节
	 * @return 明文
	 */
	public static String decrypt(String hex, String key) {
		// Each byte takes two hex characters. An odd trailing character is dropped by the integer
		// division: length 33 gives 16 bytes.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(doFinal(Cipher.DECRYPT_MODE, data, key), StandardCharsets.UTF_8);
	}

	private static byte[] doFinal(int mode, byte[] data, String key) {
		// Every checked failure is rethrown as IllegalArgumentException with the cause kept. This
		// includes a key shorter than 8 bytes and bad padding on decrypt.
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException("DES加解密失败！", e);
		}
	}
}
