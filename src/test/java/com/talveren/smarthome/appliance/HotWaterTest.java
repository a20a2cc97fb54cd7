package com.talveren.smarthome.appliance;

import static com.talveren.smarthome.appliance.Appliances.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.appliance.GreeHotWaterHomeActivity;
import com.talveren.smarthome.view.TemTextView;
import com.talveren.smarthome.view.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotWaterTest {
	@After
	public void stop() {
		close();
	}

	@Test
	public void temperatureModeTimersAndPower() throws Exception {
		Activity home = open("90", "Pow", 1, "WsetTmp", 450, "WatTmp", 150, "WstpH", 75, "Wtmr1", 1);
		assertTrue(home instanceof GreeHotWaterHomeActivity);
		assertEquals("45", ((TextView) home.findViewById(R.id.tv_set_tem_value)).getText().toString());
		assertEquals(50, ((TemTextView) home.findViewById(R.id.ttv_wsentem)).getValue());

		home.findViewById(R.id.ll_set_sum).performClick();
		Activity temp = next(home);
		((WheelView) temp.findViewById(R.id.wheel_temp)).setCurrentItem(15);
		temp.findViewById(R.id.layout_base).performClick();
		assertTrue(reached("WsetTmp", 500));

		home.findViewById(R.id.tv_mode).performClick();
		ListView modes = next(home).findViewById(R.id.mode_listview);
		modes.performItemClick(modes, 1, 1);
		assertTrue(reached("Wmod", 1));

		home.findViewById(R.id.tv_timer).performClick();
		Activity timers = next(home);
		timers.findViewById(R.id.tv_control).performClick();
		Activity open = next(timers);
		((WheelView) open.findViewById(R.id.wheel_hour)).setCurrentItem(7);
		((WheelView) open.findViewById(R.id.wheel_min)).setCurrentItem(30);
		open.findViewById(R.id.btn_right).performClick();
		confirm();
		assertTrue(reached("WschOnMin", 450));
		timers.findViewById(R.id.tv_hotwater1).performClick();
		Activity water = next(timers);
		((WheelView) water.findViewById(R.id.wheel_hour)).setCurrentItem(1);
		((WheelView) water.findViewById(R.id.wheel_min)).setCurrentItem(45);
		water.findViewById(R.id.btn_right).performClick();
		confirm();
		assertTrue(reached("Wtmr1Min", 105));
		assertEquals(0, appliance.state.get("WschOn"));
		timers.findViewById(R.id.btn_hotwater1).performClick();
		assertTrue(reached("Wtmr1", 0));

		home.findViewById(R.id.btn_image_right).performClick();
		assertTrue(reached("Pow", 0));
	}
}
