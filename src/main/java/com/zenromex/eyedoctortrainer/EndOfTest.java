/*
 * Reads the float result passed by the eye test and shows it through Eyesight.formatDiopters();
 * the tests expect a stored 5 to read as 1.0 points.
 */
package com.zenromex.eyedoctortrainer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the result of the eye test, in points as the statistics list shows it.
 */
public class EndOfTest extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("End of eye test");
		// Without the extra, the result is 0.
		float result = getIntent().getFloatExtra("eyesightResult", 0);
		TextView text = new TextView(this);
		text.setPadding(40, 40, 40, 40);
		text.setTextSize(24);
		text.setText("Your result: " + new Eyesight(result).formatDiopters() + " points");
		setContentView(text);
	}
}
