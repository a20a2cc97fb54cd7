package com.talveren.smarthome.entity;

import java.io.Serializable;

public class M1VersionInfoResultEntity implements Serializable {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
