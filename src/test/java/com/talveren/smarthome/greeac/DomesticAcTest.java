package com.talveren.smarthome.greeac;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.ac.GreeAcSleepLineEditActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAcHomeActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAcModeSetActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAcTempSetActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAcTimerListActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAcTimerSetActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAcWindLeftRightActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAcWindSetActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAcWindUpDownActivity;
import com.talveren.smarthome.view.TemTextView;
import com.talveren.smarthome.view.WheelView;

import com.alibaba.fastjson.JSONObject;
import com.talveren.standin.TimerRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.talveren.smarthome.greeac.AcRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DomesticAcTest {
	@After
	public void stop() {
		AcRig.stop();
	}

	private static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	@Test
	public void powerModeTempFanSwing() throws Exception {
		GreeDomesticAcHomeActivity home = open("10001", GreeDomesticAcHomeActivity.class, "Pow", 1, "Mod", 1, "SetTem", 24);
		TextView mode = home.findViewById(R.id.ac_mode);
		TemTextView tem = home.findViewById(R.id.ac_tem);
		assertEquals(text(R.string.mode_cool), mode.getText().toString());
		assertEquals(24, tem.getValue());

		home.findViewById(R.id.btn_tem_add).performClick();
		assertEquals(25, tem.getValue());
		stateBecomes("SetTem", 25);

		home.findViewById(R.id.btn_wind).performClick();
		GreeDomesticAcWindSetActivity wind = next(GreeDomesticAcWindSetActivity.class);
		wind.findViewById(R.id.btn_wind_mute).performClick();
		wind.findViewById(R.id.layout_base).performClick();
		stateBecomes("Quiet", 2);
		stateBecomes("WdSpd", 1);

		home.findViewById(R.id.btn_up_down_wind).performClick();
		GreeDomesticAcWindUpDownActivity swing = next(GreeDomesticAcWindUpDownActivity.class);
		swing.findViewById(R.id.wind_point).performClick();
		swing.findViewById(R.id.layout_base).performClick();
		stateBecomes("SwUpDn", 2);
		home.findViewById(R.id.btn_left_right_wind).performClick();
		GreeDomesticAcWindLeftRightActivity sides = next(GreeDomesticAcWindLeftRightActivity.class);
		sides.findViewById(R.id.wind_point).performClick();
		sides.findViewById(R.id.layout_base).performClick();
		stateBecomes("SwingLfRig", 2);

		mode.performClick();
		GreeDomesticAcModeSetActivity modes = next(GreeDomesticAcModeSetActivity.class);
		ListView list = modes.findViewById(R.id.mode_listview);
		list.performItemClick(null, 4, 0);
		stateBecomes("Mod", 2);
		until(() -> modes.isFinishing());
		AcRig.home.pause().resume();
		assertEquals(text(R.string.mode_dry), mode.getText().toString());
		// dry mode refuses the fan speed and energy saving
		home.findViewById(R.id.btn_wind).performClick();
		assertEquals(text(R.string.mode_dry_can_not_set_wind), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home.getApplication()).getNextStartedActivity());
		home.findViewById(R.id.btn_energy_saing_switch).performClick();
		assertEquals(text(R.string.dry_heat_disable_energysaving), ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.btn_image_right).performClick();
		stateBecomes("Pow", 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.v_ac_close).getVisibility());
	}

	@Test
	public void functionsAndTheirRules() throws Exception {
		GreeDomesticAcHomeActivity home = open("10001", GreeDomesticAcHomeActivity.class, "Pow", 1, "Mod", 1, "SetTem", 24, "WdSpd", 3);
		String[][] toggles = { { "btn_aeration", "Air" }, { "btn_heath", "Health" }, { "btn_light", "Lig" }, { "btn_dry", "Blo" }, { "btn_sleep", "SwhSlp" } };
		for (String[] t : toggles) {
			home.findViewById(home.getResources().getIdentifier(t[0], "id", home.getPackageName())).performClick();
			stateBecomes(t[1], 1);
		}
		assertEquals("1", String.valueOf(appliance.state.get("SlpMod")));
		home.findViewById(R.id.ac_tem).performClick();
		GreeDomesticAcTempSetActivity temp = next(GreeDomesticAcTempSetActivity.class);
		((WheelView) temp.findViewById(R.id.wheel_temp)).setCurrentItem(10);
		temp.findViewById(R.id.layout_base).performClick();
		stateBecomes("SetTem", 26);
		// energy saving ends sleep and the fan speed, and then refuses temperature and fan speed
		home.findViewById(R.id.btn_energy_saing_switch).performClick();
		stateBecomes("SvSt", 1);
		stateBecomes("SwhSlp", 0);
		assertEquals("0", String.valueOf(appliance.state.get("WdSpd")));
		home.findViewById(R.id.btn_tem_add).performClick();
		assertEquals(text(R.string.energy_saving_can_not_set_tem), ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.btn_wind).performClick();
		assertEquals(text(R.string.energy_saving_can_not_set_wind), ShadowToast.getTextOfLatestToast());
		assertEquals("26", String.valueOf(appliance.state.get("SetTem")));

		home.findViewById(R.id.sleep_line_layout).performClick();
		next(GreeAcSleepLineEditActivity.class);
	}

	@Test
	public void sideSwingSwitchedOffFromItsRange() throws Exception {
		GreeDomesticAcHomeActivity home = open("10001", GreeDomesticAcHomeActivity.class, "Pow", 1, "Mod", 1, "SwingLfRig", 1);
		home.findViewById(R.id.btn_left_right_wind).performClick();
		GreeDomesticAcWindLeftRightActivity sides = next(GreeDomesticAcWindLeftRightActivity.class);
		// the swing runs over 1..5: the area button switches it off
		sides.findViewById(R.id.wind_area).performClick();
		sides.findViewById(R.id.layout_base).performClick();
		stateBecomes("SwingLfRig", 0);
	}

	@Test
	public void timerAddedToTheAppliance() throws Exception {
		GreeDomesticAcHomeActivity home = open("10001", GreeDomesticAcHomeActivity.class, "Pow", 0);
		home.findViewById(R.id.btn_timer2).performClick();
		GreeDomesticAcTimerListActivity list = next(GreeDomesticAcTimerListActivity.class);
		ActivityController<?> listScreen = AcRig.last;
		dialogClosed();
		list.findViewById(R.id.btn_image_right).performClick();
		GreeDomesticAcTimerSetActivity set = next(GreeDomesticAcTimerSetActivity.class);
		((TextView) set.findViewById(R.id.timer_name)).setText("Wake");
		set.findViewById(R.id.type_on).performClick();
		set.findViewById(R.id.btn_right).performClick();
		until(() -> set.isFinishing());
		JSONObject timer = TimerRoutes.items(appliance, "timers").values().iterator().next();
		assertEquals(1, timer.getJSONArray("cmd").getJSONObject(0).getJSONArray("p").getIntValue(0));
		listScreen.pause().resume();
		ListView timers = list.findViewById(R.id.timer_listview);
		until(() -> timers.getAdapter().getCount() == 1);
	}
}
