package com.talveren.smarthome.greeac;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.ac.GreeDomesticAcModeSetActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAftAirActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAftPMActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAftPowerActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAftSleepActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAftSweepActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAftHomeActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAftWindRightLeftRightActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAftWindUpDownActivity;
import com.talveren.smarthome.view.TemTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.talveren.smarthome.greeac.AcRig.*;
import static org.junit.Assert.assertEquals;

/** The one-to-one domestic AC (AFT): its "+" steps the energy mode (Emod) while one is on. */
@RunWith(RobolectricTestRunner.class)
public class AftTest {
	@After
	public void stop() {
		AcRig.stop();
	}

	private static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	@Test
	public void emodModeTempDryPower() throws Exception {
		GreeDomesticAftHomeActivity home = open("10003", GreeDomesticAftHomeActivity.class, "Pow", 1, "Mod", 1, "SetTem", 24, "Emod", 2);
		TextView mode = home.findViewById(R.id.ac_mode);
		// the first poll of the state draws the screen: the energy mode in place of the mode
		until(() -> text(R.string.aft_emode).equals(mode.getText().toString()));
		home.findViewById(R.id.btn_tem_add).performClick();
		stateBecomes("Emod", 3);
		assertEquals("24", String.valueOf(appliance.state.get("SetTem")));

		mode.performClick();
		GreeDomesticAcModeSetActivity modes = next(GreeDomesticAcModeSetActivity.class);
		((ListView) modes.findViewById(R.id.mode_listview)).performItemClick(null, 2, 0);
		stateBecomes("Mod", 4);
		stateBecomes("Emod", 0);
		until(() -> modes.isFinishing());
		AcRig.home.pause().resume();
		until(() -> text(R.string.mode_heat).equals(mode.getText().toString()));

		// half-degree steps: 24 goes to 24.5
		home.findViewById(R.id.btn_tem_add).performClick();
		stateBecomes("Add0.5", 1);
		assertEquals("24", String.valueOf(appliance.state.get("SetTem")));
		// set to 26 elsewhere: the next step counts from the unit's 26, not from the 24.5 sent
		appliance.state.put("SetTem", 26);
		appliance.state.put("Add0.5", 0);
		until(() -> ((TemTextView) home.findViewById(R.id.ac_tem)).getValue() == 26);
		home.findViewById(R.id.btn_tem_add).performClick();
		stateBecomes("Add0.5", 1);
		assertEquals("26", String.valueOf(appliance.state.get("SetTem")));
		// heat refuses drying
		home.findViewById(R.id.btn_dry).performClick();
		assertEquals(text(R.string.mode_auto_bleast_heat_can_not_set_dry), ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.btn_image_right).performClick();
		stateBecomes("Pow", 0);
		until(() -> home.findViewById(R.id.v_ac_close).getVisibility() == View.VISIBLE);
	}

	@Test
	public void sweepFreshAirAndAirQuality() throws Exception {
		GreeDomesticAftHomeActivity home = open("10003", GreeDomesticAftHomeActivity.class, "Pow", 1, "Mod", 1, "UDFanPort", 1, "PM2P5", 4);
		until(() -> text(R.string.mode_cool).equals(((TextView) home.findViewById(R.id.ac_mode)).getText().toString()));
		home.findViewById(R.id.btn_sweep_wind).performClick();
		GreeDomesticAftSweepActivity sweep = next(GreeDomesticAftSweepActivity.class);
		// the only open outlet can't be closed
		sweep.findViewById(R.id.btn_up_switch).performClick();
		assertEquals(text(R.string.aft_sweep_can_not_close_all), ShadowToast.getTextOfLatestToast());
		sweep.findViewById(R.id.btn_down_switch).performClick();
		stateBecomes("UDFanPort", 2);
		sweep.findViewById(R.id.tv_auto_sweep).performClick();
		stateBecomes("UDFanPort", 0);

		home.findViewById(R.id.aeration_layout).performClick();
		GreeDomesticAftAirActivity air = next(GreeDomesticAftAirActivity.class);
		((ListView) air.findViewById(R.id.mode_listview)).performItemClick(null, 2, 0);
		stateBecomes("Air", 2);
		until(() -> air.isFinishing());

		home.findViewById(R.id.aft_pm_layout).performClick();
		GreeDomesticAftPMActivity pm = next(GreeDomesticAftPMActivity.class);
		assertEquals(text(R.string.pm_level_normal), ((TextView) pm.findViewById(R.id.tv_pm_level)).getText().toString());
		pm.findViewById(R.id.iv_pm_clear).performClick();
		stateBecomes("Health", 1);
	}

	@Test
	public void halfDegreeAboveLowestStepsDown() throws Exception {
		GreeDomesticAftHomeActivity home = open("10003", GreeDomesticAftHomeActivity.class, "Pow", 1, "Mod", 1, "SetTem", 16, "Add0.5", 1);
		until(() -> text(R.string.mode_cool).equals(((TextView) home.findViewById(R.id.ac_mode)).getText().toString()));
		// 16.5 on opening: "-" gives 16
		home.findViewById(R.id.btn_tem_subtract).performClick();
		stateBecomes("Add0.5", 0);
		assertEquals("16", String.valueOf(appliance.state.get("SetTem")));
	}

	@Test
	public void lowerOutletSwingOffAndStoredPointKept() throws Exception {
		GreeDomesticAftHomeActivity home = open("10003", GreeDomesticAftHomeActivity.class, "Pow", 1, "Mod", 1, "UDFanPort", 2, "DnPUDSwing", 1, "DnPRLRSwing", 12);
		until(() -> text(R.string.mode_cool).equals(((TextView) home.findViewById(R.id.ac_mode)).getText().toString()));
		home.findViewById(R.id.btn_sweep_wind).performClick();
		GreeDomesticAftSweepActivity sweep = next(GreeDomesticAftSweepActivity.class);
		// the area button closes the whole-range swing: off is sent
		sweep.findViewById(R.id.btn_down_updown_sweep).performClick();
		GreeDomesticAftWindUpDownActivity upDown = next(GreeDomesticAftWindUpDownActivity.class);
		upDown.findViewById(R.id.wind_area).performClick();
		upDown.findViewById(R.id.layout_base).performClick();
		stateBecomes("DnPUDSwing", 0);
		// the stored point (12), confirmed unchanged, stays 12
		sweep.findViewById(R.id.btn_down_right_sweep).performClick();
		GreeDomesticAftWindRightLeftRightActivity right = next(GreeDomesticAftWindRightLeftRightActivity.class);
		right.findViewById(R.id.layout_base).performClick();
		until(() -> right.isFinishing());
		assertEquals("12", String.valueOf(appliance.state.get("DnPRLRSwing")));
	}

	@Test
	public void sleepEndsEnergySaving() throws Exception {
		GreeDomesticAftHomeActivity home = open("10003", GreeDomesticAftHomeActivity.class, "Pow", 1, "Mod", 1, "SvSt", 1);
		until(() -> text(R.string.mode_cool).equals(((TextView) home.findViewById(R.id.ac_mode)).getText().toString()));
		home.findViewById(R.id.sleep_layout).performClick();
		GreeDomesticAftSleepActivity sleep = next(GreeDomesticAftSleepActivity.class);
		((ListView) sleep.findViewById(R.id.mode_listview)).performItemClick(null, 2, 0);
		stateBecomes("SlpMod", 2);
		assertEquals("1", String.valueOf(appliance.state.get("SwhSlp")));
		assertEquals("0", String.valueOf(appliance.state.get("SvSt")));
	}

	@Test
	public void powerScreenKeepsShowingThePowerNow() throws Exception {
		GreeDomesticAftHomeActivity home = open("10003", GreeDomesticAftHomeActivity.class, "Pow", 1, "Mod", 1, "ElcP", 120);
		until(() -> text(R.string.mode_cool).equals(((TextView) home.findViewById(R.id.ac_mode)).getText().toString()));
		home.findViewById(R.id.power_manager_layout).performClick();
		GreeDomesticAftPowerActivity power = next(GreeDomesticAftPowerActivity.class);
		TextView now = power.findViewById(R.id.tv_power);
		until(() -> "120".equals(now.getText().toString()));
		// the unit draws more while the screen stays open
		appliance.state.put("ElcP", 300);
		until(() -> "300".equals(now.getText().toString()));
	}
}
