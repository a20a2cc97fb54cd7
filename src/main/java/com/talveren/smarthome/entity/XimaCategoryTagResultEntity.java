package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XimaCategoryTagResultEntity implements Serializable {

	private int ret;
	private List<CategoryTagInfo> tags = new ArrayList<CategoryTagInfo>();

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public List<CategoryTagInfo> getTags() {
		return tags;
	}

	public void setTags(List<CategoryTagInfo> tags) {
		this.tags = tags;
	}

	public static class CategoryTagInfo implements Serializable {
		private String name;
		private String cover_url_small;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCover_url_small() {
			return cover_url_small;
		}

		public void setCover_url_small(String cover_url_small) {
			this.cover_url_small = cover_url_small;
		}
	}
}
