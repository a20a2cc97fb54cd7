package com.talveren.smarthome.m1;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.standin.MusicRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Firmware version from the menu: the box's and the server's versions shown, a newer one offered and installed. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	@Test
	public void showAndUpdate() throws Exception {
		MusicRoutes.give(StandIns.cloud, "/sw/musicbox/stable/version.html",
				JSON.parse("{'version':'1.0.0.44-20260101','update':'Fixes','url':'http://fw/m1-44.bin'}"));
		Activity home = M1.open("{'status':'pause','source':'source1','value':'1.0.0.43-20250101'}");
		home.findViewById(R.id.btn_version).performClick();
		Activity version = M1.next(home);
		M1.await(() -> version.findViewById(R.id.update_layout).getVisibility() == View.VISIBLE, 5000);
		assertEquals("1.0.0.43", ((TextView) version.findViewById(R.id.firmware_version)).getText().toString());
		assertEquals("1.0.0.44", ((TextView) version.findViewById(R.id.remote_version)).getText().toString());
		version.findViewById(R.id.btn_force_update).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		M1.await(() -> version.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()), 8000);
		assertEquals("http://fw/m1-44.bin", M1.box.m1.getString("upgrade_url"));
	}
}
