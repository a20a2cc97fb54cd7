package com.talveren.smarthome.appliance;

import static com.talveren.smarthome.appliance.Appliances.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.appliance.GreeAirHomeActivity;
import com.talveren.smarthome.activity.appliance.GreeAirModeSetActivity;
import com.talveren.smarthome.activity.appliance.GreeAirTimerSetActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.view.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirPurifierTest {
	@After
	public void stop() {
		close();
	}

	@Test
	public void stateWindModeTimerAndPower() throws Exception {
		Activity home = open("81", "Pow", 1, "mode", 3, "wspd", 4, "wipm25", 50);
		assertTrue(home instanceof GreeAirHomeActivity);
		TextView inPm = home.findViewById(R.id.into_pm);
		appliance.state.put("wipm25", 77);
		assertTrue(waitFor(() -> "77".equals(inPm.getText().toString())));
		home.findViewById(R.id.btn_tem_add).performClick();
		assertTrue(reached("wspd", 5));

		home.findViewById(R.id.btn_air_mode).performClick();
		Activity modes = next(home);
		ListView list = modes.findViewById(R.id.mode_listview);
		// auto, manual and sleep, each row drawn with its icon
		assertEquals(3, list.getCount());
		for (int i = 0; i < 3; i++) {
			list.getAdapter().getView(i, null, list);
		}
		list.performItemClick(list, 2, 2);
		assertTrue(reached("mode", 2));

		home.findViewById(R.id.btn_timer).performClick();
		Activity timer = next(home);
		timer.findViewById(R.id.open_cancle_timer_layout).performClick();
		((WheelView) timer.findViewById(R.id.wheel_hour)).setCurrentItem(2);
		((WheelView) timer.findViewById(R.id.wheel_min)).setCurrentItem(30);
		timer.findViewById(R.id.btn_right).performClick();
		assertTrue(reached("StTmr", 150));
		assertEquals(1, appliance.state.get("TmrOff"));

		home.findViewById(R.id.btn_lamplight).performClick();
		assertTrue(reached("light", 1));
		home.findViewById(R.id.btn_image_right).performClick();
		assertTrue(reached("Pow", 0));
	}

	@Test
	public void minusAtWindZeroSendsSpeedOne() throws Exception {
		Activity home = open("81", "Pow", 1, "mode", 1, "wspd", 0);
		home.findViewById(R.id.btn_tem_subtract).performClick();
		assertTrue(reached("wspd", 1));
	}

	@Test
	public void timerScreenShowsItsOwnPurifiersTimer() throws Exception {
		Activity home = open("81", "Pow", 1, "StTmr", 90);
		ManageDeviceEntity first = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		View timerIcon = home.findViewById(R.id.iv_timer_small);
		assertTrue(waitFor(() -> timerIcon.getVisibility() == View.VISIBLE));
		close();
		// a second purifier, with no timer, logs in and its screen polls it
		TextView inPm = open("8101", "Pow", 1, "StTmr", 0).findViewById(R.id.into_pm);
		appliance.state.put("wipm25", 77);
		assertTrue(waitFor(() -> "77".equals(inPm.getText().toString())));
		GreeApplaction.mControlDevice = first;
		Activity timer = Robolectric.buildActivity(GreeAirTimerSetActivity.class).setup().get();
		assertEquals(View.VISIBLE, timer.findViewById(R.id.open_cancle_timer_layout).getVisibility());
	}

	@Test
	public void modeScreenShowsItsOwnPurifiersMode() throws Exception {
		TextView mode = open("81", "Pow", 1, "mode", 2).findViewById(R.id.air_mode_view);
		ManageDeviceEntity first = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		assertTrue(waitFor(() -> mode.getText().toString().equals(mode.getResources().getString(R.string.sleep))));
		close();
		// a second purifier, in manual mode, logs in and its screen polls it
		TextView inPm = open("8101", "Pow", 1, "mode", 3).findViewById(R.id.into_pm);
		appliance.state.put("wipm25", 77);
		assertTrue(waitFor(() -> "77".equals(inPm.getText().toString())));
		GreeApplaction.mControlDevice = first;
		ListView list = Robolectric.buildActivity(GreeAirModeSetActivity.class).setup().get().findViewById(R.id.mode_listview);
		// the sleep row is the one marked
		View sleep = list.getAdapter().getView(2, null, list).findViewById(R.id.mode_bg);
		assertEquals(list.getResources().getColor(R.color.gree_ac_mode_selected), ((ColorDrawable) sleep.getBackground()).getColor());
	}
}
