/*
 * Integer result codes for network sends, turned into messages by ErrCodeParseUnit. The negative
 * codes name failure causes, 7 and 8 report online and offline, and DEVICE_NOT_INIT shares 0 with
 * SUCCESS, so the two cannot be told apart by value.
 */
package com.talveren.smarthome.udp;

public class ResultCode {
	
	public static final int SUCCESS=0;//成功
	/**
	 *未授权
	 */
	public static final int NOT_AUTH=-2;

	/**
	 * 本地不可达
	 */
	public static final int NOT_ACCESS=-3;
	
	/**
	 * 服务器不支持
	 */
	public static final int NOT_SUPPORT=-4;
	
	/**
	 * 设备不存在
	 */
	public static final int NOT_EXIST=-101;
	
	/**
	 * 设备授权码未保存
	 */
	public static final int DEVICE_NOT_INIT=0;
	
	/**
	 * 设备超时
	 */
	public static final int TIME_OUT=-100;
	
	/**
	 * APK未初始化获取不到登入信息.
	 */
	public static final int NOT_INIT=-103;
	
	/**
	 * 授权码过期
	 */
	public static final int AUTH_FAIL=-1;
	
	/***
	 * 设备不在线
	 */
	public static final int DEVICE_OFF_LINE=8;
	
	/***
	 * 设备在线
	 */
	public static final int DEVICE_ON_LINE=7;
	
	/***
	 * 硬件Buff不足
	 */
	public static final int NO_MEMORY=-102;
	
	/***
	 * 部标设备-已满
	 */
	public static final int DEVICE_FULL=-5;
	
	/***
	 *部标设备-数据结构异常 
	 */
	public static final int STRUCT_FAIL=-6;
	
	/***
	 *部标设备-重置
	 */
	public static final int DEVICE_RESET=-7;

	/***
	 *网络暂停服务
	 */
	public static final int NETWORK_PAUSE=-104;
	
}
