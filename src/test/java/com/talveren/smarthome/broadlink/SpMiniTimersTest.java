package com.talveren.smarthome.broadlink;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.SpMiniV2PeroidTimeEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpMiniTimersTest {
	@Before
	public void setUp() throws Exception {
		Plug.open("b4:43:0d:00:00:03", 10024);
	}

	@After
	public void tearDown() {
		Plug.stop();
	}

	static Activity editor(Class<? extends Activity> c, boolean addNew, int position) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		i.putExtra("INTENT_ADD_TIME_NEW", addNew);
		i.putExtra("INTENT_POSITION", position);
		return Robolectric.buildActivity(c, i).setup().get();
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
}
