package com.talveren.smarthome.net.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The nested types S1IftttSensorInfo and S1CommandInfo are themselves Serializable. A new field of
 * a non-serializable type would make serialization fail.
 */
public class S1CloudIftttInfo implements Serializable {
	/**
	 * Fixed id: older serialized instances stay readable only while field changes remain
	 * compatible.
	 */
	private static final long serialVersionUID = -7527067793968248021L;
	private String iftttName;
	/**
	 * The int flags and times default to 0 when never set; nothing here checks hour or minute
	 * ranges.
	 */
	private int timerEnable;
	private int startTimerHour;
	private int startTimerMin;
	private int endTimerHour;
	private int endTimerMin;
	private int keepHour;
	private int keepMin;
	private int keepEnable;
	private int iftttEnable;
	/**
	 * Defaults to seven entries, all 1. setWeek does not check the length, and getWeek returns the
	 * array itself, so writing into it changes this object.
	 */
	private int[] week = {1,1,1,1,1,1,1};	
	private List<S1IftttSensorInfo> sensorList = new ArrayList<S1IftttSensorInfo>();
	/**
	 * Starts as an empty S1CommandInfo, so getCommandInfo is non-null unless setCommandInfo is
	 * passed null.
	 */
	private S1CommandInfo commandInfo = new S1CommandInfo();
	/**
	 * @return the iftttName
	 */
	public String getIftttName() {
		return iftttName;
	}
	/**
	 * @param iftttName the iftttName to set
	 */
	public void setIftttName(String iftttName) {
		this.iftttName = iftttName;
	}
	/**
	 * @return the timerEnable
	 */
	public int getTimerEnable() {
		return timerEnable;
	}
	/**
	 * @param timerEnable the timerEnable to set
	 */
	public void setTimerEnable(int timerEnable) {
		this.timerEnable = timerEnable;
	}
	/**
	 * @return the startTimerHour
	 */
	public int getStartTimerHour() {
		return startTimerHour;
	}
	/**
	 * @param startTimerHour the startTimerHour to set
	 */
	public void setStartTimerHour(int startTimerHour) {
		this.startTimerHour = startTimerHour;
	}
	/**
	 * @return the startTimerMin
	 */
	public int getStartTimerMin() {
		return startTimerMin;
	}
	/**
	 * @param startTimerMin the startTimerMin to set
	 */
	public void setStartTimerMin(int startTimerMin) {
		this.startTimerMin = startTimerMin;
	}
	/**
	 * @return the endTimerHour
	 */
	public int getEndTimerHour() {
		return endTimerHour;
	}
	/**
	 * @param endTimerHour the endTimerHour to set
	 */
	public void setEndTimerHour(int endTimerHour) {
		this.endTimerHour = endTimerHour;
	}
	/**
	 * @return the endTimerMin
	 */
	public int getEndTimerMin() {
		return endTimerMin;
	}
	/**
	 * @param endTimerMin the endTimerMin to set
	 */
	public void setEndTimerMin(int endTimerMin) {
		this.endTimerMin = endTimerMin;
	}
	/**
	 * @return the keepHour
	 */
	public int getKeepHour() {
		return keepHour;
	}
	/**
	 * @param keepHour the keepHour to set
	 */
	public void setKeepHour(int keepHour) {
		this.keepHour = keepHour;
	}
	/**
	 * @return the keepMin
	 */
	public int getKeepMin() {
		return keepMin;
	}
	/**
	 * @param keepMin the keepMin to set
	 */
	public void setKeepMin(int keepMin) {
		this.keepMin = keepMin;
	}
	/**
	 * @return the keepEnable
	 */
	public int getKeepEnable() {
		return keepEnable;
	}
	/**
	 * @param keepEnable the keepEnable to set
	 */
	public void setKeepEnable(int keepEnable) {
		this.keepEnable = keepEnable;
	}
	/**
	 * @return the week
	 */
	public int[] getWeek() {
		return week;
	}
	/**
	 * @param week the week to set
	 */
	public void setWeek(int[] week) {
		this.week = week;
	}
	
	/**
	 * @return the sensorList
	 */
	public List<S1IftttSensorInfo> getSensorList() {
		return sensorList;
	}
	/**
	 * @param sensorList the sensorList to set
	 */
	public void setSensorList(List<S1IftttSensorInfo> sensorList) {
		this.sensorList = sensorList;
	}
	/**
	 * @return the commandInfo
	 */
	public S1CommandInfo getCommandInfo() {
		return commandInfo;
	}
	/**
	 * @param commandInfo the commandInfo to set
	 */
	public void setCommandInfo(S1CommandInfo commandInfo) {
		this.commandInfo = commandInfo;
	}
	/**
	 * @return the iftttEnable
	 */
	public int getIftttEnable() {
		return iftttEnable;
	}
	/**
	 * @param iftttEnable the iftttEnable to set
	 */
	public void setIftttEnable(int iftttEnable) {
		this.iftttEnable = iftttEnable;
	}
	
}
