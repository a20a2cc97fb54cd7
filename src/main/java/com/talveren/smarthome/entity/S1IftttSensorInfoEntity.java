/*
 * Holds one sensor condition of a linkage rule: device identifiers as longs, a sensor number, two
 * ints named integer and decimal, a trigger code and a valid flag.
 */
package com.talveren.smarthome.entity;

import java.io.Serializable;

/**
 * 联动使用的子设备传感实体类
 */
public class S1IftttSensorInfoEntity implements Serializable{

	private static final long serialVersionUID = -4342065401598547293L;
	/**
	 * Identifiers are longs here, whereas S1CloudSensorInfoEntity keeps vendor, product and device
	 * ids as Strings, so moving values between the two needs a conversion.
	 */
	private long vendor_id;
	private long product_id;
	private long device_id;
	/**
	 * All int fields default to 0 and are stored unchecked.
	 */
	private int sensor;
	private int integer;
	private int decimal;
	private int trigger;
	private int valid;
	public int getValid() {
		return valid;
	}
	public void setValid(int valid) {
		this.valid = valid;
	}
	public int getSensor() {
		return sensor;
	}
	public void setSensor(int sensor) {
		this.sensor = sensor;
	}
	public int getInteger() {
		return integer;
	}
	public void setInteger(int integer) {
		this.integer = integer;
	}
	public long getVendor_id() {
		return vendor_id;
	}
	public void setVendor_id(long vendor_id) {
		this.vendor_id = vendor_id;
	}
	public long getProduct_id() {
		return product_id;
	}
	public void setProduct_id(long product_id) {
		this.product_id = product_id;
	}
	public long getDevice_id() {
		return device_id;
	}
	public void setDevice_id(long device_id) {
		this.device_id = device_id;
	}
	public int getDecimal() {
		return decimal;
	}
	public void setDecimal(int decimal) {
		this.decimal = decimal;
	}
	public int getTrigger() {
		return trigger;
	}
	public void setTrigger(int trigger) {
		this.trigger = trigger;
	}
	
}
