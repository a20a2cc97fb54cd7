package com.talveren.smarthome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.activity.systemmanage.AboutActivity;
import com.talveren.smarthome.activity.systemmanage.AppLockActivity;
import com.talveren.smarthome.activity.systemmanage.FeedbackActivity;
import com.talveren.smarthome.activity.systemmanage.LoadingActivity;
import com.talveren.smarthome.activity.systemmanage.SetAppLockActivity;
import com.talveren.smarthome.activity.systemmanage.SettingActivity;
import com.talveren.smarthome.util.CheckNetworkIsAvailableUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Settings, app lock and feedback, each opened from the home page's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private HomePageActivity home;

	@Before
	public void setUp() throws Exception {
		home = Screens.home();
		Screens.login("settler");
	}

	@After
	public void tearDown() {
		Screens.stop();
	}

	@Test
	@Config(qualifiers = "zh-rCN") // speech is offered in Chinese only
	public void settingsAreKeptAfterRestart() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.waitFor(() -> CheckNetworkIsAvailableUtil.networkIsAvailable, 5000);
		SettingActivity set = open(R.id.btn_set, SettingActivity.class);
		boolean vibrate = GreeApplaction.mSettingUnit.isVibrate(), push = GreeApplaction.mSettingUnit.isAcceptPusgMessage();
		boolean speak = GreeApplaction.mSettingUnit.getSpeak();
		set.findViewById(R.id.btn_shake).performClick();
		set.findViewById(R.id.btn_push).performClick();
		set.findViewById(R.id.btn_speak).performClick();
		set.findViewById(R.id.btn_about).performClick();
		assertEquals(AboutActivity.class, Screens.next(set, 2000).getClass());
		set.finish();
		Screens.stop();
		home = Screens.home();
		assertEquals(!vibrate, GreeApplaction.mSettingUnit.isVibrate());
		assertEquals(!push, GreeApplaction.mSettingUnit.isAcceptPusgMessage());
		assertEquals(!speak, GreeApplaction.mSettingUnit.getSpeak());
	}

	@Test
	public void appLockIsSetUsedAndCleared() throws Exception {
		SettingActivity set = open(R.id.btn_set, SettingActivity.class);
		set.findViewById(R.id.btn_gestures_password).performClick();
		SetAppLockActivity lock = (SetAppLockActivity) Screens.next(set, 2000);
		draw(lock, "0124");
		draw(lock, "0125");
		assertEquals(lock.getString(R.string.password_not_equal), ShadowToast.getTextOfLatestToast());
		draw(lock, "0124");
		draw(lock, "0124");
		assertTrue(lock.isFinishing());
		// the next start asks for the pattern; a wrong one is refused
		AppLockActivity unlock = (AppLockActivity) Screens.next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 5000);
		draw(unlock, "0125");
		assertEquals(unlock.getString(R.string.password_err), ShadowToast.getTextOfLatestToast());
		assertFalse(unlock.isFinishing());
		draw(unlock, "0124");
		assertEquals(HomePageActivity.class, Screens.next(unlock, 2000).getClass());
		set.findViewById(R.id.btn_gestures_password).performClick();
		assertFalse(GreeApplaction.mUserInfoUnit.appLockEnable());
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		FeedbackActivity fb = open(R.id.btn_feedback, FeedbackActivity.class);
		fb.findViewById(R.id.btn_submit).performClick();
		assertEquals(fb.getString(R.string.input_feedback_suggest), ShadowToast.getTextOfLatestToast());
		((EditText) fb.findViewById(R.id.feedback_content)).setText("The timer is hard to find");
		((EditText) fb.findViewById(R.id.feedback_email_text)).setText("settler@example.com");
		Screens.click(fb.findViewById(R.id.btn_submit));
		Screens.waitFor(() -> fb.getString(R.string.submit_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("", ((EditText) fb.findViewById(R.id.feedback_content)).getText().toString());
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(int menuButton, Class<T> screen) throws Exception {
		home.findViewById(menuButton).performClick();
		Activity a = Screens.next(home, 2000);
		assertEquals(screen, a.getClass());
		return (T) a;
	}

	/** Draws a pattern (dots 0 to 8) on the screen's pattern view with a finger. */
	static void draw(Activity a, String pattern) {
		View v = a.findViewById(R.id.password_lock);
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= pattern.length(); i++) {
			int d = pattern.charAt(Math.min(i, pattern.length() - 1)) - '0';
			float x = (v.getWidth() - cell * 3) / 2 + cell * (d % 3 + 0.5f), y = (v.getHeight() - cell * 3) / 2 + cell * (d / 3 + 0.5f);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == pattern.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
		}
	}
}
