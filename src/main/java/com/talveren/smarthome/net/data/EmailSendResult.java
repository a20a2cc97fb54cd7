/*
 * Server reply that adds an emailId value to the shared return-info base type.
 */
package com.talveren.smarthome.net.data;

import com.talveren.net.lib.data.GreeRetInfo;

public class EmailSendResult extends GreeRetInfo {
	private long emailId;

	public long getEmailId() {
		return emailId;
	}

	public void setEmailId(long emailId) {
		this.emailId = emailId;
	}
}
