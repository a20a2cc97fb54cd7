package com.talveren.smarthome.broadlink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.DBUtil;
import com.talveren.smarthome.db.dao.ButtonDataDao;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.talveren.smarthome.activity.thirdpart.RmCustom1Actity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RmTest {
	Activity list;
	// app statics (database helper) outlive a test: each test has an RM of its own
	static int n;

	@Before
	public void setUp() throws Exception {
		list = Plug.open("34:ea:34:00:00:0" + n++, 20000);
	}

	@After
	public void tearDown() {
		Plug.stop();
	}

	/** Adds a custom remote from the list and named buttons on it; returns the remote's screen. */
	Activity customRemote(String... buttons) throws Exception {
		Plug.click(list, R.id.btn_add_temp);
		Activity remote = Plug.next(list);
		GridView grid = remote.findViewById(R.id.custom_griadview);
		for (String button : buttons) {
			grid.performItemClick(null, grid.getCount() - 1, 0);
			Activity edit = Plug.next(remote);
			((TextView) edit.findViewById(R.id.button_name)).setText(button);
			Plug.click(edit, R.id.btn_right);
			Plug.await(edit::isFinishing);
			Plug.resume(remote);
		}
		return remote;
	}

	@Test
	public void buildsAndDeletesACustomRemote() throws Exception {
		Activity remote = customRemote("Power");
		assertEquals(RmCustom1Actity.class, remote.getClass());
		GridView grid = remote.findViewById(R.id.custom_griadview);
		assertEquals(2, grid.getCount());
		Plug.resume(list);
		ListView remotes = list.findViewById(R.id.listview);
		assertEquals(1, remotes.getCount());
		remotes.getOnItemLongClickListener().onItemLongClick(remotes, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Plug.await(() -> remotes.getCount() == 0);
		assertEquals(0, new ButtonDataDao(DBUtil.getHelper()).queryForAll().stream()
				.filter(b -> b.getSubRmId() == ((SubIRTableDataEntity) remote.getIntent().getSerializableExtra("INTENT_SUB_RM")).getId()).count());
	}

	/** Taps item i of the grid alert on screen. */
	static void pick(int i) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		GridView g = (GridView) Shadows.shadowOf(d).getView();
		g.performItemClick(null, i, i);
	}

	/** Taps the unlearned button 0 and learns code from the RM. */
	static void learn(GridView grid, byte[] code) throws Exception {
		Plug.sim.heard = code;
		grid.performItemClick(null, 0, 0);
		pick(0);
		Plug.await(() -> RuntimeEnvironment.getApplication().getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void learnsAButtonAndSendsWhatItLearned() throws Exception {
		GridView grid = customRemote("Power").findViewById(R.id.custom_griadview);
		byte[] code = { 1, 2, 3, 4 };
		learn(grid, code);
		grid.performItemClick(null, 0, 0);
		Plug.await(() -> Plug.sim.lastSent != null);
		assertArrayEquals(code, Plug.sim.lastSent.irda);
	}

	static void longPress(GridView g, int i) {
		View v = g.getChildAt(i);
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void editsAndDeletesAButton() throws Exception {
		Activity remote = customRemote("Power", "Mute");
		GridView grid = remote.findViewById(R.id.custom_griadview);
		longPress(grid, 0);
		pick(0);
		Activity edit = Plug.next(remote);
		((TextView) edit.findViewById(R.id.button_name)).setText("TV");
		Plug.click(edit, R.id.btn_right);
		Plug.await(edit::isFinishing);
		Plug.resume(remote);
		assertEquals("TV", ((TextView) grid.getChildAt(0).findViewById(R.id.btn_name)).getText().toString());
		longPress(grid, 0);
		pick(4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Plug.await(() -> grid.getCount() == 2);
		// the unlearned button left, index 1, now first: its scene study is for index 1
		grid.performItemClick(null, 0, 0);
		pick(1);
		assertEquals(1, Plug.next(remote).getIntent().getIntExtra("INTENT_INDEX", -1));
	}

	/** From the remote list to the timer editor for button 0 of the custom remote. */
	Activity timerEditor() throws Exception {
		Plug.click(list, R.id.add_timer_task);
		Activity timers = Plug.next(list);
		Plug.click(timers, R.id.btn_image_right);
		Activity remotes = Plug.next(timers);
		((ListView) remotes.findViewById(R.id.rm_lsit)).performItemClick(null, 0, 0);
		Activity buttons = Plug.next(remotes);
		((GridView) buttons.findViewById(R.id.custom_griadview)).performItemClick(null, 0, 0);
		return Plug.next(buttons);
	}

	@Test
	public void addsAndDeletesATimer() throws Exception {
		learn(customRemote("Power").findViewById(R.id.custom_griadview), new byte[] { 9 });
		Activity edit = timerEditor();
		Plug.click(edit, R.id.btn_right);
		Plug.await(() -> Plug.sim.rmTimers.size() == 1);
		Activity timers = Plug.next(edit);
		ListView l = timers.findViewById(R.id.timer_listview);
		Plug.await(() -> l.getCount() == 1);
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Plug.await(() -> Plug.sim.rmTimers.isEmpty());
	}

	@Test
	public void learnsAGroupButtonThatSendsItsCodesInOrder() throws Exception {
		Activity remote = customRemote("Scene");
		GridView grid = remote.findViewById(R.id.custom_griadview);
		longPress(grid, 0);
		pick(3);
		Activity group = Plug.next(remote);
		ListView codes = group.findViewById(R.id.button_listview);
		for (byte c = 1; c <= 2; c++) {
			Plug.sim.heard = new byte[] { c };
			Thread.sleep(OnSingleClickListener.MIN_CLICK_DELAY);
			Plug.click(group, R.id.btn_add_button);
			Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			int n = c;
			Plug.await(() -> codes.getCount() == n);
		}
		Plug.click(group, R.id.btn_right);
		Plug.await(group::isFinishing);
		Plug.resume(remote);
		grid.performItemClick(null, 0, 0);
		Plug.await(() -> Plug.sim.sent.size() == 2);
		assertArrayEquals(new byte[] { 1 }, Plug.sim.sent.get(0));
		assertArrayEquals(new byte[] { 2 }, Plug.sim.sent.get(1));
	}
}
