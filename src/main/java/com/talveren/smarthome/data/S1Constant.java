/*
 * Integer and string codes for sensor hardware types, alarm, presence and door values, protection
 * modes, trigger comparisons and download states. The file holds constants only and has no logic.
 */
package com.talveren.smarthome.data;

public class S1Constant {
	
	public static final int WARNING_SENSRO =  64;  //告警器
	public static final int SENSOR_SUB_NUM = 4;   //四个子设备
	public static final int CONFIG_LENGHT = 32;
	public static final int ENABLE = 1;
	public static final int UNENABLE = 0;
	
	public static final String TYPE_CONT ="cont";
	
	//S1 传感器状态
	public static class S1SensorType {
		public static final int SMOKE = 0x51;//烟感
		public static final int IR = 0x21;//人体
		public static final int DOOR_ALARM = 0xFF;//报警器
		public static final int DOOR = 0X31;//门磁 other
		public static final int REMOTE_CONTROL = 0X91;//遥控器 other 
		public static final int IR_CEILING = 0X23;//天棚  other
	 }
	
	
     //S1 传感器 执行命令 值
	 public static class ALARM_STATUS{
		 public static final int NOMAL = 0;
		 public static final int ALARM = 1;
	 }
	 
	 //S1 人体 执行命令 值 
	 public static class IR_VALUE  {
		 public static final int NOBODY = 0;//没人
		 public static final int SOMEONE = 1;//有人
	 }
	 
	 //S1 门磁执行命令值
	 public static class DOOR_VALUE {
		 public static final int CLOSE = 0;//关闭
		 public static final int OPEN = 1;
	 }

	/**
	 * ALL_PROTECT (3) is the bitwise OR of IN_DOOR_PROTECT (1) and OUT_DOOR_PROTECT (2).
	 */
	public static class S1SensorProtectEnable {
		public static final int UN_PROTECT = 0;//不开启防护
		public static final int  IN_DOOR_PROTECT = 1;//内防护
		public static final int  OUT_DOOR_PROTECT = 2;//外防护
		public static final int ALL_PROTECT = 3;
	}

	/**
	 * The values run 0, 1 and 3, and no constant in this class has the value 2.
	 */
	public static class Trigger {
		public static final int CONDITION_UP = 0;
		public static final int CONDITION_DOWN = 1;
		public static final int CONDITION_ABS_EQUAL = 3;
	}
	 
	 /**
	  * Both this class and ALARM_STATUS define NOMAL as 0.
	  */
	 public static class ALARM {
		 public static final int NOMAL = 0;//正常之间状态
		 public static final int MUST_ALARM = 1;//必须没联动的情况下报警
	}

	/**
	 * Three distinct codes: 0 for success, 1 for running and 2 for failure.
	 */
	public static class AddIftttState{
			public static final int IFTTT_DOWNLOAD_SUCCESS =0;
			public static final int IFTTT_DOWNLOAD_RUN =1;
			public static final int IFTTT_DOWNLOAD_FAIL =2;
		}

}
