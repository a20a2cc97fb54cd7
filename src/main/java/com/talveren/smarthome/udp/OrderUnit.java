/*
 * Constants for module location, device lock state, command codes and device type strings. Some
 * codes share values: RM1_INTO_STUDY and SP1_SWITCH_CONTROL are both 102, and RM1_SEND_CODE is the
 * same 101 that DataPassthroughtUnit uses as its default order.
 */
package com.talveren.smarthome.udp;

public class OrderUnit {
	
	public static final int MODULE_LOCAL=1;
	public static final int MODULE_REMOTE=2;
	public static final int MODULE_OFFLINE=3;
	/**
	 * 锁定设备操作:开启
	 */
	public static final int DEVICE_LOCK_ON=1;
	/**
	 * 锁定设备操作:关闭
	 */
	public static final int DEVICE_LOCK_OFF=0;
	/**旧模组和新模组旧命令
	 * 
	 */
	public static final short RM1_SEND_CODE = 101;// 发送学习成功的码
	public static final short RM1_INTO_STUDY = 102;
	public static final short RM1_QUERY_STUDY_CODE = 103;
	public static final short SP1_SWITCH_CONTROL = 102;
	public static final short SP1_EDIT_TIMER = 104;
	public static final short OLD_EDIT_NAME = 8;
	/**
	 * 获取http服务地址
	 */
	public static final String GET_HTTP_SERVER = "1200";
	public static final String GET_HTTP_SERVER_RES = "1300";
	
	public static final short EDIT_DEVICE_INFO = 0x2C;
	
	/**
	 * 远程红外控制模块
	 */
	public static final String DEVICE_TYPE_REMOTE="01000000";
	
	
}
