package com.talveren.common.protocol.entity;

/**
 * Inner query of a gateway's sub-devices, starting at index i.
 */
public class QuerySubDeviceParamEntity {
	private String t = "subList";
	private String mac;
	private String cid;
	private int i;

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

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public int getI() {
		return i;
	}

	public void setI(int i) {
		this.i = i;
	}
}
