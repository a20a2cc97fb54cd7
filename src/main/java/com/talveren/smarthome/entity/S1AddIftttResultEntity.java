package com.talveren.smarthome.entity;

import com.talveren.common.entity.HttpBaseResultEntity;

import java.io.Serializable;

public class S1AddIftttResultEntity extends HttpBaseResultEntity implements Serializable {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
