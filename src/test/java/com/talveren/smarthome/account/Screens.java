package com.talveren.smarthome.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.talveren.smarthome.AppStart;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.systemmanage.LoadingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Drives the account screens in the tests: typing, tapping and waiting for the app's background work. */
class Screens {
	/** Starts the stand-ins and the app's launcher, which loads the device list the screens need. */
	static void startApp() throws Exception {
		StandIns.start();
		Activity loading = open(LoadingActivity.class, new Intent());
		waitFor(() -> shadowOf(loading.getApplication()).getNextStartedActivity() != null);
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static long lastTap;

	/** Taps a view, half a second after the last tap (real and looper time) so the app's double-tap guard lets it through. */
	static void tap(Activity a, int id) throws InterruptedException {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		TimeUnit.MILLISECONDS.sleep(Math.max(0, lastTap + 510 - System.currentTimeMillis()));
		lastTap = System.currentTimeMillis();
		a.findViewById(id).performClick();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			ShadowLooper.idleMainLooper();
		}
	}

	/** Waits for the toast with this text. */
	static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until screen a starts another one. */
	static Intent started(Activity a) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits until screen a starts another one, and opens it. */
	static Activity next(Activity a) throws Exception {
		return launch(started(a));
	}

	static Activity launch(Intent intent) throws Exception {
		return AppStart.launch(intent);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
