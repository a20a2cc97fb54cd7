package com.norvidor.ms3jni;

/**
 * Instances are passed to the native ms3_set_name_lock_bytes, so fields cross JNI by name.
 */
public class BLDeviceInfo {

	public byte[] deviceName;
	public int deviceLock; // -1 : device unlock , 1 : device lock .
}
