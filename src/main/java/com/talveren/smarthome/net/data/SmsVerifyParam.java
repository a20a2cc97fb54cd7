package com.talveren.smarthome.net.data;

public class SmsVerifyParam {
	private APIInfo api;
	/**
	 * Same long type as SmsSendResult.smsId, so that value copies across unchanged; 0 means unset.
	 */
	private long smsId;
	private String smsVc;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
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
