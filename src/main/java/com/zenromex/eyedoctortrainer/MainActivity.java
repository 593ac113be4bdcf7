/*
 * Opens the welcome screen and finishes itself until the preference acceptedTerms is true; after
 * that it starts screens from its buttons and menu. A training gets its length as the
 * lengthOfTraining extra, while resume is the same intent without it. onResume() re-reads the
 * preferences, so the resume button follows whether a training has stored or cleared lastTraining.
 */
package com.zenromex.eyedoctortrainer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * The launcher. Shows the terms screen until they are accepted, then offers the trainings, the
 * resume of a quit training and the eye test.
 */
public class MainActivity extends Activity {
	/**
	 * The same preferences file that the tests open through Screens.prefs().
	 */
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prefs = getSharedPreferences("EyeDoctorTrainer", MODE_PRIVATE);
		if (!prefs.getBoolean("acceptedTerms", false)) {
			startActivity(new Intent(this, WelcomeActivity.class));
			// Finishing here keeps the main screen off the back stack while the welcome screen
			// runs.
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume is offered only while a quit training has stored its exercise.
		findViewById(R.id.mainResume).setVisibility(
				prefs.contains("lastTraining") ? View.VISIBLE : View.GONE);
	}

	// Each training button carries its length in minutes as its tag.
	public void startTraining(View view) {
		Intent intent = new Intent(this, TrainingRunningActivity.class);
		// A tag that is not a number throws NumberFormatException here; the tests use the tags 3,
		// 5, 7, 10, 15 and 20.
		intent.putExtra("lengthOfTraining", Integer.parseInt((String) view.getTag()));
		startActivity(intent);
	}

	// Without a length TrainingRunningActivity resumes the stored training.
	public void resumeTraining(View view) {
		startActivity(new Intent(this, TrainingRunningActivity.class));
	}

	public void startTest(View view) {
		startActivity(new Intent(this, EyeTestActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item not listed below, home included, is consumed without opening a screen.
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case R.id.menu_statistic:
			startActivity(new Intent(this, StatisticActivity.class));
			return true;
		case R.id.menu_about:
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		}
		// Home is this screen already.
		return true;
	}
}
