/*
 * Opens the app's SQLite database at schema version 1 and creates two history tables, one of
 * eyesight results and one of completed trainings. Any version change, up or down, drops both
 * tables and rebuilds them empty, so stored history is lost.
 */
package com.zenromex.eyedoctortrainer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ExerciseDatabaseHelper extends SQLiteOpenHelper {

	public ExerciseDatabaseHelper(Context context) {
		super(context, "eyeDoctor", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// date, param1 and param2 have no declared type, so SQLite stores whatever value is
		// inserted into them.
		database.execSQL("CREATE TABLE eyesightHistory (_id integer primary key autoincrement, date, eyesight double, param1, param2);");
		database.execSQL("CREATE TABLE trainingHistory (_id integer primary key autoincrement, date, length integer, param1, param2);");
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS trainingHistory");
    	database.execSQL("DROP TABLE IF EXISTS eyesightHistory");
    	onCreate(database);
	}

}
