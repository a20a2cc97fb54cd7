package com.talveren.smarthome.entity;

import java.io.Serializable;

public class SDInfoEntity implements Serializable {

	private boolean file;
	private String path;

	public boolean isFile() {
		return file;
	}

	public void setFile(boolean file) {
		this.file = file;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
