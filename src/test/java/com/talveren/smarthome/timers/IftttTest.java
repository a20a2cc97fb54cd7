package com.talveren.smarthome.timers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.common.GreeIftttEditActivity;
import com.talveren.smarthome.activity.common.GreeIftttListActivity;
import com.talveren.smarthome.activity.common.GreeIftttTimeSetActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.standin.GreeApplianceStandIn;
import com.talveren.standin.TimerRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGreeAcParse.class)
public class IftttTest {
	GreeApplianceStandIn.Appliance purifier;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		purifier = StandIns.appliance.add("10301", "f4911e000002", "Purifier");
		StandIns.appliance.add("10301", "f4911e000003", "Fan");
		Home.load();
		Home.device("f4911e000002");
		Home.device("f4911e000003");
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Taps the row of device mac in a device list and picks item of the alert it opens (item < 0: none). */
	static void pick(ListView list, String mac, int item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (mac.equals(((ManageDeviceEntity) list.getAdapter().getItem(i)).getMac())) {
				list.performItemClick(null, i, i);
			}
		}
		if (item >= 0) {
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void addListDeleteRule() throws Exception {
		Map<Integer, JSONObject> onDevice = TimerRoutes.items(purifier, "ifttt");
		GreeIftttListActivity list = Robolectric.buildActivity(GreeIftttListActivity.class).setup().get();
		list.findViewById(R.id.btn_image_right).performClick();
		ActivityController<GreeIftttEditActivity> edit = Robolectric.buildActivity(GreeIftttEditActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		// condition: the purifier switched on
		edit.get().findViewById(R.id.set_environment_layout).performClick();
		Activity devices = next(edit.get(), (Class<Activity>) (Class<?>) Class.forName(shadowOf(edit.get()).peekNextStartedActivity().getComponent().getClassName()));
		pick(devices.findViewById(R.id.sp_lsit), purifier.mac, -1);
		Activity condition = next(devices, (Class<Activity>) (Class<?>) Class.forName(shadowOf(devices).peekNextStartedActivity().getComponent().getClassName()));
		((ListView) condition.findViewById(R.id.environment_lsit)).performItemClick(null, 2, 2);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		condition.findViewById(R.id.btn_right).performClick();
		edit.pause().newIntent(shadowOf(condition).getNextStartedActivity()).resume();
		// time: Mondays, all day
		edit.get().findViewById(R.id.set_time_layout).performClick();
		Intent when = shadowOf(edit.get()).getNextStartedActivity();
		Activity time = Robolectric.buildActivity(GreeIftttTimeSetActivity.class, when).setup().get();
		time.findViewById(R.id.time_enable_box).performClick();
		time.findViewById(R.id.week_one).performClick();
		time.findViewById(R.id.btn_right).performClick();
		shadowOf(edit.get()).receiveResult(when, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		// action: turn the fan on
		edit.get().findViewById(R.id.set_command_layout).performClick();
		devices = next(edit.get(), (Class<Activity>) (Class<?>) Class.forName(shadowOf(edit.get()).peekNextStartedActivity().getComponent().getClassName()));
		pick(devices.findViewById(R.id.sp_lsit), "f4911e000003", 0);
		edit.pause().newIntent(shadowOf(devices).getNextStartedActivity()).resume();
		edit.get().findViewById(R.id.btn_right).performClick();
		Home.await(() -> edit.get().isFinishing(), 5000);
		assertEquals(1, onDevice.size());
		JSONObject rule = onDevice.get(0);
		assertEquals("[[4,4,1]]", rule.getJSONArray("condit").toString());
		assertEquals("f4911e000003", rule.getString("tMac"));
		assertEquals("[0,1,0,0,0,0,0]", rule.getJSONArray("week").toString());
		assertEquals("[23,59,0]", rule.getJSONArray("end").toString());

		// list, then delete
		ActivityController<GreeIftttListActivity> again = Robolectric.buildActivity(GreeIftttListActivity.class).setup();
		ListView rows = again.get().findViewById(R.id.ifttt_list);
		Home.await(() -> rows.getAdapter().getCount() == 1, 8000);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Home.await(() -> onDevice.isEmpty() && rows.getAdapter().getCount() == 0, 5000);
	}
}
