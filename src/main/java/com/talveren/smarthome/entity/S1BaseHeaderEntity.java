package com.talveren.smarthome.entity;

import java.io.Serializable;

public class S1BaseHeaderEntity implements Serializable {

	private String timestart;
	private String timeend;

	public String getTimestart() {
		return timestart;
	}

	public void setTimestart(String timestart) {
		this.timestart = timestart;
	}

	public String getTimeend() {
		return timeend;
	}

	public void setTimeend(String timeend) {
		this.timeend = timeend;
	}
}
