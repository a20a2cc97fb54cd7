package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class S1CommandSceneInfoEntity implements Serializable {

	private List<S1CommandDevicelInfoEntity> content = new ArrayList<S1CommandDevicelInfoEntity>();
	private int order;
	private String name;
	private long id;

	public List<S1CommandDevicelInfoEntity> getContent() {
		return content;
	}

	public void setContent(List<S1CommandDevicelInfoEntity> content) {
		this.content = content;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
