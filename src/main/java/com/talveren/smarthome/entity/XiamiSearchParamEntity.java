package com.talveren.smarthome.entity;

import java.io.Serializable;

public class XiamiSearchParamEntity implements Serializable {

	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
