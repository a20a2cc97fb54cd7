package com.talveren.smarthome.net.data;

import java.util.List;

public class S1GetHistoryStausResult extends HttpBaseResult {
	/**
	 * No initializer, so getList returns null until setList is called.
	 */
	private List<S1SensorHistoryInfoResult> list;

	/**
	 * @return the list
	 */
	public List<S1SensorHistoryInfoResult> getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(List<S1SensorHistoryInfoResult> list) {
		this.list = list;
	}
	
}
