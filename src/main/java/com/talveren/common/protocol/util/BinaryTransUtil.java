package com.talveren.common.protocol.util;

import com.talveren.common.protocol.entity.BinaryResultEntity;

/**
 * Splits a binary power reply into its hour, day and month records. Each record is a 4-byte
 * header whose byte 2 gives the data length, then the data; they come in that order.
 */
public class BinaryTransUtil {

	public static BinaryResultEntity HexToPower(String hex, byte[] data) {
		String[] records = new String[3];
		int pos = 0;
		for (int n = 0; n < 3 && pos + 4 <= data.length; n++) {
			int end = Math.min(data.length, pos + 4 + (data[pos + 2] & 0xff));
			records[n] = hex.substring(pos * 2, end * 2);
			pos = end;
		}
		if (records[0] == null) {
			return null;
		}
		BinaryResultEntity result = new BinaryResultEntity();
		result.hourdata = records[0];
		result.daydata = records[1];
		result.monthdata = records[2];
		return result;
	}
}
