// Stand-in for the Ezviz camera cloud SDK: lists the cameras and alarms it was given through addCamera/addAlarm; it has no login page, device pages or video.
package com.videogo.openapi;

import android.util.Log;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.req.GetAlarmInfoList;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.AlarmInfo;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.util.ArrayList;
import java.util.List;

public class EzvizAPI {

	private static final EzvizAPI sInstance = new EzvizAPI();
	private static final List<CameraInfo> sCameras = new ArrayList<CameraInfo>();
	private static final List<AlarmInfo> sAlarms = new ArrayList<AlarmInfo>();

	public static EzvizAPI getInstance() {
		return sInstance;
	}

	/** Start and test hook: puts a camera into the account. */
	public static synchronized void addCamera(CameraInfo camera) {
		sCameras.add(camera);
	}

	/** Start and test hook: records an alarm of a camera. */
	public static synchronized void addAlarm(AlarmInfo alarm) {
		sAlarms.add(alarm);
	}

	/** Start and test hook: empties the account. */
	public static synchronized void clear() {
		sCameras.clear();
		sAlarms.clear();
	}

	public void refreshNetwork() {
	}

	public List<CameraInfo> getCameraInfoList(GetCameraInfoList req) throws BaseException {
		synchronized (EzvizAPI.class) {
			return page(sCameras, req.getPageStart(), req.getPageSize());
		}
	}

	/** The camera's alarms from start to end time, newest first. */
	public List<AlarmInfo> getAlarmInfoList(GetAlarmInfoList req) throws BaseException {
		List<AlarmInfo> found = new ArrayList<AlarmInfo>();
		synchronized (EzvizAPI.class) {
			for (AlarmInfo a : sAlarms) {
				if (a.getCameraId().equals(req.getCameraId()) && (req.getAlarmType() == -1 || a.getAlarmType() == req.getAlarmType())
						&& a.getAlarmStart().compareTo(req.getStartTime()) >= 0 && a.getAlarmStart().compareTo(req.getEndTime()) <= 0) {
					found.add(a);
				}
			}
		}
		found.sort((x, y) -> y.getAlarmStart().compareTo(x.getAlarmStart()));
		return page(found, req.getPageStart(), req.getPageSize());
	}

	private static <T> List<T> page(List<T> list, int pageStart, int pageSize) {
		int from = Math.min(list.size(), pageStart * pageSize);
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + pageSize)));
	}

	public void gotoLoginPage() {
		Log.d("EzvizAPI", "no camera cloud login page here");
	}

	public void gotoSetDevicePage(String deviceId, String cameraId) {
		Log.d("EzvizAPI", "no device page here for " + deviceId);
	}
}
