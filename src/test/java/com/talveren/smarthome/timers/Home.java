package com.talveren.smarthome.timers;

import static org.robolectric.Shadows.shadowOf;

import com.talveren.common.util.DeviceClassfiyUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.activity.systemmanage.LoadingActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the home page does before it opens these screens: the start screen loads the device list and scans the LAN. */
class Home {
	static void load() throws InterruptedException {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		// as on a first start (LoadingActivity sets the scan listeners only then)
		GreeApplaction.scanDeviceUtil.initGreeBLNetWork();
		GreeApplaction.scanDeviceUtil.initBLNetWork();
		// passes over the welcome screen that the start screen opens 3 s later, so the tests read the screens they open
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null, 8000);
	}

	/** Waits until the scan has bound appliance mac (Gree) or stored it (Broadlink), as the home page lists it. */
	static ManageDeviceEntity device(String mac) throws Exception {
		ManageDeviceEntity[] d = new ManageDeviceEntity[1];
		await(() -> (d[0] = find(mac)) != null, 15000);
		return d[0];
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
