package com.talveren.smarthome.entity;

import java.io.Serializable;

public class GreeDeviceUpdateParamEntity implements Serializable {

	private String t = "upgrade";
	private String url;

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public GreeDeviceUpdateParamEntity(String url) {
		this.url = url;
	}
}
