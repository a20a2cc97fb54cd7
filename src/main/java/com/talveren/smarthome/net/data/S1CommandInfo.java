/*
 * Holds the actions to run as two lists, device commands and scene commands, and S1CloudIftttInfo
 * carries one per rule; both lists start empty so callers can add without null checks.
 */
package com.talveren.smarthome.net.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class S1CommandInfo implements Serializable {
	/**
	 * A fixed ID keeps previously serialized instances readable; changing it makes them fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 3677882346259285367L;
	private List<S1CommandDevicelInfo> deviceCommandList = new ArrayList<S1CommandDevicelInfo>();
	private List<S1CommandSceneInfo> sceneCommandList = new ArrayList<S1CommandSceneInfo>();
	
	/**
	 * @return the deviceCommandList
	 */
	public List<S1CommandDevicelInfo> getDeviceCommandList() {
		// Returns the live list, so additions made through it change this object.
		return deviceCommandList;
	}
	/**
	 * @param deviceCommandList the deviceCommandList to set
	 */
	public void setDeviceCommandList(List<S1CommandDevicelInfo> deviceCommandList) {
		// Stores the reference as given, so passing null replaces the empty default.
		this.deviceCommandList = deviceCommandList;
	}
	/**
	 * @return the sceneCommandList
	 */
	public List<S1CommandSceneInfo> getSceneCommandList() {
		return sceneCommandList;
	}
	/**
	 * @param sceneCommandList the sceneCommandList to set
	 */
	public void setSceneCommandList(List<S1CommandSceneInfo> sceneCommandList) {
		this.sceneCommandList = sceneCommandList;
	}
	
	
}
