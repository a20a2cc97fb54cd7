package com.talveren.smarthome.db.entity;

import com.talveren.smarthome.db.dao.M1NetRadioClassifyDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "M1NetRadioClassify", daoClass = M1NetRadioClassifyDao.class)
public class M1NetRadioClassifyEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private String classifyId;

	@DatabaseField
	private String classifyName;

	public String getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}
}
