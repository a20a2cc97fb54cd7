/*
 * Curtain motor command codes numbered 1 to 5 in a single sequence; no constant uses 0.
 */
package com.talveren.smarthome.entity;

/**
 * 杜亚窗帘常量
 * 
 */
public class DooyaCurtainContantsEntity {
	/**
	 * 开
	 */
	public static final int ON = 1;
	/**
	 * 关
	 */
	public static final int OFF = 2;
	/**
	 * 暂停
	 */
	public static final int STOP = 3;
	/**
	 * 转向
	 */
	public static final int REVERSE = 4;
	public static final int CLEAR = 5;
}
