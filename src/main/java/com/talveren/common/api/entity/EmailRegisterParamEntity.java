package com.talveren.common.api.entity;

import java.io.Serializable;

/**
 * Register by e-mail: sent to /App/RegUserByEmail.
 */
public class EmailRegisterParamEntity implements Serializable {
	private APIInfoEntity api;
	private String uname;
	private String email;
	private String psw;
	private long emailId;
	private String datVc;

	public APIInfoEntity getApi() {
		return api;
	}

	public void setApi(APIInfoEntity api) {
		this.api = api;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public long getEmailId() {
		return emailId;
	}

	public void setEmailId(long emailId) {
		this.emailId = emailId;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
}
