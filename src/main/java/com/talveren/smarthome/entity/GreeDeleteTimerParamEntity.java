package com.talveren.smarthome.entity;

import java.io.Serializable;

public class GreeDeleteTimerParamEntity implements Serializable {

	private String t = "delT";
	private int id;

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
