package com.talveren.smarthome.entity;

import com.talveren.common.entity.HttpBaseResultEntity;

import java.io.Serializable;

/**
 * Fields never set stay 0 for ints and null for strings, so a 0 cannot be told apart from a value
 * that never arrived. If HttpBaseResultEntity is not Serializable, its fields are left out of
 * serialization and it needs an accessible no-argument constructor.
 */
public class M1QueryDeviceInfoResultEntity extends HttpBaseResultEntity implements Serializable {
	/**
	 * Fixed id: older serialized instances stay readable only while field changes remain
	 * compatible, such as adding a field; removing or retyping one breaks them.
	 */
	private static final long serialVersionUID = 406246451985539383L;
	private String status; 
	private int adapter; 
	private int battery; 
	private String aux;
	private int mute;
	private int vol;
	private String wifi;
	private String devname;
	private int sd;
	/**
	 * Set to 0 explicitly, which is the same as the int default.
	 */
	private int list_change = 0;
	private int sleepMode;
	private int voiceRemaind;
	/**
	 * Capitalized field; setTFShare assigns it without "this." because its parameter name differs
	 * in case.
	 */
	private int TFShare;
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @return the adapter
	 */
	public int getAdapter() {
		return adapter;
	}
	/**
	 * @param adapter the adapter to set
	 */
	public void setAdapter(int adapter) {
		this.adapter = adapter;
	}
	/**
	 * @return the battery
	 */
	public int getBattery() {
		return battery;
	}
	/**
	 * @param battery the battery to set
	 */
	public void setBattery(int battery) {
		this.battery = battery;
	}
	/**
	 * @return the aux
	 */
	public String getAux() {
		return aux;
	}
	/**
	 * @param aux the aux to set
	 */
	public void setAux(String aux) {
		this.aux = aux;
	}
	/**
	 * @return the mute
	 */
	public int getMute() {
		return mute;
	}
	/**
	 * @param mute the mute to set
	 */
	public void setMute(int mute) {
		this.mute = mute;
	}
	/**
	 * @return the vol
	 */
	public int getVol() {
		return vol;
	}
	/**
	 * @param vol the vol to set
	 */
	public void setVol(int vol) {
		this.vol = vol;
	}
	/**
	 * @return the wifi
	 */
	public String getWifi() {
		return wifi;
	}
	/**
	 * @param wifi the wifi to set
	 */
	public void setWifi(String wifi) {
		this.wifi = wifi;
	}
	/**
	 * @return the devname
	 */
	public String getDevname() {
		return devname;
	}
	/**
	 * @param devname the devname to set
	 */
	public void setDevname(String devname) {
		this.devname = devname;
	}
	/**
	 * @return the sd
	 */
	public int getSd() {
		return sd;
	}
	/**
	 * @param sd the sd to set
	 */
	public void setSd(int sd) {
		this.sd = sd;
	}
	/**
	 * @return the list_change
	 */
	public int getList_change() {
		return list_change;
	}
	/**
	 * @param list_change the list_change to set
	 */
	public void setList_change(int list_change) {
		this.list_change = list_change;
	}
	/**
	 * @return the sleepMode
	 */
	public int getSleepMode() {
		return sleepMode;
	}
	/**
	 * @param sleepMode the sleepMode to set
	 */
	public void setSleepMode(int sleepMode) {
		this.sleepMode = sleepMode;
	}
	/**
	 * @return the voiceRemaind
	 */
	public int getVoiceRemaind() {
		return voiceRemaind;
	}
	/**
	 * @param voiceRemaind the voiceRemaind to set
	 */
	public void setVoiceRemaind(int voiceRemaind) {
		this.voiceRemaind = voiceRemaind;
	}
	/**
	 * @return the tFShare
	 */
	public int getTFShare() {
		return TFShare;
	}
	/**
	 * @param tFShare the tFShare to set
	 */
	public void setTFShare(int tFShare) {
		TFShare = tFShare;
	}
	
	
}
