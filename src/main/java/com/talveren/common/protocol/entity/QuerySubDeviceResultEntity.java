package com.talveren.common.protocol.entity;

import java.util.ArrayList;
import java.util.List;

public class QuerySubDeviceResultEntity {
	private String t;
	private String mac;
	private int r;
	private int i;
	private List<GreeSubDeviceEntity> list = new ArrayList<GreeSubDeviceEntity>();

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
	}

	public int getI() {
		return i;
	}

	public void setI(int i) {
		this.i = i;
	}

	public List<GreeSubDeviceEntity> getList() {
		return list;
	}

	public void setList(List<GreeSubDeviceEntity> list) {
		this.list = list;
	}
}
