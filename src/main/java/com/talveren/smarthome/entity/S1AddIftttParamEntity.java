package com.talveren.smarthome.entity;

import java.io.Serializable;

public class S1AddIftttParamEntity implements Serializable {

	private String deviceid;

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
}
