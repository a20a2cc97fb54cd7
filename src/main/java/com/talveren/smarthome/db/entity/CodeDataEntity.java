package com.talveren.smarthome.db.entity;

import com.talveren.smarthome.db.dao.CodeDataDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "rmCodeTable", daoClass = CodeDataDao.class)
public class CodeDataEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	// callers leave the id unset for a new code; a restored one keeps its own
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private long id;

	@DatabaseField
	private long buttonId;

	@DatabaseField
	private String name;

	@DatabaseField
	private int order;

	@DatabaseField
	private int delay;

	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] irCode;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getButtonId() {
		return buttonId;
	}

	public void setButtonId(long buttonId) {
		this.buttonId = buttonId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public byte[] getIrCode() {
		return irCode;
	}

	public void setIrCode(byte[] irCode) {
		this.irCode = irCode;
	}
}
