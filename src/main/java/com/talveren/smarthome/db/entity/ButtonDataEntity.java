package com.talveren.smarthome.db.entity;

import com.talveren.smarthome.db.dao.ButtonDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "rmButtonTable", daoClass = ButtonDataDao.class)
public class ButtonDataEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private long id;

	@DatabaseField
	private long subRmId;

	@DatabaseField
	private int index;

	@DatabaseField
	private int order;

	@DatabaseField
	private String name;

	@DatabaseField
	private String icon;

	@DatabaseField
	private int type;

	@DatabaseField
	private float x;

	@DatabaseField
	private float y;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSubRmId() {
		return subRmId;
	}

	public void setSubRmId(long subRmId) {
		this.subRmId = subRmId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
