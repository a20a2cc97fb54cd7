package com.talveren.smarthome;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.talveren.common.net.GreenNetWorkUtil;
import com.talveren.common.protocol.entity.UserInfoEntity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.DatabaseHelperHong;
import com.talveren.smarthome.manager.DeviceLoadingManager;
import com.talveren.smarthome.util.JsonAndDBUtil;

import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.activity.systemmanage.LoadingGreeActivity;
import com.talveren.standin.CloudServerStandIn;
import com.talveren.standin.GreeApplianceStandIn;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Starts the stand-ins of the servers and devices (stubs/) and points the app's settings at them,
 * for the start and the tests.
 */
public class StandIns {
	public static CloudServerStandIn cloud;
	public static GreeApplianceStandIn appliance;
	private static FileChannel fixedPorts;

	public static void start() throws Exception {
		cloud = CloudServerStandIn.start();
		System.setProperty("talveren.server", cloud.host());
		ApiUrlsEntity.serverOverride = cloud.host();
		appliance = GreeApplianceStandIn.start("10001", "f4911e000001", "Air conditioner");
		// switched on, cooling at 24 degrees
		appliance.appliances.get(0).state.put("Pow", 1);
		appliance.appliances.get(0).state.put("Mod", 1);
		appliance.appliances.get(0).state.put("SetTem", 24);
	}

	/**
	 * For a test that binds the app's own fixed ports (the data share's, the Wi-Fi setup reply's): such tests take turns
	 * across the runs on this machine, each holding the lock until its JVM ends (one JVM a test class).
	 */
	public static void holdFixedPorts() throws IOException {
		if (fixedPorts != null) {
			return;
		}
		FileChannel lock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "smarthome-fixed-ports.lock"),
				StandardOpenOption.CREATE, StandardOpenOption.WRITE);
		try {
			lock.lock();
			fixedPorts = lock;
		} catch (OverlappingFileLockException held) {
			lock.close();
		}
	}

	public static void stop() {
		// the screens a test left resumed pause, as on leaving the app, so their timers post nothing into the next test
		for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		}
		if (cloud != null) {
			cloud.stop();
		}
		if (appliance != null) {
			appliance.close();
		}
		resetApp();
	}

	/** Drops the app's static state, so the next test's app starts as a new process would. */
	public static void resetApp() {
		if (GreeCommonApplication.scanLocalDeviceUtil != null) {
			GreeCommonApplication.scanLocalDeviceUtil.onDestory();
		}
		GreeCommonApplication.scanLocalDeviceUtil = null;
		GreeCommonApplication.mGreeNetWorkUtil = null;
		GreeCommonApplication.mBlNetworkUnit = null;
		GreeCommonApplication.mHelper = null;
		GreeCommonApplication.mManageDeviceDao = null;
		GreeCommonApplication.mSubDeviceDao = null;
		GreeCommonApplication.deviceTypeDao = null;
		GreeCommonApplication.allDeviceList = null;
		GreeCommonApplication.allSubDeviceList = null;
		GreeCommonApplication.mControlDevice = null;
		OpenHelperManager.setHelper(null);
		DeviceLoadingManager.mGreeCleanAirDeviceList.clear();
		DeviceLoadingManager.mGreeWaterDeviceList.clear();
		DeviceLoadingManager.mGreeHealthDeviceList.clear();
		DeviceLoadingManager.mGreeEnergyDeviceList.clear();
		DeviceLoadingManager.mBLDeviceList.clear();
		for (Class<?> c : new Class<?>[] { UserInfoEntity.class, GreenNetWorkUtil.class, BLNetworkUnit.class,
				JsonAndDBUtil.class, DatabaseHelperHong.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && (f.getType() == c || f.getType() == DatabaseHelper.class)) {
					try {
						f.setAccessible(true);
						f.set(null, null);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	/** For the start: waits (up to 15 s) until the home page lists a device with its state (name, state, power key). */
	public static void waitForContent(Activity screen) throws InterruptedException {
		if (!(screen instanceof HomePageActivity)) {
			return;
		}
		ListView list = (ListView) screen.findViewById(R.id.device_cleanair_layout).findViewById(R.id.device_listview);
		for (int i = 0; i < 150 && AppStart.texts(list).size() < 3; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
	}

	/** For the start: the control a new user taps on a screen that waits for one. */
	public static View wayOn(Activity screen) {
		if (screen instanceof LoadingGreeActivity) {
			return screen.findViewById(R.id.txt_button);
		}
		if (screen instanceof HomePageActivity) {
			return screen.findViewById(R.id.btn_login);
		}
		return null;
	}
}
