/*
 * Request parameters for a sensor history query, adding device, sensor index, vendor, product,
 * message type and MAC fields to the header fields of S1BaseHeaderEntity.
 */
package com.talveren.smarthome.entity;

public class S1GetHistoryStausParamEntity extends S1BaseHeaderEntity {
	private String device_id;
	/**
	 * Kept as a String even though it names an index; every field here is null until set.
	 */
	private String sensor_index;

	private String vendor_id;
	private String product_id;
	private String msgtype;
	private String mac;

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getSensor_index() {
		return sensor_index;
	}

	public void setSensor_index(String sensor_index) {
		this.sensor_index = sensor_index;
	}

	public String getVendor_id() {
		return vendor_id;
	}

	public void setVendor_id(String vendor_id) {
		this.vendor_id = vendor_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

}
