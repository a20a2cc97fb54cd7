/*
 * Extracts values from hex-text messages at fixed character offsets that match the 96-character
 * header laid out in NetHeadEntity. Multi-character fields pass through ConvertUtil.Hexbackrow
 * before being parsed as base 16, while single-byte time fields are parsed directly. Input that is
 * too short makes substring throw. paserSerTime is the only method that catches this and returns
 * null instead.
 */
package com.talveren.common.net.util;

import com.talveren.common.entity.SettingTimeEntityEntity;
import com.talveren.common.util.ConvertUtil;

public class ParseDataUtil {

	/**
	 * If the low seven bits of integerPart are all set, for example 0x7F or 0xFF, the reading is
	 * treated as absent and an empty string is returned.
	 */
	private static String parseTem(int integerPart, int decimalPart) {
		String result = "";
		// Narrowing to byte makes the integer part signed. For example, 0xFE with decimalPart 5
		// formats as "-2.5°C", and 25 with 3 gives "25.3°C".
		byte value = (byte) integerPart;
		if ((integerPart & 0x7f) == 0x7f) {
			result = "";
		} else {
			result = String.format("%d.%d°C", value, decimalPart);
			
		}
		return result;
	}

	public static SettingTimeEntityEntity paserSerTime(String value) {
		SettingTimeEntityEntity serTime = null;
		// The entity is created before parsing; bad or short input returns null, not a partly
		// filled entity.
		try {
			serTime = new SettingTimeEntityEntity();
			// The body starts right after the 96-character header.
			String body = value.substring(96);

			// The year takes four hex characters and is passed through Hexbackrow. Each later
			// field is a single two-character hex byte, in the order second, minute, hour,
			// weekday, day, month.
			serTime.setYear(Integer.parseInt(ConvertUtil.Hexbackrow(body.substring(0, 4)), 16));
			serTime.setSecond(Integer.parseInt(body.substring(4, 6), 16));
			serTime.setMinute(Integer.parseInt(body.substring(6, 8), 16));
			serTime.setHour(Integer.parseInt(body.substring(8, 10), 16));
			serTime.setWeekday(Integer.parseInt(body.substring(10, 12), 16));
			serTime.setDay(Integer.parseInt(body.substring(12, 14), 16));
			serTime.setMonth(Integer.parseInt(body.substring(14, 16), 16));

		} catch (Exception e) {
			serTime = null;
		}
		return serTime;
	}

	public static String[] gettimerStr(String allString) {
		// 定时字符串：第 1 位字符后跟 8 段各 16 字符的定时数据

		String[] timerStrings = new String[10];
		timerStrings[0] = allString.substring(1, 2);
		String tempString = allString.substring(8, allString.length());
		timerStrings[1] = tempString.substring(0, 16);
		timerStrings[2] = tempString.substring(16, 32);
		timerStrings[3] = tempString.substring(32, 48);
		timerStrings[4] = tempString.substring(48, 64);
		timerStrings[5] = tempString.substring(64, 80);
		timerStrings[6] = tempString.substring(80, 96);
		timerStrings[7] = tempString.substring(96, 112);
		timerStrings[8] = tempString.substring(112, 128);
		return timerStrings;
	}

	/**
	 * 获取报文头中的状态字
	 * 
	 * @param result 报文字符串
	 * @return 状态字
	 */
	public static int getStatus(String result) {
		String value_str = result.substring(68, 72);
		// These are the four status characters at offsets 68 to 71.
		int status_int = Integer.parseInt(ConvertUtil.Hexbackrow(value_str), 16);
		// The cast to short makes values above 0x7FFF negative. For example, a parsed 0xFFFF
		// becomes -1, which lets negative result codes come back from four hex digits.
		return (short) status_int;
	}

	public static int getResultRM(String result) {
		// This is the message-type slot, offsets 76 to 79. There is no short cast, so the result
		// stays between 0 and 65535.
		String value_str = result.substring(76, 80);
		return Integer.parseInt(ConvertUtil.Hexbackrow(value_str), 16);
	}

	public static String getMacByResult(String data) {
		// These are the twelve MAC characters at offsets 84 to 95.
		String value_str = data.substring(84, 96);
		return ConvertUtil.Hexbackrow(value_str);
	}

}
