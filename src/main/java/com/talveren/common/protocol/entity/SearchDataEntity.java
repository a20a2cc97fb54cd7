package com.talveren.common.protocol.entity;

/**
 * A phone found on the LAN that shares its app data over HTTP.
 */
public class SearchDataEntity {
	private String name;
	private String ip;
	private int port;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
