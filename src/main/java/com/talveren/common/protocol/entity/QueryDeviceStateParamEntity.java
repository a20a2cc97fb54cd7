package com.talveren.common.protocol.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Inner status query: the device answers the values of cols (sub names a sub-device).
 */
public class QueryDeviceStateParamEntity {
	private String t = "status";
	private String mac;
	private String sub;
	private List<String> cols = new ArrayList<String>();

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

	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}

	public List<String> getCols() {
		return cols;
	}

	public void setCols(List<String> cols) {
		this.cols = cols;
	}
}
