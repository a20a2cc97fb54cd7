/*
 * Extends the common HTTP result with the list of device entries found by the query.
 */
package com.talveren.smarthome.entity;

import com.talveren.common.entity.HttpBaseResultEntity;

import java.util.ArrayList;
import java.util.List;

public class S1GetSensorInfoResultEntity extends HttpBaseResultEntity {
	/**
	 * Starts as an empty list rather than null.
	 */
	private List<S1CloudSensorInfoEntity> list = new ArrayList<S1CloudSensorInfoEntity>();

	public List<S1CloudSensorInfoEntity> getList() {
		return list;
	}

	public void setList(List<S1CloudSensorInfoEntity> list) {
		this.list = list;
	}
	
}
