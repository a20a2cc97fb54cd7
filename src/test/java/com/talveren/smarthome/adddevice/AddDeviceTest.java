package com.talveren.smarthome.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.talveren.smarthome.AppStart;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.activity.systemmanage.AddDevGuide1Activity;
import com.talveren.smarthome.activity.systemmanage.AddDevGuide2Activity;
import com.talveren.smarthome.activity.systemmanage.AddDevGuide3Activity;
import com.talveren.smarthome.activity.systemmanage.ApConfigActivity;
import com.talveren.smarthome.activity.systemmanage.DeviceConfigActivity;
import com.talveren.smarthome.activity.systemmanage.LoadingActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.standin.GreeApplianceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Adding a device from the home page: smart config of the home Wi-Fi, and AP setup; the new device gets bound. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
	private GreeApplianceStandIn.Appliance fresh;
	private HomePageActivity home;

	@Before
	public void setUp() throws Exception {
		StandIns.holdFixedPorts();
		StandIns.start();
		fresh = StandIns.appliance.addInSetup("10001", "f4911e1a2b3c", "New AC");
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412),
				ShadowScanResult.newInstance("1e1a2b3c", "f4:91:1e:1a:2b:3c", "[WPA2-PSK-CCMP]", -50, 2437)));
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
		shadowOf(cm).setActiveNetworkInfo(connected);
		// the start screen sets up the scan and the device list and opens the home page
		GreeApplaction.mSettingUnit.setAppLogin();
		home = (HomePageActivity) next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 5000);
	}

	@After
	public void tearDown() {
		GreeApplaction.scanLocalDeviceUtil.onDestory();
		GreeApplaction.mGreeNetWorkUtil = null;
		GreeApplaction.mBlNetworkUnit = null;
		GreeApplaction.mHelper = null;
		GreeApplaction.mManageDeviceDao = null;
		GreeApplaction.mSubDeviceDao = null;
		GreeApplaction.deviceTypeDao = null;
		StandIns.stop();
	}

	@Test
	public void smartConfigSendsHomeWifiAndNewDeviceIsBound() throws Exception {
		DeviceConfigActivity config = openAddDevice();
		assertEquals("HomeNet", text(config, R.id.ssid_value));
		((EditText) config.findViewById(R.id.pass)).setText("homepass1");
		config.findViewById(R.id.btn_config).performClick();
		waitFor(config::isFinishing, 5000);
		assertEquals(config.getString(R.string.config_success_configuration), ShadowToast.getTextOfLatestToast());
		assertEquals("HomeNet", fresh.ssid);
		assertEquals("homepass1", fresh.psw);
		assertBound();
	}

	@Test
	public void smartConfigSendsAWifiNameOfChineseCharactersWhole() throws Exception {
		DeviceConfigActivity config = openAddDevice();
		((EditText) config.findViewById(R.id.ssid_value)).setText("家里网络");
		((EditText) config.findViewById(R.id.pass)).setText("homepass1");
		config.findViewById(R.id.btn_config).performClick();
		waitFor(() -> fresh.online, 5000);
		assertEquals("家里网络", fresh.ssid);
	}

	@Test
	public void emptyWifiNameIsRefused() throws Exception {
		DeviceConfigActivity config = openAddDevice();
		((EditText) config.findViewById(R.id.ssid_value)).setText("");
		((EditText) config.findViewById(R.id.pass)).setText("homepass1");
		config.findViewById(R.id.btn_config).performClick();
		assertEquals(config.getString(R.string.input_SsidValue), ShadowToast.getTextOfLatestToast());
		assertTrue(config.findViewById(R.id.ssid_value).isEnabled());
		// the keyboard's Done makes the same check: no setup starts and the device stays off the network
		ShadowToast.reset();
		((EditText) config.findViewById(R.id.pass)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(config.getString(R.string.input_SsidValue), ShadowToast.getTextOfLatestToast());
		assertTrue(config.findViewById(R.id.ssid_value).isEnabled());
		assertFalse(config.isFinishing());
		assertFalse(fresh.online);
	}

	@Test
	public void apSetupOfGreeApplianceBindsIt() throws Exception {
		DeviceConfigActivity config = openAddDevice();
		config.findViewById(R.id.btn_ap_config).performClick();
		AddDevGuide1Activity guide1 = (AddDevGuide1Activity) next(config, 2000);
		guide1.findViewById(R.id.adddevguide1_button_next).performClick();
		AddDevGuide2Activity guide2 = (AddDevGuide2Activity) next(guide1, 2000);
		((EditText) guide2.findViewById(R.id.et_pwd)).setText("12345678");
		guide2.findViewById(R.id.iv_next).performClick();
		AddDevGuide3Activity guide3 = (AddDevGuide3Activity) next(guide2, 8000);
		assertEquals("1e1a2b3c", guide3.getIntent().getStringExtra("ssid"));
		((EditText) guide3.findViewById(R.id.et_pwd)).setText("homepass1");
		guide3.findViewById(R.id.btn_config).performClick();
		assertEquals(HomePageActivity.class, next(guide3, 30000).getClass());
		assertEquals(guide3.getString(R.string.config_success_configuration), ShadowToast.getTextOfLatestToast());
		assertEquals("HomeNet", fresh.ssid);
		assertEquals("homepass1", fresh.psw);
		assertBound();
	}

	@Test
	public void apAutoConfigSendsTheWifiPicked() throws Exception {
		ApConfigActivity config = Robolectric.buildActivity(ApConfigActivity.class).setup().get();
		config.findViewById(R.id.ssid_value).performClick();
		ListView ssids = shadowOf(config.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_list);
		ssids.performItemClick(null, 0, 0);
		((EditText) config.findViewById(R.id.pass)).setText("homepass1");
		config.findViewById(R.id.btn_config).performClick();
		waitFor(() -> "HomeNet".equals(fresh.ssid), 5000);
		assertEquals("homepass1", fresh.psw);
	}

	@Test
	public void apStepThreeOpensWithNoNetworkInRange() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Collections.emptyList());
		AddDevGuide3Activity guide3 = Robolectric.buildActivity(AddDevGuide3Activity.class,
				new Intent().putExtra("ssid", "1e1a2b3c")).setup().get();
		((EditText) guide3.findViewById(R.id.et_pwd)).setText("homepass1");
		guide3.findViewById(R.id.btn_config).performClick();
		assertEquals(guide3.getString(R.string.choose_third), ShadowToast.getTextOfLatestToast());
	}

	private DeviceConfigActivity openAddDevice() throws Exception {
		home.mMoreListView.performItemClick(null, 0, 0);
		return (DeviceConfigActivity) next(home, 2000);
	}

	private void assertBound() throws Exception {
		waitFor(() -> find() != null, 15000);
		assertEquals(fresh.key, find().getPublicKey());
		assertNotNull(GreeApplaction.mManageDeviceDao.queryForId(fresh.mac));
	}

	private ManageDeviceEntity find() {
		for (ManageDeviceEntity d : GreeApplaction.allDeviceList) {
			if (fresh.mac.equals(d.getMac())) {
				return d;
			}
		}
		return null;
	}

	/** Waits (running the main looper, its clock kept with real time) for the screen that from opens. */
	private static Activity next(Activity from, long millis) throws Exception {
		ShadowApplication app = shadowOf(from.getApplication());
		Intent[] started = new Intent[1];
		waitFor(() -> started[0] != null || (started[0] = app.getNextStartedActivity()) != null, millis);
		return AppStart.launch(started[0]);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
		for (long i = 0; i < millis / 50 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			TimeUnit.MILLISECONDS.sleep(50); // a real pause (the sandbox's Thread.sleep may not wait)
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
