package com.talveren.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talveren.smarthome.activity.systemmanage.LoadingActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric with its stand-ins, launches the launcher activity and
 * prints what each screen it reaches shows. It asserts nothing; it is not one of the tests.
 * Run: mvn -q test-compile exec:exec@start (see README).
 */
public class AppStart {

	public static void main(String[] args) {
		JUnitCore.runClasses(Run.class).getFailures().forEach(f -> {
			System.out.println("start stopped: " + f.getMessage());
			f.getException().printStackTrace(System.out);
		});
		System.exit(0);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void start() throws Exception {
			StandIns.start();
			Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			print(screen);
			for (int i = 0; i < 8 && screen != null; i++) {
				Intent next = waitForNextActivity(screen, 5000);
				if (next == null) {
					View button = StandIns.wayOn(screen);
					if (button == null) {
						break;
					}
					System.out.println("  (tap " + label(button) + ")");
					button.performClick();
					next = waitForNextActivity(screen, 2000);
					if (next == null) {
						break;
					}
				}
				screen = launch(next);
				StandIns.waitForContent(screen);
				print(screen);
			}
			StandIns.stop();
		}
	}

	/** Waits (idling the main looper) until the screen starts another activity. */
	public static Intent waitForNextActivity(Activity screen, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			ShadowLooper.idleMainLooper();
			Intent next = Shadows.shadowOf(screen.getApplication()).getNextStartedActivity();
			if (next != null || System.currentTimeMillis() > end) {
				return next;
			}
			Thread.sleep(100);
		}
	}

	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	public static void print(Activity screen) {
		ShadowLooper.idleMainLooper();
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String t : texts(screen.getWindow().getDecorView())) {
			System.out.println("   " + t);
		}
	}

	/** The texts that a person sees on a view tree: labels, and fields with their hints. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof EditText) {
			out.add("[field " + label(v) + "] " + ((EditText) v).getText());
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add((v.isClickable() ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText().toString()));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static String label(View v) {
		if (v instanceof TextView && ((TextView) v).getHint() != null) {
			return ((TextView) v).getHint().toString();
		}
		return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
	}
}
