package com.talveren.smarthome;

import android.app.Activity;
import android.view.View;

import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.activity.systemmanage.LoadingGreeActivity;
import com.talveren.standin.CloudServerStandIn;
import com.talveren.standin.GreeApplianceStandIn;

/**
 * Starts the stand-ins of the servers and devices (stubs/) and points the app's settings at them,
 * for the start and the tests.
 */
public class StandIns {
	public static CloudServerStandIn cloud;
	public static GreeApplianceStandIn appliance;

	public static void start() throws Exception {
		cloud = CloudServerStandIn.start();
		System.setProperty("talveren.server", cloud.host());
		ApiUrlsEntity.serverOverride = cloud.host();
		appliance = GreeApplianceStandIn.start("10001", "f4911e000001", "Air conditioner");
	}

	public static void stop() {
		if (cloud != null) {
			cloud.stop();
		}
		if (appliance != null) {
			appliance.close();
		}
	}

	/** For the start: the control a new user taps on a screen that waits for one. */
	public static View wayOn(Activity screen) {
		if (screen instanceof LoadingGreeActivity) {
			return screen.findViewById(R.id.txt_button);
		}
		if (screen instanceof HomePageActivity) {
			return screen.findViewById(R.id.btn_login);
		}
		return null;
	}
}
