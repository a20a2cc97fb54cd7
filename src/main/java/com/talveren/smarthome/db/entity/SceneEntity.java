package com.talveren.smarthome.db.entity;

import com.talveren.smarthome.db.dao.SceneDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "sceneTable", daoClass = SceneDataDao.class)
public class SceneEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private long id;

	@DatabaseField
	private String name;

	@DatabaseField
	private String icon;

	@DatabaseField
	private long folderId;

	@DatabaseField
	private long order;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public long getFolderId() {
		return folderId;
	}

	public void setFolderId(long folderId) {
		this.folderId = folderId;
	}

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}
}
