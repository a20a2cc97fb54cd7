package com.talveren.smarthome.entity;

import java.io.Serializable;

public class BindSoureInfoEntity implements Serializable {

	private String url;
	private String name;
	private String source;
	private int pbType;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getPbType() {
		return pbType;
	}

	public void setPbType(int pbType) {
		this.pbType = pbType;
	}
}
