package com.talveren.common.protocol.entity;

/**
 * Outer JSON of every UDP/TCP request to a device: pack is the AES-encrypted inner command; i is 1
 * when pack uses the generic key (scan/bind), 0 for the device's own key.
 */
public class PackInfoParamEntity {
	private String t = "pack";
	private int i;
	private long uid;
	private String cid;
	private String tcid;
	private String pack;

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
}
