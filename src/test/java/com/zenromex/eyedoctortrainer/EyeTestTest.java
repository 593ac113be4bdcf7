/*
 * Runs the eye test through its two answer buttons and checks the letter size, when the test ends
 * and the result it saves. answer() taps the buttons by their text and fails if the test ended too
 * early. savedResult() reads the single row in eyesightHistory, and the first test follows that
 * result to the end screen.
 */
package com.zenromex.eyedoctortrainer;

import static com.zenromex.eyedoctortrainer.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EyeTestTest {
	private static float size(EyeTestActivity test) {
		return ((TextView) test.findViewById(R.id.testedText)).getTextSize();
	}

	/** Answers "I can read it" (true) or "I can't read it" (false) in turn. */
	private static void answer(EyeTestActivity test, boolean... canRead) {
		for (boolean yes : canRead) {
			// Each answer first checks that the test is still running, so an answer given after
			// the end fails here.
			assertFalse(test.isFinishing());
			tap(test, yes ? "I can read it" : "I can't read it");
		}
	}

	private static float savedResult(EyeTestActivity test) {
		SQLiteDatabase db = new ExerciseDatabaseHelper(test).getReadableDatabase();
		Cursor row = db.rawQuery("SELECT eyesight, date FROM eyesightHistory", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		// The date column must start with today's date in yyyy-MM-dd form.
		assertTrue(row.getString(1).startsWith(DateFormat.format("yyyy-MM-dd", new Date()).toString()));
		float result = row.getFloat(0);
		row.close();
		db.close();
		return result;
	}

	@Test
	public void testRunsToItsResultOnEndOfTest() throws Exception {
		// Accepted terms keep MainActivity from handing on to the welcome screen.
		prefs().edit().putBoolean("acceptedTerms", true).commit();
		tap(start(MainActivity.class, null), "Eye test");
		EyeTestActivity test = (EyeTestActivity) open(next());
		assertEquals(".MainActivity", menu(test, R.id.menu_home));
		assertEquals(".SettingsActivity", menu(test, R.id.menu_settings));
		assertEquals(".StatisticActivity", menu(test, R.id.menu_statistic));
		assertEquals(".AboutActivity", menu(test, R.id.menu_about));
		// Five capital letters, each followed by a space.
		assertTrue(((TextView) test.findViewById(R.id.testedText)).getText().toString().matches("([A-Z] ){5}"));
		assertEquals(40, size(test), 0.001);

		// Answering yes every time shrinks the letters until the test ends on its own; the test
		// expects a saved result of 5 and an end screen showing 1.0 points.
		while (!test.isFinishing()) {
			answer(test, true);
		}
		assertEquals(5, savedResult(test), 0.001);
		Intent result = next();
		assertEquals(5, result.getFloatExtra("eyesightResult", 0), 0.001);
		EndOfTest end = (EndOfTest) open(result);
		String shown = shownText(end);
		assertTrue(shown, shown.endsWith("1.0 points"));
	}

	@Test
	public void sizeStepsAndHoldsAfterFourAnswers() {
		EyeTestActivity test = start(EyeTestActivity.class, null);
		// Two yes answers and a no leave the size at 39, and no, yes bring it back to 40.
		answer(test, true, true, false);
		assertEquals(39, size(test), 0.001);
		answer(test, false, true);
		assertEquals(40, size(test), 0.001);

		test = start(EyeTestActivity.class, null);
		for (int i = 0; i < 28; i++) {
			answer(test, true);
		}
		// 28 yes answers take the size from 40 to 12; the next yes gives 11.5, and eight more give
		// 7.8.
		assertEquals(12, size(test), 0.001);
		answer(test, true);
		assertEquals(11.5, size(test), 0.001);
		answer(test, true, true, true, true, true, true, true, true);
		assertEquals(7.8, size(test), 0.001);
		// After no, yes, no the size holds at 7.8, and one more no raises it to 8.0.
		answer(test, false, true, false);
		assertEquals(7.8, size(test), 0.001);
		answer(test, false);
		assertEquals(8.0, size(test), 0.001);
	}

	@Test
	public void testEndsWhenTheAnswersTurnTwiceInARow() {
		EyeTestActivity test = start(EyeTestActivity.class, null);
		// Yes, yes, no, no, yes, yes turns twice in a row, so the test ends with 39 saved; the
		// mirrored order ends it too.
		answer(test, true, true, false, false, true, true);
		assertTrue(test.isFinishing());
		assertEquals(39, savedResult(test), 0.001);

		test = start(EyeTestActivity.class, null);
		answer(test, false, false, true, true, false, false);
		assertTrue(test.isFinishing());
	}
}
