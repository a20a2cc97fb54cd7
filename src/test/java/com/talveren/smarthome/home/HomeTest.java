package com.talveren.smarthome.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.protocol.util.ScanLocalDeviceUtil;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
import com.talveren.smarthome.AppStart;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.ac.GreeAcHomeActivity;
import com.talveren.smarthome.activity.ac.GreeDomesticAcHomeActivity;
import com.talveren.smarthome.activity.appliance.GreeAirHomeActivity;
import com.talveren.smarthome.activity.appliance.GreeHotWaterHomeActivity;
import com.talveren.smarthome.activity.appliance.GreeHumidifierHomeActivity;
import com.talveren.smarthome.activity.appliance.GreeWaterPurifierHomeActivity;
import com.talveren.smarthome.activity.common.EditGreeSubDeviceInfoActivity;
import com.talveren.smarthome.activity.common.GreeDomesticAcNameEditActivity;
import com.talveren.smarthome.activity.systemmanage.LoadingActivity;
import com.talveren.smarthome.activity.systemmanage.LoginActivity;
import com.talveren.smarthome.adapter.GreeDeviceListAdapter;
import com.talveren.smarthome.application.DBUtil;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SceneDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.view.ChildViewPager;
import com.talveren.standin.GreeApplianceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private Activity home;
	private ListView list;
	private GreeApplianceStandIn.Appliance ac;

	/** A logged-in user starts the app; the home page lists the stand-in appliance it found. */
	@Before
	public void setUp() throws Exception {
		StandIns.start();
		ac = StandIns.appliance.appliances.get(0);
		GreeApplaction.mSettingUnit.setAppLogin();
		GreeApplaction.mUserInfoUnit.loginUserInfo(0, 7, "user", "token", 3600);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		home = AppStart.launch(AppStart.waitForNextActivity(loading, 5000));
		list = (ListView) home.findViewById(R.id.device_cleanair_layout).findViewById(R.id.device_listview);
		waitFor(() -> shown().contains("24℃"));
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	private String shown() {
		return AppStart.texts(list).toString();
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		assertTrue("shown: " + shown(), done.call());
	}

	private Intent next(Activity from) throws Exception {
		return AppStart.waitForNextActivity(from, 5000);
	}

	@Test
	public void foundDeviceIsListedWithStateAndStored() throws Exception {
		assertTrue(shown().contains("Air conditioner"));
		List<ManageDeviceEntity> stored = new ManageDeviceDao(DBUtil.getHelper()).queryForAll();
		assertEquals(ac.mac, stored.get(0).getMac());
		// the list the adapter shows changes only on the main thread: while it is busy, a tick leaves it as laid out
		GreeApplaction.allDeviceList.clear();
		Thread.sleep(3500);
		assertEquals(1, list.getAdapter().getCount());
	}

	/** A later scan that reports a unit behind the known appliance stores the new unit count. */
	@Test
	public void changedUnitCountIsStored() throws Exception {
		StandIns.appliance.addSub(ac, "60", "c0a80000b7", "Unit");
		waitFor(() -> new ManageDeviceDao(DBUtil.getHelper()).queryForId(ac.mac).getSubDeviceCount() == 1);
	}

	@Test
	public void stateRefreshes() throws Exception {
		ac.state.put("SetTem", 27);
		((PullToRefreshScrollView) home.findViewById(R.id.pull_refresh_scrollview)).setRefreshing();
		waitFor(() -> shown().contains("27℃"));
	}

	@Test
	public void tapOpensTheDeviceScreen() throws Exception {
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(GreeDomesticAcHomeActivity.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void tapAwayFromHomeAsksToLogIn() throws Exception {
		GreeApplaction.mUserInfoUnit.loginOut();
		StandIns.appliance.appliances.clear();
		ScanLocalDeviceUtil.mLocalDeveList.clear();
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
	}

	/** More, "Infrared remote" on a phone with no infrared service: the toast, no screen, the home page stays. */
	@Test
	public void infraredRemoteWithoutEmitterToasts() throws Exception {
		home.findViewById(R.id.slide_right_menu).performClick();
		((ListView) home.findViewById(R.id.more_listview)).performItemClick(null, 1, 1);
		assertEquals(home.getString(R.string.phone_not_support), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home.getApplication()).getNextStartedActivity());
		assertFalse(home.isFinishing());
	}

	@Test
	public void editNameIconAndLock() throws Exception {
		File icon = new File(SettingsEntity.DEVICE_ICON_PATH, ac.mac + ".png");
		byte[] before = Files.readAllBytes(icon.toPath()); // the list's default icon
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity edit = AppStart.launch(next(home));
		((CheckBox) edit.findViewById(R.id.btn_device_lock)).setChecked(true);
		waitFor(() -> Integer.valueOf(1).equals(ac.state.get("lock")));
		edit.findViewById(R.id.edit_icon_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 2, 2);
		((EditText) edit.findViewById(R.id.device_name)).setText("Bedroom");
		edit.findViewById(R.id.btn_right).performClick();
		waitFor(() -> "Bedroom".equals(ac.state.get("name")) && shown().contains("Bedroom"));
		assertEquals("Bedroom", new ManageDeviceDao(DBUtil.getHelper()).queryForAll().get(0).getDeviceName());
		assertFalse(Arrays.equals(before, Files.readAllBytes(icon.toPath())));
	}

	/** A locked device: its edit screen opens with no command; unlocking fails once the device is gone, and the switch goes back. */
	@Test
	public void lockShownAndRestoredOnFailure() throws Exception {
		ac.state.put("lock", 1);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent editing = next(home);
		Dialog before = ShadowDialog.getLatestDialog();
		Activity edit = AppStart.launch(editing);
		CheckBox lock = edit.findViewById(R.id.btn_device_lock);
		assertTrue(lock.isChecked());
		assertSame(before, ShadowDialog.getLatestDialog());
		StandIns.appliance.appliances.clear();
		ScanLocalDeviceUtil.mLocalDeveList.clear();
		lock.setChecked(false);
		waitFor(() -> edit.getString(R.string.err_network).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(lock.isChecked());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A row drawn anew for an online unit whose state is not read yet shows no state of the unit it last drew. */
	@Test
	public void unreadUnitInRecycledRowShowsNoOtherState() throws Exception {
		ManageDeviceEntity fresh = new ManageDeviceEntity();
		fresh.setMac("f4911e0000c1");
		fresh.setDeviceType((short) 10001);
		fresh.setDeviceState(1);
		fresh.setDeviceName("New unit");
		fresh.setIcon("f4911e0000c1.png");
		GreeDeviceListAdapter adapter = new GreeDeviceListAdapter(home, new ArrayList<Object>(Arrays.asList(list.getItemAtPosition(0), fresh)));
		View drawn = adapter.getView(0, null, list);
		assertEquals("24℃", text(drawn, R.id.ac_state));
		adapter.getView(1, drawn, list);
		assertEquals("", text(drawn, R.id.ac_state));
	}

	@Test
	public void delete() throws Exception {
		// the appliance has left the network, or the next scan would find and bind it again
		StandIns.appliance.appliances.clear();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> new ManageDeviceDao(DBUtil.getHelper()).queryForAll().isEmpty() && list.getCount() == 0);
	}

	/** The position of the device mac in a group's list, -1 when it is not listed. */
	private static int position(ListView group, String mac) {
		for (int i = 0; i < group.getCount(); i++) {
			Object d = group.getItemAtPosition(i);
			if (mac.equals(d instanceof SubDeviceEntity ? ((SubDeviceEntity) d).getSubMac() : ((ManageDeviceEntity) d).getMac())) {
				return i;
			}
		}
		return -1;
	}

	/** The device's row as its group's adapter draws it, null when it is not listed (a list in the scrolling page may show one row's height). */
	private static View row(ListView group, String mac) {
		int at = position(group, mac);
		return at < 0 ? null : group.getAdapter().getView(at, null, group);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** An air purifier, a hot water heater, a humidifier, a water purifier and a unit behind a gateway, found by their mids:
	 * each is listed in its group with its state, opens its screen, and its edit screen renames it for good. */
	@Test
	public void applianceKindsListOpenAndRename() throws Exception {
		GreeApplianceStandIn.Appliance purifier = StandIns.appliance.add("81", "f4911e0000b1", "Purifier");
		purifier.state.put("Pow", 0);
		GreeApplianceStandIn.Appliance heater = StandIns.appliance.add("90", "f4911e0000b2", "Heater");
		heater.state.put("Pow", 1);
		heater.state.put("WsetTmp", 450);
		GreeApplianceStandIn.Appliance humidifier = StandIns.appliance.add("828500", "f4911e0000b3", "Humidifier");
		humidifier.state.put("Pow", 1);
		humidifier.state.put("Sfog", 3);
		GreeApplianceStandIn.Appliance water = StandIns.appliance.add("828300", "f4911e0000b4", "Water purifier");
		water.state.put("Pow", 1);
		water.state.put("Swat", 1);
		GreeApplianceStandIn.Appliance unit = StandIns.appliance.addSub(StandIns.appliance.add("60", "f4911e0000b5", "Gateway"), "60", "c0a80000b6", "Unit");
		unit.state.put("Pow", 1);
		unit.state.put("Mod", 1);
		unit.state.put("SetTem", 26);
		// the unit's first reading is kept: once it is read and its gateway online, its row shows 26℃
		waitFor(() -> position(list, unit.mac) >= 0 && ((SubDeviceEntity) list.getItemAtPosition(position(list, unit.mac))).getGreeAcInfo() != null
				&& !text(row(list, unit.mac), R.id.btn_close).equals(home.getString(R.string.list_item_offline)));
		assertEquals("26℃", text(row(list, unit.mac), R.id.ac_state));
		Object[][] kinds = { { purifier, R.id.device_cleanair_layout, GreeAirHomeActivity.class, null },
				{ heater, R.id.device_water_layout, GreeHotWaterHomeActivity.class, "45℃" },
				{ humidifier, R.id.device_cleanair_layout, GreeHumidifierHomeActivity.class, "3" + home.getString(R.string.gear) },
				{ water, R.id.device_water_layout, GreeWaterPurifierHomeActivity.class, home.getString(R.string.makewater) },
				{ unit, R.id.device_cleanair_layout, GreeAcHomeActivity.class, "26℃" } };
		for (Object[] kind : kinds) {
			GreeApplianceStandIn.Appliance appliance = (GreeApplianceStandIn.Appliance) kind[0];
			ListView group = (ListView) home.findViewById((Integer) kind[1]).findViewById(R.id.device_listview);
			// listed with its state: the purifier's row is dimmed as switched off, the heater's shows its set temperature
			waitFor(() -> {
				View drawn = row(group, appliance.mac);
				return drawn != null && !text(drawn, R.id.btn_close).equals(home.getString(R.string.list_item_offline))
						&& (kind[3] == null ? drawn.findViewById(R.id.close_float_view).getVisibility() == View.VISIBLE
								: text(drawn, R.id.ac_state).equals(kind[3]));
			});
			int at = position(group, appliance.mac);
			group.performItemClick(null, at, 0);
			assertEquals(((Class<?>) kind[2]).getName(), next(home).getComponent().getClassName());
			group.getOnItemLongClickListener().onItemLongClick(group, null, at, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Intent editing = next(home);
			assertEquals((appliance == unit ? EditGreeSubDeviceInfoActivity.class : GreeDomesticAcNameEditActivity.class).getName(),
					editing.getComponent().getClassName());
			Activity edit = AppStart.launch(editing);
			((EditText) edit.findViewById(R.id.device_name)).setText("Kitchen " + appliance.name);
			edit.findViewById(R.id.btn_right).performClick();
			waitFor(() -> ("Kitchen " + appliance.name).equals(appliance.state.get("name"))
					&& text(row(group, appliance.mac), R.id.device_name).equals("Kitchen " + appliance.name));
			if (appliance == unit) {
				// the gateway's unit list, read again as when the gateway is bound anew, keeps the new name
				GreeApplaction.mSubDeviceQueryUnit.checkSubDevice(new ManageDeviceDao(DBUtil.getHelper()).queryForId("f4911e0000b5"));
				Thread.sleep(2000);
				waitFor(() -> text(row(group, appliance.mac), R.id.device_name).equals("Kitchen " + appliance.name));
			}
		}
	}

	@Test
	public void slowSwipeOverTheScenesOpensNoMenu() throws Exception {
		SceneEntity scene = new SceneEntity();
		scene.setId(7);
		scene.setName("Evening");
		new SceneDataDao(GreeApplaction.mHelper).createOrUpdate(scene);
		Activity again = AppStart.launch(home.getIntent());
		ChildViewPager scenes = again.findViewById(R.id.scene_view_page);
		waitFor(() -> scenes.getAdapter().getCount() == 1);
		Dialog before = ShadowDialog.getLatestDialog();
		long t = SystemClock.uptimeMillis();
		scenes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 40, 0));
		scenes.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 40, 0));
		// the finger is still moving when the long press would be due
		Thread.sleep(1200);
		ShadowLooper.idleMainLooper();
		assertSame(before, ShadowDialog.getLatestDialog());
	}
}
