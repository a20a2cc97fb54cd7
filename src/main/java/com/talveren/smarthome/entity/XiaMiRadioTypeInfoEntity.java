package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XiaMiRadioTypeInfoEntity implements Serializable {

	private List<XiaMiRadioInfoEntity> radios = new ArrayList<XiaMiRadioInfoEntity>();
	private int type_id;
	private String type_name;

	public List<XiaMiRadioInfoEntity> getRadios() {
		return radios;
	}

	public void setRadios(List<XiaMiRadioInfoEntity> radios) {
		this.radios = radios;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
}
