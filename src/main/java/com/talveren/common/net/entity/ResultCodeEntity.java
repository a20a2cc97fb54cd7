package com.talveren.common.net.entity;

/**
 * 服务器返回值实体类
 */
public class ResultCodeEntity {

	/**
	 * SUCCESS and DEVICE_NOT_INIT are both 0, so one switch cannot use both as case labels.
	 */
	public static final int SUCCESS = 0; // 成功

	public static final int DEVICE_FULL = -5; // 设备已满

	public static final int STRUCT_FAIL = -6; // 结构失败

	public static final int AUTH_FAIL = -1; // 认证失败

	public static final int NOT_AUTH = -2; // 未认证

	public static final int NOT_ACCESS = -3; // 未接入

	public static final int NOT_SUPPORT = -4; // 不支持当前操作

	public static final int DEVICE_RESET = -7; // 设备重置

	public static final int NETWORK_PAUSE = -104; // 网络中断

	public static final int TIME_OUT = -100; // 超时

	public static final int NOT_EXIST = -101; // 不存在

	public static final int NO_MEMORY = -102; // 无内存

	public static final int NOT_INIT = -103; // 未初始化

	/**
	 * Online state uses positive values, separate from the negative error codes.
	 */
	public static final int DEVICE_OFF_LINE = 8; // 设备不在线

	public static final int DEVICE_ON_LINE = 7; // 设备在线

	public static final int DEVICE_NOT_INIT = 0; // 设备未初始化
}
