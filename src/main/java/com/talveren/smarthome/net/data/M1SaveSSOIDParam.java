package com.talveren.smarthome.net.data;

import java.util.ArrayList;
import java.util.List;

public class M1SaveSSOIDParam extends M1BaseCommandParam {

	/**
	 * Starts empty; the setter stores the given list itself, so later changes to that list show
	 * here.
	 */
	private List<M1APInfo> networkinfo = new ArrayList<M1APInfo>();

	/**
	 * @return the networkinfo
	 */
	public List<M1APInfo> getNetworkinfo() {
		return networkinfo;
	}

	/**
	 * @param networkinfo the networkinfo to set
	 */
	public void setNetworkinfo(List<M1APInfo> networkinfo) {
		this.networkinfo = networkinfo;
	}
	
}
