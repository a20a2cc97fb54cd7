package com.talveren.smarthome.broadlink;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.common.IrContolActivty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The phone's IR remote of the air conditioner: what it sends through the IR emitter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConsumerIr.class)
public class IrTest {
	Activity remote;

	@Before
	public void setUp() {
		GreeApplaction.allDeviceList = new ArrayList<>();
		ShadowConsumerIr.sent = null;
		remote = Plug.start(IrContolActivty.class, new Intent(RuntimeEnvironment.getApplication(), IrContolActivty.class));
	}

	static int[] sent() throws Exception {
		Plug.await(() -> ShadowConsumerIr.sent != null);
		int[] b = ShadowConsumerIr.decode(ShadowConsumerIr.sent);
		ShadowConsumerIr.sent = null;
		return b;
	}

	/** Taps the top of the round control (temperature up). */
	static void tapUp(Activity a) {
		View v = a.findViewById(R.id.cycle_view);
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void switchesOnAndRaisesTheTemperature() throws Exception {
		Plug.click(remote, R.id.btn_power);
		int[] b = sent();
		assertEquals(1, b[0]);
		assertEquals(26, b[2]);
		tapUp(remote);
		assertEquals(27, sent()[2]);
	}

	@Test
	public void setsTheFirstTimerAndSendsIt() throws Exception {
		Plug.click(remote, R.id.btn_power);
		sent();
		Plug.click(remote, R.id.btn_timer);
		tapUp(remote);
		tapUp(remote);
		// the timer key takes a second tap only after half a second
		Thread.sleep(600);
		Plug.click(remote, R.id.btn_timer);
		assertEquals(2, sent()[14]);
	}

	@Test
	public void sendsTheSleepCurve() throws Exception {
		Plug.click(remote, R.id.iv_right);
		Activity sleep = Plug.next(remote);
		Plug.click(sleep, R.id.btn_sleep_enable);
		tapUp(sleep);
		Plug.click(sleep, R.id.btn_confim);
		int[] b = sent();
		assertEquals(1, b[4]);
		assertEquals(1, b[15]);
		assertEquals(27, b[16]);
		assertEquals(26, b[17]);
	}
}
