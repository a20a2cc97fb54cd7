package com.talveren.smarthome.timers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.common.GreeAllDeviceTimerListActivity;
import com.talveren.smarthome.activity.common.GreeAllDeviceTimerSetActivity;
import com.talveren.smarthome.activity.common.GreeDeviceListActivity;
import com.talveren.smarthome.view.WheelView;
import com.talveren.standin.GreeApplianceStandIn.Appliance;
import com.talveren.standin.TimerRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	static final String MAC = "f4911e000001";

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		Home.load();
		Home.device(MAC);
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	static ListView rows(GreeAllDeviceTimerListActivity list, int count) throws InterruptedException {
		ListView rows = list.findViewById(R.id.timer_listview);
		Home.await(() -> rows.getAdapter().getCount() == count, 5000);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		return rows;
	}

	@Test
	public void addListEditDeleteTimer() throws Exception {
		Map<Integer, JSONObject> onDevice = TimerRoutes.items(StandIns.appliance.appliances.get(0), "timers");
		// add, from the list's add button: its device picked, a name, on at 07:xx on Mondays, saved
		GreeAllDeviceTimerListActivity list = Robolectric.buildActivity(GreeAllDeviceTimerListActivity.class).setup().get();
		Home.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 8000);
		list.findViewById(R.id.btn_image_right).performClick();
		GreeAllDeviceTimerSetActivity set = Robolectric.buildActivity(GreeAllDeviceTimerSetActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		set.findViewById(R.id.selected_device_layout).performClick();
		Intent pick = shadowOf(set).getNextStartedActivity();
		// the appliance's clock runs an hour behind: the picker offers to set it from the phone's, and does
		Appliance appliance = StandIns.appliance.appliances.get(0);
		appliance.clock = -3600 * 1000;
		GreeDeviceListActivity picker = Robolectric.buildActivity(GreeDeviceListActivity.class, pick).setup().get();
		((ListView) picker.findViewById(R.id.device_listview)).performItemClick(null, 0, 0);
		picker.findViewById(R.id.btn_right).performClick();
		// the clock's alert, once the query's progress dialog (a ProgressDialog is an AlertDialog too) has answered
		Home.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing(), 5000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Home.await(picker::isFinishing, 5000);
		assertTrue(Math.abs(appliance.clock) < 60 * 1000);
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		((TextView) set.findViewById(R.id.timer_name)).setText("Wake");
		set.findViewById(R.id.type_on).performClick();
		set.findViewById(R.id.week_one).performClick();
		((WheelView) set.findViewById(R.id.wheel_hour)).setCurrentItem(7);
		set.findViewById(R.id.btn_right).performClick();
		Home.await(set::isFinishing, 5000);
		assertEquals(1, onDevice.size());
		assertEquals(7, onDevice.get(0).getIntValue("hr"));
		assertEquals("[1]", onDevice.get(0).getJSONArray("cmd").getJSONObject(0).getJSONArray("p").toString());

		// list
		ActivityController<GreeAllDeviceTimerListActivity> c = Robolectric.buildActivity(GreeAllDeviceTimerListActivity.class).setup();
		ListView rows = rows(c.get(), 1);
		assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.task_name)).getText().toString().startsWith("Wake:"));

		// edit: the row's switch turns it off; its screen moves it to 08:xx (and on again)
		rows.getChildAt(0).findViewById(R.id.task_enable).performClick();
		Home.await(() -> onDevice.get(0).getIntValue("enable") == 1, 5000);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		set = Robolectric.buildActivity(GreeAllDeviceTimerSetActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
		((WheelView) set.findViewById(R.id.wheel_hour)).setCurrentItem(8);
		set.findViewById(R.id.btn_right).performClick();
		Home.await(set::isFinishing, 5000);
		assertEquals(8, onDevice.get(0).getIntValue("hr"));
		assertEquals(0, onDevice.get(0).getIntValue("enable"));

		// the week page lists it on Mondays
		c.pause().resume();
		Home.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 8000);
		c.get().findViewById(R.id.btn_top_right).performClick();
		ShadowLooper.idleMainLooper();
		c.get().findViewById(R.id.week_one).performClick();
		assertEquals(1, ((ListView) c.get().findViewById(R.id.week_listview)).getAdapter().getCount());

		// delete: long press on the list page, confirm
		c.get().findViewById(R.id.btn_top_left).performClick();
		ShadowLooper.idleMainLooper();
		rows = rows(c.get(), 1);
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Home.await(() -> c.get().mAllTimerList.isEmpty(), 5000);
		assertTrue(onDevice.isEmpty());
	}
}
