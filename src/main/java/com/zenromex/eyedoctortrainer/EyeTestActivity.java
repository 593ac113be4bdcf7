/*
 * Runs an adaptive reading test: five random capital letters are shown at a text size held in
 * eyesight, and each "can read" or "can't read" tap shrinks or grows that size by a step that
 * depends on the current size. Both tap handlers share the eyesight value and the ordered answer
 * list. The test ends when the last four answers show two of one kind followed by two of the
 * other, or when the size reaches the floor of 5. The result is then saved to the eyesightHistory
 * table and passed on to the EndOfTest screen.
 */
package com.zenromex.eyedoctortrainer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class EyeTestActivity extends Activity {

    /**
     * Starts at 40 and is used directly as the text size in sp; the value at the end is the stored
     * result.
     */
    private float eyesight = 40;
    private TextView testedTextView;
    /**
     * One entry per tap, in order, with true meaning the letters could be read.
     */
    List<Boolean> answers = new ArrayList<Boolean>();

    private SpannableString createTestText() {
        Random random = new Random();
        String letters = "";
        // 65 is 'A', so each letter is 'A' to 'Z' and the string is always ten characters long.
        for (int i = 0; i < 5; i++)
        {
            //random capital letter followed by a space
            letters = letters + (char)(random.nextInt(26)+65) + " ";
        }
        SpannableString spanString;
        spanString = new SpannableString(letters);
        // Above size 11, two random letters are coloured; each span covers a letter and its
        // trailing space, and both may fall on the same letter.
        if (eyesight > 11) {
            //highlight two randomly chosen letters (they may coincide)
            int ind1 = random.nextInt(5);
            spanString.setSpan(new ForegroundColorSpan(Color.rgb(74, 181, 217)), ind1 * 2, ind1 * 2 + 2, 0);
            int ind2 = random.nextInt(5);
            spanString.setSpan(new ForegroundColorSpan(Color.rgb(74, 181, 217)), ind2 * 2, ind2 * 2 + 2, 0);
        }
        return(spanString);
    }

    private void saveResultAndFinish() {
        SQLiteDatabase db = (new ExerciseDatabaseHelper(getApplicationContext())).getWritableDatabase();
        // The row is written only when the database is open and writable; the result screen opens
        // either way.
        if (db.isOpen() && !db.isReadOnly()) {
            DateFormat df = new DateFormat();
            // add data
            ContentValues values = new ContentValues();
            values.put("eyesight", eyesight);
            values.put("date", df.format("yyyy-MM-dd kk:mm:ss", new Date()).toString());
            db.insert("eyesightHistory", null, values);
            db.close();
        }

        // The result also goes to EndOfTest as a float extra, and finish drops the test from the
        // back stack.
        Intent intent = new Intent();
        intent.setClass(this, EndOfTest.class);
        intent.putExtra("eyesightResult", eyesight);
        startActivity(intent);
        finish();
    }

    public void canRead(View view) {

        answers.add(true);
        int size = answers.size();
        // Every one of the first four answers moves the size; from the fifth on it moves only if
        // the previous answer was also true, so the first "can read" after a "can't read" keeps
        // the size.
        if (size < 5 || answers.get(size-2))
        {
            // Steps are 1 above 12, 0.5 above 8 and 0.2 below that, so from 40 the size falls 40,
            // 39, down to 12, then 11.5 and so on.
            if (eyesight > 12)
                eyesight -= 1f;
            else
            if (eyesight > 8)
                eyesight -= 0.5f;
            else
                eyesight -= 0.2f;
        }
        // Ends on can't, can't, can, can as the last four of more than five answers; for example
        // T,T,T,T,T,F,F,T,T stops at the ninth tap.
        if (size > 5 && !answers.get(size-4) && !answers.get(size-3) && answers.get(size-2) && answers.get(size-1)){
            saveResultAndFinish();
        }
        // Clamps the size to 5 and ends the test there.
        if (eyesight <= 5)
        {
            eyesight = 5;
            saveResultAndFinish();
        }

        testedTextView.setTextSize(eyesight);
        testedTextView.setText(createTestText());
    }

    public void cantRead(View view) {

        answers.add(false);
        int size = answers.size();
        // Mirror of canRead: the size grows, and the first "can't read" after a "can read" keeps
        // it from the fifth answer on.
        if (size < 5 || !answers.get(size-2)) {
            if (eyesight > 12)
                eyesight += 1f;
            else
            if (eyesight > 8)
                eyesight += 0.5f;
            else
                eyesight += 0.2f;
        }
        // Ends on can, can, can't, can't as the last four of more than five answers.
        if (size > 5 && answers.get(size-4) && answers.get(size-3) && !answers.get(size-2) && !answers.get(size-1)){
            saveResultAndFinish();
        }
        if (eyesight <= 5)
        {
            eyesight = 5;
            saveResultAndFinish();
        }

        testedTextView.setTextSize(eyesight);
        testedTextView.setText(createTestText());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eye_test);
        testedTextView = (TextView) findViewById(R.id.testedText);
        testedTextView.setTextSize(eyesight);
        testedTextView.setText(createTestText());
        getActionBar().setDisplayHomeAsUpEnabled(true);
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
}
