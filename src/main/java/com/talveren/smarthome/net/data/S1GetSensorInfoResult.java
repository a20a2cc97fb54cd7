package com.talveren.smarthome.net.data;

import java.util.ArrayList;
import java.util.List;

public class S1GetSensorInfoResult extends HttpBaseResult {
	/**
	 * Starts empty, so getList is non-null unless setList is passed null.
	 */
	private List<S1CloudSensorInfo> list = new ArrayList<S1CloudSensorInfo>();

	/**
	 * @return the list
	 */
	public List<S1CloudSensorInfo> getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(List<S1CloudSensorInfo> list) {
		this.list = list;
	}

}
