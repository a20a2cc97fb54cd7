package com.talveren.smarthome.m1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.thirdpart.M1HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** SD card source: the box's folders browsed, a song of a folder bound to a source and played. */
@RunWith(RobolectricTestRunner.class)
public class SdCardTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	static ListView rows(Activity sd, int count) throws Exception {
		ListView rows = sd.findViewById(R.id.source_listview);
		M1.await(() -> rows.getAdapter().getCount() == count, 5000);
		return rows;
	}

	@Test
	public void browseBindPlay() throws Exception {
		Activity home = M1.open("{'status':'pause','source':'source1','sd':0,'sdcard':{'sd root':{'dir':['/music'],'file':['/a.mp3']},"
				+ "'/music':{'file':['/music/b.mp3']}}}");
		home.findViewById(R.id.btn_bound_shortcut).performClick();
		Activity sources = M1.next(home);
		sources.findViewById(R.id.layout_sd_source).performClick();
		Activity root = M1.next(sources);
		rows(root, 2).performItemClick(null, 0, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Activity folder = M1.next(root);
		rows(folder, 1).performItemClick(null, 0, 0);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(0);
		M1.await(() -> ShadowDialog.getLatestDialog() != choice, 5000);
		assertEquals("SD:/music/b.mp3:-:-", M1.box.m1.getJSONArray("map").getJSONObject(0).getString("url"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		M1.await(() -> "play".equals(M1.box.m1.getString("status")), 5000);
		assertEquals(M1HomeActivity.class.getName(), shadowOf(folder).getNextStartedActivity().getComponent().getClassName());
	}
}
