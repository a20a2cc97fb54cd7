package com.talveren.smarthome.entity;

import com.talveren.common.entity.HttpBaseResultEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class S1PushRegisterDeviceListResultEntity extends HttpBaseResultEntity implements Serializable {

	private List<String> mac = new ArrayList<String>();

	public List<String> getMac() {
		return mac;
	}

	public void setMac(List<String> mac) {
		this.mac = mac;
	}
}
