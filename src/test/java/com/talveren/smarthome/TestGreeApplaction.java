package com.talveren.smarthome;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric takes this in place of the manifest's GreeApplaction (its Test- name): each test's app
 * starts with fresh static state, as a new process would, and keeps its files on the test's own
 * external storage instead of a folder of the machine.
 */
public class TestGreeApplaction extends GreeApplaction {
	@Override
	public void onCreate() {
		StandIns.resetApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
