package com.talveren.smarthome.entity;

import java.io.Serializable;

public class SongInfoEntity implements Serializable {

	private String song_name;
	private String song_id;

	public String getSong_name() {
		return song_name;
	}

	public void setSong_name(String song_name) {
		this.song_name = song_name;
	}

	public String getSong_id() {
		return song_id;
	}

	public void setSong_id(String song_id) {
		this.song_id = song_id;
	}
}
