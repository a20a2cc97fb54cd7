package com.talveren.smarthome.entity;

import com.talveren.common.entity.HttpBaseResultEntity;

import java.io.Serializable;

public class M1PalyInfoResultEntity extends HttpBaseResultEntity implements Serializable {

	private int id;
	private String source;
	private String status;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
