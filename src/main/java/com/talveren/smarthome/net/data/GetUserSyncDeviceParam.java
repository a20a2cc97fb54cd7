package com.talveren.smarthome.net.data;

import com.talveren.net.lib.unit.DecryptUnit;

public class GetUserSyncDeviceParam {
	public String token;
	public long uid;
	public APIInfo api;

	public String datVc;

	public void check() {
		datVc = DecryptUnit.MD5("YOUR_APP_KEY" + "_" + token + "_"
				+ uid);
	}
}
