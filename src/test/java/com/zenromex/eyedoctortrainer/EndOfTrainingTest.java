/*
 * Drives the end-of-training screen and its rating dialog through Robolectric. rate() opens the
 * screen, takes the dialog it showed and sets the stars; after that the rating part hides and
 * either the feedback part or the store part shows. The other tests check the navigation buttons
 * and menu. They also check how the preferences ratingDialogLastTimeShown, ratingValue, rated and
 * ratingDialogNeverShow decide what shouldShowRatingDialog() returns.
 */
package com.zenromex.eyedoctortrainer;

import static com.zenromex.eyedoctortrainer.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EndOfTrainingTest {
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86 400 000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private static Dialog rate(float stars) {
		start(EndOfTraining.class, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
		// Setting a rating hides the dialog's main part, so each caller sees only the part chosen
		// by the stars.
		assertEquals(View.GONE, dialog.findViewById(R.id.ratingDialogMain).getVisibility());
		return dialog;
	}

	@Test
	public void buttonsAndMenuOpenTheirScreens() {
		EndOfTraining end = start(EndOfTraining.class, null);
		tap(end, "Home");
		assertEquals(".MainActivity", nextScreen());
		tap(end, "Statistic");
		assertEquals(".StatisticActivity", nextScreen());
		tap(end, "Eye test");
		assertEquals(".EyeTestActivity", nextScreen());
		// Each menu() call clicks the item and returns the short class name of the screen it
		// started.
		assertEquals(".MainActivity", menu(end, R.id.menu_home));
		assertEquals(".SettingsActivity", menu(end, R.id.menu_settings));
		assertEquals(".StatisticActivity", menu(end, R.id.menu_statistic));
		assertEquals(".AboutActivity", menu(end, R.id.menu_about));
	}

	@Test
	public void ratingDialogShowsAtMostEveryFourDaysUntilAnswered() {
		SharedPreferences prefs = prefs();
		assertTrue(EndOfTraining.shouldShowRatingDialog(prefs));
		start(EndOfTraining.class, null);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// Showing the dialog records the time, so a second start right away finds it not due, and
		// the latest dialog is still the first one.
		assertFalse(EndOfTraining.shouldShowRatingDialog(prefs));
		start(EndOfTraining.class, null);
		assertSame(first, ShadowDialog.getLatestDialog());

		// Backdating the last showing to four days and one second ago makes the dialog due again,
		// and a new one appears.
		prefs.edit().putLong("ratingDialogLastTimeShown", System.currentTimeMillis() - 4 * DAY - 1000).commit();
		assertTrue(EndOfTraining.shouldShowRatingDialog(prefs));
		start(EndOfTraining.class, null);
		assertNotSame(first, ShadowDialog.getLatestDialog());

		// With the time reset to 0, five stars keep the dialog due and four stars stop it; a
		// stored rated or never-show flag stops it even with five stars.
		prefs.edit().putLong("ratingDialogLastTimeShown", 0).putFloat("ratingValue", 5).commit();
		assertTrue(EndOfTraining.shouldShowRatingDialog(prefs));
		prefs.edit().putFloat("ratingValue", 4).commit();
		assertFalse(EndOfTraining.shouldShowRatingDialog(prefs));
		prefs.edit().putFloat("ratingValue", 5).putBoolean("rated", true).commit();
		assertFalse(EndOfTraining.shouldShowRatingDialog(prefs));
		prefs.edit().putBoolean("rated", false).putBoolean("ratingDialogNeverShow", true).commit();
		assertFalse(EndOfTraining.shouldShowRatingDialog(prefs));
	}

	@Test
	public void fewerThanFiveStarsAskForFeedbackByMail() {
		Dialog dialog = rate(3);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ratingDialogAskFeedback).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.ratingDialogAskRating).getVisibility());
		// Sending feedback hands a mail intent with a fixed subject to the system and closes the
		// dialog.
		dialog.findViewById(R.id.ratingDialogSendFeedback).performClick();
		Intent mail = next();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Eye Doctor Trainer - Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void fiveStarsAskForTheStoreRating() {
		Dialog dialog = rate(5);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ratingDialogAskRating).getVisibility());
		// The rate button stores rated before it opens the store page for the app's package.
		dialog.findViewById(R.id.ratingDialogRateButton).performClick();
		assertTrue(prefs().getBoolean("rated", false));
		Intent store = next();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.zenromex.eyedoctortrainer", store.getDataString());
	}

	@Test
	public void neverStopsTheDialog() {
		start(EndOfTraining.class, null);
		// The never button stores its flag and closes the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.ratingDialogNever).performClick();
		assertTrue(prefs().getBoolean("ratingDialogNeverShow", false));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
