// Stand-in for the Base64 codec of the WeChat SDK, handing on to java.util.Base64.
package com.tencent.mm.algorithm;

public class Base64 {

	/** Decodes, skipping characters outside the alphabet (line breaks); null gives an empty array. */
	public static byte[] decode(String str) {
		return str == null ? new byte[0] : java.util.Base64.getMimeDecoder().decode(str);
	}

	public static byte[] decodeFast(String s) {
		return decode(s);
	}

	/** lineSep: break the text with CRLF every 76 characters. */
	public static String encodeToString(byte[] sArr, boolean lineSep) {
		return (lineSep ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encodeToString(sArr);
	}
}
