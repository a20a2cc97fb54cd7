package com.talveren.common.api.entity;

/**
 * @ClassName:EmailVerifyParam
 * @Description:检查邮箱验证码
 */
public class EmailVerifyParamEntity {

	/**
	 * 邮箱验证码编号
	 */
	private long emailId;
	/**
	 * 邮箱验证码
	 */
	private String emailVc;

	/**
	 * 接口参数
	 */
	private APIInfoEntity api;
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
	 * @return the emailVc
	 */
	public String getEmailVc() {
		return emailVc;
	}

	/**
	 * @param emailVc the emailVc to set
	 */
	public void setEmailVc(String emailVc) {
		this.emailVc = emailVc;
	}
	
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
	
	
}
