/*
 * Request bean for resetting a password by email. Setters fill email, emailId and newPsw, and then
 * check computes datVc from them.
 */
package com.talveren.smarthome.net.data;

import com.talveren.net.lib.unit.DecryptUnit;

public class EmailFoegetPasswordParam {
	private APIInfo api;
	private String email;
	private long emailId;
	private String newPsw;
	private String datVc;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public long getEmailId() {
		return emailId;
	}

	public void setEmailId(long emailId) {
		this.emailId = emailId;
	}

	public String getNewPsw() {
		return newPsw;
	}

	public void setNewPsw(String newPsw) {
		this.newPsw = newPsw;
	}

	/**
	 * Derives datVc from the app key, emailId, email and newPsw, joined by underscores in that
	 * order. Here emailId comes before email, the reverse of EditUserInfoParam. Call this after
	 * setting all three, or datVc goes stale.
	 */
	public void check() {
		datVc = DecryptUnit.MD5("YOUR_APP_KEY" + "_" + emailId + "_"
				+ email + "_" + newPsw);
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
}
