// Stand-in for the Ezviz SDK: an alarm a camera raised, with its start time ("yyyy-MM-dd HH:mm:ss").
package com.videogo.openapi.bean.resp;

public class AlarmInfo {

	private final String mCameraId, mAlarmName, mAlarmStart;
	private final int mAlarmType;

	public AlarmInfo(String cameraId, int alarmType, String alarmName, String alarmStart) {
		mCameraId = cameraId;
		mAlarmType = alarmType;
		mAlarmName = alarmName;
		mAlarmStart = alarmStart;
	}

	public String getCameraId() {
		return mCameraId;
	}

	public int getAlarmType() {
		return mAlarmType;
	}

	public String getAlarmName() {
		return mAlarmName;
	}

	public String getAlarmStart() {
		return mAlarmStart;
	}
}
