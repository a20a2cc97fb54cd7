package com.talveren.smarthome.net.data;

import java.util.List;

public class S1GetAllSensorHistoryStausResult extends HttpBaseResult {
	/**
	 * No initializer, so getList returns null until setList is called.
	 */
	private List<S1AllSensorHistoryInfoResult> list;

	/**
	 * @return the list
	 */
	public List<S1AllSensorHistoryInfoResult> getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(List<S1AllSensorHistoryInfoResult> list) {
		this.list = list;
	}
	
}
