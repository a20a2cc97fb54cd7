package com.talveren.common.api.entity;

import com.talveren.common.protocol.entity.GreeRetInfoEntity;

import java.io.Serializable;

/**
 * Answer of login and register: the account and its login token.
 */
public class LoginResultEntity extends GreeRetInfoEntity implements Serializable {
	private long uid;
	private String uname;
	private String token;
	private int alive;
	private String email;
	private String tel;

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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getAlive() {
		return alive;
	}

	public void setAlive(int alive) {
		this.alive = alive;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
