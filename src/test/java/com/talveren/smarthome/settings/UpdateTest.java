package com.talveren.smarthome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.activity.systemmanage.SettingActivity;
import com.talveren.smarthome.application.UpdateAPKUtil;
import com.talveren.smarthome.util.CheckNetworkIsAvailableUtil;
import com.talveren.standin.SettingsRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The app's update check: from the settings, and the offer at start, whose package must be signed like the app. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@After
	public void tearDown() {
		SettingsRoutes.apkDownloads = 0;
		Screens.stop();
	}

	@Test
	public void updateCheckAndUnsignedPackageRefused() throws Exception {
		// a newer version on the server is offered at the start; its package is not signed like the app
		Screens.start();
		StandIns.cloud.appVersion = 166;
		HomePageActivity home = Screens.open();
		Screens.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		assertEquals("Version 166: fixes, faster device refresh", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Screens.confirm();
		Screens.waitFor(() -> SettingsRoutes.apkDownloads == 1 && UpdateAPKUtil.getInstance().mUpdateTask == null, 5000);
		assertFalse(new File(SettingsEntity.TEMP_PATH, "update.apk").exists());
		Intent started;
		while ((started = shadowOf(home.getApplication()).getNextStartedActivity()) != null) {
			assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
		}
		// the settings' check, with the app's version the newest on the server
		StandIns.cloud.appVersion = 165;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.waitFor(() -> CheckNetworkIsAvailableUtil.networkIsAvailable, 5000);
		home.findViewById(R.id.btn_set).performClick();
		SettingActivity set = (SettingActivity) Screens.next(home, 2000);
		set.findViewById(R.id.btn_check_update).performClick();
		assertEquals(set.getString(R.string.checking_app_version), ShadowToast.getTextOfLatestToast());
		Screens.waitFor(() -> set.getString(R.string.is_new_app_version).equals(ShadowToast.getTextOfLatestToast()), 5000);
		// a newer version is offered there too, and no answer is a network error
		AlertDialog offeredAtStart = ShadowAlertDialog.getLatestAlertDialog();
		StandIns.cloud.appVersion = 166;
		Screens.click(set.findViewById(R.id.btn_check_update));
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offeredAtStart, 5000);
		assertEquals("Version 166: fixes, faster device refresh", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Screens.confirm();
		Screens.waitFor(() -> SettingsRoutes.apkDownloads == 2, 5000);
		StandIns.cloud.stop();
		Screens.click(set.findViewById(R.id.btn_check_update));
		Screens.waitFor(() -> set.getString(R.string.err_network).equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void packageOnTheUpdateServersOwnHostComesFromTheServerSet() throws Exception {
		// the answer names the package on the update server's own host, as the check's address names it
		Screens.start();
		StandIns.cloud.route("/VendorUeasy/CheckAppUpdate", (q, b) -> new JSONObject().fluentPut("Version", 166)
				.fluentPut("Updates", "版本 166").fluentPut("EnUpdates", "Version 166").fluentPut("Url", "http://cloud.vendor.example:8010/app.apk"));
		Screens.open();
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		Screens.confirm();
		Screens.waitFor(() -> SettingsRoutes.apkDownloads == 1, 5000);
	}
}
