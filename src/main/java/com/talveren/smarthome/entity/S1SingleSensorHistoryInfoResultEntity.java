package com.talveren.smarthome.entity;

import java.io.Serializable;

public class S1SingleSensorHistoryInfoResultEntity implements Serializable {

	private String time;
	private String value;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
