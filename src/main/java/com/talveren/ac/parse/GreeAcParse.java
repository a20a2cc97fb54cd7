package com.talveren.ac.parse;

public class GreeAcParse {

	private GreeAcParse(){}
	
	private static  GreeAcParse mGreeAcParse = null;

	/**
	 * The class has no instance fields, so the shared instance only serves as a receiver for the
	 * native calls.
	 */
	public static GreeAcParse getInstance(){
		if (mGreeAcParse == null) {
			mGreeAcParse = new GreeAcParse();
		}
		return mGreeAcParse;
	}
	static {
		// Runs on class initialisation, before any native method can be called; a missing library
		// throws UnsatisfiedLinkError.
		System.loadLibrary("GreeAcParse");
	}
	
	/**
	 * 获取设置空调电源的命令
	 * @param mac
	 * @param powertype
	 * @return byte[]
	 */
	public byte[] getGreeAcPower(byte[] mac, int powertype){
		// acType is 1 << 4 = 16 and power is fixed at 1; powertype goes into the coolTem slot.
		return setGreeAcIfttt(mac, (1 << 4), 1, powertype);
	} 
	
	public native byte[] queryGreeAcInfo(byte[] mac, int acType);

	public native byte[] setGreeAcInfo(byte[] mac, int type, int power, int mode,
			int otherIntValue, int stringLength);
	
	public native byte[] setGreeAcIfttt(byte[] mac, int acType, int power, int coolTem);

	public native byte[] queryTimerList(int deviceType/* 1. 灰色模板    2. 黑色模板*/, int groupType/*0：未设置分组  1：以天为分组 */);

	public native byte[] setGreeTimer(GreeTimerInfoEntity timerInfo);
	
	public native byte[] packIftttCmdData(int pos, String deviceMac, int length, int type,
										  byte[] acStatus, byte[] iftttData);
	
	public native GreeAcInfoEntity parseGreeAcInfo(byte[] data);


	public native byte[] setGreeAcInfoTwoAddress(byte[] mac, int otherIntValue,
			int oldIndoorAddressStatus, int newIndoorAddressStatus,
			int outDoorAddressStatus, int outDoorAddressDiff, int uvStatus,
			int waterWashStatus, int selfRefreshStatus);
	
	public native byte[] setGreeDeviceInfo(byte[] mac, byte[] deviceName,/* 此参数为16个字节 */
			int keyLockStatus, int delayPowerValue);
		
	public native int parseControlResult(byte[] data);
	
	public native GreeTimerResultEntity parseTimerList(byte[] data);
	
	public native String parserIftttCmdDeviceMac(byte[] data);
	
	public native byte[] parseXfAirQuality(byte[] data);
}
