/*
 * Maps one row of cloudCodeTable for ORMLite. Each row is a code tied to a sub-device id, with
 * integer settings for status, mode, temperature and wind, plus a code name. The daoClass setting
 * makes ORMLite build a CloudCodeDataDao for this table. SubIRTableDataDao builds that DAO to
 * delete a sub-device's cloud codes by its id.
 */
package com.talveren.smarthome.db.entity;

import com.talveren.smarthome.db.dao.CloudCodeDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 云码表
 *
 */
@DatabaseTable(tableName = "cloudCodeTable",daoClass = CloudCodeDataDao.class)
public class CloudCodeDataEntity {

	/**
	 * Filled in by the database when a row is created, so new objects need no setId call.
	 */
	@DatabaseField(generatedId = true)
	private long id; // 主键id
	/**
	 * Holds a SubIRTableDataEntity id. Deleting that sub-device through SubIRTableDataDao also
	 * deletes the cloud codes carrying this value.
	 */
	@DatabaseField
	private long subIRId; // 子设备id
	@DatabaseField
	private int status; // 状态
	@DatabaseField
	private int mode; // 模式
	@DatabaseField
	private int tem; // 温度
	@DatabaseField
	private int windIrect; // 风向
	@DatabaseField
	private int windSpeed; // 风速
	@DatabaseField
	private int windSweeper; // 扫风
	@DatabaseField
	private String codeName; // 码名

	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSubIRId() {
		return subIRId;
	}

	public void setSubIRId(long subIRId) {
		this.subIRId = subIRId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getTem() {
		return tem;
	}

	public void setTem(int tem) {
		this.tem = tem;
	}

	public int getWindIrect() {
		return windIrect;
	}

	public void setWindIrect(int windIrect) {
		this.windIrect = windIrect;
	}

	public int getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(int windSpeed) {
		this.windSpeed = windSpeed;
	}

	public int getWindSweeper() {
		return windSweeper;
	}

	public void setWindSweeper(int windSweeper) {
		this.windSweeper = windSweeper;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

}
