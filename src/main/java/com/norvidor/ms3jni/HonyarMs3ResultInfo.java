package com.norvidor.ms3jni;

/**
 * Also inherits name, lock and timer lists; toString prints only the switch fields.
 */
public class HonyarMs3ResultInfo extends BLSP2TimerConfig{

	public int k1State; //大于0 开启，0 关闭
	public int k2State; //大于0 开启，0 关闭
	public int k3State; //大于0 开启，0 关闭
	public int usbState; //大于0 开启，0 关闭
	public int usbOverCurState; //USB 过载保护后是否主动复原，0:不主动  1:主动
	
	@Override
	public String toString() {
		return String.format("k1[%d] : k2[%d] : k3[%d] : usb[%d] : usbOverCur[%d]", k1State, k2State, k3State, usbState, usbOverCurState);
	};
}
