package com.talveren.smarthome.broadlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.Sp2TimeEditActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SimulatedDevice;

/** The first SP mini: its pages and the SP2 timer editor. */
@RunWith(RobolectricTestRunner.class)
public class SpMiniV1Test {
	@After
	public void tearDown() {
		Plug.stop();
	}

	@Test
	public void switchesAndAddsAPeriodicTimer() throws Exception {
		Activity a = Plug.open("b4:43:0d:00:00:04", 10016);
		Plug.click(a, R.id.switch_control);
		Plug.await(() -> Plug.sim.sp2.switchState == 1);
		Activity e = SpMiniTimersTest.editor(Sp2TimeEditActivity.class, true, 0);
		Plug.click(e, R.id.btn_right);
		Plug.await(e::isFinishing);
		assertEquals(1, Plug.sim.sp2.periodicTaskList.size() + Plug.sim.sp2.timerTaskList.size());
	}

	@Test
	public void failedEditLeavesTheTaskAsItWas() throws Exception {
		Plug.open("b4:43:0d:00:00:04", 10016);
		Activity e = SpMiniTimersTest.editor(Sp2TimeEditActivity.class, true, 0);
		Plug.click(e, R.id.btn_right);
		Plug.await(e::isFinishing);
		ManageDeviceEntity plug = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		int onHour = plug.getSp2PeriodicTaskList().get(0).onHour;
		// the plug stops answering while the task is moved an hour on
		SimulatedDevice.remove(Plug.sim.mac);
		e = SpMiniTimersTest.editor(Sp2TimeEditActivity.class, false, 0);
		((TextView) e.findViewById(R.id.on_time_text)).setText(String.format("%02d:00", (onHour + 1) % 24));
		Plug.click(e, R.id.btn_right);
		assertFalse(e.isFinishing());
		assertEquals(onHour, plug.getSp2PeriodicTaskList().get(0).onHour);
	}

	@Test
	public void timerPageRefreshChangesItsListOnlyOnTheUiThread() throws Exception {
		Activity a = Plug.open("b4:43:0d:00:00:04", 10016);
		ListView list = a.findViewById(R.id.period_task_listview);
		ShadowLooper.idleMainLooper();
		int shown = list.getAdapter().getCount();
		// a timer set on the plug elsewhere; both pages refresh every 3 s on their own threads,
		// and the list view's data must not change under it until the UI thread runs
		Plug.sim.sp2.periodicTaskList.add(new BLSP2PeriodicTaskInfo());
		Thread.sleep(6500);
		assertEquals(shown, list.getAdapter().getCount());
		Plug.await(() -> list.getCount() == shown + 1);
	}

	@Test
	public void failedTimerSwitchLeavesTheTasksOn() throws Exception {
		Activity a = Plug.open("b4:43:0d:00:00:04", 10016);
		BLSP2TimerTaskInfo delay = new BLSP2TimerTaskInfo();
		delay.onEnable = 1;
		Plug.sim.sp2.timerTaskList.add(delay);
		BLSP2PeriodicTaskInfo period = new BLSP2PeriodicTaskInfo();
		period.enable = 1;
		Plug.sim.sp2.periodicTaskList.add(period);
		ManageDeviceEntity plug = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		ListView delays = a.findViewById(R.id.delay_task_listview);
		ListView periods = a.findViewById(R.id.period_task_listview);
		Plug.await(() -> delays.getAdapter().getCount() == 1 && periods.getAdapter().getCount() == 1);
		// the plug stops answering while both switches are turned off
		SimulatedDevice.remove(Plug.sim.mac);
		for (ListView list : new ListView[] {delays, periods}) {
			int toasts = ShadowToast.shownToastCount();
			list.getAdapter().getView(0, null, list).findViewById(R.id.time_enable_button).performClick();
			Plug.await(() -> ShadowToast.shownToastCount() > toasts);
		}
		assertEquals(1, plug.getSp2TimerTaskInfoList().get(0).onEnable);
		assertEquals(1, plug.getSp2PeriodicTaskList().get(0).enable);
	}
}
