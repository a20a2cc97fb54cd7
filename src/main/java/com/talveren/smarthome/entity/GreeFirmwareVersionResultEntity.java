package com.talveren.smarthome.entity;

import java.io.Serializable;

public class GreeFirmwareVersionResultEntity implements Serializable {

	private String url;
	private String ver;
	private int r;
	private String msg;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
