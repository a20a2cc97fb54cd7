package com.talveren.smarthome.entity;

import java.io.Serializable;

public class M1UpdateStartParamEntity implements Serializable {

	private String command = "upgrade-start";
	private String value;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
