/*
 * Holds one cloud linkage rule: an enable flag and name, a time window given as start and end hour
 * and minute, a hold duration, a seven-entry week array, the sensor conditions and the command to
 * run. The collections and the command start non-null, so a new rule can be filled by adding to
 * them directly. Because the class is Serializable, a whole rule, with its nested list and
 * command, can be passed as one object.
 */
package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 云端联动实体类
 */
public class S1CloudIftttInfoEntity implements Serializable{

	/**
	 * Fixed so that serialized copies stay readable after compatible edits to the class.
	 */
	private static final long serialVersionUID = -7527067793968248021L;
	private int iftttEnable;
	private String iftttName;//联动名称
	private int timerEnable;
	/**
	 * There is no range check: hours and minutes are stored as given.
	 */
	private int startTimerHour;//开始时间小时
	private int startTimerMin;//开始时间分钟
	private int endTimerHour;//结束时间小时
	private int endTimerMin;//结束时间分钟
	private int keepHour;//坚持时间小时
	private int keepMin;//坚持时间分钟
	private int keepEnable;
	/**
	 * All seven entries start at 1; the getter hands out this same array, so writes through it
	 * change the rule.
	 */
	private int[] week = {1,1,1,1,1,1,1};
	private List<S1IftttSensorInfoEntity> sensorList = new ArrayList<S1IftttSensorInfoEntity>();
	private S1CommandInfoEntity commandInfo = new S1CommandInfoEntity();
	public String getIftttName() {
		return iftttName;
	}
	public void setIftttName(String iftttName) {
		this.iftttName = iftttName;
	}
	public int getTimerEnable() {
		return timerEnable;
	}
	public void setTimerEnable(int timerEnable) {
		this.timerEnable = timerEnable;
	}
	public int getStartTimerHour() {
		return startTimerHour;
	}
	public void setStartTimerHour(int startTimerHour) {
		this.startTimerHour = startTimerHour;
	}
	public int getStartTimerMin() {
		return startTimerMin;
	}
	public void setStartTimerMin(int startTimerMin) {
		this.startTimerMin = startTimerMin;
	}
	public int getEndTimerHour() {
		return endTimerHour;
	}
	public void setEndTimerHour(int endTimerHour) {
		this.endTimerHour = endTimerHour;
	}
	public int getEndTimerMin() {
		return endTimerMin;
	}
	public void setEndTimerMin(int endTimerMin) {
		this.endTimerMin = endTimerMin;
	}
	public int getKeepHour() {
		return keepHour;
	}
	public void setKeepHour(int keepHour) {
		this.keepHour = keepHour;
	}
	public int getKeepMin() {
		return keepMin;
	}
	public void setKeepMin(int keepMin) {
		this.keepMin = keepMin;
	}
	public int getKeepEnable() {
		return keepEnable;
	}
	public void setKeepEnable(int keepEnable) {
		this.keepEnable = keepEnable;
	}
	public int[] getWeek() {
		return week;
	}
	public void setWeek(int[] week) {
		this.week = week;
	}
	public List<S1IftttSensorInfoEntity> getSensorList() {
		return sensorList;
	}
	public void setSensorList(List<S1IftttSensorInfoEntity> sensorList) {
		this.sensorList = sensorList;
	}
	public S1CommandInfoEntity getCommandInfo() {
		return commandInfo;
	}
	public void setCommandInfo(S1CommandInfoEntity commandInfo) {
		this.commandInfo = commandInfo;
	}
	public int getIftttEnable() {
		return iftttEnable;
	}
	public void setIftttEnable(int iftttEnable) {
		this.iftttEnable = iftttEnable;
	}
	
}
