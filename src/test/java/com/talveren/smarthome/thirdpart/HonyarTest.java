package com.talveren.smarthome.thirdpart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.SeekBar;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.common.SceneEditActivity;
import com.talveren.smarthome.activity.common.SelectDeviceActivity;
import com.talveren.smarthome.activity.thirdpart.HonyarSlSelectNewActivity;
import com.talveren.smarthome.db.dao.SceneDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneEntity;
import com.talveren.smarthome.presenter.systemmanage.HomeFragmentPresenter;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.thirdpart.HonyarSlActivity;
import com.talveren.smarthome.activity.thirdpart.HonyarSlTimerEditActivity;
import com.talveren.smarthome.activity.thirdpart.HonyarSlTimerListActivity;
import com.talveren.smarthome.view.HonyarColorPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SimulatedDevice;

/** The Honyar SL light, through its screen on the simulated light (its packets in the Honyar library's layout). */
@RunWith(RobolectricTestRunner.class)
public class HonyarTest {
	static final String MAC = "b4:43:0d:00:00:22";
	SimulatedDevice light;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		light = SimulatedDevice.add(MAC, (short) 10022, "Light");
		Screens.load();
	}

	@After
	public void tearDown() {
		SimulatedDevice.remove(MAC);
		StandIns.stop();
	}

	@Test
	public void onOffBrightnessColourAndShortcut() throws Exception {
		light.sl[1] = 150;
		HonyarSlActivity screen = Screens.open(MAC, HonyarSlActivity.class);
		SeekBar brightness = screen.findViewById(R.id.sb_light);
		// head lamp on: the bar shows the light's brightness
		screen.findViewById(R.id.bt_head_lamp).performClick();
		Screens.await(() -> light.sl[6] == 1 && brightness.getProgress() == 150, 5000);
		brightness.setProgress(200);
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		Screens.await(() -> light.sl[1] == 200, 5000);
		// colour lamp on, a colour picked
		screen.findViewById(R.id.bt_color_lamp).performClick();
		Screens.await(() -> light.sl[5] == 1, 5000);
		((HonyarColorPickerView) screen.findViewById(R.id.cp_sl)).getOnColorChangedListener().onColorChanged(120, 10);
		Screens.await(() -> light.sl[2] == 120 && light.sl[3] == 10, 5000);
		// a shortcut: brightness 120, bar temperature 30
		screen.findViewById(R.id.iv_a_1).performClick();
		Screens.await(() -> light.sl[1] == 120 && light.sl[0] == 202 - 30, 5000);
		// head lamp off takes the other lamps with it
		Thread.sleep(OnSingleClickListener.MIN_CLICK_DELAY);
		screen.findViewById(R.id.bt_head_lamp).performClick();
		Screens.await(() -> light.sl[6] == 0 && light.sl[5] == 0 && brightness.getProgress() == 0, 5000);
	}

	@Test
	public void addAndDeleteTimer() throws Exception {
		HonyarSlActivity screen = Screens.open(MAC, HonyarSlActivity.class);
		// a long press on the head lamp lists its timers; add one, on at the default time
		screen.findViewById(R.id.bt_head_lamp).performLongClick();
		HonyarSlTimerListActivity list = Robolectric.buildActivity(HonyarSlTimerListActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		list.findViewById(R.id.btn_image_right).performClick();
		HonyarSlTimerEditActivity edit = Robolectric.buildActivity(HonyarSlTimerEditActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.btn_right).performClick();
		Screens.await(edit::isFinishing, 5000);
		assertEquals(1, light.sp2.periodicTaskList.size());
		assertEquals(1 << 1, light.sp2.periodicTaskList.get(0).enable);
		// the light reports it back; the list's switch deletes it
		list = Robolectric.buildActivity(HonyarSlTimerListActivity.class, list.getIntent()).setup().get();
		ListView rows = list.findViewById(R.id.period_listview);
		assertEquals(1, rows.getAdapter().getCount());
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		rows.getChildAt(0).findViewById(R.id.time_enable_button).performClick();
		Screens.await(() -> light.sp2.periodicTaskList.isEmpty(), 5000);
		assertTrue(rows.getAdapter().getCount() == 0);
	}

	@Test
	public void switchOfATimerOnInTwoModesTurnsOffOnlyThisMode() throws Exception {
		BLSP2PeriodicTaskInfo task = new BLSP2PeriodicTaskInfo();
		task.enable = 1 << 1 | 1 << 2;
		light.sp2.periodicTaskList.add(task);
		HonyarSlActivity screen = Screens.open(MAC, HonyarSlActivity.class);
		screen.findViewById(R.id.bt_head_lamp).performLongClick();
		HonyarSlTimerListActivity list = Robolectric.buildActivity(HonyarSlTimerListActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView rows = list.findViewById(R.id.period_listview);
		assertEquals(1, rows.getAdapter().getCount());
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		rows.getChildAt(0).findViewById(R.id.time_enable_button).performClick();
		Screens.await(() -> rows.getAdapter().getCount() == 0, 15000);
		assertEquals(1, light.sp2.periodicTaskList.size());
		assertEquals(1 << 2, light.sp2.periodicTaskList.get(0).enable);
	}

	@Test
	public void sceneSetsTheLight() throws Exception {
		light.sl[4] = 1;
		Screens.await(() -> Screens.find(MAC) != null, 15000);
		// a scene step from the device picker: the light on with its night lamp off
		ActivityController<SceneEditActivity> edit = Robolectric.buildActivity(SceneEditActivity.class).setup();
		((TextView) edit.get().findViewById(R.id.scene_name)).setText("Night");
		edit.get().findViewById(R.id.add_scene_btn).performClick();
		SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class,
				shadowOf(edit.get()).getNextStartedActivity()).setup().get();
		ListView list = select.findViewById(R.id.device_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object d = list.getAdapter().getItem(i);
			if (d instanceof ManageDeviceEntity && MAC.equals(((ManageDeviceEntity) d).getMac())) {
				list.performItemClick(null, i, i);
			}
		}
		Intent[] next = new Intent[1];
		Screens.await(() -> (next[0] = shadowOf(select).getNextStartedActivity()) != null, 5000);
		HonyarSlSelectNewActivity lamp = Robolectric.buildActivity(HonyarSlSelectNewActivity.class, next[0]).setup().get();
		lamp.findViewById(R.id.btn_tiny_switch).performClick();
		Thread.sleep(OnSingleClickListener.MIN_CLICK_DELAY);
		lamp.findViewById(R.id.btn_save).performClick();
		edit.newIntent(shadowOf(lamp).getNextStartedActivity());
		edit.get().findViewById(R.id.btn_right).performClick();
		Screens.await(edit.get()::isFinishing, 5000);
		// run, as the home page does when the scene is tapped
		SceneEntity scene = new SceneDataDao(GreeApplaction.mHelper).querySceneOrderById().get(0);
		new HomeFragmentPresenter(Robolectric.buildActivity(Activity.class).setup().get(), null).clickScene(scene);
		Screens.await(() -> light.sl[6] == 1 && light.sl[4] == 0 && light.sl[5] == 1, 8000);
	}

	@Test
	public void pickerPlacedAtAColourReportsThatColour() throws Exception {
		HonyarSlActivity screen = Screens.open(MAC, HonyarSlActivity.class);
		HonyarColorPickerView picker = screen.findViewById(R.id.cp_sl);
		picker.onWindowFocusChanged(true);
		int[] got = new int[2];
		picker.setOnColorChangedListener((color, saturation) -> { got[0] = color; got[1] = saturation; });
		// the top-left corner of the panel: colour 1, saturation 17
		picker.setPosition(1, 17);
		picker.findViewById(R.id.fl_color_picker).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertArrayEquals(new int[] { 1, 17 }, got);
	}
}
