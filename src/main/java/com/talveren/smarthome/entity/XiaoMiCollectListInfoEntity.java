/*
 * Holds a list of XiaMiCollectInfoEntity that starts empty, so getCollects returns null only after
 * setCollects(null).
 */
package com.talveren.smarthome.entity;

import java.util.ArrayList;
import java.util.List;

public class XiaoMiCollectListInfoEntity {

	private List<XiaMiCollectInfoEntity> collects = new ArrayList<XiaMiCollectInfoEntity>();

	public List<XiaMiCollectInfoEntity> getCollects() {
		return collects;
	}

	public void setCollects(List<XiaMiCollectInfoEntity> collects) {
		this.collects = collects;
	}	
	
}
