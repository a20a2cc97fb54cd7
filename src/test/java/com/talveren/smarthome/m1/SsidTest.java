package com.talveren.smarthome.m1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The box's Wi-Fi list from the menu's settings: the linked SSID shown, one added, one deleted. */
@RunWith(RobolectricTestRunner.class)
public class SsidTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	@Test
	public void showAddDelete() throws Exception {
		Activity home = M1.open("{'status':'pause','source':'source1','networkinfo':[{'ssid':'Home','psk':'x','constatus':1}]}");
		home.findViewById(R.id.btn_more_set).performClick();
		Activity more = M1.next(home);
		TextView linked = more.findViewById(R.id.link_ssid_view);
		M1.await(() -> "Home".equals(linked.getText().toString()), 5000);
		more.findViewById(R.id.ssid_layout).performClick();
		Activity list = M1.next(more);
		list.findViewById(R.id.btn_image_right).performClick();
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		Activity edit = M1.start(toEdit);
		((EditText) edit.findViewById(R.id.ssid_view)).setText("Office");
		((EditText) edit.findViewById(R.id.password_view)).setText("secret");
		edit.findViewById(R.id.btn_right).performClick();
		M1.await(edit::isFinishing, 5000);
		assertEquals("Office", M1.box.m1.getJSONArray("networkinfo").getJSONObject(0).getString("ssid"));
		shadowOf(list).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		ListView rows = list.findViewById(R.id.wifi_listview);
		assertEquals(2, rows.getAdapter().getCount());
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		M1.await(() -> M1.box.m1.getJSONArray("networkinfo").size() == 1, 5000);
		assertEquals("Home", M1.box.m1.getJSONArray("networkinfo").getJSONObject(0).getString("ssid"));
	}
}
