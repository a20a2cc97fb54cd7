/*
 * Connection state codes in which only OFFLINE is negative and UNKNOWN is zero.
 */
package com.talveren.smarthome.entity;

public class DeviceStateEntity {
	/**
	 * 未知
	 */
	public static final int UNKNOWN = 0;
	/**
	 * 离线
	 */
	public static final int OFFLINE = -1;
	/**
	 * 本地
	 */
	public static final int LOCAL = 1;
	/**
	 * 远程
	 */
	public static final int REMOTE = 2;

}
