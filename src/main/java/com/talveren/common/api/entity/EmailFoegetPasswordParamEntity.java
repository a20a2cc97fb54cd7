package com.talveren.common.api.entity;

import com.talveren.common.protocol.util.DecryptUtil;

/**
 * @ClassName:EmailFoegetPasswordParam
 * @Description:使用邮箱忘记密码
 */
public class EmailFoegetPasswordParamEntity {
	private APIInfoEntity api;
	private String email;
	private long emailId;
	private String newPsw;
	private String datVc;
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
	/**
	 * 计算数据验证码
	 */
	public void check(){
		datVc = DecryptUtil.MD5("YOUR_API_SECRET"+"_"+emailId+"_"+email+"_"+newPsw);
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
	
}
