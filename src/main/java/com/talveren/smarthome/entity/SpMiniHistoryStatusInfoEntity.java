package com.talveren.smarthome.entity;

import java.io.Serializable;

public class SpMiniHistoryStatusInfoEntity implements Serializable {

	private String time;
	private String task;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}
}
