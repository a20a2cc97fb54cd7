package com.talveren.smarthome.thirdpart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.thirdpart.DooyaCurtainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.broadlink.blnetworkunit.SimulatedDevice;

@RunWith(RobolectricTestRunner.class)
public class CurtainTest {
	static final String MAC = "b4:43:0d:00:00:45";
	SimulatedDevice curtain;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		curtain = SimulatedDevice.add(MAC, (short) 20045, "Curtain");
		Screens.load();
	}

	@After
	public void tearDown() {
		SimulatedDevice.remove(MAC);
		StandIns.stop();
	}

	@Test
	public void openCloseStopAndSetPosition() throws Exception {
		curtain.progress = 30;
		DooyaCurtainActivity screen = Screens.open(MAC, DooyaCurtainActivity.class);
		SeekBar right = screen.findViewById(R.id.seek_bar_right);
		assertEquals(30, right.getProgress());
		// open: the screen follows the motor to 100
		screen.findViewById(R.id.btn_open).performClick();
		Screens.await(() -> right.getProgress() == 100, 15000);
		// close, stopped on the way
		screen.findViewById(R.id.btn_close).performClick();
		Screens.await(() -> right.getProgress() < 100, 15000);
		screen.findViewById(R.id.btn_stop).performClick();
		Screens.await(() -> curtain.target == curtain.curtain(), 15000);
		assertTrue(curtain.progress > 0 && curtain.progress < 100);
		// the right bar dragged to 70
		// (dragged again while the screen's refresh puts the bar back before the command is read)
		Screens.await(() -> {
			if (curtain.target != 70) {
				right.setProgress(70);
				shadowOf(right).getOnSeekBarChangeListener().onStopTrackingTouch(right);
			}
			return curtain.curtain() == 70;
		}, 15000);
		assertEquals(30, ((SeekBar) screen.findViewById(R.id.seek_bar_left)).getProgress());
	}
}
