package com.talveren.smarthome.entity;

import java.io.Serializable;

public class XiMaAlbumsParamEntity extends XimaBaseParamEntity implements Serializable {

	private Integer page;
	private String tag;

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public XiMaAlbumsParamEntity(String uni) {
		super(uni);
	}
}
