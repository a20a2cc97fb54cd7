package com.talveren.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128-CBC of the device cloud's request and answer bodies, with the key and iv below.
 */
public class EncryptUtil {
	public static byte[] KEY = "talveren-cloud-k".getBytes(StandardCharsets.US_ASCII);
	public static byte[] IV = "talveren-cloud-i".getBytes(StandardCharsets.US_ASCII);

	private static byte[] run(int mode, String transformation, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return cipher.doFinal(data);
		} catch (Exception e) {
			LogUtil.e("EncryptUtil", e.toString());
			return null;
		}
	}

	/** PKCS#5 padded. */
	public static byte[] aesCBCEncryptByte(String text) {
		return run(Cipher.ENCRYPT_MODE, "AES/CBC/PKCS5Padding", text.getBytes(StandardCharsets.UTF_8));
	}

	/** Padded with zero bytes to a whole block. */
	public static byte[] aesCBCEncryptZeroBytePadding(String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		return run(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding", Arrays.copyOf(data, (data.length + 15) / 16 * 16));
	}

	/** Decrypts either padding; null when the data is not whole blocks of this key. */
	public static String aesCBCDecrypt(byte[] data) {
		if (data == null || data.length == 0 || data.length % 16 != 0) {
			return null;
		}
		byte[] plain = run(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", data);
		if (plain == null) {
			return null;
		}
		int end = plain.length, pad = plain[end - 1];
		boolean pkcs = pad >= 1 && pad <= 16;
		for (int i = end - pad; pkcs && i < end; i++) {
			pkcs = plain[i] == pad;
		}
		if (pkcs) {
			end -= pad;
		} else {
			while (end > 0 && plain[end - 1] == 0) {
				end--;
			}
		}
		return new String(plain, 0, end, StandardCharsets.UTF_8);
	}
}
