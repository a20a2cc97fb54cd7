package com.talveren.smarthome.entity;

import java.io.Serializable;

public class S1UpdateIftttParamEntity implements Serializable {

	private String deviceid;
	private String md5;

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
