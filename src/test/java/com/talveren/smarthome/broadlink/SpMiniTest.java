package com.talveren.smarthome.broadlink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.SpMiniActivity;
import com.talveren.smarthome.entity.SpMiniHistoryStatusInfoEntity;
import com.talveren.smarthome.presenter.systemmanage.HomeFragmentPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpMiniTest {
	@After
	public void tearDown() {
		Plug.stop();
	}

	@Test
	public void switchesOnAndOff() throws Exception {
		Activity a = Plug.open("b4:43:0d:00:00:01", 10024);
		assertEquals(SpMiniActivity.class, a.getClass());
		// the plug's clock reads the phone's time
		TextView clock = a.findViewById(R.id.module_time);
		Plug.await(() -> new SimpleDateFormat("HH:mm", Locale.US).format(new Date()).equals(clock.getText().toString()));
		Plug.click(a, R.id.switch_control);
		Plug.await(() -> Plug.sim.spmini.switchState == 1);
		// past the app's double-tap guard on both clocks (real and looper)
		TimeUnit.MILLISECONDS.sleep(600);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		Plug.click(a, R.id.switch_control);
		Plug.await(() -> Plug.sim.spmini.switchState == 0);
	}

	@Test
	public void editNameAndLock() throws Exception {
		Activity a = Plug.open("b4:43:0d:00:00:01", 10024);
		// the home page's long press on a Broadlink device, then "edit"
		new HomeFragmentPresenter(a, null).onBLDeviceLongClickAlert(Plug.find(Plug.sim.mac));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity edit = Plug.next(a);
		((CheckBox) edit.findViewById(R.id.btn_device_lock)).setChecked(true);
		edit.findViewById(R.id.edit_icon_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 2, 2);
		((EditText) edit.findViewById(R.id.device_name)).setText("Desk plug");
		Plug.click(edit, R.id.btn_right);
		Plug.await(edit::isFinishing);
		assertEquals(1, Plug.sim.lock);
		assertEquals("Desk plug", Plug.find(Plug.sim.mac).getDeviceName());
		assertEquals(1, Plug.find(Plug.sim.mac).getDeviceLock());
	}

	@Test
	public void historyListsTheSwitches() throws Exception {
		Activity a = Plug.open("b4:43:0d:00:00:01", 10024);
		Plug.click(a, R.id.switch_control);
		Plug.await(() -> Plug.sim.spmini.switchState == 1);
		Plug.click(a, R.id.history_view);
		Activity h = Plug.next(a);
		ListView list = h.findViewById(R.id.history_listview);
		Plug.await(() -> list.getCount() == 2);
		assertEquals("1", ((SpMiniHistoryStatusInfoEntity) list.getItemAtPosition(1)).getTask());
	}
}
