package com.talveren.smarthome.broadlink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.RmCustom1Actity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RmTest {
	Activity list;

	@Before
	public void setUp() throws Exception {
		list = Plug.open("34:ea:34:00:00:01", 20000);
	}

	@After
	public void tearDown() {
		Plug.stop();
	}

	/** Adds a custom remote from the list and a named button on it; returns the remote's screen. */
	Activity customRemote(String button) throws Exception {
		Plug.click(list, R.id.btn_add_temp);
		Activity remote = Plug.next(list);
		GridView grid = remote.findViewById(R.id.custom_griadview);
		grid.performItemClick(null, grid.getCount() - 1, 0);
		Activity edit = Plug.next(remote);
		((TextView) edit.findViewById(R.id.button_name)).setText(button);
		Plug.click(edit, R.id.btn_right);
		Plug.await(edit::isFinishing);
		Plug.resume(remote);
		return remote;
	}

	@Test
	public void buildsACustomRemote() throws Exception {
		Activity remote = customRemote("Power");
		assertEquals(RmCustom1Actity.class, remote.getClass());
		GridView grid = remote.findViewById(R.id.custom_griadview);
		assertEquals(2, grid.getCount());
	}
}
