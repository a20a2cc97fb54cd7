package com.talveren.common.protocol.entity;

/**
 * Common part of the cloud API's replies: r is 200 on success, msg tells why not.
 */
public class GreeRetInfoEntity {
	private int r;
	private String msg;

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
