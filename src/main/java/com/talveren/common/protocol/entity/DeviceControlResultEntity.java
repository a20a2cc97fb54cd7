package com.talveren.common.protocol.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Inner command reply: r 200 (or 0) is success; opt and p echo the fields now set.
 */
public class DeviceControlResultEntity {
	private String t;
	private String mac;
	private int r;
	private List<String> opt = new ArrayList<String>();
	private List<Object> p = new ArrayList<Object>();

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

	public List<String> getOpt() {
		return opt;
	}

	public void setOpt(List<String> opt) {
		this.opt = opt;
	}

	public List<Object> getP() {
		return p;
	}

	public void setP(List<Object> p) {
		this.p = p;
	}
}
