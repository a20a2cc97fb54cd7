package com.talveren.smarthome.entity;

import java.io.Serializable;

public class M1APInfoEntity implements Serializable {

	private int constatus;
	private String ssid;
	private String psk;

	public int getConstatus() {
		return constatus;
	}

	public void setConstatus(int constatus) {
		this.constatus = constatus;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPsk() {
		return psk;
	}

	public void setPsk(String psk) {
		this.psk = psk;
	}
}
