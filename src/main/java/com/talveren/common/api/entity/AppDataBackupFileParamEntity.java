package com.talveren.common.api.entity;

import java.io.File;

/**
 * @filename AppDataBackupFileParamEntity
 */
public class AppDataBackupFileParamEntity {
	private File appData;
	/**
	 * @return the appData
	 */
	public File getAppData() {
		return appData;
	}
	/**
	 * @param appData the appData to set
	 */
	public void setAppData(File appData) {
		this.appData = appData;
	}
	
	
}
