package com.zenromex.eyedoctortrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the launcher activity named by the manifest, as a device would. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launcherStartsMainActivity() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zenromex.eyedoctortrainer");
		ActivityController<?> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		assertTrue(controller.get() instanceof MainActivity);
		// Until the terms are accepted the launcher hands on to the welcome screen.
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
		System.out.println("Started " + controller.get().getLocalClassName() + ", then "
				+ next.getComponent().getShortClassName());
	}
}
