package com.talveren.smarthome.entity;

import com.talveren.common.entity.HttpBaseResultEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpMiniHistoryStatusResultEntity extends HttpBaseResultEntity implements Serializable {

	private List<SpMiniHistoryStatusInfoEntity> list = new ArrayList<SpMiniHistoryStatusInfoEntity>();

	public List<SpMiniHistoryStatusInfoEntity> getList() {
		return list;
	}

	public void setList(List<SpMiniHistoryStatusInfoEntity> list) {
		this.list = list;
	}
}
