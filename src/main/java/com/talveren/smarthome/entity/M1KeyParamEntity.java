package com.talveren.smarthome.entity;

import java.io.Serializable;

public class M1KeyParamEntity implements Serializable {

	private String command = "key";
	private int value;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
