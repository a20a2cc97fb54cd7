package com.talveren.common.protocol.entity;

/**
 * Where a download is written while it runs (temp) and where it is moved when complete (save).
 */
public class DownloadParameterEntity {
	private String saveFilePath;
	private String tempFilePath;

	public String getSaveFilePath() {
		return saveFilePath;
	}

	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}

	public String getTempFilePath() {
		return tempFilePath;
	}

	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}
}
