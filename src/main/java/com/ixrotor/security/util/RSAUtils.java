/*
 * Decrypts values that a client encrypted with a public key issued by KeyCreator. The request's
 * publicKey parameter carries the key text wrapped in one more layer of Base64. It is unwrapped to
 * the key text, parsed into a PublicKey, and matched to its stored private key.
 */
package com.ixrotor.security.util;

import com.ixrotor.common.util.Base64Util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;

/**
 * RSA解密工具类
 */
public class RSAUtils {

	/**
	 * 由Base64编码的X.509公钥文本得到公钥
	 * @param publicKeyStr
	 */
	public static PublicKey getPublicKey(String publicKeyStr) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyStr)));
	}

	/**
	 * 用请求参数publicKey（公钥文本的Base64编码）对应的私钥解密
	 * @param data Base64编码的密文
	 * @param request
	 * @return 明文（UTF-8）
	 */
	public static String decryptByPrivateKey(String data, HttpServletRequest request) throws Exception {
		String publicKeyStr = Base64Util.Base64Decode(request.getParameter("publicKey"));
		PrivateKey privateKey = KeyCreator.getInstance().getPrivateKey(getPublicKey(publicKeyStr));
		// A key that was never issued, or has been removed, has no private key, and decryption
		// stops here.
		if (privateKey == null) {
			throw new IllegalArgumentException("公钥已失效，无法解密参数！");
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		// data must be plain Base64 of the raw ciphertext, produced with the same PKCS#1 padding
		// as this cipher.
		return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}
}
