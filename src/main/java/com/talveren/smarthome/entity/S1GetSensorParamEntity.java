package com.talveren.smarthome.entity;

import java.io.Serializable;

public class S1GetSensorParamEntity implements Serializable {

	private int vendorID;
	private int productID;
	private long deviceID;

	public int getVendorID() {
		return vendorID;
	}

	public void setVendorID(int vendorID) {
		this.vendorID = vendorID;
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public long getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(long deviceID) {
		this.deviceID = deviceID;
	}
}
