package com.talveren.smarthome.entity;

import com.talveren.common.entity.HttpBaseResultEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class M1BindSourceResultEntity extends HttpBaseResultEntity implements Serializable {

	private List<BindSoureInfoEntity> map = new ArrayList<BindSoureInfoEntity>();
	private String command;

	public List<BindSoureInfoEntity> getMap() {
		return map;
	}

	public void setMap(List<BindSoureInfoEntity> map) {
		this.map = map;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
