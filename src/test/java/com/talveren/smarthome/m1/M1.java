package com.talveren.smarthome.m1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.systemmanage.LoadingActivity;
import com.talveren.smarthome.application.DBUtil;
import com.talveren.smarthome.db.entity.DeviceTypeTableEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.util.LoginUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.com.broadlink.blnetworkunit.SimulatedDevice;

/** Base of the M1 tests: the stand-ins; a simulated M1 found by the scan, logged in and opened as the home page does. */
abstract class M1 {
	static final String MAC = "b4:43:0d:00:00:15";
	static SimulatedDevice box;
	static ActivityController<Activity> last;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/** The home screen of a simulated M1 keeping state (JSON), found and logged in by its type's login method. */
	static Activity open(String state) throws Exception {
		box = SimulatedDevice.add(MAC, (short) 10015, "Music box");
		box.m1.putAll(JSON.parseObject(state));
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		GreeApplaction.scanDeviceUtil.initBLNetWork();
		// passes over the welcome screen that the start screen opens 3 s later, so the tests read the screens they open
		await(() -> shadowOf(loading).getNextStartedActivity() != null);
		ManageDeviceEntity[] d = new ManageDeviceEntity[1];
		await(() -> (d[0] = GreeApplaction.mManageDeviceDao.queryForId(MAC)) != null);
		GreeApplaction.allDeviceList.add(d[0]);
		GreeApplaction.mControlDevice = d[0];
		DeviceTypeTableEntity row = GreeApplaction.deviceTypeDao.queryDeviceTypeByType(d[0].getDeviceType());
		boolean[] in = new boolean[1];
		LoginUtil.class.getDeclaredMethod(row.getLoginDeviceUtilId(), ManageDeviceEntity.class, LoginUtil.LoginCallBack.class)
				.invoke(new LoginUtil(loading, DBUtil.getHelper()), d[0], (LoginUtil.LoginCallBack) x -> in[0] = true);
		await(() -> in[0]);
		return start(new Intent(loading, Class.forName(row.getActivityId())));
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent i) throws Exception {
		return (last = Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i)).setup().get();
	}

	static Activity next(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return next(a);
	}

	static Activity next(Activity a) throws Exception {
		Intent[] i = new Intent[1];
		await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return start(i[0]);
	}

	/** Clicks row row of list id of screen a, once listed. */
	static AdapterView<?> row(Activity a, int id, int row) throws Exception {
		ShadowLooper.idleMainLooper();
		AdapterView<?>[] list = new AdapterView<?>[1];
		await(() -> (list[0] = a.findViewById(id)) != null && list[0].getCount() > row);
		list[0].performItemClick(null, row, row);
		return list[0];
	}

	/** Binds row row of list id of screen a to the box; waits until the box holds url and the app tells so. */
	static void bind(Activity a, int id, int row, String url) throws Exception {
		row(a, id, row);
		AlertDialog choice = choose(0);
		await(() -> box.m1.getJSONArray("map").stream().anyMatch(s -> url.equals(((JSONObject) s).getString("url")))
				&& ShadowDialog.getLatestDialog() != choice);
	}

	static AlertDialog choose(int item) {
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(item);
		return choice;
	}

	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	interface Check {
		boolean done() throws Exception;
	}

	/** Idles the main looper until done, or fails after 10 s. */
	static void await(Check done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			if (done.done()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
		}
	}
}
