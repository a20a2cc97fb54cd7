/*
 * Integer constants for switch states, per-line on/off actions, update modes and line indexes.
 */
package com.talveren.smarthome.udp;

public class SwitchState {
	
	public static final int ON = 1;
	public static final int OFF = 0;
	
	public static final int ACTION_HY_ONE_ON = 1;
	
	
	public static final int ACTION_HY_ONE_OFF = 0;   // 关一路
	public static final int ACTION_HY_TWO_ON = 3;    // 开二路
	public static final int ACTION_HY_TWO_OFF = 2;   // 关二路
	public static final int ACTION_HY_ALL_ON = 5;  //全开
	public static final int ACTION_HY_ALL_OFF = 4;  //全关
	
	
	public static final int ANTO_UPDATE = 0;
	public static final int UNANTO_UPDATE = 1;
	
	
	public final static int LINE_ONE = 0;
	public final static int LINE_TWO = 1;
	public final static int LINE_ALL = 2;

}
