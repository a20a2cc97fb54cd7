package com.talveren.smarthome.entity;

import com.talveren.common.entity.HttpBaseResultEntity;

import java.util.List;

public class S1GetHistoryStausResultEntity extends HttpBaseResultEntity {
	/**
	 * No initializer, so getList returns null until setList is called.
	 */
	private List<S1SensorHistoryInfoResultEntity> list;

	/**
	 * @return the list
	 */
	public List<S1SensorHistoryInfoResultEntity> getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(List<S1SensorHistoryInfoResultEntity> list) {
		this.list = list;
	}
	
}
