package com.talveren.smarthome.net.data;

public class M1Info {
	private M1QueryDeviceInfoResult m1QueryDeviceInfoResult;
	private M1PalyInfoResult m1PalyInfoResult;
	private M1BindSourceResult m1BindSourceResult;

	public M1QueryDeviceInfoResult getM1QueryDeviceInfoResult() {
		return m1QueryDeviceInfoResult;
	}

	public void setM1QueryDeviceInfoResult(
			M1QueryDeviceInfoResult m1QueryDeviceInfoResult) {
		this.m1QueryDeviceInfoResult = m1QueryDeviceInfoResult;
	}

	public M1PalyInfoResult getM1PalyInfoResult() {
		return m1PalyInfoResult;
	}

	public void setM1PalyInfoResult(M1PalyInfoResult m1PalyInfoResult) {
		this.m1PalyInfoResult = m1PalyInfoResult;
	}

	public M1BindSourceResult getM1BindSourceResult() {
		return m1BindSourceResult;
	}

	public void setM1BindSourceResult(M1BindSourceResult m1BindSourceResult) {
		this.m1BindSourceResult = m1BindSourceResult;
	}

	
}
