/*
 * Serializable holder of seven int readings for one device, each read and written through a plain
 * getter and setter with no checks; GreeEairFieldInfo.parseDataToInfo fills it from key and value
 * lists, and a field whose key is absent stays at 0 or at whatever an earlier call set.
 */
package com.talveren.smarthome.data;

import java.io.Serializable;

public class GreeEairInfo  implements Serializable{
      
    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -8364938450898916072L;
    private int mode;
	private int wspd;
    private int light;
    private int fltrst;
    private int wipm25;
    private int wopm25;
    private int estate;
    
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getWspd() {
		return wspd;
	}

	public void setWspd(int wspd) {
		this.wspd = wspd;
	}

	public int getLight() {
		return light;
	}

	public void setLight(int light) {
		this.light = light;
	}

    public int getFltrst() {
        return fltrst;
    }

    public void setFltrst(int fltrst) {
        this.fltrst = fltrst;
    }
    
    public int getWipm25() {
        return wipm25;
    }

    public void setWipm25(int wipm25) {
        this.wipm25 = wipm25;
    }

    public int getWopm25() {
        return wopm25;
    }

    public void setWopm25(int wopm25) {
        this.wopm25 = wopm25;
    }

    public int getEstate() {
        return estate;
    }

    public void setEstate(int estate) {
        this.estate = estate;
    }

   
}
