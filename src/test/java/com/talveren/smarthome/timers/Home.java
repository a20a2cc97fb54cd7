package com.talveren.smarthome.timers;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.activity.systemmanage.LoadingActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the home page does before it opens these screens: scan the LAN, bind the appliances, list them. */
class Home {
	static ManageDeviceEntity device(String mac) throws Exception {
		if (GreeApplaction.scanDeviceUtil == null || find(mac) == null) {
			Robolectric.buildActivity(LoadingActivity.class).setup();
			// as on a first start (LoadingActivity sets the scan listener only then)
			GreeApplaction.scanDeviceUtil.initGreeBLNetWork();
		}
		await(() -> find(mac) != null, 15000);
		return find(mac);
	}

	static ManageDeviceEntity find(String mac) {
		for (ManageDeviceEntity d : new ArrayList<ManageDeviceEntity>(GreeApplaction.allDeviceList)) {
			if (mac.equals(d.getMac()) && d.getPublicKey() != null) {
				return d;
			}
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
