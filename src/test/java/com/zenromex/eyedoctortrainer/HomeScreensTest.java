/*
 * Covers the launcher's screens: the welcome screen's terms gate, the text screens reached from
 * its links and from the About menu, the main screen's training, test and resume buttons, and the
 * settings screen. Each test writes and reads preferences through Screens.prefs(). Started screens
 * are read through next(), which returns null once no intent is left.
 */
package com.zenromex.eyedoctortrainer;

import static com.zenromex.eyedoctortrainer.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
	/**
	 * Accepting the terms first lets MainActivity stay open, and the controller is returned so a
	 * test can pause and resume it.
	 */
	private static ActivityController<MainActivity> acceptedMain() {
		prefs().edit().putBoolean("acceptedTerms", true).commit();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void termsAreShownUntilAccepted() throws Exception {
		start(MainActivity.class, null);
		WelcomeActivity welcome = (WelcomeActivity) open(next());
		ImageView check = welcome.findViewById(R.id.welcomeAgreeTosImage);
		TextView startUse = welcome.findViewById(R.id.welcomeStartUse);

		// The box starts checked, so this first click unchecks it and turns the button into a
		// refusal.
		check.performClick();
		assertEquals(R.drawable.ic_unchecked_black, shadowOf(check.getDrawable()).getCreatedFromResId());
		assertEquals("No, I don't agree", startUse.getText().toString());
		startUse.performClick();
		// Refusing only shows a toast: the screen stays open and acceptedTerms is not written.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("To use Eye Doctor Trainer you have to agree"));
		assertFalse(welcome.isFinishing());
		assertFalse(prefs().contains("acceptedTerms"));

		// Clicking the whole row toggles the box as well, back to checked.
		welcome.findViewById(R.id.welcomeAgreeTosLayout).performClick();
		assertEquals(R.drawable.ic_checked_black, shadowOf(check.getDrawable()).getCreatedFromResId());
		startUse.performClick();
		assertTrue(prefs().getBoolean("acceptedTerms", false));
		assertEquals(".MainActivity", nextScreen());
		assertTrue(welcome.isFinishing());

		// Once the terms are accepted, MainActivity no longer finishes and starts no other screen.
		assertFalse(start(MainActivity.class, null).isFinishing());
		assertNull(next());
	}

	@Test
	public void linksAndAboutShowTheirTexts() throws Exception {
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		TextView links = welcome.findViewById(R.id.welcomeAgreeTos);
		ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
		// The first link opens the terms and the second the privacy policy.
		spans[0].onClick(links);
		assertTrue(shownText(open(next())).startsWith("Terms of Service"));
		spans[1].onClick(links);
		assertTrue(shownText(open(next())).startsWith("Privacy Policy"));
		shadowOf(acceptedMain().get()).clickMenuItem(R.id.menu_about);
		assertTrue(shownText(open(next())).startsWith("Eye Doctor Trainer leads you"));
	}

	@Test
	public void mainStartsTrainingsTestResumeAndMenuScreens() {
		ActivityController<MainActivity> controller = acceptedMain();
		MainActivity main = controller.get();
		for (int length : new int[] { 3, 5, 7, 10, 15, 20 }) {
			// Each training button is found by its tag, which MainActivity parses into the length
			// extra.
			main.getWindow().getDecorView().findViewWithTag(String.valueOf(length)).performClick();
			Intent training = next();
			assertEquals(".TrainingRunningActivity", training.getComponent().getShortClassName());
			assertEquals(length, training.getIntExtra("lengthOfTraining", 0));
		}
		tap(main, "Eye test");
		assertEquals(".EyeTestActivity", nextScreen());

		assertEquals(View.GONE, main.findViewById(R.id.mainResume).getVisibility());
		prefs().edit().putInt("lastTraining", 3).commit();
		// Pausing and resuming runs onResume() again, which shows the resume button now that
		// lastTraining is stored.
		controller.pause().resume();
		tap(main, "Resume training");
		Intent resume = next();
		assertEquals(".TrainingRunningActivity", resume.getComponent().getShortClassName());
		assertFalse(resume.hasExtra("lengthOfTraining"));

		assertEquals(".SettingsActivity", menu(main, R.id.menu_settings));
		assertEquals(".StatisticActivity", menu(main, R.id.menu_statistic));
		assertEquals(".AboutActivity", menu(main, R.id.menu_about));
	}

	@Test
	public void settingsStoreAndShowTheChoices() {
		SettingsActivity settings = start(SettingsActivity.class, null);
		// Each radio button is tapped by its text and writes its boolean at once.
		tap(settings, "Voice off");
		tap(settings, "Vibration off");
		assertFalse(prefs().getBoolean("isVoiceOn", true));
		assertFalse(prefs().getBoolean("isVibrationOn", true));

		settings = start(SettingsActivity.class, null);
		// A new settings screen reads the stored choices back into its radio buttons.
		assertTrue(((RadioButton) settings.findViewById(R.id.settingsVoiceRadioOff)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.settingsVibrationRadioOff)).isChecked());
		assertFalse(((RadioButton) settings.findViewById(R.id.settingsVoiceRadioOn)).isChecked());
		tap(settings, "Voice on");
		tap(settings, "Vibration on");
		assertTrue(prefs().getBoolean("isVoiceOn", false));
		assertTrue(prefs().getBoolean("isVibrationOn", false));

		// Both Back and the home menu item finish the settings screen.
		tap(settings, "Back");
		assertTrue(settings.isFinishing());
		settings = start(SettingsActivity.class, null);
		assertEquals(".MainActivity", menu(settings, R.id.menu_home));
		assertTrue(settings.isFinishing());
	}
}
