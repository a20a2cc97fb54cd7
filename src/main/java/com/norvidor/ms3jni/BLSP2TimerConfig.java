package com.norvidor.ms3jni;

import java.util.ArrayList;

public class BLSP2TimerConfig extends BLDeviceInfo{

	/**
	 * Element types come from blnetworkdataparse, not this package's same-named
	 * BLSP2TimerTaskInfo; both lists start empty rather than null.
	 */
	public ArrayList<cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo> periodicTaskList = new ArrayList<cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo>(); 
	public ArrayList<cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo> timerTaskList = new ArrayList<cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo>();
}
