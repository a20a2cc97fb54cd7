/*
 * Integer codes for how a device is reached: unknown, local, remote or offline.
 */
package com.talveren.smarthome.common;

public class DeviceState {
	/**未知*/
	public static final int UNKNOWN = 0;
	/**本地*/
	public static final int LOCAL = 1;
	/**远程*/
	public static final int REMOTE = 2;
	/**离线*/
	public static final int OFFLINE = -1;
}
