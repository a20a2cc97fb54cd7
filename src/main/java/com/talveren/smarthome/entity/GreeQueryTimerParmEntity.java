package com.talveren.smarthome.entity;

import java.io.Serializable;

public class GreeQueryTimerParmEntity implements Serializable {

	private int count;
	private int index;
	private String t = "getT";

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}
}
