package com.talveren.smarthome.entity;

public class M1InfoEntity {
	private M1QueryDeviceInfoResultEntity m1QueryDeviceInfoResult;
	private M1PalyInfoResultEntity m1PalyInfoResult;
	private M1BindSourceResultEntity m1BindSourceResult;

	public M1QueryDeviceInfoResultEntity getM1QueryDeviceInfoResult() {
		return m1QueryDeviceInfoResult;
	}

	public void setM1QueryDeviceInfoResult(
			M1QueryDeviceInfoResultEntity m1QueryDeviceInfoResult) {
		this.m1QueryDeviceInfoResult = m1QueryDeviceInfoResult;
	}

	public M1PalyInfoResultEntity getM1PalyInfoResult() {
		return m1PalyInfoResult;
	}

	public void setM1PalyInfoResult(M1PalyInfoResultEntity m1PalyInfoResult) {
		this.m1PalyInfoResult = m1PalyInfoResult;
	}

	public M1BindSourceResultEntity getM1BindSourceResult() {
		return m1BindSourceResult;
	}

	public void setM1BindSourceResult(M1BindSourceResultEntity m1BindSourceResult) {
		this.m1BindSourceResult = m1BindSourceResult;
	}

	
}
