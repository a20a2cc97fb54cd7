package com.talveren.common.api.entity;

public class PhoneSmsSendParamEntity {
	private APIInfoEntity api;
	private String tel;
	/**
	 * Nothing in this class computes datVc; it stays null until setDatVc is called.
	 */
	private String datVc;

	public APIInfoEntity getApi() {
		return api;
	}

	public void setApi(APIInfoEntity api) {
		this.api = api;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
	
}
