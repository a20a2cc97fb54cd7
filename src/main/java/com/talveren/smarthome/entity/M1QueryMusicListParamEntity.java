package com.talveren.smarthome.entity;

import java.io.Serializable;

public class M1QueryMusicListParamEntity implements Serializable {

	private String command = "sourcemusic-query";
	private int page;
	private String value;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
