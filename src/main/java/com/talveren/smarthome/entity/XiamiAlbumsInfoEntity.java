package com.talveren.smarthome.entity;

import java.io.Serializable;

public class XiamiAlbumsInfoEntity implements Serializable {

	private String album_name;
	private String album_id;

	public String getAlbum_name() {
		return album_name;
	}

	public void setAlbum_name(String album_name) {
		this.album_name = album_name;
	}

	public String getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}
}
