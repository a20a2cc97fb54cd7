package com.talveren.smarthome.entity;

import com.talveren.common.api.entity.APIInfoEntity;

import java.io.Serializable;

public class DownLoadAppBackUpDataParamEntity implements Serializable {

	private APIInfoEntity api;
	private String action = "getFile";
	private String token;
	private long uid;
	private long backupId;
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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getBackupId() {
		return backupId;
	}

	public void setBackupId(long backupId) {
		this.backupId = backupId;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
}
