package com.talveren.smarthome.entity;

import java.io.Serializable;

public class M1PlayCurrentSourceParamEntity implements Serializable {

	private String command = "play-current";
	private int value;
	private int src;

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

	public int getSrc() {
		return src;
	}

	public void setSrc(int src) {
		this.src = src;
	}
}
