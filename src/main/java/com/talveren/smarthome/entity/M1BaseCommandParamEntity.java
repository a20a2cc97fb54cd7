package com.talveren.smarthome.entity;

import java.io.Serializable;

public class M1BaseCommandParamEntity implements Serializable {

	private String command;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
