package com.talveren.smarthome.entity;

import java.io.Serializable;

public class S1GetIftttInfoParamEntity implements Serializable {

	private String taskid;

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}
}
