/*
 * Request bean for a password change. It holds the APIInfo signature block, token, uid, psw,
 * newPsw and datVc, each reached through plain getters and setters. Unlike the edit and reset
 * classes, it derives no digest, so datVc holds only what a caller sets.
 */
package com.talveren.smarthome.net.data;

public class ChangePasswordParam {
	private APIInfo api;
	private String token;
	private String newPsw;
	private String psw;
	private long uid;
	private String datVc;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}

	public String getNewPsw() {
		return newPsw;
	}

	public void setNewPsw(String newPsw) {
		this.newPsw = newPsw;
	}

}
