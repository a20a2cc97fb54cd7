/*
 * Power command values, plus six brightness steps from 10 to 100.
 */
package com.talveren.smarthome.data;

public class SmartLightConstant {
	public static final int POWER_OFF = 0;// 命令
	public static final int POWER_ON = 1;

	public final static int BRIGHTS[] = { 10, 20, 40, 60, 80, 100 };// 亮度阶数
}
