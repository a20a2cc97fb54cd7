package com.talveren.smarthome.entity;

import java.io.Serializable;

public class QueryPushRegisterParamEntity implements Serializable {

	private String deviceToken;

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
