/*
 * Wraps a single File reference with a getter and setter; nothing here checks or opens the file.
 */
package com.talveren.smarthome.net.data;

import java.io.File;

public class AppDataBackupFileParam {
	private File appData;

	public File getAppData() {
		return appData;
	}

	public void setAppData(File appData) {
		this.appData = appData;
	}
}
