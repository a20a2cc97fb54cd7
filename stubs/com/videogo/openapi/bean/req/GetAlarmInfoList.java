// Stand-in for the Ezviz SDK: a request for one page of a camera's alarms between two times ("yyyy-MM-dd HH:mm:ss"); alarm type -1 is any type, status 2 any status.
package com.videogo.openapi.bean.req;

public class GetAlarmInfoList {

	private String mCameraId, mStartTime, mEndTime;
	private int mStatus, mAlarmType, mPageStart, mPageSize;

	public String getCameraId() {
		return mCameraId;
	}

	public void setCameraId(String cameraId) {
		mCameraId = cameraId;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public void setStartTime(String startTime) {
		mStartTime = startTime;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public void setEndTime(String endTime) {
		mEndTime = endTime;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public int getAlarmType() {
		return mAlarmType;
	}

	public void setAlarmType(int alarmType) {
		mAlarmType = alarmType;
	}

	public int getPageStart() {
		return mPageStart;
	}

	public void setPageStart(int pageStart) {
		mPageStart = pageStart;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}
}
