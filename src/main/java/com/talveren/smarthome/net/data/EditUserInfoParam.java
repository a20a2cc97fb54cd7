/*
 * Carries profile edit fields together with the APIInfo signature block and a datVc digest.
 * Callers fill the fields through setters and then call check to derive datVc from them; nothing
 * in the class calls check itself.
 */
package com.talveren.smarthome.net.data;

import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;

public class EditUserInfoParam {
	private APIInfo api;
	private long uid;
	private String tel;
	private long smsId;
	private long emailId;
	/**
	 * These empty defaults, unlike tel, keep unset email, OpenId and utype from entering the
	 * digest as the text null.
	 */
	private String email = "";
	private String nickName;
	private String OpenId = "";
	private String utype = "";
	private String token;
	private String datVc;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public long getSmsId() {
		return smsId;
	}

	public void setSmsId(long smsId) {
		this.smsId = smsId;
	}

	public long getEmailId() {
		return emailId;
	}

	public void setEmailId(long emailId) {
		this.emailId = emailId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getOpenId() {
		return OpenId;
	}

	public void setOpenId(String openId) {
		OpenId = openId;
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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Digests the app key, the token from the global user info unit (not this object's token
	 * field), uid, tel, smsId, email, emailId, utype and OpenId, joined by underscores; nickName
	 * is left out. With uid 5, tel "123" and the rest unset, the digest input ends _5_123_0__0__.
	 * Call this after the last setter, because later changes leave datVc stale.
	 */
	public void check() {
		datVc = DecryptUnit.MD5("YOUR_APP_KEY" + "_"
				+ GreeApplaction.mUserInfoUnit.getUserToken() + "_" + uid + "_"
				+ tel + "_" + smsId + "_" + email + "_" + emailId
				+ "_" + utype + "_" + OpenId);
	}

	public String getUtype() {
		return utype;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}
}
