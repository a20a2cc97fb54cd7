package com.talveren.smarthome.appliance;

import static com.talveren.smarthome.appliance.Appliances.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.appliance.GreeWaterPurifierHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaterPurifierTest {
	@After
	public void stop() {
		close();
	}

	@Test
	public void filterStatusResetWaterAndPower() throws Exception {
		Activity home = open("828300", "Pow", 1, "SrstCF", 1, "SrstAF", 1);
		assertTrue(home instanceof GreeWaterPurifierHomeActivity);
		assertEquals("Replace: CF filter、AF filter", ((TextView) home.findViewById(R.id.rst_pp)).getText().toString());

		home.findViewById(R.id.tv_reset).performClick();
		Activity reset = next(home);
		reset.findViewById(R.id.pp_layout).performClick();
		reset.findViewById(R.id.tv_confirm).performClick();
		confirm();
		assertTrue(reached("SrstPP", 1));
		assertEquals(1, appliance.state.get("Srst"));

		home.findViewById(R.id.tv_makewater).performClick();
		assertTrue(reached("Swat", 1));
		home.findViewById(R.id.btn_image_right).performClick();
		assertTrue(reached("Pow", 0));
	}

	@Test
	public void makeWaterTapStopsWaterBeingMade() throws Exception {
		Activity home = open("828300", "Pow", 1, "SrstCF", 1, "Swat", 1);
		TextView state = home.findViewById(R.id.jsj_state_hint);
		assertTrue(waitFor(() -> home.getString(R.string.makewater).equals(state.getText().toString())));
		home.findViewById(R.id.tv_makewater).performClick();
		assertTrue(reached("Swat", 0));
	}
}
