/*
 * Starts LoadingActivity whenever GreeApplaction.allDeviceList is null at creation; the activity
 * is still created, not finished.
 */
package com.talveren.smarthome.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.activity.systemmanage.LoadingActivity;

/**
 * 判断程序如果被系统回收，跳转
 *
 */
public class BaseIntentFrameActivity extends BaseFrameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (GreeApplaction.allDeviceList == null) {
			// 如果设备列表为空
			super.onCreate(savedInstanceState);
			// super.onCreate has already run in this branch, so this screen stays under the
			// loading screen.
			Intent intent = new Intent(BaseIntentFrameActivity.this, LoadingActivity.class);
			startActivity(intent);
		} else {
			super.onCreate(savedInstanceState);
		}
	}

}
