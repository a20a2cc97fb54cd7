package com.talveren.smarthome.appliance;

import static com.talveren.smarthome.appliance.Appliances.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.appliance.GreeBglHomeActivity;
import com.talveren.smarthome.view.TemTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoilerTest {
	@After
	public void stop() {
		close();
	}

	@Test
	public void temperatureQueryChartModeAndPower() throws Exception {
		List<Integer> line = new ArrayList<>();
		for (int i = 0; i < 24; i++) {
			line.add(40 + i % 5);
		}
		Activity home = open("8600", "Pow", 1, "Wmod", 1, "WsetTmpC", 45, "WsetTmp", 50, "SenTmpC", 141,
				"SvLine", line, "SvLineType", 2);
		assertTrue(home instanceof GreeBglHomeActivity);
		TemTextView heating = home.findViewById(R.id.bgl_win_tem);
		assertEquals(45, heating.getValue());
		home.findViewById(R.id.btn_tem_add).performClick();
		assertTrue(reached("WsetTmpC", 46));

		home.findViewById(R.id.bgl_tem_layout).performClick();
		Activity query = next(home);
		assertEquals("41", ((TextView) query.findViewById(R.id.current_heating_temp_tv)).getText().toString());

		home.findViewById(R.id.bgl_energy_layout).performClick();
		Activity chart = next(home);
		chart.findViewById(R.id.ensv_switch).performClick();
		chart.findViewById(R.id.btn_save).performClick();
		assertTrue(reached("SvSt", 1));
		assertEquals(line, appliance.state.get("SvLine"));

		home.findViewById(R.id.bgl_mode_btn).performClick();
		assertTrue(reached("Wmod", 0));
		home.findViewById(R.id.btn_image_right).performClick();
		assertTrue(reached("Pow", 0));
	}
}
