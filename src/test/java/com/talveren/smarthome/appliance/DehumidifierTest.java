package com.talveren.smarthome.appliance;

import static com.talveren.smarthome.appliance.Appliances.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.appliance.GreeElectricalLifeCSJHomeActivity;
import com.talveren.smarthome.view.TemTextView;
import com.talveren.smarthome.view.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DehumidifierTest {
	@After
	public void stop() {
		close();
	}

	@Test
	public void humidityWindPumpDryAndPower() throws Exception {
		Activity home = open("200", "Pow", 1, "Dwet", 7, "WdSpd", 3, "Dfltr", 1);
		assertTrue(home instanceof GreeElectricalLifeCSJHomeActivity);
		assertEquals(50, ((TemTextView) home.findViewById(R.id.ac_tem)).getValue());
		home.findViewById(R.id.btn_tem_add).performClick();
		assertTrue(reached("Dwet", 8));

		home.findViewById(R.id.ac_tem).performClick();
		Activity wet = next(home);
		((WheelView) wet.findViewById(R.id.wheel_temp)).setCurrentItem(12);
		wet.findViewById(R.id.layout_base).performClick();
		assertTrue(reached("Dwet", 15));

		home.findViewById(R.id.ac_mode).performClick();
		ListView winds = next(home).findViewById(R.id.mode_listview);
		winds.performItemClick(winds, 2, 2);
		assertTrue(reached("WdSpd", 5));

		home.findViewById(R.id.btn_water_pump).performClick();
		assertTrue(reached("Dpump", 1));
		home.findViewById(R.id.btn_clean_reset).performClick();
		assertTrue(reached("Dfltr", 0));
		home.findViewById(R.id.btn_dry_continue).performClick();
		assertTrue(reached("Dmod", 1));
		home.findViewById(R.id.btn_image_right).performClick();
		assertTrue(reached("Pow", 0));
	}
}
