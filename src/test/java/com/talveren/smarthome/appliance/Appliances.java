package com.talveren.smarthome.appliance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.talveren.common.protocol.entity.ScanDeviceResultEntity;
import com.talveren.common.net.GreenNetWorkUtil;
import com.talveren.common.protocol.util.ScanLocalDeviceUtil;
import com.talveren.smarthome.AppStart;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.application.GreeApplicationInitUtil;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.presenter.systemmanage.HomeFragmentPresenter;
import com.talveren.smarthome.util.device.GreeDeviceBindDeviceUtil;
import com.talveren.standin.GreeApplianceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: a stand-in appliance of one type, found by scan, bound and opened as the home page does. */
public class Appliances {
	public static GreeApplianceStandIn.Appliance appliance;
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	/** Starts the stand-ins, adds an appliance of the mid, opens its home screen; returns it. */
	public static Activity open(String mid, Object... state) throws Exception {
		StandIns.start();
		appliance = StandIns.appliance.add(mid, "c8f742" + mid, "Appliance " + mid);
		for (int i = 0; i + 1 < state.length; i += 2) {
			appliance.state.put((String) state[i], state[i + 1]);
		}
		GreeApplaction app = (GreeApplaction) RuntimeEnvironment.getApplication();
		GreeApplicationInitUtil.getDBUtil().initDataBaseDao();
		GreeApplaction.mGreeNetWorkUtil = GreenNetWorkUtil.getInstance(app);
		new ScanLocalDeviceUtil(app).scanLoaclDevice(app);
		ScanDeviceResultEntity scan = ScanLocalDeviceUtil.mLocalDeveList.get(appliance.mac);
		ManageDeviceEntity device = new ManageDeviceEntity();
		device.setMac(scan.getMac());
		device.setMid(scan.getMid());
		device.setVender("gree");
		device.setDeviceName(scan.getName());
		device.setPublicKey(GreeDeviceBindDeviceUtil.bindDeviceSync(device).getKey());
		GreeApplaction.allDeviceList = new ArrayList<ManageDeviceEntity>();
		GreeApplaction.allDeviceList.add(device);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new HomeFragmentPresenter(host, null).loginDeviceAndTurnToActivity(device, false);
		return next(host);
	}

	/** Waits for the screen to start another one and launches it. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity screen) throws Exception {
		Intent intent = AppStart.waitForNextActivity(screen, 5000);
		if (intent == null) {
			return null;
		}
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		screens.add(Robolectric.buildActivity(c, intent));
		return screens.get(screens.size() - 1).setup().get();
	}

	/** Pauses and ends the screens opened (their polling stops), then stops the stand-ins. */
	public static void close() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			try {
				screens.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// a screen that has already finished
			}
		}
		screens.clear();
		StandIns.stop();
	}

	/** Taps the first button of the dialog on show. */
	public static void confirm() {
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Idles the main looper until the condition holds or 5 s pass. */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** Waits until the stand-in's field holds the value, then lets the screen take the reply. */
	public static boolean reached(String field, Object value) throws InterruptedException {
		boolean done = waitFor(() -> String.valueOf(value).equals(String.valueOf(appliance.state.get(field))));
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
		return done;
	}
}
