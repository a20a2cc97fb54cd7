/*
 * Groups the commands of a linkage: a list of device commands and a list of scene commands.
 */
package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联动命令实体类
 */
public class S1CommandInfoEntity implements Serializable {
	
	private static final long serialVersionUID = 3677882346259285367L;
	/**
	 * Both lists start empty so callers can add to them without a null check; the getters return
	 * these same lists, not copies.
	 */
	private List<S1CommandDevicelInfoEntity> deviceCommandList = new ArrayList<S1CommandDevicelInfoEntity>();
	private List<S1CommandSceneInfoEntity> sceneCommandList = new ArrayList<S1CommandSceneInfoEntity>();
	public List<S1CommandDevicelInfoEntity> getDeviceCommandList() {
		return deviceCommandList;
	}
	public void setDeviceCommandList(List<S1CommandDevicelInfoEntity> deviceCommandList) {
		this.deviceCommandList = deviceCommandList;
	}
	public List<S1CommandSceneInfoEntity> getSceneCommandList() {
		return sceneCommandList;
	}
	public void setSceneCommandList(List<S1CommandSceneInfoEntity> sceneCommandList) {
		this.sceneCommandList = sceneCommandList;
	}
	
}
