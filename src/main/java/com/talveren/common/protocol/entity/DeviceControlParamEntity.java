package com.talveren.common.protocol.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Inner command: sets each field of opt to the value of p at the same index (sub names a
 * sub-device).
 */
public class DeviceControlParamEntity<T> {
	private String t = "cmd";
	private String sub;
	private List<String> opt = new ArrayList<String>();
	private List<T> p = new ArrayList<T>();

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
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
