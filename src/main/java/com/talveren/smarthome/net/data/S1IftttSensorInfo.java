package com.talveren.smarthome.net.data;

import java.io.Serializable;

/**
 * @Description: 触发器参数
 */
public class S1IftttSensorInfo implements Serializable {
	/**
	 * Fixed id: older serialized instances stay readable only while field changes remain
	 * compatible.
	 */
	private static final long serialVersionUID = -4342065401598547293L;
	/**
	 * Ids are long here but String in S1CloudSensorInfo and S1GetHistoryStausParam, so values
	 * copied across need parsing or formatting. All fields default to 0 when never set, and
	 * nothing here limits their ranges.
	 */
	private long device_id;
	private long vendor_id;
	private long product_id;
	private int sensor;
	private int decimal;
	private int integer;
	private int valid;
	private int trigger;
	/**
	 * @return the valid
	 */
	public int getValid() {
		return valid;
	}
	/**
	 * @param valid the valid to set
	 */
	public void setValid(int valid) {
		this.valid = valid;
	}
	/**
	 * @return the sensor
	 */
	public int getSensor() {
		return sensor;
	}
	/**
	 * @param sensor the sensor to set
	 */
	public void setSensor(int sensor) {
		this.sensor = sensor;
	}
	/**
	 * @return the integer
	 */
	public int getInteger() {
		return integer;
	}
	/**
	 * @param integer the integer to set
	 */
	public void setInteger(int integer) {
		this.integer = integer;
	}
	/**
	 * @return the vendor_id
	 */
	public long getVendor_id() {
		return vendor_id;
	}
	/**
	 * @param vendor_id the vendor_id to set
	 */
	public void setVendor_id(long vendor_id) {
		this.vendor_id = vendor_id;
	}
	/**
	 * @return the product_id
	 */
	public long getProduct_id() {
		return product_id;
	}
	/**
	 * @param product_id the product_id to set
	 */
	public void setProduct_id(long product_id) {
		this.product_id = product_id;
	}
	/**
	 * @return the device_id
	 */
	public long getDevice_id() {
		return device_id;
	}
	/**
	 * @param device_id the device_id to set
	 */
	public void setDevice_id(long device_id) {
		this.device_id = device_id;
	}
	/**
	 * @return the decimal
	 */
	public int getDecimal() {
		return decimal;
	}
	/**
	 * @param decimal the decimal to set
	 */
	public void setDecimal(int decimal) {
		this.decimal = decimal;
	}
	/**
	 * @return the trigger
	 */
	public int getTrigger() {
		return trigger;
	}
	/**
	 * @param trigger the trigger to set
	 */
	public void setTrigger(int trigger) {
		this.trigger = trigger;
	}
	
}
