package com.talveren.smarthome.sensors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.ac.parse.GreeAcCodec;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.thirdpart.A1Activity;
import com.talveren.smarthome.activity.thirdpart.A1AddIFTTTActivity;
import com.talveren.smarthome.activity.thirdpart.A1SelectDeviceAvtivity;
import com.talveren.standin.GreeApplianceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import cn.com.broadlink.blnetworkdataparse.IFTTT;
import cn.com.broadlink.blnetworkunit.SimulatedDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class A1Test {
	SimulatedDevice a1;

	@Before
	public void start() throws Exception {
		a1 = Sensors.device(Sensors.A1_MAC, 10004, "Air sensor");
		a1.a1.temperature = 21.5f;
		a1.a1.humidity = 40;
		a1.a1.light = 2;
	}

	@After
	public void stop() {
		Sensors.close();
	}

	@Test
	public void showsReadings() throws Exception {
		A1Activity a = Sensors.open(a1);
		Sensors.waitFor(() -> ((TextView) a.findViewById(R.id.tem_text)).getText().toString().equals("21.5"));
		assertTrue(((TextView) a.findViewById(R.id.hum_text)).getText().toString().contains("40"));
		assertEquals(a.getResources().getStringArray(R.array.light_array)[2], ((TextView) a.findViewById(R.id.light_text)).getText().toString());
	}

	@Test
	public void addsTimedRule() throws Exception {
		A1Activity home = Sensors.open(a1);
		Sensors.click(home.findViewById(R.id.btn_add));
		A1AddIFTTTActivity add = Sensors.next(home);
		// pickers start this screen again and finish: on a phone only single task hands it their choice
		assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, add.getPackageManager().getActivityInfo(add.getComponentName(), 0).launchMode);
		// the rule as the environment, time and device screens hand it back
		IFTTT rule = new IFTTT();
		rule.eairSensorType = 0;
		rule.eairTrigger = 1;
		rule.eairSensorValueInteger = 28;
		rule.mac = "b4:43:0d:00:00:01";
		rule.data = new byte[] { 1, 2 };
		rule.timeEnable = 1;
		rule.mStartEairTimeInfo.hour = 8;
		rule.mEndEairTimeInfo.hour = 20;
		Sensors.click(add.findViewById(R.id.set_time_layout));
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("INTENT_ACTION", rule));
		Sensors.click(add.findViewById(R.id.btn_right));
		Sensors.waitFor(() -> a1.a1Rules.size() == 1);
		assertEquals(28, a1.a1Rules.get(0).eairSensorValueInteger);
		assertEquals(20, a1.a1Rules.get(0).mEndEairTimeInfo.hour);
		assertTrue(Sensors.next(add) instanceof A1Activity);
	}

	@Test
	public void addsRuleOpeningGreeUnit() throws Exception {
		GreeApplianceStandIn.Appliance gateway = StandIns.appliance.add("60", "f4911e0000a1", "Gateway");
		GreeApplianceStandIn.Appliance unit = StandIns.appliance.addSub(gateway, "60", "c0a80000b1", "Bedroom AC");
		A1Activity home = Sensors.open(a1);
		GreeApplaction.scanDeviceUtil.initGreeBLNetWork();
		// the home page's scan (every 4 s) binds the gateway and stores its unit
		for (long end = System.currentTimeMillis() + 20000; GreeApplaction.allSubDeviceList.isEmpty(); Thread.sleep(50)) {
			assertTrue("unit not found", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
		Sensors.click(home.findViewById(R.id.btn_add));
		ActivityController<A1AddIFTTTActivity> add = Robolectric.buildActivity(A1AddIFTTTActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		// the condition as the environment screens hand it back: temperature above 28
		IFTTT when = new IFTTT();
		when.eairSensorType = 0;
		when.eairSensorValueInteger = 28;
		Sensors.click(add.get().findViewById(R.id.set_time_layout));
		shadowOf(add.get()).receiveResult(shadowOf(add.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("INTENT_ACTION", when));
		// action: the unit's Open
		Sensors.click(add.get().findViewById(R.id.set_command_layout));
		A1SelectDeviceAvtivity devices = Sensors.next(add.get());
		((ListView) devices.findViewById(R.id.green_lsit)).performItemClick(null, 0, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		add.newIntent(shadowOf(devices).getNextStartedActivity());
		Sensors.click(add.get().findViewById(R.id.btn_right));
		Sensors.waitFor(() -> a1.a1Rules.size() == 1);
		// sent to the gateway: the unit's power command after its 2-byte length
		IFTTT rule = a1.a1Rules.get(0);
		assertEquals(gateway.mac, rule.mac);
		assertEquals(unit.mac, GreeAcCodec.deviceMac(Arrays.copyOfRange(rule.data, 2, rule.data.length)));
	}
}
