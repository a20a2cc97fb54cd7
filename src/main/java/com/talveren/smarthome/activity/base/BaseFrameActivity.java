package com.talveren.smarthome.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talveren.smarthome.application.DBUtil;
import com.talveren.smarthome.application.FinishActivityUtil;
import com.talveren.smarthome.db.DatabaseHelper;

/**
 * Base of the app's screens: each one is registered with FinishActivityUtil while it lives, so
 * that an exit closes them all.
 */
public class BaseFrameActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinishActivityUtil.getInstance().mActivityList.add(this);
	}

	@Override
	protected void onDestroy() {
		FinishActivityUtil.getInstance().mActivityList.remove(this);
		super.onDestroy();
	}

	/** Leaves the screen; subclasses change what going back does. */
	public void back() {
		finish();
	}

	public DatabaseHelper getHelper() {
		return DBUtil.getHelper();
	}
}
