/*
 * Int codes for update mode, switch line, on/off state and combined switch actions.
 */
package com.talveren.smarthome.entity;

public class SwitchStateEntity {
	public static final int	ANTO_UPDATE			= 0;
	public static final int	UNANTO_UPDATE		= 1;
	
	public static final int	LINE_ONE			= 0;
	public static final int	LINE_TWO			= 1;
	public static final int	LINE_ALL			= 2;
	
	public static final int	OFF					= 0;	//关灯
	public static final int	ON					= 1;	//开灯
	
	/**
	 * Each action equals line * 2 + state; for example, LINE_TWO (1) * 2 + ON (1) = 3 =
	 * ACTION_HY_TWO_ON.
	 */
	public static final int	ACTION_HY_ONE_OFF	= 0;	//模拟一路关灯
	public static final int	ACTION_HY_ONE_ON	= 1;	//模拟一路开灯
	public static final int	ACTION_HY_TWO_OFF	= 2;	//模拟二路关灯
	public static final int	ACTION_HY_TWO_ON	= 3;	//模拟二路开灯
	public static final int	ACTION_HY_ALL_OFF	= 4;	//模拟全关
	public static final int	ACTION_HY_ALL_ON	= 5;	//模拟全开
	
}
