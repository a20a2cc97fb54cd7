package com.talveren.smarthome.broadlink;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.Sp2TimeEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
