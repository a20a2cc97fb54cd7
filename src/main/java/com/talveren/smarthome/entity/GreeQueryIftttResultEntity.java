package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GreeQueryIftttResultEntity implements Serializable {

	private List<GreeIftttInfoEntity> list = new ArrayList<GreeIftttInfoEntity>();
	private int total;

	public List<GreeIftttInfoEntity> getList() {
		return list;
	}

	public void setList(List<GreeIftttInfoEntity> list) {
		this.list = list;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
