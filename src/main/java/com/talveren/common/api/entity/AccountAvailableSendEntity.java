package com.talveren.common.api.entity;

/**
 * Asks /App/IsAccountDetailAvailable whether a user name, phone or e-mail is still free.
 */
public class AccountAvailableSendEntity {
	private APIInfoEntity api;
	private String uname;
	private String tel;
	private String email;
	private String datVc;

	public APIInfoEntity getApi() {
		return api;
	}

	public void setApi(APIInfoEntity api) {
		this.api = api;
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

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
}
