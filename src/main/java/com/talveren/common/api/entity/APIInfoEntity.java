/*
 * Builds the signed api block attached to requests: r is the creation time in milliseconds, and
 * the constructor sets vc to the MD5 of appId, the fixed key string, the server time t and r,
 * joined by underscores.
 */
package com.talveren.common.api.entity;

import com.talveren.common.protocol.util.DecryptUtil;

/**
 * @filename APIInfoEntity
 * @description:公用api加密信息
 */
public class APIInfoEntity {
	private long r = System.currentTimeMillis();
	private String appId = "YOUR_APP_ID";  //用户端标识  
	private String t; // : 服务器时间
	private String vc;

	public APIInfoEntity(String t) {
		super();
		this.t = t;
		this.vc =  DecryptUtil.MD5(this.appId+"_"+"YOUR_API_SECRET"+"_"+this.t+"_"+this.r);
	}
	public String getAppId() {
		return appId;
	}
	public String getT() {
		return t;
	}
	public long getR() {
		return r;
	}
	public String getVc() {
		return vc;
	}
	
}
