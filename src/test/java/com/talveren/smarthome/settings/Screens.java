package com.talveren.smarthome.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talveren.smarthome.AppStart;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.activity.systemmanage.LoadingActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helpers of the settings part: the start to the home page, an account on the cloud stand-in, waiting. */
class Screens {
	/** Starts the stand-ins and the app up to the home page. */
	static HomePageActivity home() throws Exception {
		start();
		return open();
	}

	/** Starts the stand-ins; the test's app is the first start after install (no database, no files before it). */
	static void start() throws Exception {
		StandIns.start();
	}

	/** Starts the app up to the home page (after start()). */
	static HomePageActivity open() throws Exception {
		GreeApplaction.mSettingUnit.setAppLogin();
		return (HomePageActivity) next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 5000);
	}

	static void stop() {
		if (GreeApplaction.scanLocalDeviceUtil != null) {
			GreeApplaction.scanLocalDeviceUtil.onDestory();
		}
		GreeApplaction.mGreeNetWorkUtil = null;
		GreeApplaction.mBlNetworkUnit = null;
		GreeApplaction.mHelper = null;
		GreeApplaction.mManageDeviceDao = null;
		GreeApplaction.mSubDeviceDao = null;
		GreeApplaction.deviceTypeDao = null;
		com.talveren.smarthome.util.JsonAndDBUtil.closeDataBaseHelper();
		StandIns.stop();
	}

	/** The home page's device of that mac, or null. */
	static com.talveren.smarthome.db.entity.ManageDeviceEntity device(String mac) {
		for (com.talveren.smarthome.db.entity.ManageDeviceEntity d : GreeApplaction.allDeviceList) {
			if (mac.equals(d.getMac())) {
				return d;
			}
		}
		return null;
	}

	/** Taps the confirm button of the dialog shown last. */
	static void confirm() {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Registers an account on the cloud stand-in and keeps its login as the login screen does. */
	static void login(String name) throws Exception {
		JSONObject r = post("/App/RegUserByEmail", new JSONObject().fluentPut("uname", name).fluentPut("psw", "x")
				.fluentPut("email", name + "@example.com"));
		GreeApplaction.mUserInfoUnit.loginUserInfo(0, r.getLongValue("uid"), name, r.getString("token"), r.getLongValue("alive"));
	}

	static JSONObject post(String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + StandIns.cloud.host() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Waits for the screen that from opens, and creates it. */
	static Activity next(Activity from, long millis) throws Exception {
		ShadowApplication app = shadowOf(from.getApplication());
		Intent[] started = new Intent[1];
		waitFor(() -> started[0] != null || (started[0] = app.getNextStartedActivity()) != null, millis);
		return AppStart.launch(started[0]);
	}

	/** Taps a view, past the app's guard against double taps. */
	static void click(android.view.View v) throws InterruptedException {
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		TimeUnit.MILLISECONDS.sleep(600);
		v.performClick();
	}

	static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
		for (long i = 0; i < millis / 50 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			TimeUnit.MILLISECONDS.sleep(50);
		}
		assertTrue("timed out, last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
	}
}
