package com.talveren.smarthome.net.data;

import com.talveren.net.lib.unit.DecryptUnit;

public class EmailSmsSendParam {
	private APIInfo api;
	private String email;
	private String datVc;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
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

	public void check() {
		datVc = DecryptUnit.MD5("YOUR_APP_KEY" + "_" + email);
	}
}
