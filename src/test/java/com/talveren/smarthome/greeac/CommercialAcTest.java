package com.talveren.smarthome.greeac;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.ac.GreeAcElcLineActivity;
import com.talveren.smarthome.activity.ac.GreeAcEnergySetActivity;
import com.talveren.smarthome.activity.ac.GreeAcHomeActivity;
import com.talveren.smarthome.activity.ac.GreeAcModeSetActivity;
import com.talveren.smarthome.activity.ac.GreeAcTimerListActivity;
import com.talveren.smarthome.activity.ac.GreeAcTimerSetActivity;
import com.talveren.smarthome.activity.ac.GreeAcWindSetActivity;
import com.talveren.smarthome.presenter.ac.GreeAcOtherPresenter;
import com.talveren.smarthome.view.TemTextView;
import com.talveren.standin.TimerRoutes;

import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.talveren.smarthome.greeac.AcRig.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A commercial indoor unit behind its gateway; its mode is bound to the master unit's (MasSub 0). */
@RunWith(RobolectricTestRunner.class)
public class CommercialAcTest {
	@After
	public void stop() {
		AcRig.stop();
	}

	private static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	@Test
	public void powerModeTempFan() throws Exception {
		GreeAcHomeActivity home = openSub("60", GreeAcHomeActivity.class, "Pow", 1, "Mod", 1, "SetTem", 24, "MasSub", 0, "MasIDUMod", 0);
		TextView mode = home.findViewById(R.id.ac_mode);
		TemTextView tem = home.findViewById(R.id.ac_tem);
		assertEquals(text(R.string.mode_cool), mode.getText().toString());
		assertEquals(24, tem.getValue());

		home.findViewById(R.id.btn_tem_subtract).performClick();
		stateBecomes("SetTem", 23);

		home.findViewById(R.id.btn_wind).performClick();
		GreeAcWindSetActivity wind = next(GreeAcWindSetActivity.class);
		wind.findViewById(R.id.btn_wind_best).performClick();
		wind.findViewById(R.id.layout_base).performClick();
		stateBecomes("WdSpd", 6);

		mode.performClick();
		GreeAcModeSetActivity modes = next(GreeAcModeSetActivity.class);
		ListView list = modes.findViewById(R.id.mode_listview);
		// the master unit cools: heat is refused
		list.performItemClick(null, 2, 0);
		assertEquals(text(R.string.main_cool_can_not_set_heat), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 3, 0);
		stateBecomes("Mod", 3);
		until(() -> modes.isFinishing());
		AcRig.home.pause().resume();
		until(() -> text(R.string.mode_blast).equals(mode.getText().toString()));
		// blast refuses temperature and sleep
		home.findViewById(R.id.btn_tem_add).performClick();
		assertEquals(text(R.string.mode_auto_bleast_can_not_set_tem), ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.btn_sleep).performClick();
		assertEquals(text(R.string.mode_auto_bleast_can_not_set_sleep), ShadowToast.getTextOfLatestToast());
		assertEquals("23", String.valueOf(appliance.state.get("SetTem")));

		home.findViewById(R.id.btn_image_right).performClick();
		stateBecomes("Pow", 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.v_ac_close).getVisibility());
	}

	@Test
	public void dryModeRunsTheFanAtOne() throws Exception {
		GreeAcHomeActivity home = openSub("60", GreeAcHomeActivity.class, "Pow", 1, "Mod", 1, "WdSpd", 6, "MasSub", 0, "MasIDUMod", 0);
		home.findViewById(R.id.ac_mode).performClick();
		ListView list = next(GreeAcModeSetActivity.class).findViewById(R.id.mode_listview);
		list.performItemClick(null, 4, 0);
		stateBecomes("Mod", 2);
		assertEquals("1", String.valueOf(appliance.state.get("WdSpd")));
	}

	@Test
	public void timerKeptByTheGateway() throws Exception {
		GreeAcHomeActivity home = openSub("60", GreeAcHomeActivity.class, "Pow", 1, "Mod", 1);
		home.findViewById(R.id.btn_timer2).performClick();
		GreeAcTimerListActivity list = next(GreeAcTimerListActivity.class);
		ActivityController<?> listScreen = AcRig.last;
		ListView timers = list.findViewById(R.id.timer_listview);
		until(() -> GreeAcOtherPresenter.mQueryTimerListTask.getStatus() == AsyncTask.Status.FINISHED);
		list.findViewById(R.id.btn_image_right).performClick();
		GreeAcTimerSetActivity set = next(GreeAcTimerSetActivity.class);
		((TextView) set.findViewById(R.id.timer_name)).setText("Night");
		set.findViewById(R.id.type_off).performClick();
		set.findViewById(R.id.btn_right).performClick();
		until(() -> set.isFinishing());
		JSONObject cmd = TimerRoutes.items(StandIns.appliance.appliances.get(0), "timers").values().iterator().next().getJSONArray("cmd").getJSONObject(0);
		assertEquals(appliance.mac, cmd.getJSONArray("mac").getString(0));
		assertEquals(0, cmd.getJSONArray("p").getIntValue(0));
		listScreen.pause().resume();
		until(() -> timers.getAdapter().getCount() == 1);
	}

	@Test
	public void timerRenamedThenItsDaysChanged() throws Exception {
		GreeAcHomeActivity home = openSub("60", GreeAcHomeActivity.class, "Pow", 1, "Mod", 1);
		// the gateway holds a timer "Day" (hex of its UTF-8 bytes) that switches this unit on
		TimerRoutes.items(StandIns.appliance.appliances.get(0), "timers").put(0, JSONObject.parseObject("{\"id\":0,\"name\":\"446179\",\"hr\":7,\"min\":0,"
				+ "\"enable\":0,\"week\":[0,0,0,0,0,0,0],\"cmd\":[{\"mac\":[\"" + appliance.mac + "\"],\"opt\":[\"Pow\"],\"p\":[1]}]}"));
		home.findViewById(R.id.btn_timer2).performClick();
		GreeAcTimerListActivity list = next(GreeAcTimerListActivity.class);
		ListView timers = list.findViewById(R.id.timer_listview);
		until(() -> timers.getAdapter().getCount() == 1);
		timers.performItemClick(null, 0, 0);
		GreeAcTimerSetActivity set = next(GreeAcTimerSetActivity.class);
		set.findViewById(R.id.timer_name).performClick();
		Intent rename = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(set).receiveResult(rename, Activity.RESULT_OK, new Intent().putExtra("INTENT_NAME", "Night"));
		set.findViewById(R.id.week_one).performClick();
		set.findViewById(R.id.btn_right).performClick();
		until(() -> set.isFinishing());
		assertEquals("4e69676874", TimerRoutes.items(StandIns.appliance.appliances.get(0), "timers").get(0).getString("name"));
	}

	@Test
	public void energySavingLimitsTheTemperature() throws Exception {
		GreeAcHomeActivity home = openSub("60", GreeAcHomeActivity.class, "Pow", 1, "Mod", 1, "SetTem", 26, "CoolSvStTemMin", 26);
		home.findViewById(R.id.energy_saing_layout).performClick();
		GreeAcEnergySetActivity energy = next(GreeAcEnergySetActivity.class);
		energy.findViewById(R.id.iv_enable).performClick();
		energy.findViewById(R.id.layout_base).performClick();
		stateBecomes("SvSt", 1);
		assertEquals("26", String.valueOf(appliance.state.get("CoolSvStTemMin")));
		// cooling may not go under the energy-saving limit
		home.findViewById(R.id.btn_tem_subtract).performClick();
		assertEquals(text(R.string.energy_save_can_set_tem), ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.btn_tem_add).performClick();
		stateBecomes("SetTem", 27);
	}

	@Test
	public void electricityLine() throws Exception {
		// a second unit on the gateway, its state not read yet
		AcRig.moreUnits = new String[] { "Hall unit" };
		GreeAcHomeActivity home = openSub("60", GreeAcHomeActivity.class, "Pow", 1, "OutMID", 1);
		until(() -> GreeApplaction.allSubDeviceList.size() == 2);
		// the gateway's records: byte 2 the power now, byte 4 today's kWh, then hours, days and months
		byte[] records = new byte[80];
		records[2] = 7;
		records[4] = 12;
		StandIns.appliance.appliances.get(0).state.put("ElcDat", Base64.getEncoder().encodeToString(records));
		home.findViewById(R.id.elec_line_layout).performClick();
		GreeAcElcLineActivity line = next(GreeAcElcLineActivity.class);
		assertEquals("12", ((TextView) line.findViewById(R.id.elec_num)).getText().toString());
		assertEquals("7", ((TextView) line.findViewById(R.id.power_num)).getText().toString());
		// each unit is labelled with its own name
		LinearLayout units = line.findViewById(R.id.all_device);
		assertEquals("Unit 60", ((TextView) units.getChildAt(0)).getText().toString());
		assertEquals("Hall unit", ((TextView) units.getChildAt(1)).getText().toString());
	}

	@Test
	public void electricityOnAFreshGateway() throws Exception {
		// no records planted: the gateway's own block is shown
		GreeAcHomeActivity home = openSub("60", GreeAcHomeActivity.class, "Pow", 1, "OutMID", 1);
		home.findViewById(R.id.elec_line_layout).performClick();
		GreeAcElcLineActivity line = next(GreeAcElcLineActivity.class);
		byte[] records = Base64.getDecoder().decode((String) StandIns.appliance.appliances.get(0).state.get("ElcDat"));
		assertEquals(String.valueOf(records[4]), ((TextView) line.findViewById(R.id.elec_num)).getText().toString());
		assertEquals(String.valueOf(records[2]), ((TextView) line.findViewById(R.id.power_num)).getText().toString());
	}
}
