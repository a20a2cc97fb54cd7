package com.talveren.common.api.entity;

import java.io.Serializable;

/**
 * Register by phone: sent to /App/RegUser after the phone's sms code is verified.
 */
public class PhoneRegisterParamEntity implements Serializable {
	private APIInfoEntity api;
	private String uname;
	private String tel;
	private String psw;
	private long smsId;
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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public long getSmsId() {
		return smsId;
	}

	public void setSmsId(long smsId) {
		this.smsId = smsId;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
}
