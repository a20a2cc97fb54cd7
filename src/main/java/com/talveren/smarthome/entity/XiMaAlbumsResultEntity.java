package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XiMaAlbumsResultEntity implements Serializable {

	private int page;
	private int total_count;
	private int ret;
	private List<XiMaAlbumInfo> albums = new ArrayList<XiMaAlbumInfo>();

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getTotal_count() {
		return total_count;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public List<XiMaAlbumInfo> getAlbums() {
		return albums;
	}

	public void setAlbums(List<XiMaAlbumInfo> albums) {
		this.albums = albums;
	}

	public static class XiMaAlbumInfo implements Serializable {
		private String title;
		private long id;
		private String cover_url_small;
		private String tags;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getCover_url_small() {
			return cover_url_small;
		}

		public void setCover_url_small(String cover_url_small) {
			this.cover_url_small = cover_url_small;
		}

		public String getTags() {
			return tags;
		}

		public void setTags(String tags) {
			this.tags = tags;
		}
	}
}
