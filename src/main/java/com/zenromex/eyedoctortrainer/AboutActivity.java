/*
 * Builds its whole screen from one padded TextView, so subclasses change only getText(). The test
 * helper shownText() reads that view as the first child of the content view.
 */
package com.zenromex.eyedoctortrainer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a short text about the app. The terms and privacy screens show their own text the same way.
 */
public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(40, 40, 40, 40);
		text.setText(getText());
		setContentView(text);
	}

	/**
	 * Overridden by the terms and privacy screens; the tests check each text by its opening words.
	 */
	protected String getText() {
		return "Eye Doctor Trainer leads you through timed eye exercises with voice and vibration cues, "
				+ "tests your eyesight with letters of shrinking size and keeps statistics of your "
				+ "trainings and tests.";
	}
}
