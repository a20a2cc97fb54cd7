package com.talveren.common.api.entity;

/**
 * @filename BackUpDataDeleteParamEntity
 */
public class BackUpDataDeleteParamEntity {
	
	private APIInfoEntity api; // json,
	private String action = "delFile";//'delFile',
	private long uid;// :用户Id,
	private long backupId; //: 备份Id
	private String datVc; // : dtaVc
	private String token;//  : 登录Token
	/**
	 * @return the api
	 */
	public APIInfoEntity getApi() {
		return api;
	}
	/**
	 * @param api the api to set
	 */
	public void setApi(APIInfoEntity api) {
		this.api = api;
	}
	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}
	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * @return the uid
	 */
	public long getUid() {
		return uid;
	}
	/**
	 * @param uid the uid to set
	 */
	public void setUid(long uid) {
		this.uid = uid;
	}
	/**
	 * @return the backupId
	 */
	public long getBackupId() {
		return backupId;
	}
	/**
	 * @param backupId the backupId to set
	 */
	public void setBackupId(long backupId) {
		this.backupId = backupId;
	}
	/**
	 * @return the datVc
	 */
	public String getDatVc() {
		return datVc;
	}
	/**
	 * @param datVc the datVc to set
	 */
	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}
	/**
	 * @param token the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}
	
}
