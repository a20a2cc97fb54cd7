package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XiaMiRankTypeInfoEntity implements Serializable {

	private List<XiaMiRankInfoEntity> items = new ArrayList<XiaMiRankInfoEntity>();
	private String category;

	public List<XiaMiRankInfoEntity> getItems() {
		return items;
	}

	public void setItems(List<XiaMiRankInfoEntity> items) {
		this.items = items;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
