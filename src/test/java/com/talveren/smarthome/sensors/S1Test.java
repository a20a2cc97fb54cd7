package com.talveren.smarthome.sensors;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.thirdpart.S1HomeActivity;
import com.talveren.smarthome.activity.thirdpart.S1PartsInfoActivity;
import com.talveren.smarthome.activity.thirdpart.S1QrScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.broadlink.blnetworkunit.SimulatedDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class S1Test {
	SimulatedDevice kit;

	@Before
	public void start() throws Exception {
		kit = Sensors.device(Sensors.S1_MAC, 10018, "Alarm kit");
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	@Test
	public void listsSensorsWithStates() throws Exception {
		Sensors.sensor(kit, 0x31, 1001, "Front door", 1);
		S1HomeActivity a = Sensors.open(kit);
		ListView list = a.findViewById(R.id.sensor_listview);
		Sensors.waitFor(() -> list.getAdapter().getCount() == 1 && Sensors.row(list, 0).contains("Open"));
		assertTrue(Sensors.row(list, 0).contains("Front door"));
	}

	@Test
	public void addsSensorByQrCode() throws Exception {
		S1HomeActivity home = Sensors.open(kit);
		BitMatrix m = new QRCodeWriter().encode("BL000131000003E9", BarcodeFormat.QR_CODE, 200, 200);
		int[] pixels = new int[200 * 200];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = m.get(i % 200, i / 200) ? 0xff000000 : 0xffffffff;
		}
		Sensors.click(home.findViewById(R.id.btn_add_sensor));
		S1QrScanActivity scan = Sensors.next(home);
		// the picture the camera or gallery hands over
		scan.decodeImage(Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888));
		Intent back = shadowOf(scan).getNextStartedActivity();
		assertEquals("BL000131000003E9", back.getStringExtra("INTENT_ACTION"));
		Sensors.controller.newIntent(back);
		
		Sensors.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_cancle_button) != null
				&& ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.alert_cancle_button)).getText().equals(home.getString(R.string.yes)));
		assertEquals(1, kit.sensors.size());
		assertEquals(1001, kit.sensors.get(0).device_id);
		assertEquals("Door sensor", new String(kit.sensors.get(0).name));
		Sensors.click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_cancle_button));
		assertTrue(Sensors.next(home) instanceof S1PartsInfoActivity);
	}

	@Test
	public void armsAwayAtHomeAndDisarms() throws Exception {
		S1HomeActivity a = Sensors.open(kit);
		int[] modes = { 2, 1, 0 };
		for (int option = 0; option < 3; option++) {
			Sensors.click(a.findViewById(R.id.set_s1_warning_type_view));
			Sensors.pick(option);
			int want = modes[option];
			Sensors.waitFor(() -> kit.s1Config[0] == want);
		}
	}
}
