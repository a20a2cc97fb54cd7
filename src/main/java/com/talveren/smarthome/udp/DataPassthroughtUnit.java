/*
 * Sends raw data to a device through BLNetworkUnit, picking the protocol by device type. A type
 * below 10000 goes through oldSendData with an order code, 101 by default. A type strictly between
 * 20000 and 30000 goes through sendData with the payload wrapped in a two-byte little-endian
 * length header, and a successful reply is unwrapped by that header. Any other type sends nothing
 * and returns null. The hex-string helpers build and read the header by reversing byte order.
 */
package com.talveren.smarthome.udp;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.db.data.ManageDevice;

public class DataPassthroughtUnit {
	private BLNetworkUnit mBLNetworkUnit;
	private static final short V1_SEND_DATA = 101;

	public DataPassthroughtUnit(BLNetworkUnit bLNetworkUnit) {
		this.mBLNetworkUnit=bLNetworkUnit;
	}
	
	public SendDataResultInfo execut(ManageDevice device,short deviceType,byte[] data) {
		return execut(device, deviceType, data, V1_SEND_DATA);
	}

	public SendDataResultInfo execut(ManageDevice device,short deviceType,byte[] data,short order) {
		SendDataResultInfo info = null;
		if (deviceType < 10000) {
			info = mBLNetworkUnit.oldSendData(device.getMac(), data,
					order, 1, 3, 3);
		} else if (deviceType > 20000 && deviceType < 30000) {
			info = mBLNetworkUnit.sendData(device.getMac(), packageV2Data(data),  1, 3, 3);
			// Only a reply with resultCode 0 is unwrapped; on failure the raw data is kept.
			if (info != null && info.resultCode == 0) {
				byte[] resultData=parseV2Data(info.data);
				//解包,去掉长度头
				info.data=resultData;
			}
		}
		return info;
	}

	private byte[] parseV2Data(byte[] data) {
		if (data==null) {
			return null;
		}
		// Reads the first two bytes as a little-endian length: bytes 0x05 0x00 give "0500",
		// reversed to "0005", so 5 bytes are copied from offset 2; a reply shorter than that
		// length throws.
		int leng=hexto10(parseData(data).substring(0, 4));
		byte[] newData=new byte[leng];
		System.arraycopy(data, 2, newData, 0, leng);
		return newData;
	}
	
	 private int hexto10(String b) {
			return Integer.parseInt(Hexbackrow(b), 16);
	 }
	
	public static byte[] packageV2Data(byte[] data) {
		if (data==null) {
			return null;
		}
		// Example: a 300-byte payload gives "012c", reversed to "2c01", so the header bytes are
		// 0x2C 0x01. Lengths above 65535 produce three hex bytes, and only the first two, the
		// low-order ones, are copied.
		byte[] newData=new byte[data.length+2];
		//== 两字节长度头,需要大小端转换
		byte[] lenghtdata = parseStringToByte(sendToSize(
				tenTo16_2(data.length),2));
		System.arraycopy(lenghtdata, 0, newData, 0, 2);
		System.arraycopy(data, 0, newData, 2, data.length);
		return newData;
	}
	
	/**
	 * Two hex characters per byte; an odd trailing character is dropped and non-hex text throws
	 * NumberFormatException.
	 */
	private static byte[] parseStringToByte(String dataString) {
		int subPosition=0;
		byte[] result=new byte[dataString.length()/2];
		for(int i=0;i<result.length;i++){
			String temp=dataString.substring(subPosition,subPosition+2);
			int t1=Integer.parseInt(temp, 16);
			result[i]=(byte) t1;
			subPosition+=2;
		}
		return result;
	}
	
	/**
	 * Left-pads to even length, then right-pads with zeros to i bytes, which fills the high-order
	 * bytes of a little-endian string (e.g. "05" becomes "0500"); longer strings come back
	 * unchanged.
	 */
	private static  String sendToSize(String str, int i) {
		if (str.length() % 2 != 0) {
			str = "0" + str;
		}
		int leng = str.length();
		int cha_leng = i * 2 - leng;
		for (int j = 0; j < cha_leng; j++) {
			str += "0";
		}
		
		return str.toString();
	}
	
	private static  String tenTo16_2(int i) {
		String re = Integer.toHexString(i);
		if (re.length() % 2 != 0) {
			re = "0" + re;
		}

		return Hexbackrow(re);
	}
	
	
/**大小端**/
	private static String Hexbackrow(String b) {
		// Reverses the order of two-character groups, e.g. "0a0b0c" becomes "0c0b0a"; with an odd
		// length the leading digit is moved to the end as a zero-padded byte, so "123" becomes
		// "2301".
		String c = "";
	
		String d = "";//用来代表是否要补0
		int b_len = b.length();
	
		int b_len_t = b_len / 2;
		if (b_len % 2 != 0) {//不为0就已0为高位
			d = ("0")+ b.substring(0, 1);
		}
	
		for (int i = 0; i < b_len_t; i++) {
			c=c+ b.substring(b_len - 2, b_len);
			b_len = b_len - 2;
		}
	
		c = c + d;
	
		return c;
	 }
	
	 private  String parseData(byte[] receiverDate) {
			StringBuffer re = new StringBuffer();
			for (int i = 0; i < receiverDate.length; i++) {
				re.append(to16(receiverDate[i]));
			}
			return re.toString();
		}
		
		/**
		 * A negative byte widens to an int with eight hex digits, e.g. -1 gives "ffffffff", so
		 * only the last two are kept.
		 */
		private  String to16( int b) {
		
			String s = Integer.toHexString(b);
		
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
