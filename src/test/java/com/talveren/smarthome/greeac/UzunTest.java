package com.talveren.smarthome.greeac;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.ac.GreeDomesticAcModeSetActivity;
import com.talveren.smarthome.activity.ac.GreeUzunAcHomeActivity;
import com.talveren.smarthome.activity.ac.GreeUzunAerationActivity;
import com.talveren.smarthome.activity.ac.GreeUzunHumidifyActivity;
import com.talveren.smarthome.activity.ac.GreeUzunNoiseSetActivity;
import com.talveren.smarthome.activity.ac.GreeUzunSleepLineActivity;
import com.talveren.smarthome.activity.ac.GreeUzunWindUpDownActivity;
import com.talveren.smarthome.view.GreeDragLineGraphView;
import com.talveren.smarthome.view.TemTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.talveren.smarthome.greeac.AcRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UzunTest {
	@After
	public void stop() {
		AcRig.stop();
	}

	private static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	@Test
	public void tempFunctionsModePower() throws Exception {
		GreeUzunAcHomeActivity home = open("10002", GreeUzunAcHomeActivity.class, "Pow", 1, "Mod", 1, "SetTem", 20, "HeatCoolType", 1, "Purify", 1);
		TextView mode = home.findViewById(R.id.ac_mode);
		assertEquals(text(R.string.mode_cool), mode.getText().toString());

		// half-degree steps: 20 goes to 19.5
		home.findViewById(R.id.btn_tem_subtract).performClick();
		stateBecomes("Add0.5", 1);
		stateBecomes("SetTem", 19);
		// set to 22.0 elsewhere: once the screen has heard it, + sends 22.5 (not the last tap's half step)
		appliance.state.put("SetTem", 22);
		appliance.state.put("Add0.5", 0);
		until(() -> ((TemTextView) home.findViewById(R.id.ac_tem)).getValue() == 22);
		home.findViewById(R.id.btn_tem_add).performClick();
		stateBecomes("Add0.5", 1);
		assertEquals("22", String.valueOf(appliance.state.get("SetTem")));
		// purifying is on, so the tap switches it off
		home.findViewById(R.id.btn_purify).performClick();
		stateBecomes("Purify", 0);
		home.findViewById(R.id.btn_save_guide).performClick();
		stateBecomes("SaveGuid", 1);

		mode.performClick();
		GreeDomesticAcModeSetActivity modes = next(GreeDomesticAcModeSetActivity.class);
		// a cooling-only unit refuses heat
		((ListView) modes.findViewById(R.id.mode_listview)).performItemClick(null, 2, 0);
		assertEquals(text(R.string.cool_machine_can_not_set_heat), ShadowToast.getTextOfLatestToast());
		((ListView) modes.findViewById(R.id.mode_listview)).performItemClick(null, 4, 0);
		stateBecomes("Mod", 2);
		until(() -> modes.isFinishing());
		AcRig.home.pause().resume();
		assertEquals(text(R.string.mode_dry), mode.getText().toString());
		// dry refuses the fan speed
		home.findViewById(R.id.btn_wind).performClick();
		assertEquals(text(R.string.mode_dry_can_not_set_wind), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home.getApplication()).getNextStartedActivity());

		home.findViewById(R.id.btn_image_right).performClick();
		stateBecomes("Pow", 0);
		until(() -> home.findViewById(R.id.v_ac_close).getVisibility() == View.VISIBLE);
	}

	@Test
	public void upDownSwingSwitchedOffFromItsRange() throws Exception {
		GreeUzunAcHomeActivity home = open("10002", GreeUzunAcHomeActivity.class, "Pow", 1, "Mod", 1, "SwUpDn", 1);
		home.findViewById(R.id.btn_up_down_wind).performClick();
		GreeUzunWindUpDownActivity swing = next(GreeUzunWindUpDownActivity.class);
		// the swing runs over 1..5: the area button switches it off
		swing.findViewById(R.id.wind_area).performClick();
		swing.findViewById(R.id.layout_base).performClick();
		stateBecomes("SwUpDn", 0);
	}

	@Test
	public void quietLevelAiringHumidifyingSleepCurve() throws Exception {
		GreeUzunAcHomeActivity home = open("10002", GreeUzunAcHomeActivity.class, "Pow", 1, "Mod", 1, "CoolNoise", 30);
		home.findViewById(R.id.noise_layout).performClick();
		GreeUzunNoiseSetActivity noise = next(GreeUzunNoiseSetActivity.class);
		noise.findViewById(R.id.iv_switch).performClick();
		noise.findViewById(R.id.layout_base).performClick();
		stateBecomes("NoiseSet", 1);
		assertEquals("30", String.valueOf(appliance.state.get("CoolNoise")));

		home.findViewById(R.id.aeration_layout).performClick();
		GreeUzunAerationActivity air = next(GreeUzunAerationActivity.class);
		((ListView) air.findViewById(R.id.aeration_listview)).performItemClick(null, 1, 0);
		air.findViewById(R.id.layout_base).performClick();
		stateBecomes("Air", 1);
		until(() -> air.isFinishing());

		home.findViewById(R.id.humidify_layout).performClick();
		GreeUzunHumidifyActivity wet = next(GreeUzunHumidifyActivity.class);
		wet.findViewById(R.id.tv_continuous_humidification).performClick();
		wet.findViewById(R.id.layout_base).performClick();
		stateBecomes("Wet", 1);

		// the own (DIY) sleep curve goes back with the points the unit holds: 22.0 and 26.0 degrees
		appliance.state.put("Slp1L1", 220);
		appliance.state.put("Slp1L3", 4);
		appliance.state.put("Slp1H3", 1);
		home.findViewById(R.id.sleep_layout).performClick();
		GreeUzunSleepLineActivity sleep = next(GreeUzunSleepLineActivity.class);
		appliance.state.keySet().removeIf(k -> k.startsWith("Slp1"));
		sleep.findViewById(R.id.tv_diy).performClick();
		sleep.findViewById(R.id.tv_save).performClick();
		stateBecomes("SlpMod", 3);
		assertEquals("1 220 0 4 1", appliance.state.get("SwhSlp") + " " + appliance.state.get("Slp1L1") + " " + appliance.state.get("Slp1H1") + " "
				+ appliance.state.get("Slp1L3") + " " + appliance.state.get("Slp1H3"));
	}

	@Test
	public void sleepPointPressedAndHeldKeepsItsDegree() throws Exception {
		GreeUzunAcHomeActivity home = open("10002", GreeUzunAcHomeActivity.class, "Pow", 1, "Mod", 1);
		home.findViewById(R.id.sleep_layout).performClick();
		GreeUzunSleepLineActivity sleep = next(GreeUzunSleepLineActivity.class);
		sleep.findViewById(R.id.tv_diy).performClick();
		GreeDragLineGraphView line = sleep.findViewById(R.id.drag_sleep_line);
		line.setYValues(new int[] { 22, 22, 22, 22, 22, 22, 22, 22 });
		line.draw(new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888)));
		// the finger goes down on the first point (22 degrees, row 10) and moves without shifting
		float x = (int) (line.getWidth() / 8.5), y = line.getHeight() / 17 * 10;
		line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		assertEquals(22, line.getYValues()[0]);
	}
}
