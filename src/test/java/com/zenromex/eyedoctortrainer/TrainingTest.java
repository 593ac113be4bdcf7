/*
 * Robolectric tests that drive TrainingRunningActivity through a whole training: the countdown and
 * pausing, moving on when time runs out, tab navigation, finishing with a saved history row, and
 * quitting and resuming through stored preferences. They also cover the voice and vibration cues
 * and the warning dialog shown on early launches. Helpers from Screens open activities and read
 * the preferences. The local helpers read the button, title, picture and cues back through
 * Robolectric shadows. The tests advance the timer by sleeping in real time and then idling the
 * main looper, because only idled work runs in these tests.
 */
package com.zenromex.eyedoctortrainer;

import static com.zenromex.eyedoctortrainer.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
	/**
	 * Passes the length as the lengthOfTraining extra; the tests use 3 and 5, the same values that
	 * the saved history and lengthOfLastTraining later show.
	 */
	private static TrainingRunningActivity training(int length) {
		return start(TrainingRunningActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TrainingRunningActivity.class)
						.putExtra("lengthOfTraining", length));
	}

	private static String button(TrainingRunningActivity training) {
		return ((TextView) training.findViewById(R.id.buttonTraining)).getText().toString();
	}

	private static int picture(TrainingRunningActivity training) {
		// Gives the resource id the shown drawable was built from, so checks compare directly with
		// R.drawable ids.
		return shadowOf(((ImageView) training.findViewById(R.id.imageTraining)).getDrawable()).getCreatedFromResId();
	}

	/** Waits for the next timer tick that changes the button or the title, and runs it. */
	private static void tick(TrainingRunningActivity training) throws InterruptedException {
		String before = button(training) + training.getTitle();
		// Waits at most 150 rounds of 20 ms, about 3 s, and stops at the first change; if nothing
		// changes it returns quietly and the next assertion fails instead.
		for (int i = 0; i < 150 && before.equals(button(training) + training.getTitle()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the queued ticks, which do nothing before the start, so none counts down twice later. */
	private static void startCountdown(TrainingRunningActivity training) {
		shadowOf(Looper.getMainLooper()).idle();
		training.buttonClicked(null);
	}

	private static void tab(TrainingRunningActivity training, String title) {
		// Tabs are found by their visible title, so renaming a tab makes every caller fail with
		// this AssertionError.
		for (int i = 0; i < training.getActionBar().getTabCount(); i++) {
			if (title.equals(training.getActionBar().getTabAt(i).getText())) {
				training.getActionBar().getTabAt(i).select();
				return;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	private static List<String> spoken() {
		// Reads what the most recent TextToSpeech instance spoke; the callers look at its last
		// entry, or its first.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	private static boolean vibrated() {
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// True only when the recorded vibration lasted exactly 600 ms; no vibration or any other
		// length gives false.
		return shadowOf(vibrator).getMilliseconds() == 600;
	}

	@Test
	public void trainingRunsToEndOfTrainingAndIsSaved() throws Exception {
		prefs().edit().putBoolean("acceptedTerms", true).commit();
		tap(start(MainActivity.class, null), "Training 3 minutes");
		TrainingRunningActivity training = (TrainingRunningActivity) open(next());
		assertEquals("Exercise 1 (of 6)", training.getTitle().toString());
		assertTrue(((TextView) training.findViewById(R.id.textInfo)).getText().toString().startsWith("1. Take off"));
		assertEquals(R.drawable.pic_exercise1, picture(training));
		assertEquals("Start exercise", button(training));

		startCountdown(training);
		// One tick takes 30 to 29 and leaves progress at 3.
		assertEquals("Pause (30s left)", button(training));
		tick(training);
		assertEquals("Pause (29s left)", button(training));
		assertEquals(3, ((ProgressBar) training.findViewById(R.id.progressBar)).getProgress());
		// Each click toggles between pausing and continuing, and the seconds left stay at 29 while
		// paused.
		training.buttonClicked(null);
		assertEquals("Continue (29s left)", button(training));
		training.buttonClicked(null);
		assertEquals("Pause (29s left)", button(training));

		// At zero the next exercise comes.
		java.lang.reflect.Field secondsLeft = TrainingRunningActivity.class.getDeclaredField("secondsLeft");
		secondsLeft.setAccessible(true);
		secondsLeft.setInt(training, 1);
		tick(training);
		assertEquals("Exercise 2 (of 6)", training.getTitle().toString());
		assertEquals("Start exercise 2", button(training));
		assertEquals(R.drawable.pic_exercise2, picture(training));
		// Moving on by the timer speaks the new exercise and vibrates for 600 ms.
		assertEquals("Exercise 2", spoken().get(spoken().size() - 1));
		assertTrue(vibrated());

		tab(training, "Previous Exercise");
		assertEquals("Exercise 1 (of 6)", training.getTitle().toString());
		// After going back to exercise 1, Next walks 2 to 6, and each info text starts with its
		// number and a dot.
		for (int exercise = 2; exercise <= 6; exercise++) {
			tab(training, "Next Exercise");
			assertEquals("Exercise " + exercise + " (of 6)", training.getTitle().toString());
			assertTrue(((TextView) training.findViewById(R.id.textInfo)).getText().toString().startsWith(exercise + "."));
		}
		// Next on the sixth exercise ends the training: the activity finishes, speaks the closing
		// cue and opens .EndOfTraining.
		tab(training, "Next Exercise");
		assertTrue(training.isFinishing());
		assertEquals("Training completed", spoken().get(spoken().size() - 1));
		assertEquals(".EndOfTraining", nextScreen());

		// The finished training leaves exactly one history row, with length 3 and a date that
		// starts with today's yyyy-MM-dd.
		SQLiteDatabase db = new ExerciseDatabaseHelper(training).getReadableDatabase();
		Cursor row = db.rawQuery("SELECT length, date FROM trainingHistory", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals(3, row.getInt(0));
		assertTrue(row.getString(1).startsWith(DateFormat.format("yyyy-MM-dd", new Date()).toString()));
		row.close();
		db.close();
	}

	@Test
	public void quitSavesTheExerciseAndResumeOpensIt() throws Exception {
		TrainingRunningActivity training = training(5);
		// Two Next tabs move from exercise 1 to 3, whose countdown then reads 74 after one tick.
		tab(training, "Next Exercise");
		tab(training, "Next Exercise");
		startCountdown(training);

		training.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to leave training ?", shadowOf(ask).getTitle().toString());
		// The positive button stays in the training, so the countdown keeps going.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tick(training);
		assertEquals("Pause (74s left)", button(training));
		// Back dismisses the dialog and the countdown goes on.
		training.onBackPressed();
		// Cancelling the dialog also keeps the training running, as the drop from 74 to 73 shows.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		tick(training);
		assertEquals("Pause (73s left)", button(training));
		assertFalse(training.isFinishing());

		tab(training, "Quit Training");
		// The negative button leaves the training, storing the current exercise (3) and the length
		// (5) that Resume reads later.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(training.isFinishing());
		assertEquals(3, prefs().getInt("lastTraining", 0));
		assertEquals(5, prefs().getInt("lengthOfLastTraining", 0));

		// MainActivity opens here for the first time in this test, so acceptedTerms is set first,
		// as in the first test.
		prefs().edit().putBoolean("acceptedTerms", true).commit();
		tap(start(MainActivity.class, null), "Resume training");
		TrainingRunningActivity resumed = (TrainingRunningActivity) open(next());
		assertEquals("Exercise 3 (of 6)", resumed.getTitle().toString());
		assertEquals(R.drawable.pic_exercise3, picture(resumed));
		tab(resumed, "Next Exercise");
		// The resumed training goes on from exercise 3, so Next shows the button for exercise 4.
		assertEquals("Start exercise 4", button(resumed));
	}

	@Test
	public void voiceMenuAndSettingsSilenceTheCues() {
		// Vibration is switched off before launch, so only the voice menu is left to silence the
		// cues.
		prefs().edit().putBoolean("isVibrationOn", false).commit();
		TrainingRunningActivity training = training(3);
		// A PopupMenu supplies a Menu for onCreateOptionsMenu to fill, so the voice item can be
		// found and passed to onOptionsItemSelected.
		Menu menu = new PopupMenu(training, null).getMenu();
		training.onCreateOptionsMenu(menu);
		MenuItem voice = menu.findItem(R.id.voice);
		training.onOptionsItemSelected(voice);
		// Each default is the opposite of the expected value, so a key that was never written
		// fails the check.
		assertFalse(prefs().getBoolean("isVoiceOn", true));
		assertEquals(R.drawable.ic_sound_off, shadowOf(voice.getIcon()).getCreatedFromResId());
		tab(training, "Next Exercise");
		assertTrue(spoken().isEmpty());
		assertFalse(vibrated());

		training.onOptionsItemSelected(voice);
		assertTrue(prefs().getBoolean("isVoiceOn", false));
		assertEquals(R.drawable.ic_sound_on, shadowOf(voice.getIcon()).getCreatedFromResId());
		tab(training, "Next Exercise");
		// The silenced move to exercise 2 spoke nothing, so the cue for exercise 3 is the first
		// entry.
		assertEquals("Exercise 3", spoken().get(0));
	}

	@Test
	public void warningShowsOnTheFirstThreeTrainingsOnly() {
		AlertDialog warning = null;
		// Each of the first three launches must show a new "Before the first training" dialog; the
		// fourth shows none, so the latest dialog stays the third one.
		for (int i = 0; i < 3; i++) {
			training(3);
			assertNotEquals(warning, ShadowAlertDialog.getLatestAlertDialog());
			warning = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Before the first training", shadowOf(warning).getTitle().toString());
		}
		training(3);
		assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
	}
}
