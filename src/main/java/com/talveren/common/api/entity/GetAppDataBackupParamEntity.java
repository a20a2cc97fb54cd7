package com.talveren.common.api.entity;

public class GetAppDataBackupParamEntity {
	private APIInfoEntity api;
	private String action = "getList";
	private long uid;
	private String token;
	private String datVc;

	public APIInfoEntity getApi() {
		return api;
	}

	public void setApi(APIInfoEntity api) {
		this.api = api;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
