package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class S1AllSensorHistoryInfoResultEntity implements Serializable {

	private List<S1SensorHistoryInfoResultEntity> data = new ArrayList<S1SensorHistoryInfoResultEntity>();
	private String vendor_id;
	private String device_id;
	private String product_id;

	public List<S1SensorHistoryInfoResultEntity> getData() {
		return data;
	}

	public void setData(List<S1SensorHistoryInfoResultEntity> data) {
		this.data = data;
	}

	public String getVendor_id() {
		return vendor_id;
	}

	public void setVendor_id(String vendor_id) {
		this.vendor_id = vendor_id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
}
