package com.talveren.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class S1CloudSubSensorInfoEntity implements Serializable {

	private String master;
	private String type;
	private String unit;
	private List<DataInfo> data = new ArrayList<DataInfo>();
	private String sub_name;
	private String max;
	private String min;
	private String protect_set;
	private String s1_alarm;
	private String s1_alarm_trend;
	private String s1_alarm_value;
	private String s1_delay;
	private String s1_len;
	private String s1_offset;

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public List<DataInfo> getData() {
		return data;
	}

	public void setData(List<DataInfo> data) {
		this.data = data;
	}

	public String getSub_name() {
		return sub_name;
	}

	public void setSub_name(String sub_name) {
		this.sub_name = sub_name;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getProtect_set() {
		return protect_set;
	}

	public void setProtect_set(String protect_set) {
		this.protect_set = protect_set;
	}

	public String getS1_alarm() {
		return s1_alarm;
	}

	public void setS1_alarm(String s1_alarm) {
		this.s1_alarm = s1_alarm;
	}

	public String getS1_alarm_trend() {
		return s1_alarm_trend;
	}

	public void setS1_alarm_trend(String s1_alarm_trend) {
		this.s1_alarm_trend = s1_alarm_trend;
	}

	public String getS1_alarm_value() {
		return s1_alarm_value;
	}

	public void setS1_alarm_value(String s1_alarm_value) {
		this.s1_alarm_value = s1_alarm_value;
	}

	public String getS1_delay() {
		return s1_delay;
	}

	public void setS1_delay(String s1_delay) {
		this.s1_delay = s1_delay;
	}

	public String getS1_len() {
		return s1_len;
	}

	public void setS1_len(String s1_len) {
		this.s1_len = s1_len;
	}

	public String getS1_offset() {
		return s1_offset;
	}

	public void setS1_offset(String s1_offset) {
		this.s1_offset = s1_offset;
	}

	public static class DataInfo implements Serializable {
		private String value;
		private String name;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
