package com.talveren.smarthome.thirdpart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.FileUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.thirdpart.DooYaSelectActivity;
import com.talveren.smarthome.activity.thirdpart.IPCHomeActivity;
import com.talveren.smarthome.activity.thirdpart.IPCLinkageActivity;
import com.talveren.smarthome.activity.thirdpart.IPCLocalPicActivity;
import com.talveren.smarthome.activity.thirdpart.IPCLocalVideoActivity;
import com.talveren.smarthome.activity.thirdpart.IPCMessageActivity;
import com.talveren.smarthome.activity.thirdpart.IPCSelectDeviceActivity;
import com.talveren.smarthome.activity.thirdpart.IPCSelectTriggerActivity;
import com.talveren.smarthome.activity.thirdpart.IPCSetIFTTTActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.CameraIFTTTEntity;
import com.talveren.smarthome.presenter.systemmanage.HomeFragmentPresenter;
import com.talveren.smarthome.util.CameraIFTTTDataTranserUtil;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.resp.AlarmInfo;
import com.videogo.openapi.bean.resp.CameraInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import cn.com.broadlink.blnetworkunit.SimulatedDevice;

/** The camera: reached through its gateway device after the camera cloud sign-in, its messages, linkage rules, local media. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	static final String GATEWAY = "b4:43:0d:00:00:17", CURTAIN = "b4:43:0d:00:00:46";
	SimulatedDevice gateway;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		gateway = SimulatedDevice.add(GATEWAY, (short) 10017, "Camera");
		gateway.camera.serial = "D4711";
		SimulatedDevice.add(CURTAIN, (short) 20045, "Curtain");
		EzvizAPI.addCamera(new CameraInfo("other", "D0001"));
		EzvizAPI.addCamera(new CameraInfo("cam1", "C2-D4711"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		EzvizAPI.addAlarm(new AlarmInfo("cam1", 1, "Motion", today + " 00:00:01"));
		EzvizAPI.addAlarm(new AlarmInfo("other", 1, "Motion", today + " 00:00:02"));
		Screens.load();
		// the gateway tapped on the home page
		ManageDeviceEntity[] d = new ManageDeviceEntity[1];
		Screens.await(() -> (d[0] = Screens.find(GATEWAY)) != null && stored(CURTAIN), 15000);
		new HomeFragmentPresenter(Robolectric.buildActivity(Activity.class).setup().get(), null).loginDeviceAndTurnToActivity(d[0], false);
	}

	static boolean stored(String mac) {
		try {
			return GreeApplaction.mManageDeviceDao.queryForId(mac) != null;
		} catch (Exception e) {
			return false;
		}
	}

	@After
	public void tearDown() {
		EzvizAPI.clear();
		SimulatedDevice.remove(GATEWAY);
		SimulatedDevice.remove(CURTAIN);
		StandIns.stop();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void cameraOfTheGatewayAndItsMessages() throws Exception {
		// the camera cloud's sign-in ends in its broadcast; the camera whose id holds the gateway's serial opens
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.videogo.action.OAUTH_SUCCESS_ACTION"));
		Intent[] next = new Intent[1];
		Screens.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000);
		assertEquals(IPCHomeActivity.class.getName(), next[0].getComponent().getClassName());
		Screens.allowEmbeddedActivities();
		IPCHomeActivity home = Robolectric.buildActivity(IPCHomeActivity.class, next[0]).setup().get();
		assertEquals("cam1", home.mCameraInfo.getCameraId());
		home.findViewById(R.id.tv_message).performClick();
		IPCMessageActivity messages = (IPCMessageActivity) home.getLocalActivityManager().getActivity("1");
		ListView list = messages.findViewById(R.id.message_list);
		Screens.await(() -> list.getCount() == 1, 5000);
		// 24 more, by finger on the list: a pull down at its top lists the first ten; drags up scroll it to its end,
		// where a pull up adds the next ten, then the last five; a pull down at the top brings back the first ten
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (int i = 10; i < 34; i++) {
			EzvizAPI.addAlarm(new AlarmInfo("cam1", 1, "Motion", today + " 00:01:" + i));
		}
		drag(list, 0.1f, 0.9f);
		Screens.await(() -> list.getCount() == 10, 5000);
		for (int n : new int[] { 20, 25 }) {
			for (int i = 0; i < 10 && list.getCount() < n; i++) {
				drag(list, 0.9f, 0.1f);
			}
			Screens.await(() -> list.getCount() == n, 5000);
		}
		// the list was scrolled to its twentieth row before that pull
		assertEquals(19, list.getLastVisiblePosition());
		for (int i = 0; i < 10 && list.getCount() > 10; i++) {
			drag(list, 0.1f, 0.9f);
		}
		Screens.await(() -> list.getCount() == 10, 5000);
	}

	/** A finger dragged over v, from a fraction of its height to another, in steps, into its window as a touch screen's
	 * (which puts the window in touch mode, as on a phone). */
	static void drag(View v, float from, float to) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			float y = at[1] + v.getHeight() * (from + (to - from) * Math.min(i, 10) / 10);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
			e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
			v.getViewRootImpl().dispatchInputEvent(e);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void ruleDataFrameIsAsLongAsItsHeaderSays() {
		CameraIFTTTEntity rule = new CameraIFTTTEntity();
		rule.setData(new byte[] {1, 2, 3});
		// "SLEN:4\n" (7 bytes), the index byte, the three data bytes
		assertEquals(7 + 4, CameraIFTTTDataTranserUtil.setIFTTTData(rule).length);
	}

	@Test
	public void addAndDeleteLinkage() throws Exception {
		ActivityController<IPCLinkageActivity> c = Robolectric.buildActivity(IPCLinkageActivity.class).setup();
		IPCLinkageActivity linkage = c.get();
		ListView rules = linkage.findViewById(R.id.ifttt_list);
		// add, once the rules are loaded
		Intent[] add = new Intent[1];
		Screens.await(() -> {
			linkage.findViewById(R.id.btn_image_right).performClick();
			return (add[0] = shadowOf(linkage).getNextStartedActivity()) != null;
		}, 5000);
		ActivityController<IPCSetIFTTTActivity> set = Robolectric.buildActivity(IPCSetIFTTTActivity.class, add[0]).setup();
		// trigger: motion
		set.get().findViewById(R.id.set_environment_layout).performClick();
		Intent pick = shadowOf(set.get()).getNextStartedActivity();
		IPCSelectTriggerActivity trigger = Robolectric.buildActivity(IPCSelectTriggerActivity.class, pick).setup().get();
		trigger.findViewById(R.id.layout_move).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf(set.get()).receiveResult(pick, 1, shadowOf(trigger).getResultIntent());
		// command: open the curtain
		set.get().findViewById(R.id.set_command_layout).performClick();
		IPCSelectDeviceActivity devices = Robolectric.buildActivity(IPCSelectDeviceActivity.class,
				shadowOf(set.get()).getNextStartedActivity()).setup().get();
		ListView list = devices.findViewById(R.id.sp_lsit);
		list.performItemClick(null, 0, 0);
		DooYaSelectActivity curtain = Robolectric.buildActivity(DooYaSelectActivity.class,
				shadowOf(devices).getNextStartedActivity()).setup().get();
		curtain.findViewById(R.id.btn_switch).performClick();
		curtain.findViewById(R.id.btn_right).performClick();
		Screens.confirm();
		set.newIntent(shadowOf(curtain).getNextStartedActivity());
		assertTrue(((TextView) set.get().findViewById(R.id.command)).getText().toString().contains("Curtain"));
		set.get().findViewById(R.id.btn_right).performClick();
		Screens.await(set.get()::isFinishing, 5000);
		assertEquals(1, gateway.camera.rules.size());
		assertEquals(10003, gateway.camera.rules.get(0).getJSONObject("status").getIntValue("mainclass"));
		assertEquals(CURTAIN, gateway.camera.rules.get(0).getString("mac"));
		// and a rule of a device not on this phone
		JSONObject other = gateway.camera.rules.get(0).clone();
		other.put("index", 9);
		other.put("mac", "b4:43:0d:00:00:99");
		gateway.camera.rules.put(9, other);
		// the curtain's icon, as the home page's list saves it
		FileUtil.saveBitmapToFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), SettingsEntity.DEVICE_ICON_PATH + File.separator + Screens.find(CURTAIN).getIcon());
		// listed again; a long press deletes it
		c.pause().resume();
		Screens.await(() -> rules.getAdapter().getCount() == 2, 5000);
		rules.measure(0, 0);
		rules.layout(0, 0, 480, 800);
		assertTrue(((TextView) rules.getChildAt(0).findViewById(R.id.iftt_all)).getText().toString().contains("Curtain"));
		// the other rule drawn in the curtain rule's row shows no icon
		View row = rules.getAdapter().getView(0, null, rules);
		assertNotNull(((ImageView) row.findViewById(R.id.device_icon)).getDrawable());
		assertNull(((ImageView) rules.getAdapter().getView(1, row, rules).findViewById(R.id.device_icon)).getDrawable());
		rules.getOnItemLongClickListener().onItemLongClick(rules, null, 0, 0);
		Screens.confirm();
		Screens.await(() -> gateway.camera.rules.size() == 1 && rules.getAdapter().getCount() == 1, 5000);
	}

	@Test
	public void localPicturesAndVideosOfADay() throws Exception {
		File day = new File(Environment.getExternalStorageDirectory(), "VideoGo/" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		day.mkdirs();
		for (String f : new String[] { "a.jpg", "b.jpg", "c.mp4", "d.txt" }) {
			new File(day, f).createNewFile();
		}
		IPCLocalPicActivity pics = Robolectric.buildActivity(IPCLocalPicActivity.class).setup().get();
		Screens.await(() -> ((ListAdapter) ((android.widget.AdapterView<?>) pics.findViewById(R.id.local_pic_grid_view)).getAdapter()).getCount() == 2, 5000);
		IPCLocalVideoActivity videos = Robolectric.buildActivity(IPCLocalVideoActivity.class).setup().get();
		Screens.await(() -> ((ListView) videos.findViewById(R.id.local_video_list)).getAdapter().getCount() == 1, 5000);
	}
}
