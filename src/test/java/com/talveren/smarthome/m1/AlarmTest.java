package com.talveren.smarthome.m1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Alarms of the box: one added from the menu's alarm list (time, days, source), listed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	@Test
	public void addListDelete() throws Exception {
		Activity home = M1.open("{'status':'pause','source':'source1','map':[{'source':'source2','url':'SD:/a','name':'Songs'}]}");
		home.findViewById(R.id.btn_alarm).performClick();
		Activity list = M1.next(home);
		list.findViewById(R.id.btn_image_right).performClick();
		Activity set = M1.next(list);
		ActivityController<Activity> setScreen = M1.last;
		((WheelView) set.findViewById(R.id.wheel_hour)).setCurrentItem(7);
		((WheelView) set.findViewById(R.id.wheel_min)).setCurrentItem(30);
		set.findViewById(R.id.select_weeks_layout).performClick();
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("INTENT_ADD_TIMER", new int[] { 1, 0, 1, 0, 0, 0, 0 }));
		set.findViewById(R.id.layout_source).performClick();
		Activity sources = M1.next(set);
		((ListView) sources.findViewById(R.id.source_listview)).performItemClick(null, 0, 0);
		setScreen.newIntent(shadowOf(sources).getNextStartedActivity());
		assertEquals("Mon,Wed", ((TextView) set.findViewById(R.id.weeks)).getText().toString());
		set.findViewById(R.id.btn_right).performClick();
		M1.await(set::isFinishing, 5000);
		assertEquals("1-7:30-85-source2-1", M1.box.m1.getJSONArray("alarms").getString(0));

		list = M1.start(new Intent(home, list.getClass()));
		ListView rows = list.findViewById(R.id.list_alarm);
		M1.await(() -> rows.getAdapter().getCount() == 1, 5000);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		M1.await(() -> M1.box.m1.getJSONArray("alarms").isEmpty(), 5000);
	}
}
