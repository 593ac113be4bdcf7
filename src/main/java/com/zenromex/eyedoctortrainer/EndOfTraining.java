/*
 * Shows the screen reached after a training session and, each time it resumes, may open a dialog
 * asking the user to rate the app. Whether it appears is decided from four keys in the
 * "EyeDoctorTrainer" shared preferences: an opt-out flag, a rated flag, the last star rating and
 * the last time shown. The dialog's buttons and rating bar write those keys back, so one answer
 * can silence later reminders. A feedback email with device details can be started from the
 * dialog, trying up to three ways to send it. The menu and the layout buttons move on to the home,
 * statistics, settings, about or test screens.
 */
package com.zenromex.eyedoctortrainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;

import java.util.Locale;

public class EndOfTraining extends Activity {

    /**
     * The rating dialog last built; its button listeners dismiss it through this field, which is
     * assigned only after they are attached, so they depend on it being set before any click.
     */
    private Dialog dialog;
    /**
     * Opened in onCreate, which runs before onResume and before any dialog listener reads or
     * writes the rating keys.
     */
    private SharedPreferences preferences;

    /**
     * Returns true only if the user has not opted out, has not pressed rate, has no stored rating
     * below 5 (a missing rating reads as 10) and at least four days have passed since the dialog
     * was last shown.
     */
    public static Boolean shouldShowRatingDialog(SharedPreferences preferences)
    {
        // One day is 86,400,000 ms, so the gap is 345,600,000 ms.
        final Long day = 1000l * 60 * 60 * 24;
        Long gap = 4*day;  // show rating reminder at most every 4 days
        if (!preferences.getBoolean("ratingDialogNeverShow", false) && !preferences.getBoolean("rated", false) &&
                !(preferences.getFloat("ratingValue", 10) < 5)) {
            // With no stored time the default 0 is far in the past, so the first eligible check
            // returns true; after a showing at time T it returns false until T plus the gap.
            if (System.currentTimeMillis() <  preferences.getLong("ratingDialogLastTimeShown", 0) + gap)
                return(false);
            return(true);
        }
        return(false);
    }

    /**
     * Builds a body of blank lines for the user's text, then a separator and the app version,
     * locale, device maker and model and Android release, and tries three ways to send it in turn.
     */
    public void sendFeedbackEmail()
    {
        String versionName = "";
        // If the package lookup fails the version is left empty and the email is still sent.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {}
        String message = String.format("\n\n\n\n\n\n\n----------------------------------------------------------\nVersion: %sp, Lang: %s-%s, Mobile: %s %s, Android: %s",
                versionName, Locale.getDefault().getLanguage(), Locale.getDefault().getCountry(),
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE);
        String mailto="contact@feedback.example";
        String[] emails = { mailto, "" };
        try {
            // First try names one mail app's compose screen directly; if that app is absent
            // startActivity throws and control moves to the fallback.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Eye Doctor Trainer - Feedback");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setType("text/plain");
            startActivity(intent);
        }
        catch (Exception e) {
            try {
                // Second try uses ACTION_SENDTO with a bare mailto: URI, which only email-handling
                // apps accept.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, emails);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Eye Doctor Trainer - Feedback");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
            }
            catch (Exception ee)
            {
                ee.printStackTrace();
                // Last resort is a generic plain-text share shown through a chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, emails);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Eye Doctor Trainer - Feedback");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Contact us"));
            }
        }
    }

    /**
     * Saves the show time before anything else so the four-day throttle applies even if the dialog
     * is closed without a choice. With compact true the title, its line and the never button are
     * hidden.
     */
    protected void showRatingDialog(final Boolean compact) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("ratingDialogLastTimeShown", System.currentTimeMillis());
        editor.commit();
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this, R.style.RatingDialogStyle);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = li.inflate(R.layout.rating_dialog, null);
        dialogbuilder.setView(dialogView);
        if (compact)
        {
            dialogView.findViewById(R.id.ratingDialogTitle).setVisibility(View.GONE);
            dialogView.findViewById(R.id.ratingDialogTitleLine).setVisibility(View.GONE);
            dialogView.findViewById(R.id.ratingDialogNever).setVisibility(View.GONE);
        }
        // Marking rated stops all later reminders before the store page from app_url is opened.
        dialogView.findViewById(R.id.ratingDialogRateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("rated", true);
                editor.commit();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.app_url)));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.ratingDialogMaybeLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Opting out sets ratingDialogNeverShow, which shouldShowRatingDialog checks first.
        dialogView.findViewById(R.id.ratingDialogNever).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("ratingDialogNeverShow", true);
                editor.commit();
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.ratingDialogCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.ratingDialogSendFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackEmail();
                dialog.dismiss();
            }
        });
        RatingBar bar = ((RatingBar)dialogView.findViewById(R.id.ratingBar));
        bar.setNumStars(5);
        // Each change stores the rating, and any value below 5 makes shouldShowRatingDialog return
        // false from then on.
        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putFloat("ratingValue", rating);
                editor.commit();

                // Five stars in compact mode opens the store page at once; in full mode the main
                // panel gives way to the ask-rating panel. Fewer stars show the ask-feedback panel
                // instead.
                if (rating >= 5)
                {
                    if (compact) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.app_url)));
                        startActivity(intent);
                        dialog.dismiss();
                    } else {
                        dialogView.findViewById(R.id.ratingDialogMain).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.ratingDialogAskRating).setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    dialogView.findViewById(R.id.ratingDialogMain).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.ratingDialogAskFeedback).setVisibility(View.VISIBLE);
                }
            }
        });
        // Cancelling with back or an outside tap changes no preference beyond the show time
        // already saved.
        dialogbuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog = dialogbuilder.create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_of_training);
        getActionBar().setTitle("End of eye training");
        preferences = getSharedPreferences("EyeDoctorTrainer", Context.MODE_PRIVATE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch(item.getItemId())
        {
            case android.R.id.home:
            case R.id.menu_home:
                intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return(true);

            case R.id.menu_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return(true);

            case R.id.menu_statistic:
                intent = new Intent(this, StatisticActivity.class);
                startActivity(intent);
                return(true);

            case R.id.menu_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                return(true);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including returns from other screens; the saved show time keeps
        // repeats at least four days apart.
        if (shouldShowRatingDialog(preferences))
            showRatingDialog(false);
    }

    /**
     * The View parameter is unused; the signature matches a click handler.
     */
    public void returnHome(View view) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void startStatistic(View view) {
        startActivity(new Intent(getApplicationContext(), StatisticActivity.class));
    }

    public void startTest(View view) {
        startActivity(new Intent(getApplicationContext(), EyeTestActivity.class));
    }

}
