package com.talveren.smarthome.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.ac.GreeDomesticAcHomeActivity;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.presenter.systemmanage.HomeFragmentPresenter;
import com.talveren.smarthome.util.CheckNetworkIsAvailableUtil;
import com.talveren.standin.GreeApplianceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/** A spoken command on the air conditioner's screen reaches the appliance. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/** The app makes its recognizer once, when the voice helper's class loads. */
	static SpeechRecognizer recognizer;
	GreeDomesticAcHomeActivity screen;

	@After
	public void tearDown() {
		Screens.stop();
	}

	@Test
	public void voiceCommandTurnsTheAirConditionerOn() throws Exception {
		GreeApplianceStandIn.Appliance ac = open();
		say("打开空调", "open", new JSONObject());
		Screens.waitFor(() -> Integer.valueOf(1).equals(ac.state.get("Pow")), 5000);
		assertEquals(1, ac.state.get("Pow"));
	}

	@Test
	public void voiceCommandsTurnEachSwingOn() throws Exception {
		GreeApplianceStandIn.Appliance ac = open();
		say("打开左右扫风", "set", new JSONObject().fluentPut("value", "left_and_righ"));
		Screens.waitFor(() -> Integer.valueOf(1).equals(ac.state.get("SwingLfRig")), 5000);
		say("打开上下扫风", "set", new JSONObject().fluentPut("value", "up_and_down"));
		Screens.waitFor(() -> Integer.valueOf(1).equals(ac.state.get("SwUpDn")), 5000);
		assertEquals(1, ac.state.get("SwingLfRig"));
		assertEquals(1, ac.state.get("SwUpDn"));
	}

	@Test
	public void voiceCommandRaisesTheTemperatureByTheDegreesSaid() throws Exception {
		GreeApplianceStandIn.Appliance ac = open();
		ac.state.put("SetTem", 24);
		Screens.waitFor(() -> Screens.device(ac.mac).getGreeAcInfo().getTem() == 24, 8000);
		say("温度调高两度", "set", new JSONObject().fluentPut("settingtype", "raise_temperature").fluentPut("value", "2"));
		Screens.waitFor(() -> Integer.valueOf(26).equals(ac.state.get("SetTem")), 5000);
		assertEquals(26, ac.state.get("SetTem"));
	}

	@Test
	public void temperatureNotInWholeDegreesIsSkippedAndTheNextCommandSent() throws Exception {
		GreeApplianceStandIn.Appliance ac = open();
		say("温度调到二十六点五度", "set", new JSONObject().fluentPut("settingtype", "set_temperature").fluentPut("value", "26.5"));
		say("打开空调", "open", new JSONObject());
		Screens.waitFor(() -> Integer.valueOf(1).equals(ac.state.get("Pow")), 5000);
		assertEquals(1, ac.state.get("Pow"));
	}

	/** Opens the air conditioner's screen, as the home page does once the network is up; returns its appliance. */
	private GreeApplianceStandIn.Appliance open() throws Exception {
		HomePageActivity home = Screens.home();
		// the network comes up: the app checks that its server answers
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		GreeApplianceStandIn.Appliance ac = StandIns.appliance.appliances.get(0);
		Screens.waitFor(() -> Screens.device(ac.mac) != null && ac.key.equals(Screens.device(ac.mac).getPublicKey())
				&& CheckNetworkIsAvailableUtil.networkIsAvailable, 8000);
		// the home page logs in to the device (reading its state) and opens its screen
		new HomeFragmentPresenter(home, null).loginDeviceAndTurnToActivity(Screens.device(ac.mac), false);
		screen = (GreeDomesticAcHomeActivity) Screens.next(home, 8000);
		return ac;
	}

	/** Holds the voice button and lets it go; the recognizer then hears the words as the command. */
	private void say(String words, String intent, JSONObject object) {
		View voice = screen.findViewById(R.id.control_voicebtn_logo);
		long t = SystemClock.uptimeMillis();
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 1, 1, 0));
		JSONObject cmd = new JSONObject().fluentPut("domain", "air_conditioning").fluentPut("intent", intent).fluentPut("object", object);
		String origin = new JSONObject().fluentPut("content", new JSONObject().fluentPut("json_res",
				new JSONObject().fluentPut("results", new JSONArray().fluentAdd(cmd)).toJSONString()).toJSONString()).toJSONString();
		Bundle heard = new Bundle();
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
		heard.putString("origin_result", origin);
		if (recognizer == null) {
			recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		}
		shadowOf(recognizer).triggerOnResults(heard);
	}
}
