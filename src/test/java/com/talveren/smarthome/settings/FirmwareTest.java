package com.talveren.smarthome.settings;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.common.GreeDomesticAcNameEditActivity;
import com.talveren.smarthome.activity.systemmanage.FirmwareHighUpdateActivity;
import com.talveren.smarthome.activity.systemmanage.FirmwareUpdateActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.standin.GreeApplianceStandIn;
import com.talveren.standin.SettingsRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A Gree appliance's firmware: its version, the latest one on the server, and the update to it. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
	@After
	public void tearDown() {
		SettingsRoutes.firmware.clear();
		Screens.stop();
	}

	@Test
	public void firmwareVersionIsShownAndUpdated() throws Exception {
		Screens.home();
		GreeApplianceStandIn.Appliance ac = StandIns.appliance.appliances.get(0);
		ac.state.put("hid", "362001000967+V1.0.1.bin");
		SettingsRoutes.firmware.put("362001000967", "V1.1.0");
		ManageDeviceEntity[] dev = new ManageDeviceEntity[1];
		Screens.waitFor(() -> (dev[0] = Screens.device(ac.mac)) != null && ac.key.equals(dev[0].getPublicKey()), 8000);

		// the device's edit screen, as the home page opens it, leads to the firmware screen
		GreeApplaction.mControlDevice = dev[0];
		GreeDomesticAcNameEditActivity edit = Robolectric.buildActivity(GreeDomesticAcNameEditActivity.class).setup().get();
		edit.findViewById(R.id.btn_firmware_update).performClick();
		FirmwareUpdateActivity fw = (FirmwareUpdateActivity) Screens.next(edit, 2000);
		TextView version = fw.findViewById(R.id.firmware_version);
		ListView latest = fw.findViewById(R.id.version_listview);
		Screens.waitFor(() -> latest.getAdapter().getCount() == 1, 5000);
		assertEquals(fw.getString(R.string.format_version, "1.0.1"), version.getText().toString());

		latest.performItemClick(null, 0, 0);
		Screens.confirm();
		Screens.waitFor(() -> fw.getString(R.string.update_ing).equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertEquals("362001000967+V1.1.0.bin", ac.state.get("hid"));
		assertEquals(fw.getString(R.string.format_version, "1.1.0"), version.getText().toString());

		// the advanced screen takes a firmware url of its own: only a url of a .bin file
		fw.findViewById(R.id.btn_right).performClick();
		FirmwareHighUpdateActivity high = (FirmwareHighUpdateActivity) Screens.next(fw, 2000);
		Screens.click(high.findViewById(R.id.btn_force_update));
		assertEquals(high.getString(R.string.url), ShadowToast.getTextOfLatestToast());
		((EditText) high.findViewById(R.id.force_update_url)).setText("http://" + StandIns.cloud.host() + "/firmware/V1.2.0.BIN");
		Screens.click(high.findViewById(R.id.btn_force_update));
		assertEquals(high.getString(R.string.err_url), ShadowToast.getTextOfLatestToast());
		assertEquals("362001000967+V1.1.0.bin", ac.state.get("hid"));
	}
}
