package com.talveren.common.api.entity;

/**
 * @ClassName:ChangePassword
 * @Description:更改用手机服务器密码
 */
public class ChangePasswordParamEntity {

	// 接口参数
	private APIInfoEntity api; // : json,
	private long uid;
	private String token; // : string, //登录Token
	private String psw; //: string //密码
	private String newPsw; //: string //新密码
	private String datVc;//: 数据验证码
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
	/**
	 * @return the psw
	 */
	public String getPsw() {
		return psw;
	}
	/**
	 * @param psw the psw to set
	 */
	public void setPsw(String psw) {
		this.psw = psw;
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
	 * @return the newPsw
	 */
	public String getNewPsw() {
		return newPsw;
	}
	/**
	 * @param newPsw the newPsw to set
	 */
	public void setNewPsw(String newPsw) {
		this.newPsw = newPsw;
	}
}
