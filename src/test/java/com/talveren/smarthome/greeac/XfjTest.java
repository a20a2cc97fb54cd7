package com.talveren.smarthome.greeac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.ac.GreeXFJAirBoxSetActivity;
import com.talveren.smarthome.activity.ac.GreeXFJHomeActivity;
import com.talveren.smarthome.activity.ac.GreeXFJLEDAndPM2P5SetActivity;
import com.talveren.smarthome.activity.ac.GreeXFJModeSetActivity;
import com.talveren.smarthome.activity.ac.GreeXFJPollutionLevelSetActivity;
import com.talveren.smarthome.activity.ac.GreeXFJTimerListActivity;
import com.talveren.smarthome.activity.ac.GreeXFJTimerSetActivity;
import com.talveren.smarthome.activity.ac.GreeXFJWindSetActivity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.standin.TimerRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.talveren.smarthome.greeac.AcRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The fresh-air unit behind its gateway, with no air box that senses air quality. */
@RunWith(RobolectricTestRunner.class)
public class XfjTest {
	@After
	public void stop() {
		AcRig.stop();
	}

	private static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	@Test
	public void powerModeWindPollutionLevelFilterReset() throws Exception {
		GreeXFJHomeActivity home = openSub("605d", GreeXFJHomeActivity.class, "Pow", 1, "FanMod", 1, "WdSpd", 0, "PctRe", 1);
		Button mode = home.findViewById(R.id.btn_mode);
		assertEquals(text(R.string.gree_xfj_fanmode_manual), mode.getText().toString());

		home.findViewById(R.id.btn_wind).performClick();
		GreeXFJWindSetActivity wind = next(GreeXFJWindSetActivity.class);
		wind.findViewById(R.id.layout_base).performClick();
		stateBecomes("WdSpd", 1);

		home.findViewById(R.id.gree_xfj_pollution_level_layout).performClick();
		GreeXFJPollutionLevelSetActivity level = next(GreeXFJPollutionLevelSetActivity.class);
		((ListView) level.findViewById(R.id.gree_xfj_pollute_listview)).performItemClick(null, 2, 0);
		stateBecomes("ODUViti", 5);

		mode.performClick();
		GreeXFJModeSetActivity modes = next(GreeXFJModeSetActivity.class);
		ListView list = modes.findViewById(R.id.gree_xfj_mode_listview);
		// auto needs an air box with a sensor
		list.performItemClick(null, 1, 0);
		assertEquals(text(R.string.gree_xfj_auto_hint), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 2, 0);
		stateBecomes("FanMod", 2);
		until(() -> modes.isFinishing());
		AcRig.home.pause().resume();
		until(() -> text(R.string.gree_xfj_fanmode_Linkage).equals(mode.getText().toString()));

		// the unit asks for its filter to be reset: the button sends the reset
		appliance.state.remove("PctRe");
		home.findViewById(R.id.btn_clear2).performClick();
		stateBecomes("PctRe", 1);

		home.findViewById(R.id.btn_image_right).performClick();
		stateBecomes("Pow", 0);
		// switched off: no fan speed or mode screen
		shadowOf(home.getApplication()).clearNextStartedActivities();
		home.findViewById(R.id.btn_wind).performClick();
		mode.performClick();
		assertNull(shadowOf(home.getApplication()).getNextStartedActivity());
	}

	@Test
	public void airBoxLightsAndPm25Check() throws Exception {
		GreeXFJHomeActivity home = openSub("605d", GreeXFJHomeActivity.class, "Pow", 1, "FanMod", 1, "GasQ", 1, "GasAvail", 1, "GasMas", 1);
		// the home screen's poll of the air boxes, then the box's page
		until(() -> ((SubDeviceEntity) device()).getGreeXfjInfo().getmAirInfoList().size() == 1);
		View[] turn = new View[1];
		until(() -> (turn[0] = home.findViewById(R.id.gree_xfj_click_turn)) != null);
		turn[0].performClick();
		GreeXFJAirBoxSetActivity box = next(GreeXFJAirBoxSetActivity.class);
		box.findViewById(R.id.gree_xfj_nightLight_open_btn).performClick();
		stateBecomes("GasLED", 1);
		stateBecomes("GasMod", 1);
		// the breathing lamp takes the light over from the night light
		box.findViewById(R.id.gree_xfj_breathing_lamp2_btn).performClick();
		stateBecomes("GasMod", 0);
		assertEquals("1", String.valueOf(appliance.state.get("GasLED")));
		// the night light set at the box: the screen's next poll draws the breathing lamp off
		appliance.state.put("GasMod", 1);
		until(() -> shadowOf(box.findViewById(R.id.gree_xfj_nightLight_open_btn).getBackground()).getCreatedFromResId() == R.drawable.switch_on);
		assertEquals(R.drawable.switch_off, shadowOf(box.findViewById(R.id.gree_xfj_breathing_lamp2_btn).getBackground()).getCreatedFromResId());
		box.findViewById(R.id.gree_xfj_pmCheck_btn).performClick();
		stateBecomes("PM2P5Sta", 1);
		// the box's breathing lamp page: always on
		Bundle lampPage = new Bundle();
		lampPage.putInt("whichUI", 1);
		GreeXFJLEDAndPM2P5SetActivity lamp = Robolectric.buildActivity(GreeXFJLEDAndPM2P5SetActivity.class,
				new Intent().putExtra("BUNDLE", lampPage)).setup().get();
		lamp.findViewById(R.id.gree_xfj_open_layout).performClick();
		stateBecomes("GasMod", 0);
	}

	@Test
	public void timerKeptByTheGateway() throws Exception {
		GreeXFJHomeActivity home = openSub("605d", GreeXFJHomeActivity.class, "Pow", 1, "FanMod", 1);
		home.findViewById(R.id.btn_timer2).performClick();
		GreeXFJTimerListActivity list = next(GreeXFJTimerListActivity.class);
		ActivityController<?> listScreen = AcRig.last;
		list.findViewById(R.id.btn_image_right).performClick();
		GreeXFJTimerSetActivity set = next(GreeXFJTimerSetActivity.class);
		((TextView) set.findViewById(R.id.timer_name)).setText("Airing");
		set.findViewById(R.id.type_on).performClick();
		set.findViewById(R.id.btn_right).performClick();
		until(() -> set.isFinishing());
		JSONObject cmd = TimerRoutes.items(StandIns.appliance.appliances.get(0), "timers").values().iterator().next().getJSONArray("cmd").getJSONObject(0);
		assertEquals(appliance.mac, cmd.getJSONArray("mac").getString(0));
		assertEquals(1, cmd.getJSONArray("p").getIntValue(0));
		listScreen.pause().resume();
		ListView timers = list.findViewById(R.id.gree_xfj_timer_listview);
		until(() -> timers.getAdapter().getCount() == 1);
	}

	/** The air box pages' poll threads now running. */
	private static List<Thread> boxPolls() {
		List<Thread> polls = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getSimpleName().equals("RefreshAirBoxInfoThread")) {
				polls.add(t);
			}
		}
		return polls;
	}

	@Test
	public void airBoxPageStopsWaitingForABoxThatNeverAnswersWhenPaused() throws Exception {
		List<Thread> before = boxPolls();
		openSub("605d", GreeXFJHomeActivity.class, "Pow", 1, "FanMod", 1, "GasQ", 1, "GasAvail", 1, "GasMas", 1);
		List<Thread> polls = new ArrayList<Thread>();
		until(() -> {
			polls.clear();
			polls.addAll(boxPolls());
			polls.removeAll(before);
			return !polls.isEmpty();
		});
		// the gateway stops answering and the box is not yet known: the page waits for it
		StandIns.appliance.appliances.clear();
		Thread.sleep(1000);
		((SubDeviceEntity) device()).getGreeXfjInfo().getmAirInfoList().clear();
		Thread.sleep(3000);
		AcRig.home.pause();
		until(() -> polls.stream().noneMatch(Thread::isAlive));
	}
}
