/*
 * Asks the package manager for the app's launch intent and starts that activity under Robolectric.
 * With fresh preferences, the launcher must be MainActivity, must start WelcomeActivity and must
 * finish itself.
 */
package com.zenromex.eyedoctortrainer;

import static com.zenromex.eyedoctortrainer.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the launcher activity named by the manifest, as a device would. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launcherStartsMainActivity() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zenromex.eyedoctortrainer");
		Activity launcher = open(launch);
		assertTrue(launcher instanceof MainActivity);
		// Until the terms are accepted the launcher hands on to the welcome screen.
		Intent next = next();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		// isFinishing() is true because MainActivity called finish() in onCreate().
		assertTrue(launcher.isFinishing());
		// The printed line only reports the two screens; the asserts above decide the result.
		System.out.println("Started " + launcher.getLocalClassName() + ", then "
				+ next.getComponent().getShortClassName());
	}
}
