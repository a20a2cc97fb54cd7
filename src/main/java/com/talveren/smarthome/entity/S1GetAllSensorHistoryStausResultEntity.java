/*
 * Extends the common HTTP result with a list of sensor history entries.
 */
package com.talveren.smarthome.entity;

import com.talveren.common.entity.HttpBaseResultEntity;

import java.util.List;

public class S1GetAllSensorHistoryStausResultEntity extends HttpBaseResultEntity {
	/**
	 * Not initialized, so it is null until set, unlike the list in S1GetSensorInfoResultEntity.
	 */
	private List<S1AllSensorHistoryInfoResultEntity> list;

	public List<S1AllSensorHistoryInfoResultEntity> getList() {
		return list;
	}

	public void setList(List<S1AllSensorHistoryInfoResultEntity> list) {
		this.list = list;
	}
	
}
