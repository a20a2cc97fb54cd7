package com.talveren.smarthome.net.data;

import com.talveren.net.lib.data.GreeRetInfo;

public class SmsSendResult extends GreeRetInfo {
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
