package com.talveren.smarthome.thirdpart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.talveren.common.util.DeviceClassfiyUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.activity.systemmanage.LoadingActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.presenter.systemmanage.HomeFragmentPresenter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the home page does for these screens: loads the device list, scans the LAN, logs a tapped device in and opens its screen. */
class Screens {
	static void load() throws InterruptedException {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		GreeApplaction.scanDeviceUtil.initBLNetWork();
		// passes over the welcome screen that the start screen opens 3 s later, so the tests read the screens they open
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null, 8000);
	}

	/** The scanned device mac, logged in by its type's login method; the screen it opens. */
	static <T extends Activity> T open(String mac, Class<T> screen) throws Exception {
		ManageDeviceEntity[] d = new ManageDeviceEntity[1];
		await(() -> (d[0] = find(mac)) != null, 15000);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		new HomeFragmentPresenter(home, null).loginDeviceAndTurnToActivity(d[0], false);
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				|| (next[0] = shadowOf(home).getNextStartedActivity()) != null, 8000);
		if (!screen.getName().equals(next[0].getComponent().getClassName())) {
			throw new AssertionError("opened " + next[0].getComponent());
		}
		return Robolectric.buildActivity(screen, next[0]).setup().get();
	}

	static ManageDeviceEntity find(String mac) {
		for (ManageDeviceEntity d : new ArrayList<ManageDeviceEntity>(GreeApplaction.allDeviceList)) {
			if (mac.equals(d.getMac()) && d.getPublicKey() != null) {
				return d;
			}
		}
		try {
			ManageDeviceEntity d = GreeApplaction.mManageDeviceDao.queryForId(mac);
			if (d != null && DeviceClassfiyUtil.isDnaType(d.getDeviceType())) {
				GreeApplaction.allDeviceList.add(d);
				return d;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** An ActivityGroup's tabs start through ActivityThread.startActivityNow, which needs a system context whose package
	 * manager names the SDK sandbox: Robolectric's has neither. */
	static void allowEmbeddedActivities() {
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		Object pm = base.getPackageManager();
		Object real = ReflectionHelpers.getField(pm, "mPM");
		ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(real.getClass().getClassLoader(), real.getClass().getInterfaces(),
				(proxy, m, args) -> m.getName().equals("getSdkSandboxPackageName") ? "sdksandbox" : m.invoke(real, args)));
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", base);
	}

	/** Confirms the dialog on top. */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper until done holds, or fails after millis. */
	static void await(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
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
}
