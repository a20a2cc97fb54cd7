package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class M1QueryMusicListResultEntity implements Serializable {

	private List<MusicInfo> map = new ArrayList<MusicInfo>();
	private int total;
	private int page;

	public List<MusicInfo> getMap() {
		return map;
	}

	public void setMap(List<MusicInfo> map) {
		this.map = map;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public static class MusicInfo implements Serializable {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
