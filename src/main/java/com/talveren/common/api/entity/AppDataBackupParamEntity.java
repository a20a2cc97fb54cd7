package com.talveren.common.api.entity;

import java.net.URLEncoder;

public class AppDataBackupParamEntity {
	private long userId;
	private String appId;
	private String t;
	private long r;
	private String vc;
	private String token;
	private String datVc;
	private String apiServer;

	public void setApiServer(String apiServer) {
		this.apiServer = apiServer;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String toUrlString() {
		try {
			return String.format(ApiUrlsEntity.getUrl(apiServer, ApiUrlsEntity.UPLOAD_APP_DATA),
					userId, appId, URLEncoder.encode(t, "utf-8"), r, vc, token,
					datVc);
		} catch (Exception e) {

		}
		return null;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public long getR() {
		return r;
	}

	public void setR(long r) {
		this.r = r;
	}

	public String getVc() {
		return vc;
	}

	public void setVc(String vc) {
		this.vc = vc;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
}
