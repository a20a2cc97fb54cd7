package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryXFJInfoParamEntity implements Serializable {

	private String t = "status";
	private String mac;
	private List<String> cols = new ArrayList<String>();
	private int gasN;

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

	public List<String> getCols() {
		return cols;
	}

	public void setCols(List<String> cols) {
		this.cols = cols;
	}

	public int getGasN() {
		return gasN;
	}

	public void setGasN(int gasN) {
		this.gasN = gasN;
	}
}
