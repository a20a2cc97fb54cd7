package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GreeDomestiTimerInfoEntity implements Serializable {

	private int[] week;
	private int enable;
	private List<GreeTimerCommadInfoEntity<?>> cmd = new ArrayList<GreeTimerCommadInfoEntity<?>>();
	private int hr;
	private int min;
	private String name;
	private int id;
	private int sec;
	private String mac;

	public int[] getWeek() {
		return week;
	}

	public void setWeek(int[] week) {
		this.week = week;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public List<GreeTimerCommadInfoEntity<?>> getCmd() {
		return cmd;
	}

	public void setCmd(List<GreeTimerCommadInfoEntity<?>> cmd) {
		this.cmd = cmd;
	}

	public int getHr() {
		return hr;
	}

	public void setHr(int hr) {
		this.hr = hr;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSec() {
		return sec;
	}

	public void setSec(int sec) {
		this.sec = sec;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
