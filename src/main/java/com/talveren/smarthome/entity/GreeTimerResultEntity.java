package com.talveren.smarthome.entity;

import java.io.Serializable;

public class GreeTimerResultEntity implements Serializable {

	private int r;

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
	}
}
