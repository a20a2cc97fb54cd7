/*
 * Sends raw bytes to a device through BLNetworkUnit and picks the protocol from the device type.
 * execut uses oldSendData with a command for types below 10000, the V2 path for types 20001 to
 * 29999, and returns null for any other type. On the V2 path, packageV2Data prepends the payload
 * length as two bytes, low byte first, and parseV2Data strips that header from a successful reply
 * and cuts the reply to the stated length. Timeouts and repeat count start at 2, 3 and 3 and can
 * be changed with setNetWorkParam.
 */
package com.talveren.smarthome.util;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.db.entity.ManageDeviceEntity;

public class DataPassthroughtUtil {

	private BLNetworkUnit mBLNetworkUnit;

	/**
	 * 本地命令超时时间
	 */
	private int mLocalTimeOut = 2;
	/**
	 * 远程命令超时时间
	 */
	private int mRemoteTimeOut = 3;

	/**
	 * 命令重复次数
	 */
	private int mRepeatCount = 3;

	private static final short V1_SEND_DATA = 0x65;
	private static final int RESULT_SUCCESS = 0;

	public DataPassthroughtUtil() {

	}

	public DataPassthroughtUtil(BLNetworkUnit bLNetworkUnit) {
		this.mBLNetworkUnit = bLNetworkUnit;
	}

	public void setNetWorkParam(int localTimeOut, int remoteTimeOut, int repeatCount) {
		mLocalTimeOut = localTimeOut;
		mRemoteTimeOut = remoteTimeOut;
		mRepeatCount = repeatCount;
	}

	public SendDataResultInfo execut(ManageDeviceEntity manageDevice, short deviceType, byte[] data) {
		return execut(manageDevice, deviceType, data, V1_SEND_DATA);
	}

	public SendDataResultInfo execut(ManageDeviceEntity manageDevice, short deviceType, byte[] data, short command) {

		SendDataResultInfo resultInfo = null;
		if (deviceType < 10000) {
			resultInfo = mBLNetworkUnit.oldSendData(manageDevice.getMac(), data, command, mLocalTimeOut,
					mRemoteTimeOut, mRepeatCount);
		} else if (deviceType > 20000 && deviceType < 30000) {

			resultInfo = mBLNetworkUnit.sendData(manageDevice.getMac(), packageV2Data(data), mLocalTimeOut,
					mRemoteTimeOut, mRepeatCount);
			// Only a successful reply is unpacked; a reply whose header claims more bytes than it
			// carries turns data into null.
			if (resultInfo != null && resultInfo.resultCode == RESULT_SUCCESS) {
				resultInfo.data = parseV2Data(resultInfo.data);
			}
		}
		return resultInfo;
	}

	/*
	 * v2数据传输
	 */
	public SendDataResultInfo sendData(String device_mac, byte[] data) {

		SendDataResultInfo resultInfo = mBLNetworkUnit.sendData(device_mac, packageV2Data(data), mLocalTimeOut,
				mRemoteTimeOut, mRepeatCount);
		if (resultInfo != null && resultInfo.resultCode == RESULT_SUCCESS) {
			resultInfo.data = parseV2Data(resultInfo.data);
		}
		return resultInfo;

	}

	private byte[] parseV2Data(byte[] data) {

		if (data == null || data.length < 2) {
			return null;
		}

		byte[] newData;
		// The first two bytes are read low byte first: bytes 2c 01 give "2c01", which is reversed
		// to "012c", which is 300.
		int length = hexto10(parseData(data).substring(0, 4));
		if (length > data.length - 2) {
			return null;
		}
		newData = new byte[length];
		System.arraycopy(data, 2, newData, 0, length);

		return newData;

	}

	@SuppressWarnings("unused")
	private byte[] parseV2NewData(byte[] data) {

		if (data == null || data.length < 2) {
			return null;
		}

		byte[] newData;
		int length = data[1] * 256 + data[0];
		if (length < 0 || length > data.length - 2) {
			return null;
		}

		newData = new byte[length];
		System.arraycopy(data, 2, newData, 0, length);

		return newData;

	}

	private String parseData(byte[] receiverDate) {
		StringBuffer re = new StringBuffer();

		for (int i = 0; i < receiverDate.length; i++) {
			re.append(to16((int) receiverDate[i]));
		}
		return re.toString();
	}

	/**
	 * 低字节在前的十六进制字符串转十进制
	 */
	private int hexto10(String h) {

		return Integer.parseInt(Hexbackrow(h), 16);
	}

	public static byte[] packageV2Data(byte[] data) {

		if (data == null) {
			return null;
		}

		// Example: 300 bytes -> "12c" -> "012c" -> "2c01" -> bytes 0x2c 0x01, then the payload; 5
		// bytes -> "05", padded to "0500" -> 0x05 0x00.
		String lenght = tenTo16_2(data.length);
		byte[] newData = new byte[data.length + 2];
		byte[] lenghtdata = parseStringToByte(sendToSize(lenght, 2));
		System.arraycopy(lenghtdata, 0, newData, 0, 2);
		System.arraycopy(data, 0, newData, 2, data.length);
		return newData;

	}

	private static byte[] parseStringToByte(String data) {

		int byteLenght = data.length() / 2;
		byte[] result = new byte[byteLenght];
		// Each pair of hex characters becomes one byte; a trailing odd character is ignored.
		for (int i = 0, subposition = 0; i < byteLenght; i++, subposition += 2) {
			result[i] = (byte) Integer.parseInt(data.substring(subposition, subposition + 2), 16);
		}

		return result;
	}

	private static String sendToSize(String s, int size) {
		int leng;
		if (s.length() % 2 != 0) {
			s = "0" + s;
		}
		leng = s.length();
		// Zeros are added on the right, which in a low-byte-first string makes the missing high
		// bytes zero.
		int cha_leng = size * 2 - leng;
		for (int j = 0; j < cha_leng; j++) {
			s = s + "0";
		}
		return s.toString();
	}

	/**
	 * int 转低字节在前的16进制字符串
	 */
	private static String tenTo16_2(int tens) {

		String re = Integer.toHexString(tens);
		if (re.length() % 2 != 0) {
			re = "0" + re;
		}
		re = Hexbackrow(re);
		return re;
	}

	// 16进制字符串按字节倒序
	private static String Hexbackrow(String b) {
		String c = "";// 低字节在前的十六进制字符串
		String d = "";// 最高字节
		int b_len = b.length();

		int b_len_t = b_len / 2;
		// An odd leading digit becomes its own byte and is placed last: "abc" -> "bc" + "0a" =
		// "bc0a".
		if ((b_len % 2) != 0) {
			d = "0" + b.substring(0, 1);
		}
		for (int i = 0; i < b_len_t; i++) {
			c = c + b.substring(b_len - 2, b_len);
			b_len -= 2;
		}
		return c + d;
	}

	/**
	 * Integer.toHexString of a negative byte gives eight digits, for example -100 -> "ffffff9c",
	 * so only the last two are kept; 5 becomes "05".
	 */
	private String to16(int value) {
		String s = Integer.toHexString(value);
		int lenth = s.length();
		if (lenth == 1) {
			s = "0" + s;
		}
		if (lenth > 2) {

			s = s.substring(lenth - 2, lenth);
		}
		return s.toString();
	}

}
