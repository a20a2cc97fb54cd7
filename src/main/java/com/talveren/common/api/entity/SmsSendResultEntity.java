package com.talveren.common.api.entity;

import com.talveren.common.protocol.entity.GreeRetInfoEntity;

import java.io.Serializable;

public class SmsSendResultEntity extends GreeRetInfoEntity implements Serializable {
	/**
	 * Stays 0 until set, so 0 cannot be told apart from a missing id.
	 */
	private long smsId;

	public long getSmsId() {
		return smsId;
	}

	public void setSmsId(long smsId) {
		this.smsId = smsId;
	}
	
}
