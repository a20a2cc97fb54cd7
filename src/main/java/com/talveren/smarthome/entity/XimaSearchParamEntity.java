package com.talveren.smarthome.entity;

import java.io.Serializable;

public class XimaSearchParamEntity extends XimaBaseParamEntity implements Serializable {

	private Integer page;
	private String q;

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public XimaSearchParamEntity(String uni) {
		super(uni);
	}
}
