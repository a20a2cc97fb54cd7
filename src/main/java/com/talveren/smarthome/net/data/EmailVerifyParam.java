/*
 * Request bean that pairs emailId with emailVc, plus an APIInfo signature block. Unlike the reset
 * request, it has no datVc field and no check method.
 */
package com.talveren.smarthome.net.data;

public class EmailVerifyParam {
	private APIInfo api;
	private long emailId;
	private String emailVc;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
	}

	public long getEmailId() {
		return emailId;
	}

	public void setEmailId(long emailId) {
		this.emailId = emailId;
	}

	public String getEmailVc() {
		return emailVc;
	}

	public void setEmailVc(String emailVc) {
		this.emailVc = emailVc;
	}
}
