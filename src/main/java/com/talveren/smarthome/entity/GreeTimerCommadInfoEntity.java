package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GreeTimerCommadInfoEntity<T> implements Serializable {

	private List<String> mac = new ArrayList<String>();
	private List<String> opt = new ArrayList<String>();
	private List<T> p = new ArrayList<T>();

	public List<String> getMac() {
		return mac;
	}

	public void setMac(List<String> mac) {
		this.mac = mac;
	}

	public List<String> getOpt() {
		return opt;
	}

	public void setOpt(List<String> opt) {
		this.opt = opt;
	}

	public List<T> getP() {
		return p;
	}

	public void setP(List<T> p) {
		this.p = p;
	}
}
