package com.talveren.common.protocol.entity;

/**
 * Address of the device server cluster for UDP.
 */
public class SeverInfoEntity {
	private String ip;
	private int udpPort;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getUdpPort() {
		return udpPort;
	}

	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}
}
