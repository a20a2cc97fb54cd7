package com.talveren.smarthome.net.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ids are Strings here, while S1IftttSensorInfo holds device_id, vendor_id and product_id as long,
 * so moving a value between them needs parsing.
 */
public class S1CloudSensorInfo implements Serializable {
	/**
	 * Fixed id: older serialized instances stay readable only while field changes remain
	 * compatible.
	 */
	private static final long serialVersionUID = 334437909012595157L;
	private String vendor_id;
	private String vendor_name;
	private String product_id;
	private String product_name;
	private String device_id;
	private String s1_pwd;
	private String aes;
	private String photo;
	private String protect;
	private String res;
	/**
	 * -1 marks a state not yet known. It is neither 0 nor 1, so a test for "not 1" also matches
	 * the unset case.
	 */
	private int addState = -1; //关联状态，0-未关联，1-关联
	/**
	 * Starts empty; serializing fails if an element's type is not Serializable.
	 */
	private List<S1CloudSubSensorInfo> sensor = new ArrayList<S1CloudSubSensorInfo>();
	
	/**
	 * @return the vendor_id
	 */
	public String getVendor_id() {
		return vendor_id;
	}
	/**
	 * @param vendor_id the vendor_id to set
	 */
	public void setVendor_id(String vendor_id) {
		this.vendor_id = vendor_id;
	}
	/**
	 * @return the vendor_name
	 */
	public String getVendor_name() {
		return vendor_name;
	}
	/**
	 * @param vendor_name the vendor_name to set
	 */
	public void setVendor_name(String vendor_name) {
		this.vendor_name = vendor_name;
	}
	/**
	 * @return the product_id
	 */
	public String getProduct_id() {
		return product_id;
	}
	/**
	 * @param product_id the product_id to set
	 */
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	/**
	 * @return the product_name
	 */
	public String getProduct_name() {
		return product_name;
	}
	/**
	 * @param product_name the product_name to set
	 */
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	/**
	 * @return the s1_pwd
	 */
	public String getS1_pwd() {
		return s1_pwd;
	}
	/**
	 * @param s1_pwd the s1_pwd to set
	 */
	public void setS1_pwd(String s1_pwd) {
		this.s1_pwd = s1_pwd;
	}
	/**
	 * @return the aes
	 */
	public String getAes() {
		return aes;
	}
	/**
	 * @param aes the aes to set
	 */
	public void setAes(String aes) {
		this.aes = aes;
	}
	/**
	 * @return the sensor
	 */
	public List<S1CloudSubSensorInfo> getSensor() {
		return sensor;
	}
	/**
	 * @param sensor the sensor to set
	 */
	public void setSensor(List<S1CloudSubSensorInfo> sensor) {
		this.sensor = sensor;
	}
	/**
	 * @return the addState
	 */
	public int getAddState() {
		return addState;
	}
	/**
	 * @param addState the addState to set
	 */
	public void setAddState(int addState) {
		this.addState = addState;
	}
	/**
	 * @return the device_id
	 */
	public String getDevice_id() {
		return device_id;
	}
	/**
	 * @param device_id the device_id to set
	 */
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	/**
	 * @return the photo
	 */
	public String getPhoto() {
		return photo;
	}
	/**
	 * @param photo the photo to set
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	/**
	 * @return the protect
	 */
	public String getProtect() {
		return protect;
	}
	/**
	 * @param protect the protect to set
	 */
	public void setProtect(String protect) {
		this.protect = protect;
	}
	/**
	 * @return the res
	 */
	public String getRes() {
		return res;
	}
	/**
	 * @param res the res to set
	 */
	public void setRes(String res) {
		this.res = res;
	}
	
}
