package com.talveren.smarthome.m1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class M1Test {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	@Test
	public void playPauseNextVolumeSource() throws Exception {
		Activity home = M1.open("{'devname':'Box','vol':10,'status':'pause','name':'Song','id':3,'source':'source1','battery':80,"
				+ "'map':[{'source':'source1','url':'SD:/music','name':'SD card'},{'source':'source2','url':'XIMALAYA:1','name':'Talks'}]}");
		M1.await(() -> "Song".equals(((TextView) home.findViewById(R.id.play_music_name)).getText().toString()), 8000);
		home.findViewById(R.id.btn_next_music).performClick();
		M1.await(() -> M1.box.m1.getIntValue("id") == 4, 5000);
		AdapterView<?> sources = home.findViewById(R.id.directory_gallery);
		sources.performItemClick(null, 0, 0);
		M1.await(() -> "play".equals(M1.box.m1.getString("status")), 5000);
		sources.performItemClick(null, 0, 0);
		M1.await(() -> "pause".equals(M1.box.m1.getString("status")), 5000);
		SeekBar vol = home.findViewById(R.id.sb_vol);
		vol.setProgress(20);
		shadowOf(vol).getOnSeekBarChangeListener().onStopTrackingTouch(vol);
		M1.await(() -> M1.box.m1.getIntValue("vol") == 20, 5000);
		((android.widget.Gallery) sources).setSelection(1);
		sources.performItemClick(null, 1, 1);
		M1.await(() -> "source2".equals(M1.box.m1.getString("source")), 5000);
	}
}
