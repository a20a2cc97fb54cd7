package com.talveren.smarthome.entity;

import java.io.Serializable;

public class BaseHeadParamEntity implements Serializable {

	private long timestamp;
	private String token;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
