package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GreeSetTimerInfoParamEntity implements Serializable {

	private int enable;
	private int tz;
	private String t = "setT";
	private List<GreeTimerCommadInfoEntity<?>> cmd = new ArrayList<GreeTimerCommadInfoEntity<?>>();
	private String name;
	private int id;
	private int hr;
	private int min;
	private int[] week = new int[7];
	private int sec;

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public int getTz() {
		return tz;
	}

	public void setTz(int tz) {
		this.tz = tz;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public List<GreeTimerCommadInfoEntity<?>> getCmd() {
		return cmd;
	}

	public void setCmd(List<GreeTimerCommadInfoEntity<?>> cmd) {
		this.cmd = cmd;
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

	public int[] getWeek() {
		return week;
	}

	public void setWeek(int[] week) {
		this.week = week;
	}

	public int getSec() {
		return sec;
	}

	public void setSec(int sec) {
		this.sec = sec;
	}
}
