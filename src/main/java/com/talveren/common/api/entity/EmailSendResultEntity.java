package com.talveren.common.api.entity;

import com.talveren.common.protocol.entity.GreeRetInfoEntity;

/**
 * @ClassName:EmailSendResult
 * @Description: 发送邮件后返回邮件验证码ID
 */
public class EmailSendResultEntity extends GreeRetInfoEntity {
	private long emailId;

	/**
	 * @return the emailId
	 */
	public long getEmailId() {
		return emailId;
	}

	/**
	 * @param emailId the emailId to set
	 */
	public void setEmailId(long emailId) {
		this.emailId = emailId;
	}

	
}
