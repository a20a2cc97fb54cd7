package com.talveren.smarthome.net.data;

/**
 * Every id here is a String, while S1IftttSensorInfo keeps device_id, vendor_id and product_id as
 * long. Copying between them needs conversion, and a non-numeric string cannot be parsed. All
 * fields stay null until set.
 */
public class S1GetHistoryStausParam extends S1BaseHeader {
	private String device_id;
	private String sensor_index;
	private String vendor_id;
	private String product_id;
	private String msgtype;
	private String mac;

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
	 * @return the sensor_index
	 */
	public String getSensor_index() {
		return sensor_index;
	}

	/**
	 * @param sensor_index the sensor_index to set
	 */
	public void setSensor_index(String sensor_index) {
		this.sensor_index = sensor_index;
	}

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
	 * @return the msgtype
	 */
	public String getMsgtype() {
		return msgtype;
	}

	/**
	 * @param msgtype the msgtype to set
	 */
	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	/**
	 * @return the mac
	 */
	public String getMac() {
		return mac;
	}

	/**
	 * @param mac the mac to set
	 */
	public void setMac(String mac) {
		this.mac = mac;
	}

	
}
