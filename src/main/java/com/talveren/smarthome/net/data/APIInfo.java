/*
 * Builds the signature block sent with requests. The constructor stamps r with the current time in
 * milliseconds, fixes appId, stores t, and sets vc to the MD5 digest of appId, app key, t and r
 * joined by underscores.
 */
package com.talveren.smarthome.net.data;

import com.talveren.net.lib.unit.DecryptUnit;

public class APIInfo {
	private String appId;
	private String t;
	private long r;
	private String vc;

	public APIInfo(String _t) {
		r = System.currentTimeMillis();
		appId = "YOUR_APP_ID";
		t = _t;
		vc = DecryptUnit.MD5(appId + "_" + "YOUR_APP_KEY" + "_" + t + "_" + r);
	}

	public String getAppId() {
		return appId;
	}

	public String getT() {
		return t;
	}

	public long getR() {
		return r;
	}

	public String getVc() {
		return vc;
	}
}
