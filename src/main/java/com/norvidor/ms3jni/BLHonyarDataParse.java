package com.norvidor.ms3jni;

public class BLHonyarDataParse {

	
	static{
		// Runs once on class initialisation so the native methods below resolve; a missing library
		// throws UnsatisfiedLinkError here.
		System.loadLibrary("BLhonyarMs3DataParse");
	}
	
	public native HonyarMs3ResultInfo honyarMs3_refresh_result_parse(byte[] data);
	
	public native HonyarMs3SwitchState parseControlHonyarMs3SwitchResult(byte[] data);
	
	public native byte[] honyarMs3SwitchControl(int  swId, int swState);

	public native byte[] ms3_set_name_lock_bytes(BLDeviceInfo info);

	public native byte[] ms3_set_timer_bytes(BLSP2TimerConfig task);

	public native HonyarSlResultInfo parseHonyarSlResultInfo(byte[] data);

	public native HonyarSlconfig parseHonyarSlControlResult(byte[] data);

	public native byte[] honyarSlControl(HonyarSlconfig config);
}
