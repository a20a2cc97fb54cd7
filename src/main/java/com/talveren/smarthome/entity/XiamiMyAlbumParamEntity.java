package com.talveren.smarthome.entity;

import java.io.Serializable;

public class XiamiMyAlbumParamEntity implements Serializable {

	private String session;

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}
}
