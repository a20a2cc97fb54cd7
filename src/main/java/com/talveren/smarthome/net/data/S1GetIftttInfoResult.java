package com.talveren.smarthome.net.data;

public class S1GetIftttInfoResult extends HttpBaseResult {
	private String md5;
	private String devid;
	/**
	 * Null until set, unlike the defaults inside S1CloudIftttInfo; check it before reading week,
	 * sensorList or commandInfo.
	 */
	private S1CloudIftttInfo data;
	/**
	 * @return the md5
	 */
	public String getMd5() {
		return md5;
	}
	/**
	 * @param md5 the md5 to set
	 */
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	/**
	 * @return the devid
	 */
	public String getDevid() {
		return devid;
	}
	/**
	 * @param devid the devid to set
	 */
	public void setDevid(String devid) {
		this.devid = devid;
	}
	/**
	 * @return the data
	 */
	public S1CloudIftttInfo getData() {
		return data;
	}
	/**
	 * @param data the data to set
	 */
	public void setData(S1CloudIftttInfo data) {
		this.data = data;
	}
	
}
