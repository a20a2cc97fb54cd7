package com.talveren.smarthome.entity;

import java.io.Serializable;

public class PointInfoEntity implements Serializable {

	private int tem;
	private String timer;

	public int getTem() {
		return tem;
	}

	public void setTem(int tem) {
		this.tem = tem;
	}

	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}
}
