package com.talveren.common.api.entity;

import com.talveren.common.protocol.util.DecryptUtil;

public class EmailSmsSendParamEntity {
	private APIInfoEntity api;
	private String email;
	private String datVc;
	private String lang;
	private String vender;

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getVender() {
		return vender;
	}

	public void setVender(String vender) {
		this.vender = vender;
	}

	public APIInfoEntity getApi() {
		return api;
	}

	public void setApi(APIInfoEntity api) {
		this.api = api;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}

	public void check() {
		datVc = DecryptUtil.MD5("YOUR_APP_KEY" + "_" + email);
	}
}
