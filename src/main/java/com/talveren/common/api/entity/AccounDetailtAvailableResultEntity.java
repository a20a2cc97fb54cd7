package com.talveren.common.api.entity;

import com.talveren.common.protocol.entity.GreeRetInfoEntity;

/**
 *@ClassName:AccounDetailtAvailableResultEntity 
 */
public class AccounDetailtAvailableResultEntity extends GreeRetInfoEntity{
	private Boolean IsUnameAvailable;//用户名是否可用
	private Boolean IsTelAvailable;//手机号是否可用
	private Boolean IsEmailAvailable;//邮箱是否可用
	
	
	/**
	 * @return the isUnameAvailable
	 */
	public Boolean getIsUnameAvailable() {
		return IsUnameAvailable;
	}
	/**
	 * @param isUnameAvailable the isUnameAvailable to set
	 */
	public void setIsUnameAvailable(Boolean isUnameAvailable) {
		IsUnameAvailable = isUnameAvailable;
	}
	/**
	 * @return the isTelAvailable
	 */
	public Boolean getIsTelAvailable() {
		return IsTelAvailable;
	}
	/**
	 * @param isTelAvailable the isTelAvailable to set
	 */
	public void setIsTelAvailable(Boolean isTelAvailable) {
		IsTelAvailable = isTelAvailable;
	}
	/**
	 * @return the isEmailAvailable
	 */
	public Boolean getIsEmailAvailable() {
		return IsEmailAvailable;
	}
	/**
	 * @param isEmailAvailable the isEmailAvailable to set
	 */
	public void setIsEmailAvailable(Boolean isEmailAvailable) {
		IsEmailAvailable = isEmailAvailable;
	}
	
	
}
