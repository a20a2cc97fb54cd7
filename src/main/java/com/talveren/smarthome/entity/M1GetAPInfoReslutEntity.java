package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class M1GetAPInfoReslutEntity implements Serializable {
	private static final long serialVersionUID = -967637899966380283L;
	private List<M1APInfoEntity> networkinfo = new ArrayList<M1APInfoEntity>();

	public List<M1APInfoEntity> getNetworkinfo() {
		return networkinfo;
	}

	public void setNetworkinfo(List<M1APInfoEntity> networkinfo) {
		this.networkinfo = networkinfo;
	}
}
