package com.talveren.smarthome.broadlink;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.*;
import com.talveren.smarthome.recever.PhoneChargeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpMiniTimersTest {
	Activity plug;

	@Before
	public void setUp() throws Exception {
		plug = Plug.open("b4:43:0d:00:00:03", 10024);
	}

	@After
	public void tearDown() {
		Plug.stop();
	}

	static Activity editor(Class<? extends Activity> c, boolean addNew, int position) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		i.putExtra("INTENT_ADD_TIME_NEW", addNew);
		i.putExtra("INTENT_POSITION", position);
		return Plug.start(c, i);
	}

	static void text(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	@Test
	public void addsPeriodicTimerAndRefusesAClash() throws Exception {
		for (int n = 0; n < 2; n++) {
			Activity a = editor(SpMiniV2PeroidTimeEditActivity.class, true, 0);
			// the second switches on when the first switches off
			text(a, R.id.on_time_text, "10:0" + 5 * n + ":00");
			text(a, R.id.off_time_text, String.format("10:%02d:00", 5 + 5 * n) + ":00");
			Plug.click(a, R.id.btn_right);
			if (n == 0) {
				Plug.await(a::isFinishing);
			}
		}
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_repeat_timer), ShadowToast.getTextOfLatestToast());
		assertEquals(1, Plug.sim.spmini.periodicTaskList.size());
		assertEquals(10, Plug.sim.spmini.periodicTaskList.get(0).onHour);
	}

	static void save(Class<? extends Activity> c) throws Exception {
		Activity a = editor(c, true, 0);
		Plug.click(a, R.id.btn_right);
		Plug.await(a::isFinishing);
	}

	@Test
	public void addsOneOffTimer() throws Exception {
		// a one-off switch is a weekly entry whose other half is out of range
		save(SpMiniV2TimeTaskEditActivity.class);
		assertEquals(30, Plug.sim.spmini.periodicTaskList.get(0).offHour);
	}

	@Test
	public void addsDelayTimer() throws Exception {
		save(SpMiniV2DelayTimeEditActivity.class);
		assertEquals(1, Plug.sim.spmini.timerTaskList.size());
	}

	@Test
	public void addsCycleTimer() throws Exception {
		save(SpMiniV2CircleTimeEditActivity.class);
		assertEquals(1, Plug.sim.spmini.cycleTimerInfo.enable);
	}

	@Test
	public void addsRandomTimer() throws Exception {
		save(SpMiniV2RandomTimeEditActivity.class);
		assertEquals(1, Plug.sim.spmini.antiTheftTimeInfo.enable);
	}

	@Test
	public void editsAndDeletesATimer() throws Exception {
		save(SpMiniV2PeroidTimeEditActivity.class);
		Activity a = editor(SpMiniV2PeroidTimeEditActivity.class, false, 0);
		text(a, R.id.on_time_text, "11:00:00");
		Plug.click(a, R.id.btn_right);
		Plug.await(() -> Plug.sim.spmini.periodicTaskList.get(0).onHour == 11);
		ListView list = plug.findViewById(R.id.period_task_listview);
		Plug.await(() -> list.getCount() == 1);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Plug.await(() -> Plug.sim.spmini.periodicTaskList.isEmpty());
	}

	@Test
	public void phoneChargeModeSwitchesThePlugOff() throws Exception {
		Activity a = editor(SpMiniV2PhoneChargeEditActivity.class, true, 0);
		Plug.click(a, R.id.enable_button);
		Plug.click(a, R.id.btn_right);
		Plug.await(a::isFinishing);
		assertEquals(1, Plug.sim.spmini.eleProtect);
		Plug.sim.sp2.switchState = 1;
		// the phone stops charging: the service turns the plug and its protection off
		Robolectric.buildService(PhoneChargeService.class).create().startCommand(0, 1);
		Plug.await(() -> Plug.sim.sp2.switchState == 0 && Plug.sim.spmini.eleProtect == 0);
	}

	/** Sets a time by its picker, seeded from the text shown. */
	static void pickTime(Activity a, int text, int layout, String time) {
		text(a, text, time);
		Plug.click(a, layout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void refusesARandomWindowUnder20Minutes() throws Exception {
		Activity a = editor(SpMiniV2RandomTimeEditActivity.class, true, 0);
		pickTime(a, R.id.start_time_text, R.id.random_start_time_layout, "23:50");
		pickTime(a, R.id.end_time_text, R.id.random_end_time_layout, "00:05");
		Plug.click(a, R.id.btn_right);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_set_random_time), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Plug.sim.spmini.antiTheftTimeInfo.enable);
	}
}
