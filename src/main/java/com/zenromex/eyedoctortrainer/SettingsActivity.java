/*
 * Shows two On/Off radio pairs, for voice and for vibration, and stores each choice as a boolean
 * in the private "EyeDoctorTrainer" preferences. onCreate reads both flags, which default to true,
 * to set the starting state of the buttons. It then gives all four buttons one shared listener,
 * which writes the flag for whichever button was clicked. The action bar menu leaves for the home,
 * statistics or about screens.
 */
package com.zenromex.eyedoctortrainer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

public class SettingsActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		this.setTitle("Settings");
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		SharedPreferences sp = getSharedPreferences("EyeDoctorTrainer",
				Context.MODE_PRIVATE);

		Log.i("info", "voice " + sp.getBoolean("isVoiceOn", true));
		Log.i("info", "vib " + sp.getBoolean("isVibrationOn", true));

		RadioButton rb1 = (RadioButton) findViewById(R.id.settingsVoiceRadioOn);
		RadioButton rb2 = (RadioButton) findViewById(R.id.settingsVoiceRadioOff);

		// Only the Off button is checked here. When the flag is true or missing, nothing is
		// changed, so the layout's own starting check state shows.
		if (!sp.getBoolean("isVoiceOn", true)) {
			rb2.setChecked(true);
		}

		rb1.setOnClickListener(radioListener);
		rb2.setOnClickListener(radioListener);

		RadioButton rb3 = (RadioButton) findViewById(R.id.settingsVibrationRadioOn);
		RadioButton rb4 = (RadioButton) findViewById(R.id.settingsVibrationRadioOff);

		if (!sp.getBoolean("isVibrationOn", true)) {
			rb4.setChecked(true);
		}

		rb3.setOnClickListener(radioListener);
		rb4.setOnClickListener(radioListener);
	}

	/**
	 * One listener serves all four buttons and picks the key and value by view id. Clicking a
	 * button that is already checked writes the same value again. commit() writes synchronously,
	 * so the new value is stored before onClick returns.
	 */
	View.OnClickListener radioListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("info", "event");

			if (v.getId() == R.id.settingsVoiceRadioOn) {
				SharedPreferences shared = getSharedPreferences(
						"EyeDoctorTrainer", MODE_PRIVATE);
				SharedPreferences.Editor edit = shared.edit();
				edit.putBoolean("isVoiceOn", true);
				edit.commit();
			} else if (v.getId() == R.id.settingsVoiceRadioOff) {
				SharedPreferences shared = getSharedPreferences(
						"EyeDoctorTrainer", MODE_PRIVATE);
				SharedPreferences.Editor edit = shared.edit();
				edit.putBoolean("isVoiceOn", false);
				edit.commit();
			} else if (v.getId() == R.id.settingsVibrationRadioOn) {
				SharedPreferences shared = getSharedPreferences(
						"EyeDoctorTrainer", MODE_PRIVATE);
				SharedPreferences.Editor edit = shared.edit();
				edit.putBoolean("isVibrationOn", true);
				edit.commit();
			} else if (v.getId() == R.id.settingsVibrationRadioOff) {
				SharedPreferences shared = getSharedPreferences(
						"EyeDoctorTrainer", MODE_PRIVATE);
				SharedPreferences.Editor edit = shared.edit();
				edit.putBoolean("isVibrationOn", false);
				edit.commit();
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		// Home and up finish this screen and open MainActivity. Statistic and about open on top of
		// this screen, which stays on the back stack. Any other id returns before startActivity,
		// which is the only path where intent stays null.
		switch (item.getItemId()) {
		case R.id.menu_home:
		case android.R.id.home:
			this.finish();
			intent = new Intent(this, MainActivity.class);
			break;
		case R.id.menu_statistic:
			intent = new Intent(this, StatisticActivity.class);
			break;
		case R.id.menu_about:
			intent = new Intent(this, AboutActivity.class);
			break;
		default:
			return true;
		}
		startActivity(intent);
		return true;
	}

	/**
	 * Has the single View parameter that a click handler needs. It only finishes this activity,
	 * which shows whatever lies below it on the back stack.
	 */
	public void returnHome(View view) {
		this.finish();
	}
}
