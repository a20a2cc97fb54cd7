package com.talveren.common.util;

/**
 * Hex string conversions of the LAN packets.
 */
public class ConvertUtil {

	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	/** Hex string with its bytes in reverse order (low byte first); an odd leading digit becomes the last byte. */
	public static String Hexbackrow(String b) {
		StringBuilder c = new StringBuilder();
		int len = b.length();
		for (int i = 0; i < len / 2; i++) {
			c.append(b, len - 2 * i - 2, len - 2 * i);
		}
		if (len % 2 != 0) {
			c.append('0').append(b.charAt(0));
		}
		return c.toString();
	}

	/** Number as hex of an even number of digits. */
	public static String tenTo16(int tens) {
		String re = Integer.toHexString(tens);
		return re.length() % 2 != 0 ? "0" + re : re;
	}

	/** Number as hex, low byte first. */
	public static String tenTo16_2(long tens) {
		String re = Long.toHexString(tens);
		return Hexbackrow(re.length() % 2 != 0 ? "0" + re : re);
	}

	/** The low byte as two hex digits. */
	public static String to16(int abc) {
		return String.format("%02x", abc & 0xff);
	}

	public static long hexto10(String hex) {
		return Long.parseLong(hex, 16);
	}

	/** Hex string padded with zeros to size bytes. */
	public static String sendToSize(String s, int size) {
		StringBuilder sb = new StringBuilder(s.length() % 2 != 0 ? "0" + s : s);
		while (sb.length() < size * 2) {
			sb.append('0');
		}
		return sb.toString();
	}
}
