package com.talveren.smarthome.entity;

import java.io.Serializable;

public class XiaMiCollectInfoEntity implements Serializable {

	private String collect_name;
	private String list_id;

	public String getCollect_name() {
		return collect_name;
	}

	public void setCollect_name(String collect_name) {
		this.collect_name = collect_name;
	}

	public String getList_id() {
		return list_id;
	}

	public void setList_id(String list_id) {
		this.list_id = list_id;
	}
}
