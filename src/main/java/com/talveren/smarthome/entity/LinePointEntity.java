package com.talveren.smarthome.entity;

import java.io.Serializable;

public class LinePointEntity implements Serializable {

	private float y;

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
