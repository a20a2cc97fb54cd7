package com.talveren.smarthome.m1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.thirdpart.M1HomeActivity;
import com.talveren.smarthome.activity.thirdpart.M1SSIDListActivity;
import com.talveren.smarthome.view.WheelView;
import com.talveren.standin.MusicRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.com.broadlink.blnetworkunit.SimulatedDevice;

/** The M1's own jobs, from its home screen and menu, against a simulated box. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends M1 {
	/** A box not played yet: it reports its own play state. */
	static final String BOX = "{'name':'Song','id':3,'source':'source1','vol':10,";

	@Test
	public void playPauseNextVolumeSource() throws Exception {
		Activity home = open(BOX + "'map':[{'source':'source2','url':'SD:/a','name':'A'}],'musics':{'source2':[{'id':1,'name':'Rain'}]}}");
		await(() -> "Song".equals(((TextView) home.findViewById(R.id.play_music_name)).getText().toString()));
		home.findViewById(R.id.btn_next_music).performClick();
		await(() -> box.m1.getIntValue("id") == 4);
		AdapterView<?> sources = home.findViewById(R.id.directory_gallery);
		sources.performItemClick(null, 0, 0);
		await(() -> "play".equals(box.m1.getString("status")));
		// tapped again once the screen has read back that it plays (until then a tap plays)
		await(() -> {
			Thread.sleep(600);
			if ("pause".equals(box.m1.getString("status"))) {
				return true;
			}
			sources.performItemClick(null, 0, 0);
			return false;
		});
		SeekBar vol = home.findViewById(R.id.sb_vol);
		vol.setProgress(20);
		shadowOf(vol).getOnSeekBarChangeListener().onStopTrackingTouch(vol);
		await(() -> box.m1.getIntValue("vol") == 20);
		((Gallery) sources).setSelection(1);
		sources.performItemClick(null, 1, 1);
		await(() -> "source2".equals(box.m1.getString("source")));
		// the source's songs are listed by name
		ListView songs = home.findViewById(R.id.music_listview);
		await(() -> songs.getCount() == 1);
		assertEquals("Rain", ((TextView) songs.getAdapter().getView(0, null, songs).findViewById(R.id.music_name)).getText().toString());
		// a song tapped in the list plays on the box, and the home shows it
		songs.performItemClick(null, 0, 0);
		await(() -> box.m1.getIntValue("id") == 1 && "Rain".equals(((TextView) home.findViewById(R.id.play_music_name)).getText().toString()));
	}

	@Test
	public void alarmAddDelete() throws Exception {
		Activity list = next(open(BOX + "'map':[{'source':'source2','url':'SD:/a','name':'A'}]}"), R.id.btn_alarm);
		Activity set = next(list, R.id.btn_image_right);
		ActivityController<Activity> setScreen = last;
		((WheelView) set.findViewById(R.id.wheel_hour)).setCurrentItem(7);
		((WheelView) set.findViewById(R.id.wheel_min)).setCurrentItem(30);
		set.findViewById(R.id.select_weeks_layout).performClick();
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("INTENT_ADD_TIMER", new int[] { 1, 0, 1, 0, 0, 0, 0 }));
		Activity source = next(set, R.id.layout_source);
		row(source, R.id.source_listview, 0);
		setScreen.newIntent(shadowOf(source).getNextStartedActivity());
		set.findViewById(R.id.btn_right).performClick();
		await(() -> box.m1.getJSONArray("alarms") != null);
		assertEquals("1-7:30-85-source2-1", box.m1.getJSONArray("alarms").getString(0));
		list = start(new Intent(list, list.getClass()));
		AdapterView<?> rows = list.findViewById(R.id.list_alarm);
		await(() -> rows.getCount() == 1);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ok();
		await(() -> box.m1.getJSONArray("alarms").isEmpty());
	}

	@Test
	public void sdCardBindAndPlay() throws Exception {
		Activity home = open(BOX + "'sdcard':{'sd root':{'dir':['/music'],'file':['/a.mp3']},'/music':{'file':['/music/b.mp3']}}}");
		Activity root = next(next(home, R.id.btn_bound_shortcut), R.id.layout_sd_source);
		row(root, R.id.source_listview, 0);
		choose(0);
		Activity folder = next(root);
		bind(folder, R.id.source_listview, 0, "SD:/music/b.mp3:-:-");
		ok();
		await(() -> "play".equals(box.m1.getString("status")));
		assertEquals(M1HomeActivity.class.getName(), shadowOf(folder).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wifiShowAddDelete() throws Exception {
		Activity more = next(open(BOX + "'networkinfo':[{'ssid':'Home','psk':'x','constatus':1}]}"), R.id.btn_more_set);
		await(() -> "Home".equals(((TextView) more.findViewById(R.id.link_ssid_view)).getText().toString()));
		Activity list = next(more, R.id.ssid_layout);
		Activity edit = next(list, R.id.btn_image_right);
		((EditText) edit.findViewById(R.id.ssid_view)).setText("Office");
		((EditText) edit.findViewById(R.id.password_view)).setText("secret");
		edit.findViewById(R.id.btn_right).performClick();
		await(edit::isFinishing);
		assertEquals("Office", box.m1.getJSONArray("networkinfo").getJSONObject(0).getString("ssid"));
		shadowOf(list).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		AdapterView<?> rows = list.findViewById(R.id.wifi_listview);
		assertEquals(2, rows.getCount());
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ok();
		await(() -> box.m1.getJSONArray("networkinfo").size() == 1);
	}

	@Test
	public void newAlarmAtThePhoneTimeWhenTheBoxClockDiffers() throws Exception {
		Activity list = next(open(BOX + "'map':[]}"), R.id.btn_alarm);
		long diff = GreeApplaction.mTimeDiff;
		GreeApplaction.mTimeDiff = 2 * 3600000;
		try {
			long before = System.currentTimeMillis();
			next(list, R.id.btn_image_right).findViewById(R.id.btn_right).performClick();
			await(() -> box.m1.getJSONArray("alarms") != null);
			// saved once in the box's time: the phone's time now plus the two hours
			String alarm = box.m1.getJSONArray("alarms").getString(0);
			assertTrue(alarm, alarm.startsWith(boxTime(before)) || alarm.startsWith(boxTime(System.currentTimeMillis())));
		} finally {
			GreeApplaction.mTimeDiff = diff;
		}
	}

	static String boxTime(long phone) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(phone + GreeApplaction.mTimeDiff);
		return "1-" + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + "-";
	}

	@Test
	public void wifiAddWhenTheBoxGaveNoList() throws Exception {
		Activity home = open(BOX + "'networkinfo':[{'ssid':'Home','psk':'x','constatus':1}]}");
		SimulatedDevice.remove(MAC);
		Activity edit = next(start(new Intent(home, M1SSIDListActivity.class)), R.id.btn_image_right);
		((EditText) edit.findViewById(R.id.ssid_view)).setText("Office");
		edit.findViewById(R.id.btn_right).performClick();
		assertEquals(edit.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionAfterSettingsAndUpdate() throws Exception {
		Activity home = open(BOX + "'value':'1.0.0.43-1'}");
		// the alarm screen sets the box's clock, more settings its sleep mode: the version stays the box's
		next(home, R.id.btn_alarm);
		await(() -> box.m1.containsKey("set-time"));
		Activity more = next(home, R.id.btn_more_set);
		more.findViewById(R.id.btn_sleep_mode_enable).performClick();
		await(() -> box.m1.getIntValue("sleepMode") == 1);
		Activity version = next(more, R.id.set_firmware_update_layout);
		await(() -> version.findViewById(R.id.update_layout).getVisibility() == View.VISIBLE);
		assertEquals("1.0.0.43", ((TextView) version.findViewById(R.id.firmware_version)).getText().toString());
		version.findViewById(R.id.btn_force_update).performClick();
		ok();
		await(() -> version.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("http://" + StandIns.cloud.host() + "/firmware/musicbox-" + MusicRoutes.M1_FIRMWARE + ".bin", box.m1.getString("upgrade_url"));
	}
}
