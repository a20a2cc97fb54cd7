package com.talveren.common.net.entity;

/**
 * A server of the list: id, shown name and "host" or "host:port" address.
 */
public class ServerInfoEntity {
	private int id;
	private String name;
	private String serverIp;
	private int serverPort;
	private String server;

	public ServerInfoEntity(int id, String name, String host) {
		this.id = id;
		this.name = name;
		server = host;
		int c = host == null ? -1 : host.lastIndexOf(':');
		serverIp = c < 0 ? host : host.substring(0, c);
		serverPort = c < 0 ? 0 : Integer.parseInt(host.substring(c + 1));
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getServerIp() {
		return serverIp;
	}

	public String getServer() {
		return server;
	}

	public int getServerPort() {
		return serverPort;
	}
}
