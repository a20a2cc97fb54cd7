/*
 * Request bean for deleting a backup. It carries the APIInfo signature block, user id, backup id,
 * token and datVc. action starts as "delFile" but its setter can replace it. This class has no
 * check method, so datVc holds only what a caller sets.
 */
package com.talveren.smarthome.net.data;

public class BackUpDataDeleteParam {
	private APIInfo api;
	private String action = "delFile";
	private long uid;
	private long backupId;
	private String datVc;
	private String token;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getBackupId() {
		return backupId;
	}

	public void setBackupId(long backupId) {
		this.backupId = backupId;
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
}
