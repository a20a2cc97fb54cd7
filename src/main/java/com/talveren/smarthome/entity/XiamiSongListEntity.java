package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XiamiSongListEntity implements Serializable {

	private Songs songs;

	public Songs getSongs() {
		return songs;
	}

	public void setSongs(Songs songs) {
		this.songs = songs;
	}

	public static class Songs implements Serializable {
		private List<SongInfoEntity> data = new ArrayList<SongInfoEntity>();

		public List<SongInfoEntity> getData() {
			return data;
		}

		public void setData(List<SongInfoEntity> data) {
			this.data = data;
		}
	}
}
