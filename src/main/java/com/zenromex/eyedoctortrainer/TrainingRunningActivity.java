/*
 * Runs one training session as a one-second countdown per exercise of a TrainingPlan. A
 * java.util.Timer fires on a background thread and hands each tick to the UI thread, where
 * tickRunnable counts down only while the exercise is started and not paused, and calls
 * advanceExercise when time runs out. advanceExercise moves to the next exercise or, after the
 * last, writes a trainingHistory row and opens EndOfTraining. Tabs and the back key let the user
 * quit, go back or skip; quitting stores the position, which onCreate reads when started with no
 * length.
 */
package com.zenromex.eyedoctortrainer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TrainingRunningActivity extends Activity implements ActionBar.TabListener {
	/**
	 * Minutes from the Intent or, when resuming, from preferences; passed to TrainingPlan and
	 * stored in the history row.
	 */
	private int trainingLength;
	private TrainingPlan plan;
	/**
	 * 1-based current exercise; stepping past plan.getExerciseCount() ends the training.
	 */
	private int exerciseNumber = 1;
	/**
	 * Countdown for the current exercise, reset to its full duration on every exercise change.
	 */
	private int secondsLeft = 30;
	/**
	 * started and paused give three states, not started, running and paused; only running lets
	 * ticks count down.
	 */
	private boolean started = false;
	private boolean paused = false;

	private SharedPreferences prefs;
	private boolean voiceOn = true;
	private TextToSpeech tts;

	private Timer timer;
	private TextView startButton;
	private TextView infoView;

	/**
	 * Lets onTabSelected ignore selection callbacks raised while the tabs are removed and
	 * re-added.
	 */
	private boolean tabsReady = false;

	/**
	 * Timer tasks run off the UI thread, so each tick is posted to the UI thread, where views may
	 * be touched.
	 */
	private void postTick() {
		runOnUiThread(tickRunnable);
	}

	/**
	 * Tab positions depend on the exercise: Quit is 0, Previous exists only after exercise 1, and
	 * Next comes last; onTabSelected relies on position 1 being Previous whenever exerciseNumber >
	 * 1. Tabs are added unselected.
	 */
	private void setupTabs() {
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		String[] titles = new String[] { "Quit Training", "Previous Exercise",
				"Next Exercise" };

		ActionBar.Tab tab1 = getActionBar().newTab().setText(titles[0]);
		tab1.setTabListener(this);
		getActionBar().addTab(tab1, false);
		if (exerciseNumber != 1) {
			ActionBar.Tab tab2 = getActionBar().newTab().setText(titles[1]);
			tab2.setTabListener(this);
			getActionBar().addTab(tab2, false);
		}
		ActionBar.Tab tab3 = getActionBar().newTab().setText(titles[2]);
		tab3.setTabListener(this);
		getActionBar().addTab(tab3, false);
		
		tabsReady=true;
	}

	// Runnable which is executed every second.
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			if ((!paused) && started) {
				// One decrement per tick, then label and progress bar show it. Progress is the
				// elapsed share in percent: a 45 s exercise with 30 s left gives 100/45 * 15 =
				// 33.3, cast to 33.
				secondsLeft--;
				startButton.setText("Pause (" + secondsLeft + "s left)");
				((ProgressBar) findViewById(R.id.progressBar))
						.setProgress((int) ((100 / (double) plan
								.getDuration(exerciseNumber)) * (plan
								.getDuration(exerciseNumber) - secondsLeft)));
			}
			// Checked on every tick whether or not the exercise is running, so a countdown that
			// reaches 0 advances on that same tick.
			if (secondsLeft < 1) {
				advanceExercise();
			}
		}
	};

	// Moves to the next exercise, or ends the training after the last one.
	public void advanceExercise() {
		// Incremented before the tabs are rebuilt so the Previous tab appears from exercise 2 on.
		exerciseNumber++;
		getActionBar().removeAllTabs();
		setupTabs();

		// Check if all exercises finished.
		if (exerciseNumber > plan.getExerciseCount()) {
			// No more ticks are scheduled once the last exercise is done.
			timer.cancel();
			// Signal the end of training
			if (prefs.getBoolean("isVibrationOn", true)) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(600);
			}
			tts.stop();
			if (voiceOn) {
				tts.speak("Training completed", TextToSpeech.QUEUE_FLUSH, null);
				// Wait a second
				try {
					// Blocks the calling UI thread for one second after the message starts, before
					// the history row is written and the activity switches.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Write training into the history database
			ExerciseDatabaseHelper databaseHelper = new ExerciseDatabaseHelper(
					getApplicationContext());
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			if (database.isOpen() && !database.isReadOnly()) {
				DateFormat dateFormat = new DateFormat();

				// The row holds only the length and a local timestamp; param1 and param2 stay
				// null. In Android's DateFormat, kk is the hour from 1 to 24.
				ContentValues values = new ContentValues();
				values.put("length", trainingLength);
				values.put("date", dateFormat.format("yyyy-MM-dd kk:mm:ss",
						new Date()).toString());
				database.insert("trainingHistory", null, values);
			}
			database.close();
			// Launch EndOfTraining activity, closes TrainingRunningActivity.
			Intent intent = new Intent();
			intent.setClass(TrainingRunningActivity.this,
					EndOfTraining.class);
			startActivity(intent);
			finish();
			// The return keeps the next-exercise steps below from running with an exercise number
			// past the plan.
			return;
		}

		// Signal the next exercise
		if (prefs.getBoolean("isVibrationOn", true)) {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(600);
		}
		if (voiceOn) {
			tts.speak("Exercise " + exerciseNumber, TextToSpeech.QUEUE_FLUSH,
					null);
		}
		infoView.setText(plan.getInstruction(exerciseNumber));
		setTitle("Exercise " + exerciseNumber + " (of "
				+ plan.getExerciseCount() + ")");
		startButton.setText("Start exercise " + exerciseNumber);
		// The new exercise waits for the button; its countdown restarts at the full duration.
		secondsLeft = plan.getDuration(exerciseNumber);
		started = false;
		paused = false;
		// set correct image for next exercise
		ImageView image = (ImageView) findViewById(R.id.imageTraining);
		image.setImageResource(plan.getImageResource(exerciseNumber));
	}

	/**
	 * Not started: starts. Running: pauses. Paused: resumes. Each label carries the seconds left,
	 * so the button also shows the current state.
	 */
	public void buttonClicked(View view) {
		if (started) {
			if (paused) {
				startButton.setText("Pause (" + secondsLeft + "s left)");
				paused = false;
			} else {
				startButton.setText("Continue (" + secondsLeft + "s left)");
				paused = true;
			}
		} else {
			startButton.setText("Pause (" + secondsLeft + "s left)");
			paused = false;
			started = true;
		}
	}

	public void showHelp(View view) {

	}

	@Override
	public void onBackPressed() {
		// The countdown freezes while the dialog is open. A cancelled Timer cannot be rescheduled,
		// so "No", back or a tap outside creates a new one.
		timer.cancel();
		// Show a confirmation dialog before leaving the training.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Do you want to leave training ?");
		final DialogInterface.OnClickListener continueTraining =
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The new timer has zero delay, so its first tick runs at once; a running
						// exercise loses one second on each resume.
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								postTick();
							}
						}, 0L, 1000L);
					}
				};
		dialog.setPositiveButton("No - Continue", continueTraining);
		// Treats dismissing the dialog like "No - Continue", so the countdown also resumes after
		// back or an outside tap.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				continueTraining.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
		dialog.setNegativeButton("Yes - Quit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Save data about current exercise, prepared for
						// future training
						SharedPreferences prefs = getSharedPreferences(
								"EyeDoctorTrainer", MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						// Saved so that a later start without a length resumes at this exercise,
						// as read in onCreate. The timer stays cancelled until finish().
						editor.putInt("lastTraining", exerciseNumber);
						editor.putInt("lengthOfLastTraining", trainingLength);
						editor.commit();

						finish();
					}
				});
		dialog.create();
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_running);
		// Volume keys control the media stream, which text-to-speech uses by default.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Intent incomingIntent = getIntent();
		// 0 means no length was sent, which is read as a request to resume a quit training.
		trainingLength = incomingIntent.getIntExtra("lengthOfTraining", 0);

		// Get user's preferences stored in SharedPreferences
		prefs = getSharedPreferences("EyeDoctorTrainer", MODE_PRIVATE);
		voiceOn = prefs.getBoolean("isVoiceOn", true);

		// If zero lengthOfTraining passed from incoming Intent then resumed
		// training.
		if (trainingLength == 0) {
			// Both values come from the Quit branch of onBackPressed.
			exerciseNumber = prefs.getInt("lastTraining", 0);
			trainingLength = prefs.getInt("lengthOfLastTraining", 0);
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			// A fresh training clears the saved position so it cannot be resumed later.
			editor.remove("lastTraining");
			editor.commit();
		}

		// The plan must exist before durations, texts or images are read, and setupTabs below
		// needs the final exerciseNumber.
		plan = new TrainingPlan(trainingLength);
		secondsLeft = plan.getDuration(exerciseNumber);

		startButton = (TextView) findViewById(R.id.buttonTraining);
		startButton.setText("Start exercise");
		infoView = (TextView) findViewById(R.id.textInfo);
		infoView.setText(plan.getInstruction(exerciseNumber));
		((ImageView) findViewById(R.id.imageTraining)).setImageResource(plan.getImageResource(exerciseNumber));

		setupTabs();
		setTitle("Exercise " + exerciseNumber + " (of "
				+ plan.getExerciseCount() + ")");

		// Ticks start at once but change nothing until buttonClicked sets started.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				postTick();
			}
		}, 0L, 1000L);

		// Initiate class for text to speech conversion
		tts = new TextToSpeech(TrainingRunningActivity.this,
				new TextToSpeech.OnInitListener() {

					@Override
					public void onInit(int status) {
						if (status != TextToSpeech.ERROR) {
							// US English is set only when the engine did not report an error.
							tts.setLanguage(Locale.US);
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_voice, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the speech engine and stops the timer from scheduling more ticks.
		tts.shutdown();
		timer.purge();
		timer.cancel();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the voice item is handled; every selection returns true.
		if (item.getItemId() == R.id.voice) {
			// Toggle voice ON/OFF, save it in SharedPreferences
			SharedPreferences prefs = getSharedPreferences("EyeDoctorTrainer",
					MODE_PRIVATE);

			// Flips voiceOn and stores it under isVoiceOn, which onCreate reads next session; the
			// icon shows the new state.
			if (voiceOn) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isVoiceOn", false);
				editor.commit();
				item.setIcon(R.drawable.ic_sound_off);
				voiceOn = false;
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isVoiceOn", true);
				editor.commit();
				item.setIcon(R.drawable.ic_sound_on);
				voiceOn = true;
			}
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only the off state needs an icon change; when voice is on, the menu resource's icon is
		// kept.
		if (!voiceOn) {
			MenuItem voice = menu.findItem(R.id.voice);
			voice.setIcon(R.drawable.ic_sound_off);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Show the warning during the first three trainings
		if (prefs.getInt("warnigMessage", 0) < 3) {
			Log.i("info", "=" + prefs.getInt("warnigMessage", 0));
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Before the first training");
			dialog.setMessage("Take your glasses or lenses off before each training or eyetest. If you feel any problems during the training rather stop and avoid training for few next days, if problems remains consult to your doctor.");
			dialog.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			dialog.create();
			dialog.show();

			// Increment the counter and save it to the SharedPreferences
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("warnigMessage", prefs.getInt("warnigMessage", 0) + 1);
			editor.commit();
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (tabsReady){
		if (tab.getPosition() == 0) {
			// Ask whether to leave the training.
			onBackPressed();
		} else {
			// Previous: lowering by 2 lets advanceExercise's increment land one exercise back, so
			// 4 becomes 2, then 3. On exercise 1, position 1 is Next, the number stays and it
			// advances to 2.
			if (tab.getPosition() == 1) {
				// Reduce exercise number by 2 to take effect in
				// advanceExercise() result.
				if (exerciseNumber > 1) {
					exerciseNumber = exerciseNumber - 2;
				}
			}
			// If advancing or returning use the same method with
			// proper exerciseNumber counter adjusted above.
			advanceExercise();
		}
		// Cleared before removing tabs so callbacks raised by the rebuild are ignored; setupTabs
		// sets it again. The rebuilt tabs are unselected, so picking the same tab again reaches
		// onTabSelected.
		tabsReady = false;
		getActionBar().removeAllTabs();
		setupTabs();
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
}
