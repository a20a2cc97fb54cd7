package com.talveren.smarthome.greeac;

import android.app.Activity;
import android.content.Intent;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.application.GreeApplicationInitUtil;
import com.talveren.smarthome.application.ScanDeviceUtil;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.presenter.systemmanage.HomeFragmentPresenter;
import com.talveren.standin.GreeApplianceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test rig: the stand-in appliance of a type is scanned, bound and opened as the home page does. */
public class AcRig {
	public static GreeApplianceStandIn.Appliance appliance;
	/** The home screen's controller, to pause and resume it as when a screen over it closes. */
	public static ActivityController<?> home;

	/** Waits (idling the main looper) until the condition holds, up to 8 s. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 8000;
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
		StandIns.start();
		appliance = StandIns.appliance.appliances.get(0);
		if (!mid.equals(appliance.mid) || state.length > 0) {
			StandIns.appliance.appliances.clear();
			appliance = StandIns.appliance.add(mid, "f4911e0000" + mid.length() + "1", "AC " + mid);
		}
		for (int i = 0; i < state.length; i += 2) {
			appliance.state.put((String) state[i], state[i + 1]);
		}
		GreeApplaction app = (GreeApplaction) RuntimeEnvironment.getApplication();
		GreeApplaction.allDeviceList = new ArrayList<ManageDeviceEntity>();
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

	static ActivityController<?> last;

	/** The screen started next, of the class given, created and resumed. */
	public static <T extends Activity> T next(Class<T> screen) throws Exception {
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		last = Robolectric.buildActivity(screen, next[0]).setup();
		return screen.cast(last.get());
	}

	/** Waits until the stand-in appliance holds value in field. */
	public static void stateBecomes(String field, Object value) throws InterruptedException {
		until(() -> String.valueOf(value).equals(String.valueOf(appliance.state.get(field))));
	}

	public static void stop() {
		if (GreeApplaction.scanLocalDeviceUtil != null) {
			GreeApplaction.scanLocalDeviceUtil.onDestory();
		}
		StandIns.stop();
	}

	static ManageDeviceEntity device() {
		for (ManageDeviceEntity d : GreeApplaction.allDeviceList) {
			if (d.getMac().equals(appliance.mac) && d.getPublicKey() != null) {
				return d;
			}
		}
		return null;
	}
}
