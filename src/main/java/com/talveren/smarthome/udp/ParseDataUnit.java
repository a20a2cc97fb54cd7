/*
 * Reads fields from a device reply given as a hex string, using fixed character offsets into the
 * 96-character header built by NetHead and the payload after it. Multi-byte fields are
 * little-endian and are reversed with Other.Hexbackrow before parsing as hex. Only paserSerTime
 * catches errors and returns null; the other methods throw on short or malformed input.
 */
package com.talveren.smarthome.udp;

public class ParseDataUnit {
	
	/**
	 * 解析查询的温度,不支持温度时返回空串
	 * 
	 * @param intValue 整数部分
	 * @param pointValue 小数部分
	 */
	private static String parseTem(int intValue, int pointValue) {
		byte intValueByte=(byte) intValue;
		// Only the low 7 bits are checked, so 0x7F and 0xFF both mean unsupported; otherwise the
		// byte prints signed, so intValue 0xF6 with pointValue 5 gives "-10.5°C".
		if ((intValue & 0x7f) == 127) {// 判断是否不支持温度
			return "";
		} else {
			return String.format("%d.%d\u00b0C", intValueByte, pointValue);
		}
	}

	/**
	 * 解析的日期数据
	 */
	public static SettingTime paserSerTime(String data) {
		
		SettingTime settingTime = null;
		try {
			settingTime = new SettingTime();
			// Time fields start after the 96-character header: a two-byte little-endian year, then
			// one byte each for second, minute, hour, weekday, day and month.
			String s = data.substring(96);
			settingTime.setYear(Integer.parseInt(Other.Hexbackrow(s.substring(0, 4)), 16));
			settingTime.setSecond(Integer.parseInt(s.substring(4, 6), 16));
			settingTime.setMinute(Integer.parseInt(s.substring(6, 8), 16));
			settingTime.setHour(Integer.parseInt(s.substring(8, 10), 16));
			settingTime.setWeekday(Integer.parseInt(s.substring(10, 12), 16));
			settingTime.setDay(Integer.parseInt(s.substring(12, 14), 16));
			settingTime.setMonth(Integer.parseInt(s.substring(14, 16), 16));
		} catch (Exception e) {
			settingTime = null;
		}
		return settingTime;

	}

	/**
	 * 定时查询 字符串 解析
	 * 
	 * @param data
	 */
	public static String[] gettimerStr(String data) {
		// Ten slots, but only 0–8 are filled: re[0] is the second character, and from offset 8
		// come eight 16-character blocks, so data needs at least 136 characters.
		String[] re = new String[10];

		re[0] = data.substring(1, 2);// 开关
		String sub = data.substring(8, data.length());
		re[1] = sub.substring(0, 16);
		re[2] = sub.substring(16, 32);
		re[3] = sub.substring(32, 48);
		re[4] = sub.substring(48, 64);
		re[5] = sub.substring(64, 80);
		re[6] = sub.substring(80, 96);
		re[7] = sub.substring(96, 112);
		re[8] = sub.substring(112, 128);
		return re;
	}

	/**
	 * 0=关机；	1=开机； (00zz) 
	 */
	public static int getStatus(String data) {
		// The short cast turns values above 0x7FFF negative, e.g. "ffff" gives -1.
		int status_int = Integer.parseInt(Other.Hexbackrow(data.substring(68, 72)), 16);
		return (short) status_int;
	}

	/**
	 * 2400 2401必须是0 包内其他数据挪到主数据上进行交互 ret: 2400 2401结果码(00zz) 00表示成功，
	 * 其它失败，非0码表示错误节点次序号
	 */
	public static int getResultRM(String data) {
		// Reads the two-byte little-endian field at offsets 76–80.
		int status_int = Integer.parseInt(Other.Hexbackrow(data.substring(76, 80)), 16);
		return status_int;
	}

	/**
	 * 返回模组mac
	 * 
	 * @param data
	 * @return
	 */
	public static String getMacByResult(String data) {
		// The mac is the last 12 characters of the header, returned with its byte order reversed.
		return Other.Hexbackrow(data.substring(84, 96));
	}

}
