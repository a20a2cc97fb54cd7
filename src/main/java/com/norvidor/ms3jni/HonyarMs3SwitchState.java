package com.norvidor.ms3jni;

/**
 * No toString override, so logging it shows only class name and hash.
 */
public class HonyarMs3SwitchState {
	
	public int k1State; //大于0 开启，0 关闭
	public int k2State; //大于0 开启，0 关闭
	public int k3State; //大于0 开启，0 关闭
	public int usbState; //大于0 开启，0 关闭
	public int usbOverCurState; //USB 过载保护后是否主动复原，0:不主动  1:主动
}
