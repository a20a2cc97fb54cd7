package com.talveren.smarthome.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.talveren.common.view.MyProgressDialog;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.activity.systemmanage.AppDataShareActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.recever.HttpService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Sharing the data with another phone on the same Wi-Fi: this one serves it, the other finds it and takes it in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private ServiceController<HttpService> service;

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		Screens.stop();
	}

	@Test
	public void dataSharedOutIsTakenInByTheOtherPhone() throws Exception {
		StandIns.holdFixedPorts();
		HomePageActivity home = Screens.home();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f; // 127.0.0.1
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		ManageDeviceEntity dev = new ManageDeviceEntity();
		dev.setMac("b4430d0000b2");
		dev.setDeviceName("Desk lamp");
		dev.setDeviceType((short) 10024);
		GreeApplaction.mManageDeviceDao.createOrUpdate(dev);

		home.findViewById(R.id.btn_share).performClick();
		AppDataShareActivity share = (AppDataShareActivity) Screens.next(home, 2000);
		share.findViewById(R.id.btn_share_out).performClick();
		Intent[] started = new Intent[1];
		Screens.waitFor(() -> started[0] != null || (started[0] = shadowOf(share.getApplication()).getNextStartedService()) != null, 5000);
		service = Robolectric.buildService(HttpService.class, started[0]).create().startCommand(0, 1);
		AlertDialog serving = ShadowAlertDialog.getLatestAlertDialog();

		// the other phone (here the same app with the device gone) searches and takes the data in
		GreeApplaction.mManageDeviceDao.deleteById(dev.getMac());
		share.findViewById(R.id.btn_share_in).performClick();
		AlertDialog[] found = new AlertDialog[1];
		Screens.waitFor(() -> (found[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && found[0] != serving
				&& !(found[0] instanceof MyProgressDialog), 15000);
		shadowOf(found[0]).clickOnItem(0);
		Screens.waitFor(() -> share.getString(R.string.put_in_complete).equals(ShadowToast.getTextOfLatestToast()), 8000);
		assertEquals("Desk lamp", GreeApplaction.mManageDeviceDao.queryForId(dev.getMac()).getDeviceName());
		serving.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
