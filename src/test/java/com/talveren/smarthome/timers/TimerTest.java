package com.talveren.smarthome.timers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.common.GreeAllDeviceTimerListActivity;
import com.talveren.smarthome.activity.common.GreeAllDeviceTimerSetActivity;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.standin.TimerRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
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

	@Test
	public void addListEditDeleteTimer() throws Exception {
		Map<Integer, JSONObject> onDevice = TimerRoutes.items(StandIns.appliance.appliances.get(0), "timers");
		// add: the set screen, its device picked, a name, on, saved
		GreeAllDeviceTimerSetActivity set = Robolectric.buildActivity(GreeAllDeviceTimerSetActivity.class).setup().get();
		set.findViewById(R.id.selected_device_layout).performClick();
		Intent picker = shadowOf(set).getNextStartedActivity();
		shadowOf(set).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("INTENT_ACTION", MAC)
				.putStringArrayListExtra("INTENT_LIST", new ArrayList<String>(Arrays.asList(MAC))));
		((TextView) set.findViewById(R.id.timer_name)).setText("Wake");
		set.findViewById(R.id.type_on).performClick();
		set.findViewById(R.id.btn_right).performClick();
		Home.await(() -> set.isFinishing(), 5000);
		assertEquals(1, onDevice.size());
		assertEquals("[1]", onDevice.get(0).getJSONArray("cmd").getJSONObject(0).getJSONArray("p").toString());

		// list
		GreeAllDeviceTimerListActivity list = Robolectric.buildActivity(GreeAllDeviceTimerListActivity.class).setup().get();
		Home.await(() -> list.mAllTimerList.size() == 1, 8000);
		ListView rows = list.findViewById(R.id.timer_listview);
		Home.await(() -> rows.getAdapter().getCount() == 1, 2000);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.task_name)).getText().toString().startsWith("Wake:"));

		// edit: the row's switch turns the timer off on the device
		rows.getChildAt(0).findViewById(R.id.task_enable).performClick();
		Home.await(() -> onDevice.get(0).getIntValue("enable") == 1, 5000);

		// delete: long press, confirm
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Home.await(() -> list.mAllTimerList.isEmpty(), 5000);
		assertTrue(onDevice.isEmpty());
	}
}
