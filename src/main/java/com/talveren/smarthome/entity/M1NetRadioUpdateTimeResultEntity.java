package com.talveren.smarthome.entity;

import com.talveren.common.entity.HttpBaseResultEntity;

public class M1NetRadioUpdateTimeResultEntity extends HttpBaseResultEntity {

	/**
	 * Kept as a String and null until set; no parsing happens here.
	 */
	private String updatetime;

	/**
	 * @return the updatetime
	 */
	public String getUpdatetime() {
		return updatetime;
	}

	/**
	 * @param updatetime the updatetime to set
	 */
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	
}
