/*
 * Singleton cache of 1024-bit RSA key pairs keyed by a byte type. getPublicKey creates a pair the
 * first time a type is asked for and returns its Base64 X.509 text. getPrivateKey finds a pair by
 * its public key. removeKeyPair drops a pair, so the next request for that type creates a new one.
 * Every method synchronizes on the single instance, which guards the HashMap.
 */
package com.ixrotor.security.util;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * RSA密钥对管理，每种类型持有一对密钥
 */
public class KeyCreator {
	private static final KeyCreator instance = new KeyCreator();
	/** 类型对应的密钥对 */
	private Map<Byte, KeyPair> keyPairs = new HashMap<Byte, KeyPair>();

	public static KeyCreator getInstance() {
		return instance;
	}

	/**
	 * 获取该类型的公钥，没有时生成新的密钥对
	 * @param type 密钥类型
	 * @return Base64编码的X.509公钥文本
	 */
	public synchronized String getPublicKey(byte type) throws NoSuchAlgorithmException {
		// The byte argument is boxed to a Byte key, so types 0 and 5 each hold their own pair.
		KeyPair keyPair = keyPairs.get(type);
		if (keyPair == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keyPair = generator.generateKeyPair();
			keyPairs.put(type, keyPair);
		}
		return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
	}

	/**
	 * 查找公钥对应的私钥
	 * @param publicKey
	 * @return 私钥，没有时返回null
	 */
	public synchronized PrivateKey getPrivateKey(PublicKey publicKey) {
		// Scans every stored pair and matches with PublicKey.equals. If no pair matches, for
		// example because it was removed, the result is null.
		for (KeyPair keyPair : keyPairs.values()) {
			if (keyPair.getPublic().equals(publicKey)) {
				return keyPair.getPrivate();
			}
		}
		return null;
	}

	/**
	 * 移除公钥所在的密钥对，下次获取时重新生成
	 * @param publicKey
	 */
	public synchronized void removeKeyPair(PublicKey publicKey) {
		// Goes through the whole map, so every pair with an equal public key is removed, not only
		// the first.
		for (Iterator<KeyPair> it = keyPairs.values().iterator(); it.hasNext();) {
			if (it.next().getPublic().equals(publicKey)) {
				it.remove();
			}
		}
	}
}
