package com.talveren.smarthome.entity;

import com.talveren.common.entity.HttpBaseResultEntity;

import java.io.Serializable;

public class SerialNumberInfoEntity extends HttpBaseResultEntity implements Serializable {

	private String serial_number;

	public String getSerial_number() {
		return serial_number;
	}

	public void setSerial_number(String serial_number) {
		this.serial_number = serial_number;
	}
}
