package com.talveren.common.api.entity;

/**
 * One entry of the server list: its device (dis) host and its REST api host; delay is filled in by the app.
 */
public class ServersResultEntity {
	private int id;
	private String name;
	private String disHost;
	private String apiHost;
	private String delay;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisHost() {
		return disHost;
	}

	public void setDisHost(String disHost) {
		this.disHost = disHost;
	}

	public String getApiHost() {
		return apiHost;
	}

	public void setApiHost(String apiHost) {
		this.apiHost = apiHost;
	}

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}
}
