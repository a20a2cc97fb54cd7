package com.talveren.common.protocol.entity;

/**
 * Inner bind command, sent with the generic key; the reply carries the device's own key.
 */
public class BindDeviceUnUserParamEntity {
	private String t = "bind";
	private String mac;
	private long uid;

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
