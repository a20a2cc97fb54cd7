package com.talveren.common.protocol.entity;

/**
 * Outer JSON of a device reply; i tells which key encrypted pack (0 the device's, else generic).
 */
public class PackInfoResultEntity {
	private String t;
	private int i;
	private long uid;
	private String cid;
	private String tcid;
	private String pack;
	private int r;

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public int getI() {
		return i;
	}

	public void setI(int i) {
		this.i = i;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getTcid() {
		return tcid;
	}

	public void setTcid(String tcid) {
		this.tcid = tcid;
	}

	public String getPack() {
		return pack;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
	}
}
