package com.talveren.smarthome.entity;

import com.talveren.common.entity.HttpBaseResultEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class S1GetSingleHistoryStausResultEntity extends HttpBaseResultEntity implements Serializable {

	private List<S1SingleSensorHistoryInfoResultEntity> list = new ArrayList<S1SingleSensorHistoryInfoResultEntity>();

	public List<S1SingleSensorHistoryInfoResultEntity> getList() {
		return list;
	}

	public void setList(List<S1SingleSensorHistoryInfoResultEntity> list) {
		this.list = list;
	}
}
