/*
 * Extends the common HTTP result with one linkage rule plus md5 and devid strings, each null until
 * set.
 */
package com.talveren.smarthome.entity;

import com.talveren.common.entity.HttpBaseResultEntity;

public class S1GetIftttInfoResultEntity extends HttpBaseResultEntity {
	/**
	 * Unlike the lists inside the rule, this reference itself starts null.
	 */
	private S1CloudIftttInfoEntity data;

	private String md5;
	private String devid;

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public S1CloudIftttInfoEntity getData() {
		return data;
	}

	public void setData(S1CloudIftttInfoEntity data) {
		this.data = data;
	}

}
