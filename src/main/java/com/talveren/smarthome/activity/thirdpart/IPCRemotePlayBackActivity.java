package com.talveren.smarthome.activity.thirdpart;

import android.os.Bundle;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.videogo.openapi.bean.resp.CameraInfo;

/**
 * Playback page of the camera passed under "com.videogo.EXTRA_CAMERA_INFO", from the alarm time
 * passed under "com.videogo.EXTRA_ALARM_TIME".
 */
public class IPCRemotePlayBackActivity extends TitleActivity {
	protected CameraInfo mCameraInfo;
	protected String mAlarmTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_playback_page);
		setBackVisible();
		mCameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
		mAlarmTime = getIntent().getStringExtra("com.videogo.EXTRA_ALARM_TIME");
		if (mCameraInfo != null) {
			setTitle(mCameraInfo.getCameraName());
			((TextView) findViewById(R.id.device_name)).setText(mCameraInfo.getDeviceId());
		}
		((TextView) findViewById(R.id.alarm_time_view)).setText(mAlarmTime);
	}
}
