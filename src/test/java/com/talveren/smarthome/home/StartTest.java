package com.talveren.smarthome.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talveren.smarthome.AppStart;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.activity.systemmanage.HelpActivity;
import com.talveren.smarthome.activity.systemmanage.LoadingActivity;
import com.talveren.smarthome.activity.systemmanage.LoadingGreeActivity;
import com.talveren.smarthome.activity.systemmanage.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	@Test
	public void newUserLandsOnLoginScreen() throws Exception {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Activity welcome = AppStart.launch(AppStart.waitForNextActivity(loading, 5000));
		assertTrue(welcome instanceof LoadingGreeActivity);
		welcome.findViewById(R.id.txt_button).performClick();
		Activity home = AppStart.launch(AppStart.waitForNextActivity(welcome, 2000));
		assertTrue(home instanceof HomePageActivity);
		home.findViewById(R.id.btn_login).performClick();
		Intent next = AppStart.waitForNextActivity(home, 2000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppStart.launch(next).findViewById(R.id.login_text) instanceof EditText);
	}

	@Test
	public void loggedInUserLandsOnHomeWithDeviceList() throws Exception {
		GreeApplaction.mSettingUnit.setAppLogin();
		GreeApplaction.mUserInfoUnit.loginUserInfo(0, 7, "user", "token", 3600);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = AppStart.waitForNextActivity(loading, 5000);
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		Activity home = AppStart.launch(next);
		StandIns.waitForContent(home);
		ListView list = (ListView) home.findViewById(R.id.device_cleanair_layout).findViewById(R.id.device_listview);
		assertEquals(1, list.getCount());
		assertTrue(AppStart.texts(list).toString().contains("Air conditioner"));
	}

	@Test
	public void screenOpenedWithoutDeviceListGoesToStart() throws Exception {
		// as after the process was killed: no device list yet
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		Intent next = AppStart.waitForNextActivity(help, 2000);
		assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
	}
}
