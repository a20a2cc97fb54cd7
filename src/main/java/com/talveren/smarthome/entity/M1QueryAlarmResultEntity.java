package com.talveren.smarthome.entity;

import java.io.Serializable;

public class M1QueryAlarmResultEntity implements Serializable {

	private String[] map = new String[0];
	private String command;

	public String[] getMap() {
		return map;
	}

	public void setMap(String[] map) {
		this.map = map;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
