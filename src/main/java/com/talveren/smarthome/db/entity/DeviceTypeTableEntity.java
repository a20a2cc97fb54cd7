/*
 * Maps a row of devicetype_table for ORMLite. Because no daoClass is named, ORMLite supplies its
 * default DAO for this table. Every column except the generated id is declared canBeNull=false, so
 * creating a row with a null loginDeviceUtilId, activityId or entityId is rejected by the
 * database. The class can also be written with Java serialization.
 */
package com.talveren.smarthome.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "devicetype_table")
public class DeviceTypeTableEntity implements Serializable{

	/**
	 * Fixed at 1, so Java serialization does not compute a new version number when fields are
	 * added or changed.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The int key is generated by the database on insert.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Stored as a short, so only device type values from -32768 to 32767 fit.
	 */
	@DatabaseField(canBeNull=false)
	private short deviceType;
	@DatabaseField(canBeNull=false)
	private int listId;
	@DatabaseField(canBeNull=false)
	private String loginDeviceUtilId;
	@DatabaseField(canBeNull=false)
	private String activityId;
	// entityID
	@DatabaseField(canBeNull=false)
	private String entityId;
	// 品牌
	@DatabaseField(canBeNull=false)
	private int brand;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	public int getListId() {
		return listId;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public String getLoginDeviceUtilId() {
		return loginDeviceUtilId;
	}

	public void setLoginDeviceUtilId(String loginDeviceUtilId) {
		this.loginDeviceUtilId = loginDeviceUtilId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public int getBrand() {
		return brand;
	}

	public void setBrand(int brand) {
		this.brand = brand;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

}
