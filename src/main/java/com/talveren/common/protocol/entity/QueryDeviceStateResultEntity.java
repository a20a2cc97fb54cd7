package com.talveren.common.protocol.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Inner status reply: dat holds the value of each name of cols at the same index.
 */
public class QueryDeviceStateResultEntity<T> {
	private String t;
	private String mac;
	private int r;
	private List<String> cols = new ArrayList<String>();
	private List<T> dat = new ArrayList<T>();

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

	public List<String> getCols() {
		return cols;
	}

	public void setCols(List<String> cols) {
		this.cols = cols;
	}

	public List<T> getDat() {
		return dat;
	}

	public void setDat(List<T> dat) {
		this.dat = dat;
	}
}
