/*
 * Shared constants: enable flags, a sub-sensor count, bit values, sensor type codes, protect
 * modes, sensor readings, download states, trigger conditions and alarm states.
 */
package com.talveren.smarthome.entity;

public class S1ConstantEntity {

	public static final String TYPE_CONT = "cont";
	public static final int ENABLE = 1;
	public static final int UNENABLE = 0;
	
	public static final int SENSOR_SUB_NUM = 4;
	
	// 64 marks a sensor warning
	public static final int WARNING_SENSRO = 1 << 6;
	/**
	 * 1 << 5 is 32.
	 */
	public static final int CONFIG_LENGHT = 1 << 5;
	public static class S1SensorType {

		public final static int IR = 0x21;//红外感应
		public final static int IR_CEILING = 0x23;//吸顶入侵
		public final static int DOOR = 0x31;//门磁
		public final static int SMOKE = 0x51;//烟感
		/**
		 * 0xff is 255, well above the other type codes, which lie between 0x21 and 0x91.
		 */
		public static final int DOOR_ALARM = 0xff;// 报警器
		public static final int REMOTE_CONTROL = 0x91;// 遥控器
	}

	public static class S1SensorProtectEnable {

		public final static int UN_PROTECT = 0x00;
		public final static int IN_DOOR_PROTECT = 0x01;
		public final static int OUT_DOOR_PROTECT = 0x02;
		/**
		 * 0x03 equals IN_DOOR_PROTECT | OUT_DOOR_PROTECT, that is 0x01 | 0x02.
		 */
		public final static int ALL_PROTECT = 0x03;
	}
	public static class IR_VALUE{
		public final static int NOBODY = 0x00;
		public final static int SOMEONE = 0x01;
	}
	public static class DOOR_VALUE{
		public final static int CLOSE = 0x00;
		public final static int OPEN = 0x01;
	}
	public static class AddIftttState {

		public final static int IFTTT_DOWNLOAD_SUCCESS = 0;
		public final static int IFTTT_DOWNLOAD_RUN = 1;
		public final static int IFTTT_DOWNLOAD_FAIL = 2;
	}
	
	public static class Trigger {//判断的条件

		public final static int CONDITION_UP = 0;//大于等于 0
		public final static int CONDITION_DOWN = 1;//小于 1
		/**
		 * No condition here uses the value 2.
		 */
		public final static int CONDITION_ABS_EQUAL = 3;// 等于 3
	}
	
	/**
	 * This class and ALARM both use 0 for the normal case and 1 for the other.
	 */
	public static class ALARM_STATUS {
		public static final int NOMAL = 0;
		public static final int ALARM = 1;
	}
	
	public static class ALARM {
		public static final int NOMAL = 0;
		public static final int MUST_ALARM = 1;
	}
}
