package com.talveren.common.api.entity;

import com.talveren.common.protocol.entity.GreeRetInfoEntity;

/**
 * Server time answer of /App/Time; the time string signs the following requests.
 */
public class GreeServerTimeResultEntity extends GreeRetInfoEntity {
	private String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
