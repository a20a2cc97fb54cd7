package com.talveren.smarthome.entity;

import java.util.ArrayList;
import java.util.List;

public class M1SaveSSOIDParamEntity extends M1BaseCommandParamEntity {

	/**
	 * Starts empty; the setter stores the given list itself, so later changes to that list show
	 * here.
	 */
	private List<M1APInfoEntity> networkinfo = new ArrayList<M1APInfoEntity>();

	/**
	 * @return the networkinfo
	 */
	public List<M1APInfoEntity> getNetworkinfo() {
		return networkinfo;
	}

	/**
	 * @param networkinfo the networkinfo to set
	 */
	public void setNetworkinfo(List<M1APInfoEntity> networkinfo) {
		this.networkinfo = networkinfo;
	}
	
}
