/*
 * Wraps Base64 encoding and decoding of link strings; main runs one round trip on a sample URL,
 * printing the encoded form and then the decoded text.
 */
package com.ixrotor.security.util;

import com.ixrotor.common.util.Base64Util;

public class EncryptLinkUtils {

	public static String doEncrypt(String link) {
		return Base64Util.Base64Encode(link);
	}
	
	public static String doDecrypt(String link) {
		return Base64Util.Base64Decode(link);
	}
	
	public static void main(String[] args){
		String link = "http://www.baidu.com";
		String encrypted = doEncrypt(link);
		System.out.println(encrypted);
		System.out.println(doDecrypt(encrypted));
	}
}
