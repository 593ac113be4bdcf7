/*
 * Shared Robolectric helpers. start() fully sets up an activity, open() starts whatever screen an
 * intent names, and next() takes the next intent from the application's record of started
 * activities. tap() and menu() act like a user, and menu() returns the screen that was started.
 * shownText() reads the single TextView of the text screens.
 */
package com.zenromex.eyedoctortrainer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: start screens, tap views by their text, read the screens they start. */
final class Screens {
	private Screens() {
	}

	/**
	 * The same file name that MainActivity uses, so tests can set acceptedTerms before they start
	 * screens.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("EyeDoctorTrainer", Context.MODE_PRIVATE);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the activity through creation until it is resumed and visible.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the screen that the intent names, as the app's own startActivity call asked. */
	static Activity open(Intent intent) throws ClassNotFoundException {
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** The next activity intent that the app started, or null. */
	static Intent next() {
		// Each call consumes one intent, so two calls return two different starts, or null once
		// none are left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String nextScreen() {
		Intent intent = next();
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	static String menu(Activity activity, int item) {
		shadowOf(activity).clickMenuItem(item);
		return nextScreen();
	}

	/** The text of a screen whose whole content is one TextView. */
	static String shownText(Activity screen) {
		// Child 0 of the content view is the TextView passed to setContentView().
		return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, view);
		view.performClick();
	}

	private static View find(View view, String text) {
		// contentEquals compares the characters of any CharSequence, so styled text still matches
		// its plain string.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// Searches depth-first through children in index order; when several views show the same
		// text, the first match wins.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
