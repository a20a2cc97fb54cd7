package com.norvidor.ms3jni;

import java.io.Serializable;

public class BLSP2TimerTaskInfo implements Serializable{

	private static final long serialVersionUID = 5401419042520484239L;
	
	/**
	 * Created eagerly, so callers can set times without a null check.
	 */
	public TimeInfo onTime = new TimeInfo();
	public TimeInfo offTime = new TimeInfo();
	
	public int onEnable;
	public int offEnable;
}
