/*
 * Camera trigger codes: a property ID (10002 motion, 10003 PIR, 10004 light) is paired with a 0 or
 * 1 state, and that state's meaning depends on the ID.
 */
package com.talveren.smarthome.entity;

/**
 * 摄像头触发类型（属性）
 * 
 */
public class CameraTriggerTypeEntity {
	/**
	 * 移动（属性）10002
	 */
	public static final int MOVE = 10002;
	/**
	 * 有人移动。0：无人；1：有人；
	 */
	public static final int MOVE_NOBODY = 0;
	public static final int MOVE_MOVING = 1;

	/**
	 * 人体（属性）10003
	 */
	public static final int PIR = 10003;
	/**
	 * 有人活动。0：无人；1：有人活动；
	 */
	public static final int PIR_NOBODY = 0;
	public static final int PIR_MOVING = 1;

	/**
	 * 光线（属性）10004
	 */
	public static final int LIGHT = 10004;
	/**
	 * 光线强，0：明亮
	 */
	public static final int LIGHT_BRIGHT = 0;
	/**
	 * 光线强暗。1：黑暗；
	 */
	public static final int LIGHT_DARK = 1;
}
