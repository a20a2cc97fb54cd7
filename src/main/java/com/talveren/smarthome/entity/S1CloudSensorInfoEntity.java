/*
 * Describes one device entry of a sensor query result: vendor, product and device identifiers,
 * names, a photo, protect and res values and two credential strings, all kept as Strings. It also
 * carries a local addState marker and the list of sub-sensors reported under the device. Because
 * it is Serializable, the whole record with its sub-sensor list can travel as one object.
 */
package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描传感实体类
 */
public class S1CloudSensorInfoEntity implements Serializable {
	
	private static final long serialVersionUID = 334437909012595157L;
	private String vendor_id;
	private String vendor_name;
	private String product_id;
	private String product_name;
	/**
	 * Held as plain strings; nothing here encodes, checks or clears them.
	 */
	private String aes;
	private String s1_pwd;
	private String device_id;
	private String photo;
	private String protect;
	private String res;
	/**
	 * -1 is the value before any state is set, distinct from 0 and from positive values.
	 */
	private int addState = -1;//用于表示此子设备是否被已经加入了
	/**
	 * Starts empty, not null; setSensor can replace it, including with null.
	 */
	private List<S1CloudSubSensorInfoEntity> sensor = new ArrayList<S1CloudSubSensorInfoEntity>();
	public String getVendor_id() {
		return vendor_id;
	}
	public void setVendor_id(String vendor_id) {
		this.vendor_id = vendor_id;
	}
	public String getVendor_name() {
		return vendor_name;
	}
	public void setVendor_name(String vendor_name) {
		this.vendor_name = vendor_name;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public String getS1_pwd() {
		return s1_pwd;
	}
	public void setS1_pwd(String s1_pwd) {
		this.s1_pwd = s1_pwd;
	}
	public String getAes() {
		return aes;
	}
	public void setAes(String aes) {
		this.aes = aes;
	}
	public List<S1CloudSubSensorInfoEntity> getSensor() {
		return sensor;
	}
	public void setSensor(List<S1CloudSubSensorInfoEntity> sensor) {
		this.sensor = sensor;
	}
	public int getAddState() {
		return addState;
	}
	public void setAddState(int addState) {
		this.addState = addState;
	}
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getProtect() {
		return protect;
	}
	public void setProtect(String protect) {
		this.protect = protect;
	}
	public String getRes() {
		return res;
	}
	public void setRes(String res) {
		this.res = res;
	}
	
}
