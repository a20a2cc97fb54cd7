package com.talveren.smarthome.broadlink;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.Sp2ControlActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Sp2Test {
	@After
	public void tearDown() {
		Plug.stop();
	}

	@Test
	public void switchesOnAndReadsPower() throws Exception {
		Activity a = Plug.open("b4:43:0d:00:00:02", 10001);
		assertEquals(Sp2ControlActivity.class, a.getClass());
		Plug.click(a, R.id.switch_control);
		Plug.await(() -> Plug.sim.sp2.switchState == 1);
		TextView power = a.findViewById(R.id.power_value);
		Plug.await(() -> "60.0W".equals(power.getText().toString()));
	}
}
