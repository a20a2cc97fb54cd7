/*
 * Converts between a set temperature, given as a whole degree from 16 to 30 plus a 0/1 half-step
 * flag, and the single integer code from 61 to 86 used for the air conditioner. tempC2F turns the
 * pair into a code and tempF2C turns a code back into a two-element array, each through a fixed
 * if-else chain. Values outside the table fall back to defaults instead of failing.
 */
package com.talveren.smarthome.util.device;

/**
 * 因为空调和风扇的温度于实际的读取值不同，故需要进行一次转换
 */
public class GreeAcUtil {

	/**
	 * 将空调的温度值转换成返回值
	 * @param tem 所需设置的温度值
	 * @param temRec 0:整数 1：小数
	 * @return 空调温度
	 */
	public static int tempC2F(int tem, int temRec) {
		// Fallback when no branch matches: tem outside 16–30, or temRec other than 0/1 on a
		// two-code degree (e.g. (17, 2)), returns 16 rather than a code in 61–86.
		int acTemp = 16;
		// Degrees 16, 20, 25 and 30 each have one code and ignore temRec, so tempC2F(20, 1) gives
		// 68, the same as (20, 0).
		if (tem == 16) {
			acTemp = 61;
		} else if (tem == 17 && temRec == 0) {
			acTemp = 62;
		} else if (tem == 17 && temRec == 1) {
			acTemp = 63;
		} else if (tem == 18 && temRec == 0) {
			acTemp = 64;
		} else if (tem == 18 && temRec == 1) {
			acTemp = 65;
		} else if (tem == 19 && temRec == 0) {
			acTemp = 66;
		} else if (tem == 19 && temRec == 1) {
			acTemp = 67;
		} else if (tem == 20) {
			acTemp = 68;
		} else if (tem == 21 && temRec == 0) {
			acTemp = 69;
		} else if (tem == 21 && temRec == 1) {
			acTemp = 70;
		} else if (tem == 22 && temRec == 0) {
			acTemp = 71;
		} else if (tem == 22 && temRec == 1) {
			acTemp = 72;
		} else if (tem == 23 && temRec == 0) {
			acTemp = 73;
		} else if (tem == 23 && temRec == 1) {
			acTemp = 74;
		} else if (tem == 24 && temRec == 0) {
			acTemp = 75;
		} else if (tem == 24 && temRec == 1) {
			acTemp = 76;
		} else if (tem == 25) {
			acTemp = 77;
		} else if (tem == 26 && temRec == 0) {
			acTemp = 78;
		} else if (tem == 26 && temRec == 1) {
			acTemp = 79;
		} else if (tem == 27 && temRec == 0) {
			acTemp = 80;
		} else if (tem == 27 && temRec == 1) {
			acTemp = 81;
		} else if (tem == 28 && temRec == 0) {
			acTemp = 82;
		} else if (tem == 28 && temRec == 1) {
			acTemp = 83;
		} else if (tem == 29 && temRec == 0) {
			acTemp = 84;
		} else if (tem == 29 && temRec == 1) {
			acTemp = 85;
		} else if (tem == 30) {
			acTemp = 86;
		}
		return acTemp;
	}

	/**
	 * 将读取的温度转换成实际温度
	 * @param tem 所读取的温度
	 * @return int数组，分别为 温度，小数
	 */
	public static int[] tempF2C(int tem) {
		// Index 0 holds the degree and index 1 the half-step flag; e.g. 63 gives {17, 1} and 68
		// gives {20, 0}, so tempF2C(tempC2F(t, r))[0] returns t for every t from 16 to 30.
		int[] fTemp = new int[2];
		if (tem == 61) {
			fTemp[0] = 16;
			fTemp[1] = 0;
		} else if (tem == 62) {
			fTemp[0] = 17;
			fTemp[1] = 0;
		} else if (tem == 63) {
			fTemp[0] = 17;
			fTemp[1] = 1;
		} else if (tem == 64) {
			fTemp[0] = 18;
			fTemp[1] = 0;
		} else if (tem == 65) {
			fTemp[0] = 18;
			fTemp[1] = 1;
		} else if (tem == 66) {
			fTemp[0] = 19;
			fTemp[1] = 0;
		} else if (tem == 67) {
			fTemp[0] = 19;
			fTemp[1] = 1;
		} else if (tem == 68) {
			fTemp[0] = 20;
			fTemp[1] = 0;
		} else if (tem == 69) {
			fTemp[0] = 21;
			fTemp[1] = 0;
		} else if (tem == 70) {
			fTemp[0] = 21;
			fTemp[1] = 1;
		} else if (tem == 71) {
			fTemp[0] = 22;
			fTemp[1] = 0;
		} else if (tem == 72) {
			fTemp[0] = 22;
			fTemp[1] = 1;
		} else if (tem == 73) {
			fTemp[0] = 23;
			fTemp[1] = 0;
		} else if (tem == 74) {
			fTemp[0] = 23;
			fTemp[1] = 1;
		} else if (tem == 75) {
			fTemp[0] = 24;
			fTemp[1] = 0;
		} else if (tem == 76) {
			fTemp[0] = 24;
			fTemp[1] = 1;
		} else if (tem == 77) {
			fTemp[0] = 25;
			fTemp[1] = 0;
		} else if (tem == 78) {
			fTemp[0] = 26;
			fTemp[1] = 0;
		} else if (tem == 79) {
			fTemp[0] = 26;
			fTemp[1] = 1;
		} else if (tem == 80) {
			fTemp[0] = 27;
			fTemp[1] = 0;
		} else if (tem == 81) {
			fTemp[0] = 27;
			fTemp[1] = 1;
		} else if (tem == 82) {
			fTemp[0] = 28;
			fTemp[1] = 0;
		} else if (tem == 83) {
			fTemp[0] = 28;
			fTemp[1] = 1;
		} else if (tem == 84) {
			fTemp[0] = 29;
			fTemp[1] = 0;
		} else if (tem == 85) {
			fTemp[0] = 29;
			fTemp[1] = 1;
		} else if (tem == 86) {
			fTemp[0] = 30;
			fTemp[1] = 0;
		} else {
			fTemp[0] = 16;
			fTemp[1] = 0;
		}
		return fTemp;
	}
}
