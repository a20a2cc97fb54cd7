package com.talveren.common.api.entity;

import com.talveren.common.protocol.entity.GreeRetInfoEntity;

import java.io.Serializable;

/**
 * Answer of /App/UserInfo.
 */
public class GetUserInfoResultEntity extends GreeRetInfoEntity implements Serializable {
	private long uid;
	private String uname;
	private String tel;
	private String email;
	private String nickName;
	private String qqOpenId;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
	}
}
