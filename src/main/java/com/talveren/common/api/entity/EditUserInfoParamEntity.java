package com.talveren.common.api.entity;

import com.talveren.common.protocol.util.DecryptUtil;

/**
 * @ClassName:EditUserInfo
 * @Description:更新用户信息
 */
public class EditUserInfoParamEntity {

	/**
	 * 接口参数
	 */
	private APIInfoEntity api;
	/**
	 * 用户表标识
	 */
	private long uid;
	/**
	 * 手机
	 */
	private String tel;
	/**
	 * 短信验证码 ID
	 */
	private long smsId;
	/**
	 * 邮箱验证码ID
	 */
	private long emailId;
	/**
	 * 邮箱
	 */
	private String email = "";
	/**
	 * 用户昵称
	 */
	private String nickName;
	/**
	 * 第三方用户完全标识
	 */
	private String OpenId = "";
	/**
	 * 更新类别
	 */
	private String utype = "";
	/**
	 * 数据验证
	 */
	private String datVc;
	
	private String token;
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
	 * @return the tel
	 */
	public String getTel() {
		return tel;
	}
	/**
	 * @param tel the tel to set
	 */
	public void setTel(String tel) {
		this.tel = tel;
	}
	/**
	 * @return the smsId
	 */
	public long getSmsId() {
		return smsId;
	}
	/**
	 * @param smsId the smsId to set
	 */
	public void setSmsId(long smsId) {
		this.smsId = smsId;
	}
	/**
	 * @return the emailId
	 */
	public long getEmailId() {
		return emailId;
	}
	/**
	 * @param emailId the emailId to set
	 */
	public void setEmailId(long emailId) {
		this.emailId = emailId;
	}
	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}
	/**
	 * @param nickName the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	/**
	 * @return the openId
	 */
	public String getOpenId() {
		return OpenId;
	}
	/**
	 * @param openId the openId to set
	 */
	public void setOpenId(String openId) {
		OpenId = openId;
	}
	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}
	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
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
	
	public void check(String token){
		this.datVc = DecryptUtil.MD5("YOUR_API_SECRET"+"_"+token
				+"_"+this.uid+"_"+this.tel+"_"+this.smsId+"_"+this.email+"_"+this.emailId+"_"+this.utype+"_"+this.OpenId);
	}
	/**
	 * @return the utype
	 */
	public String getUtype() {
		return utype;
	}
	/**
	 * @param utype the utype to set
	 */
	public void setUtype(String utype) {
		this.utype = utype;
	}
}
