package com.talveren.common.protocol.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Packs of the device protocol: AES/ECB/PKCS5Padding with the key's bytes, then Base64. Also the
 * digests the API signatures use.
 */
public class DecryptUtil {

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return c;
	}

	/** Null for a null text or key, or a key that is not 16, 24 or 32 bytes. */
	public static String Encrypt(String text, String key) {
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	/** Null when the pack does not decrypt with this key. */
	public static String Decrypt(String pack, String key) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(pack)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	public static String MD5(String text) {
		return digest("MD5", text);
	}

	/** Token of the radio channel server's requests: SHA-1 of the timestamp. */
	public static String broadlinkSPKSHA1(long timestamp) {
		return digest("SHA-1", String.valueOf(timestamp));
	}

	private static String digest(String algorithm, String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
