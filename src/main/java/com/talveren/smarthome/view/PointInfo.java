package com.talveren.smarthome.view;

/**
 * One point of a sleep curve: its temperature and its time label.
 */
public class PointInfo {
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
