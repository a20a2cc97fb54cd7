package com.talveren.common.api.entity;

import com.talveren.common.protocol.util.DecryptUtil;

public class GetUserSyncDeviceParamEntity {
	public String token;
	public long uid;
	public APIInfoEntity api;

	public String datVc;

	public void check() {
		datVc = DecryptUtil.MD5("YOUR_APP_KEY" + "_" + token + "_"
				+ uid);
	}
}
