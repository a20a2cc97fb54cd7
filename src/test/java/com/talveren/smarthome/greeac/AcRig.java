package com.talveren.smarthome.greeac;

import android.app.Activity;
import android.content.Intent;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.application.GreeApplicationInitUtil;
import com.talveren.smarthome.application.ScanDeviceUtil;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.presenter.systemmanage.HomeFragmentPresenter;
import com.talveren.standin.GreeApplianceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test rig: the stand-in appliance of a type is scanned, bound and opened as the home page does. */
public class AcRig {
	/** The appliance (or the unit behind a gateway) that the screen controls. */
	public static GreeApplianceStandIn.Appliance appliance;
	/** The home screen's controller, to pause and resume it as when a screen over it closes. */
	public static ActivityController<?> home;
	static ActivityController<?> last;
	/** Names of more units behind the gateway, for the next openSub. */
	static String[] moreUnits = {};

	/** Waits (idling the main looper) until the condition holds, up to 25 s (the machine may be loaded). */
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 25000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Starts the stand-ins with one appliance of the type mid in the state given (field, value ...), and opens its home screen. */
	public static <T extends Activity> T open(String mid, Class<T> screen, Object... state) throws Exception {
		return open(mid, false, screen, state);
	}

	/** As open, for a unit of the type mid behind a gateway (commercial AC, fresh-air unit). */
	public static <T extends Activity> T openSub(String mid, Class<T> screen, Object... state) throws Exception {
		return open(mid, true, screen, state);
	}

	private static <T extends Activity> T open(String mid, boolean sub, Class<T> screen, Object... state) throws Exception {
		StandIns.start();
		StandIns.appliance.appliances.clear();
		GreeApplianceStandIn.Appliance main = StandIns.appliance.add(sub ? "60" : mid, "f4911e0000a1", "AC " + mid);
		appliance = sub ? StandIns.appliance.addSub(main, mid, "c0a80000b1", "Unit " + mid) : main;
		for (int i = 0; sub && i < moreUnits.length; i++) {
			StandIns.appliance.addSub(main, mid, "c0a80000c" + i, moreUnits[i]);
		}
		for (int i = 0; i < state.length; i += 2) {
			appliance.state.put((String) state[i], state[i + 1]);
		}
		GreeApplaction app = (GreeApplaction) RuntimeEnvironment.getApplication();
		GreeApplaction.allDeviceList = new ArrayList<ManageDeviceEntity>();
		GreeApplaction.allSubDeviceList = new ArrayList<SubDeviceEntity>();
		// as LoadingActivity does: the scan (now aimed at the stand-in) stores and binds what it finds
		GreeApplaction.scanDeviceUtil = new ScanDeviceUtil(app, GreeApplicationInitUtil.getDBUtil());
		GreeApplaction.scanDeviceUtil.initGreeBLNetWork();
		until(() -> device() != null);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new HomeFragmentPresenter(host, null).loginDeviceAndTurnToActivity(device(), false);
		T screenOpened = next(screen);
		home = last;
		return screenOpened;
	}

	/** The screen started next, of the class given, created and resumed. */
	public static <T extends Activity> T next(Class<T> screen) throws Exception {
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		last = Robolectric.buildActivity(screen, next[0]).setup();
		return screen.cast(last.get());
	}

	/** Waits until the stand-in appliance holds value in field, and its answer has reached the screen. */
	public static void stateBecomes(String field, Object value) throws InterruptedException {
		until(() -> String.valueOf(value).equals(String.valueOf(appliance.state.get(field))));
		long end = System.currentTimeMillis() + 300;
		until(() -> System.currentTimeMillis() > end);
	}

	/** Waits until the screen's progress dialog (a query or a command under way) has closed. */
	public static void dialogClosed() throws InterruptedException {
		until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	public static void stop() {
		moreUnits = new String[0];
		if (GreeApplaction.scanLocalDeviceUtil != null) {
			GreeApplaction.scanLocalDeviceUtil.onDestory();
		}
		StandIns.stop();
	}

	/** The bound device (or sub device) of the appliance, once the app holds it. */
	static Object device() {
		for (ManageDeviceEntity d : GreeApplaction.allDeviceList) {
			if (d.getMac().equals(appliance.mac) && d.getPublicKey() != null) {
				return d;
			}
		}
		for (SubDeviceEntity d : GreeApplaction.allSubDeviceList) {
			if (d.getSubMac().equals(appliance.mac) && d.getMainDevice().getPublicKey() != null) {
				return d;
			}
		}
		return null;
	}
}
