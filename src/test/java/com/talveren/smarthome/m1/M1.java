package com.talveren.smarthome.m1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.talveren.common.util.DeviceClassfiyUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.activity.systemmanage.LoadingActivity;
import com.talveren.smarthome.db.entity.DeviceTypeTableEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.util.LoginUtil;
import com.talveren.smarthome.application.DBUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import cn.com.broadlink.blnetworkunit.SimulatedDevice;

/** A simulated M1 found by the scan, logged in and opened as the home page does. */
class M1 {
	static final String MAC = "b4:43:0d:00:00:15";
	static SimulatedDevice box;

	/** A simulated M1 keeping state (JSON) beside the started stand-ins, logged in; returns the M1 home screen. */
	static Activity open(String state) throws Exception {
		box = SimulatedDevice.add(MAC, (short) 10015, "Music box");
		box.m1.putAll(JSON.parseObject(state));
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		GreeApplaction.scanDeviceUtil.initBLNetWork();
		ManageDeviceEntity[] d = new ManageDeviceEntity[1];
		await(() -> (d[0] = find()) != null, 15000);
		GreeApplaction.mControlDevice = d[0];
		DeviceTypeTableEntity row = GreeApplaction.deviceTypeDao.queryDeviceTypeByType(d[0].getDeviceType());
		boolean[] in = new boolean[1];
		LoginUtil.class.getDeclaredMethod(row.getLoginDeviceUtilId(), ManageDeviceEntity.class, LoginUtil.LoginCallBack.class)
				.invoke(new LoginUtil(loading, DBUtil.getHelper()), d[0], (LoginUtil.LoginCallBack) x -> in[0] = true);
		await(() -> in[0], 8000);
		return start(new Intent(loading, Class.forName(row.getActivityId())));
	}

	/** The controller of the screen started last. */
	static ActivityController<Activity> last;

	@SuppressWarnings("unchecked")
	static Activity start(Intent i) throws Exception {
		return (last = Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i)).setup().get();
	}

	/** The screen the given one started next. */
	static Activity next(Activity a) throws Exception {
		Intent[] i = new Intent[1];
		await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null, 5000);
		return start(i[0]);
	}

	static ManageDeviceEntity find() {
		try {
			ManageDeviceEntity d = GreeApplaction.mManageDeviceDao.queryForId(MAC);
			if (d != null && DeviceClassfiyUtil.isDnaType(d.getDeviceType())) {
				GreeApplaction.allDeviceList.add(d);
				return d;
			}
		} catch (Exception e) {
		}
		return null;
	}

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
