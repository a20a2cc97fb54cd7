package com.talveren.smarthome.broadlink;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.application.ScanDeviceUtil;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.presenter.systemmanage.HomeFragmentPresenter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.broadlink.blnetworkunit.SimulatedDevice;

/** Test helper: a simulated Broadlink device opened from the home page's presenter. */
class Plug {
	static SimulatedDevice sim;

	/** Adds the device, logs in through its type's LoginUtil method and returns the screen that opens. */
	static Activity open(String mac, int type) throws Exception {
		StandIns.start();
		sim = SimulatedDevice.add(mac, (short) type, "Dev");
		GreeApplaction app = (GreeApplaction) RuntimeEnvironment.getApplication();
		GreeApplaction.scanDeviceUtil = new ScanDeviceUtil(app, app.greeApplicationInitUtil.getDBUtil());
		app.greeApplicationInitUtil.getDBUtil().initDataBaseDao();
		GreeApplaction.scanDeviceUtil.initBLNetWork();
		ManageDeviceEntity[] d = new ManageDeviceEntity[1];
		await(() -> (d[0] = find(mac)) != null);
		GreeApplaction.allDeviceList = new ArrayList<ManageDeviceEntity>(List.of(d[0]));
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		new HomeFragmentPresenter(home, null).loginDeviceAndTurnToActivity(d[0], false);
		return next(home);
	}

	static ManageDeviceEntity find(String mac) {
		try {
			return GreeApplaction.mManageDeviceDao.queryForId(mac);
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent[] i = new Intent[1];
		await(() -> (i[0] = Shadows.shadowOf(from.getApplication()).getNextStartedActivity()) != null);
		Class<T> c = (Class<T>) Class.forName(i[0].getComponent().getClassName());
		return start(c, i[0]);
	}

	static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

	static <T extends Activity> T start(Class<T> c, Intent i) {
		ActivityController<T> s = Robolectric.buildActivity(c, i).setup();
		screens.put(s.get(), s);
		return s.get();
	}

	/** Brings a screen back to the front, as when the one above it closes. */
	static void resume(Activity a) {
		screens.get(a).pause().resume();
		ShadowLooper.idleMainLooper();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	static void stop() {
		screens.clear();
		SimulatedDevice.remove(sim.mac);
		StandIns.stop();
	}
}
