package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GreeQueryTimerResultEntity implements Serializable {

	private List<GreeDomestiTimerInfoEntity> list = new ArrayList<GreeDomestiTimerInfoEntity>();
	private int total;

	public List<GreeDomestiTimerInfoEntity> getList() {
		return list;
	}

	public void setList(List<GreeDomestiTimerInfoEntity> list) {
		this.list = list;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
