package com.talveren.smarthome.entity;

import java.io.Serializable;

public class IFTTTCountEntity implements Serializable {

	private int count;
	private int[] index;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int[] getIndex() {
		return index;
	}

	public void setIndex(int[] index) {
		this.index = index;
	}
}
