package com.talveren.smarthome.entity;

import java.io.Serializable;

public class M1PlaySourceParamEntity implements Serializable {

	private String command = "play-source";

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	private Object value;
	private Integer music;

	public Object getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getMusic() {
		return music;
	}

	// Plays one song (musicId) of the source at index source.
	public void setMusic(int source, int musicId) {
		this.value = source;
		this.music = musicId;
	}
}
