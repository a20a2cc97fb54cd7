package com.talveren.smarthome.sensors;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.application.ScanDeviceUtil;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.presenter.systemmanage.HomeFragmentPresenter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SubSensorInfo;
import cn.com.broadlink.blnetworkunit.SimulatedDevice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: stand-ins, a simulated S1 or A1, and its screen opened the way the home page opens it. */
public class Sensors {
	public static final String S1_MAC = "b4:43:0d:00:10:18", A1_MAC = "b4:43:0d:00:10:04";

	/** Controller of the device screen open() opened. */
	public static ActivityController<? extends Activity> controller;

	/** Ends the device screen (its polling timers and animations) and the stand-ins. */
	public static void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
		StandIns.stop();
	}

	public static SimulatedDevice device(String mac, int type, String name) throws Exception {
		StandIns.start();
		return SimulatedDevice.add(mac, (short) type, name);
	}

	/** Logs in through the device type's LoginUtil method (HomeFragmentPresenter) and builds the screen it opens. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(SimulatedDevice d) throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		GreeApplaction app = (GreeApplaction) home.getApplication();
		// as LoadingActivity starts the app
		GreeApplaction.scanDeviceUtil = new ScanDeviceUtil(app, app.greeApplicationInitUtil.getDBUtil());
		app.greeApplicationInitUtil.getDBUtil().initDataBaseDao();
		GreeApplaction.scanDeviceUtil.initBLNetWork();
		ManageDeviceEntity m = new ManageDeviceEntity();
		m.setMac(d.mac);
		m.setDeviceType(d.deviceType);
		m.setDeviceName(new String(d.name, "UTF-8"));
		GreeApplaction.allDeviceList = new ArrayList<>(List.of(m));
		GreeApplaction.allSubDeviceList = new ArrayList<>();
		new HomeFragmentPresenter(home, null).loginDeviceAndTurnToActivity(m, false);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(home.getApplication()).getNextStartedActivity()) != null);
		controller = Robolectric.buildActivity((Class<T>) Class.forName(next[0].getComponent().getClassName()), next[0]).setup();
		return (T) controller.get();
	}

	/** Builds the screen that a started from its intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity a) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a.getApplication()).getNextStartedActivity()) != null);
		assertNotNull(next[0]);
		return Robolectric.buildActivity((Class<T>) Class.forName(next[0].getComponent().getClassName()), next[0]).setup().get();
	}

	/** A sensor already paired with the kit: master sub sensor with the given value. */
	public static S1SensorInfo sensor(SimulatedDevice kit, int product, long deviceId, String name, int value) {
		S1SensorInfo s = new S1SensorInfo();
		s.index = kit.sensors.size();
		s.vendor_id = 1;
		s.product_id = product;
		s.device_id = deviceId;
		s.name = name.getBytes();
		S1SubSensorInfo sub = new S1SubSensorInfo();
		sub.master = 1;
		sub.value = value;
		s.sub.add(sub);
		kit.sensors.add(s);
		return s;
	}

	/** Clicks v once the app's double-click guard (OnSingleClickListener) lets it through. */
	public static void click(View v) {
		LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(OnSingleClickListener.MIN_CLICK_DELAY + 10));
		ShadowSystemClock.advanceBy(Duration.ofMillis(OnSingleClickListener.MIN_CLICK_DELAY));
		v.performClick();
	}

	/** Clicks item i of the list in the dialog shown last. */
	public static void pick(int i) {
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Texts of a list row as its adapter draws it. */
	public static String row(ListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	public static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Idles the main looper until check holds, for up to 5 s of real time. */
	public static void waitFor(BooleanSupplier check) throws InterruptedException {
		for (int i = 0; ; i++) {
			ShadowLooper.idleMainLooper();
			if (check.getAsBoolean()) {
				return;
			}
			assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), i < 100);
			Thread.sleep(50);
		}
	}
}
