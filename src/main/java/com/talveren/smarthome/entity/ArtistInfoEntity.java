package com.talveren.smarthome.entity;

import java.io.Serializable;

public class ArtistInfoEntity implements Serializable {

	private String artist_name;
	private String artist_id;

	public String getArtist_name() {
		return artist_name;
	}

	public void setArtist_name(String artist_name) {
		this.artist_name = artist_name;
	}

	public String getArtist_id() {
		return artist_id;
	}

	public void setArtist_id(String artist_id) {
		this.artist_id = artist_id;
	}
}
