package com.talveren.smarthome.appliance;

import static com.talveren.smarthome.appliance.Appliances.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.appliance.GreeHumidifierHomeActivity;
import com.talveren.smarthome.view.ProgressColorView;
import com.talveren.smarthome.view.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HumidifierTest {
	@After
	public void stop() {
		close();
	}

	@Test
	public void fogLightAlarmAndPower() throws Exception {
		Activity home = open("828500", "Pow", 1, "estate", 224, "Sfog", 3);
		assertTrue(home instanceof GreeHumidifierHomeActivity);
		ProgressColorView fog = home.findViewById(R.id.progress_humi);
		assertEquals(3, fog.getProgress());
		home.findViewById(R.id.btn_pro_add).performClick();
		assertTrue(reached("Sfog", 4));
		assertEquals(4, fog.getProgress());

		home.findViewById(R.id.Sfoggears_view).performClick();
		Activity gears = next(home);
		((WheelView) gears.findViewById(R.id.wheel_temp)).setCurrentItem(5);
		gears.findViewById(R.id.layout_base).performClick();
		assertTrue(reached("Sfog", 6));

		home.findViewById(R.id.btn_light_hf).performClick();
		assertTrue(reached("Lig", 1));
		home.findViewById(R.id.release_alarm_light).performClick();
		assertTrue(reached("RemWarnLig", 1));
		home.findViewById(R.id.btn_image_right).performClick();
		assertTrue(reached("Pow", 0));
	}

	@Test
	public void minusAtFogZeroSendsNoNegativeGear() throws Exception {
		Activity home = open("828500", "Pow", 1, "estate", 224, "Sfog", 0);
		home.findViewById(R.id.btn_pro_subtract).performClick();
		assertFalse(reached("Sfog", -1));
	}
}
