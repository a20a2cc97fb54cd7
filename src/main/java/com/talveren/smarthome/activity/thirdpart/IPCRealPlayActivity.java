package com.talveren.smarthome.activity.thirdpart;

import android.os.Bundle;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.videogo.openapi.bean.resp.CameraInfo;

/**
 * Live view page of the camera passed under "com.videogo.EXTRA_CAMERA_INFO": names the camera
 * whose picture it shows.
 */
public class IPCRealPlayActivity extends TitleActivity {
	protected CameraInfo mCameraInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realplay_page);
		setBackVisible();
		mCameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
		if (mCameraInfo != null) {
			setTitle(mCameraInfo.getCameraName());
			((TextView) findViewById(R.id.device_name)).setText(mCameraInfo.getDeviceId());
		}
	}
}
