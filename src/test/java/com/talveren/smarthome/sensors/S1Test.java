package com.talveren.smarthome.sensors;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.S1AllSensorHistoryActivity;
import com.talveren.smarthome.activity.thirdpart.S1EditSensorNameActivity;
import com.talveren.smarthome.activity.thirdpart.S1AddIFTTTActivity;
import com.talveren.smarthome.activity.thirdpart.S1HomeActivity;
import com.talveren.smarthome.entity.S1CloudIftttInfoEntity;
import com.talveren.smarthome.entity.S1CommandDevicelInfoEntity;
import com.talveren.smarthome.entity.S1GetIftttInfoParamEntity;
import com.talveren.smarthome.entity.S1GetIftttInfoResultEntity;
import com.talveren.smarthome.entity.S1IftttSensorInfoEntity;
import com.talveren.common.net.BLAesHttpAccessor;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.activity.thirdpart.S1SensorInfoActivity;
import com.talveren.smarthome.activity.thirdpart.S1SelectTriggerActivity;
import com.talveren.smarthome.activity.thirdpart.S1SingleSensorHistoryActivity;
import com.talveren.standin.SensorRoutes;
import com.talveren.smarthome.activity.thirdpart.S1PartsInfoActivity;
import com.talveren.smarthome.activity.thirdpart.S1QrScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.com.broadlink.blnetworkunit.SimulatedDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
		Sensors.close();
	}

	@Test
	public void listsSensorsWithStates() throws Exception {
		Sensors.sensor(kit, 0x31, 1001, "Front door", 1);
		S1HomeActivity a = Sensors.open(kit);
		ListView list = a.findViewById(R.id.sensor_listview);
		Sensors.waitFor(() -> list.getAdapter().getCount() == 1 && Sensors.row(list, 0).contains("Open"));
		assertTrue(Sensors.row(list, 0).contains("Front door"));
		// the score counts up from 0 to 100, then rates the kit by its sensor count: one is fairly safe
		TextView score = a.findViewById(R.id.score);
		Sensors.waitFor(() -> score.getText().toString().equals("70" + a.getString(R.string.s1_security_level_good)));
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
			// one row a mode: away, at home, disarm
			assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).getCount());
			Sensors.pick(option);
			int want = modes[option];
			Sensors.waitFor(() -> kit.s1Config[0] == want);
		}
	}

	@Test
	public void historyOfOneSensorAndOfAll() throws Exception {
		Sensors.sensor(kit, 0x31, 1001, "Front door", 1);
		Sensors.sensor(kit, 0x21, 1002, "Hall", 0);
		SensorRoutes.record(1, 0x31, 1001, "1");
		SensorRoutes.record(1, 0x21, 1002, "1");
		SensorRoutes.record(1, 0x21, 1002, "0");
		S1HomeActivity home = Sensors.open(kit);
		ListView sensors = home.findViewById(R.id.sensor_listview);
		Sensors.waitFor(() -> sensors.getAdapter().getCount() == 2);
		sensors.performItemClick(null, 1, 1);
		S1SingleSensorHistoryActivity one = Sensors.next(home);
		ListView main = (ListView) ((android.support.v4.view.ViewPager) one.findViewById(R.id.history_info_pager)).getChildAt(0).findViewById(R.id.sub_sensor_listview);
		// a blank first row, then the sensor's two states
		Sensors.waitFor(() -> main.getAdapter().getCount() == 3);
		Sensors.click(home.findViewById(R.id.check_safe_data_img));
		S1AllSensorHistoryActivity all = Sensors.next(home);
		ListView list = all.findViewById(R.id.sub_sensor_listview);
		Sensors.waitFor(() -> list.getAdapter().getCount() == 4);
	}

	@Test
	public void sensorNameWarningsDelayAndNoticeTime() throws Exception {
		Sensors.sensor(kit, 0x31, 1001, "Front door", 0);
		S1HomeActivity home = Sensors.open(kit);
		ListView sensors = home.findViewById(R.id.sensor_listview);
		Sensors.waitFor(() -> sensors.getAdapter().getCount() == 1);
		sensors.performItemClick(null, 0, 0);
		Activity history = Sensors.next(home);
		Sensors.click(history.findViewById(R.id.btn_right));
		S1SensorInfoActivity info = Sensors.next(history);
		// rename
		Sensors.click(info.findViewById(R.id.sensor_name_layout));
		S1EditSensorNameActivity edit = Sensors.next(info);
		((EditText) edit.findViewById(R.id.sensor_name)).setText("Back door");
		Sensors.click(edit.findViewById(R.id.btn_right));
		Sensors.waitFor(() -> "Back door".equals(new String(kit.sensors.get(0).name)));
		// warn when away, then also at home
		Sensors.click(info.findViewById(R.id.btn_out_home_warning));
		Sensors.waitFor(() -> kit.sensors.get(0).protect == 2);
		Sensors.click(info.findViewById(R.id.btn_at_home_warning));
		Sensors.waitFor(() -> kit.sensors.get(0).protect == 3);
		// state change delay: first choice is 30 s
		Sensors.click(info.findViewById(R.id.state_change_delay_layout));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Sensors.waitFor(() -> kit.sensorDelays.containsKey(0) && kit.sensorDelays.get(0)[0] == 30);
		// alarm notice time: on (5 minutes) and saved; the settings button shows once the more button is tapped
		assertFalse(home.findViewById(R.id.s1_common_setting).isShown());
		Sensors.click(home.findViewById(R.id.slide_right_menu));
		assertTrue(home.findViewById(R.id.s1_common_setting).isShown());
		Sensors.click(home.findViewById(R.id.s1_common_setting));
		Activity settings = Sensors.next(home);
		Sensors.click(settings.findViewById(R.id.set_warning_time_layout));
		Activity notice = Sensors.next(settings);
		TextView minutes = notice.findViewById(R.id.delay_time_view);
		// the switch answers once the kit's current setting has arrived
		Sensors.waitFor(() -> {
			Sensors.click(notice.findViewById(R.id.btn_s1_warning_time));
			return minutes.getText().length() > 0;
		});
		Sensors.click(notice.findViewById(R.id.btn_right));
		Sensors.waitFor(() -> kit.notice.period == 5);
	}

	@Test
	public void placeChangeKeepsTheStoredApply() throws Exception {
		Sensors.sensor(kit, 0x31, 1001, "Front door", 0).apply = 3;
		S1HomeActivity home = Sensors.open(kit);
		ListView sensors = home.findViewById(R.id.sensor_listview);
		Sensors.waitFor(() -> sensors.getAdapter().getCount() == 1);
		sensors.performItemClick(null, 0, 0);
		Activity history = Sensors.next(home);
		Sensors.click(history.findViewById(R.id.btn_right));
		S1SensorInfoActivity info = Sensors.next(history);
		Sensors.click(info.findViewById(R.id.device_info_layout));
		Activity device = Sensors.next(info);
		// only the place is picked; the apply stays as stored
		Sensors.click(device.findViewById(R.id.place_layout));
		shadowOf(device).receiveResult(shadowOf(device).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("INTENT_INDEX", 2).putExtra("INTENT_NAME", "Window"));
		Sensors.click(device.findViewById(R.id.btn_right));
		Sensors.waitFor(() -> kit.sensors.get(0).use == 2);
		assertEquals(3, kit.sensors.get(0).apply);
	}

	@Test
	public void warningSwitchesKeepTheOtherWarning() throws Exception {
		Sensors.sensor(kit, 0x31, 1001, "Front door", 0);
		S1HomeActivity home = Sensors.open(kit);
		ListView sensors = home.findViewById(R.id.sensor_listview);
		Sensors.waitFor(() -> sensors.getAdapter().getCount() == 1);
		sensors.performItemClick(null, 0, 0);
		Activity history = Sensors.next(home);
		Sensors.click(history.findViewById(R.id.btn_right));
		S1SensorInfoActivity info = Sensors.next(history);
		// at home only, then both, then away off: the at-home warning stays on
		Sensors.click(info.findViewById(R.id.btn_at_home_warning));
		Sensors.waitFor(() -> kit.sensors.get(0).protect == 1);
		Sensors.click(info.findViewById(R.id.btn_out_home_warning));
		Sensors.waitFor(() -> kit.sensors.get(0).protect == 3);
		Sensors.click(info.findViewById(R.id.btn_out_home_warning));
		Sensors.waitFor(() -> kit.sensors.get(0).protect == 1);
	}

	@Test
	public void atHomeScreenAwayOffKeepsAtHome() throws Exception {
		Sensors.sensor(kit, 0x31, 1001, "Front door", 0).protect = 3;
		S1HomeActivity home = Sensors.open(kit);
		ListView sensors = home.findViewById(R.id.sensor_listview);
		Sensors.waitFor(() -> sensors.getAdapter().getCount() == 1);
		Sensors.click(home.findViewById(R.id.slide_right_menu));
		Sensors.click(home.findViewById(R.id.s1_common_setting));
		Activity settings = Sensors.next(home);
		Sensors.click(settings.findViewById(R.id.set_at_home_warning_layout));
		Activity atHome = Sensors.next(settings);
		ListView away = atHome.findViewById(R.id.out_home_sensor_list);
		// away off for a sensor warned in both modes; saved once the kit's config has arrived
		Sensors.click(away.getAdapter().getView(0, null, away).findViewById(R.id.btn_switch));
		Sensors.waitFor(() -> {
			Sensors.click(atHome.findViewById(R.id.btn_right));
			return kit.sensors.get(0).protect != 3;
		});
		assertEquals(1, kit.sensors.get(0).protect);
	}

	@Test
	public void triggerListShowsSensorTheCloudDoesNotDescribe() throws Exception {
		Sensors.sensor(kit, 0x31, 1001, "Front door", 0);
		Sensors.sensor(kit, 0x41, 1003, "Garage", 0);
		S1HomeActivity home = Sensors.open(kit);
		ListView sensors = home.findViewById(R.id.sensor_listview);
		Sensors.waitFor(() -> sensors.getAdapter().getCount() == 2);
		Sensors.click(home.findViewById(R.id.btn_add));
		S1AddIFTTTActivity add = Sensors.next(home);
		Sensors.click(add.findViewById(R.id.set_environment_layout));
		// the cloud describes the door sensor only; the list shows both, each with its own details
		S1SelectTriggerActivity trigger = Robolectric.buildActivity(S1SelectTriggerActivity.class,
				shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
		ListView list = trigger.findViewById(R.id.environment_lsit);
		assertTrue(Sensors.row(list, 0).contains("Front door"));
		assertTrue(Sensors.row(list, 1).contains("Garage"));
	}

	@Test
	public void addsRuleToCloudAndKit() throws Exception {
		Sensors.sensor(kit, 0x31, 1001, "Front door", 0);
		S1HomeActivity home = Sensors.open(kit);
		Sensors.click(home.findViewById(R.id.btn_add));
		S1AddIFTTTActivity add = Sensors.next(home);
		// pickers start this screen again and finish: on a phone only single task hands it their choice
		assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, add.getPackageManager().getActivityInfo(add.getComponentName(), 0).launchMode);
		// the rule as the trigger and command pickers hand it back
		S1CloudIftttInfoEntity rule = new S1CloudIftttInfoEntity();
		rule.setIftttName("Door opens");
		S1IftttSensorInfoEntity trigger = new S1IftttSensorInfoEntity();
		trigger.setVendor_id(1);
		trigger.setProduct_id(0x31);
		trigger.setDevice_id(1001);
		rule.getSensorList().add(trigger);
		S1CommandDevicelInfoEntity command = new S1CommandDevicelInfoEntity();
		command.setMac("b4:43:0d:00:00:01");
		command.setCommand("0102");
		command.setCommandName("Light on");
		rule.getCommandInfo().getDeviceCommandList().add(command);
		Sensors.click(add.findViewById(R.id.set_environment_layout));
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("INTENT_ACTION", rule));
		Sensors.click(add.findViewById(R.id.btn_right));
		Sensors.waitFor(() -> kit.s1Rules.size() == 1);
		// the kit holds the cloud task's id; the cloud serves the rule under it
		S1GetIftttInfoParamEntity header = new S1GetIftttInfoParamEntity();
		header.setTaskid(CommonUtil.parseData(kit.s1Rules.get(0).id));
		S1GetIftttInfoResultEntity task = new BLAesHttpAccessor(add).execute(CommonUtil.getDistrictUrl("http://%1$s-ifttt.example/sensor/tasklist/downapp"),
				header, null, S1GetIftttInfoResultEntity.class);
		assertEquals("Door opens", task.getData().getIftttName());
		assertEquals(1001, task.getData().getSensorList().get(0).getDevice_id());
		// back on the home screen, its rule list: the new rule's row fills from the cloud's copy
		Sensors.controller.pause().resume();
		Sensors.click(home.findViewById(R.id.slide_right_menu));
		Sensors.click(home.findViewById(R.id.s1_linkage));
		ListView rules = home.findViewById(R.id.ifttt_list);
		Sensors.waitFor(() -> rules.getChildCount() == 1 && Sensors.texts(rules.getChildAt(0)).contains("Light on"));
	}
}
