package com.talveren.common.api.entity;

public class SmsVerifyParamEntity {
	private APIInfoEntity api;
	/**
	 * Same long type as SmsSendResult.smsId, so that value copies across unchanged; 0 means unset.
	 */
	private long smsId;
	private String smsVc;

	public APIInfoEntity getApi() {
		return api;
	}

	public void setApi(APIInfoEntity api) {
		this.api = api;
	}

	public long getSmsId() {
		return smsId;
	}

	public void setSmsId(long smsId) {
		this.smsId = smsId;
	}

	public String getSmsVc() {
		return smsVc;
	}

	public void setSmsVc(String smsVc) {
		this.smsVc = smsVc;
	}
	
}
