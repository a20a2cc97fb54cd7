package com.talveren.smarthome.timers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.talveren.ac.parse.GreeAcCodec;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.common.GreeIftttEditActivity;
import com.talveren.smarthome.activity.common.GreeIftttListActivity;
import com.talveren.smarthome.activity.common.GreeIftttSelectHourActivity;
import com.talveren.smarthome.activity.common.GreeIftttTimeSetActivity;
import com.talveren.smarthome.view.WheelView;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeIftttInfoEntity;
import com.talveren.standin.GreeApplianceStandIn;
import com.talveren.standin.TimerRoutes;
import com.tencent.mm.algorithm.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import cn.com.broadlink.blnetworkunit.SimulatedDevice;

@RunWith(RobolectricTestRunner.class)
public class IftttTest {
	static final String PLUG = "b4:43:0d:00:00:16";
	GreeApplianceStandIn.Appliance purifier;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		purifier = StandIns.appliance.add("81", "f4911e000002", "Purifier");
		StandIns.appliance.add("81", "f4911e000003", "Fan");
		SimulatedDevice.add(PLUG, (short) 10016, "Plug");
		Home.load();
		Home.device("f4911e000002");
		Home.device("f4911e000003");
	}

	@After
	public void tearDown() {
		SimulatedDevice.remove(PLUG);
		StandIns.stop();
	}

	/** Opens the screen that from started. */
	@SuppressWarnings("unchecked")
	static Activity next(Activity from) throws ClassNotFoundException {
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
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

	/** The new rule's screen, opened from the rule list, with its condition: the purifier switched on. */
	ActivityController<GreeIftttEditActivity> whenPurifierOn() throws Exception {
		GreeIftttListActivity list = Robolectric.buildActivity(GreeIftttListActivity.class).setup().get();
		list.findViewById(R.id.btn_image_right).performClick();
		ActivityController<GreeIftttEditActivity> edit = Robolectric.buildActivity(GreeIftttEditActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		edit.get().findViewById(R.id.set_environment_layout).performClick();
		Activity devices = next(edit.get());
		pick(devices.findViewById(R.id.sp_lsit), purifier.mac, -1);
		Activity condition = next(devices);
		((ListView) condition.findViewById(R.id.environment_lsit)).performItemClick(null, 2, 2);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		condition.findViewById(R.id.btn_right).performClick();
		edit.pause().newIntent(shadowOf(condition).getNextStartedActivity()).resume();
		return edit;
	}

	@Test
	public void addListEditDeleteRule() throws Exception {
		Map<Integer, JSONObject> onDevice = TimerRoutes.items(purifier, "ifttt");
		ActivityController<GreeIftttEditActivity> edit = whenPurifierOn();
		// time: Mondays, 18:00 to 22:59
		edit.get().findViewById(R.id.set_time_layout).performClick();
		Intent when = shadowOf(edit.get()).getNextStartedActivity();
		Activity time = Robolectric.buildActivity(GreeIftttTimeSetActivity.class, when).setup().get();
		time.findViewById(R.id.time_enable_box).performClick();
		time.findViewById(R.id.week_one).performClick();
		time.findViewById(R.id.time_layout).performClick();
		Intent window = shadowOf(time).getNextStartedActivity();
		Activity hours = Robolectric.buildActivity(GreeIftttSelectHourActivity.class, window).setup().get();
		((WheelView) hours.findViewById(R.id.wheel_hour)).setCurrentItem(18);
		hours.findViewById(R.id.btn_end).performClick();
		((WheelView) hours.findViewById(R.id.wheel_hour)).setCurrentItem(22);
		hours.findViewById(R.id.btn_right).performClick();
		shadowOf(time).receiveResult(window, Activity.RESULT_OK, shadowOf(hours).getResultIntent());
		time.findViewById(R.id.btn_right).performClick();
		shadowOf(edit.get()).receiveResult(when, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		// action: turn the fan on
		edit.get().findViewById(R.id.set_command_layout).performClick();
		Activity devices = next(edit.get());
		pick(devices.findViewById(R.id.sp_lsit), "f4911e000003", 0);
		edit.pause().newIntent(shadowOf(devices).getNextStartedActivity()).resume();
		edit.get().findViewById(R.id.btn_right).performClick();
		Home.await(() -> edit.get().isFinishing(), 5000);
		assertEquals(1, onDevice.size());
		JSONObject rule = onDevice.get(0);
		assertEquals("[[4,4,1]]", rule.getJSONArray("condit").toString());
		assertEquals("f4911e000003", rule.getString("tMac"));
		assertEquals("[0,1,0,0,0,0,0]", rule.getJSONArray("week").toString());
		assertEquals("[18,0,0]", rule.getJSONArray("start").toString());
		assertEquals("[22,59,0]", rule.getJSONArray("end").toString());

		// list; edit: the row's switch turns it off, its screen drops the time window
		ActivityController<GreeIftttListActivity> again = Robolectric.buildActivity(GreeIftttListActivity.class).setup();
		ListView rows = again.get().findViewById(R.id.ifttt_list);
		Home.await(() -> rows.getAdapter().getCount() == 1, 8000);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		rows.getChildAt(0).findViewById(R.id.btn_ifttt_enable).performClick();
		Home.await(() -> onDevice.get(0).getIntValue("enable") == 1, 5000);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ActivityController<GreeIftttEditActivity> change = Robolectric.buildActivity(GreeIftttEditActivity.class,
				shadowOf(again.get()).getNextStartedActivity()).setup();
		change.get().findViewById(R.id.set_time_layout).performClick();
		when = shadowOf(change.get()).getNextStartedActivity();
		time = Robolectric.buildActivity(GreeIftttTimeSetActivity.class, when).setup().get();
		time.findViewById(R.id.time_enable_box).performClick();
		time.findViewById(R.id.btn_right).performClick();
		shadowOf(change.get()).receiveResult(when, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		change.pause().resume();
		change.get().findViewById(R.id.btn_right).performClick();
		Home.await(() -> change.get().isFinishing(), 5000);
		assertEquals(1, onDevice.size());
		assertEquals(null, onDevice.get(0).get("start"));
		assertEquals(1, onDevice.get(0).getIntValue("enable"));

		// delete
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Home.await(() -> onDevice.isEmpty() && rows.getAdapter().getCount() == 0, 5000);
	}

	/** Two rules on each of two appliances: the list shows all four, the second appliance's read from its first. */
	@Test
	public void listsRulesOfEveryAppliance() throws Exception {
		for (GreeApplianceStandIn.Appliance a : StandIns.appliance.appliances) {
			if (a.mac.equals(purifier.mac) || a.mac.equals("f4911e000003")) {
				TimerRoutes.items(a, "ifttt").put(0, new JSONObject().fluentPut("id", 0).fluentPut("mac", a.mac));
				TimerRoutes.items(a, "ifttt").put(1, new JSONObject().fluentPut("id", 1).fluentPut("mac", a.mac));
			}
		}
		ListView rows = Robolectric.buildActivity(GreeIftttListActivity.class).setup().get().findViewById(R.id.ifttt_list);
		Home.await(() -> rows.getAdapter().getCount() == 4, 8000);
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < 4; i++) {
			GreeIftttInfoEntity rule = (GreeIftttInfoEntity) rows.getAdapter().getItem(i);
			shown.add(rule.getMac() + rule.getId());
		}
		assertEquals(4, shown.size());
	}

	@Test
	public void plugSwitchAsAction() throws Exception {
		Home.device(PLUG);
		ActivityController<GreeIftttEditActivity> edit = whenPurifierOn();
		edit.get().findViewById(R.id.set_command_layout).performClick();
		Activity devices = next(edit.get());
		pick(devices.findViewById(R.id.sp_lsit), PLUG, 0);
		edit.pause().newIntent(shadowOf(devices).getNextStartedActivity()).resume();
		edit.get().findViewById(R.id.btn_right).performClick();
		Home.await(() -> edit.get().isFinishing(), 5000);
		// the plug's switch command, packed for the plug and kept by the purifier
		JSONObject rule = TimerRoutes.items(purifier, "ifttt").get(0);
		assertEquals(PLUG, rule.getString("tMac"));
		assertEquals(0, rule.getIntValue("devtype"));
		assertEquals(PLUG, GreeAcCodec.deviceMac(Base64.decode(rule.getString("cmd"))));
	}
}
