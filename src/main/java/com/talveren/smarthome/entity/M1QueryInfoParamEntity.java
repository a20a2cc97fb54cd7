package com.talveren.smarthome.entity;

public class M1QueryInfoParamEntity {
	/**
	 * A new instance already carries this command; set it only to send a different one.
	 */
	private String command = "request-dev";

	/**
	 * @return the command
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * @param command the command to set
	 */
	public void setCommand(String command) {
		this.command = command;
	}
	
	
}
