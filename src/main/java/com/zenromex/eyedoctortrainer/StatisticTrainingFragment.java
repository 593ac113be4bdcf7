package com.zenromex.eyedoctortrainer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @ingroup statistik
 * 
 *          Die StatisticTrainingFragment Klasse ist die Klasse, welche für die
 *          Anzeige von der absolvierten Trainingszeit des Benutzers zuständig
 *          ist. Außerdem ist in ihr auch das Liniendiagramm über die
 *          Entwicklung enthalten.
 * 
 * 
 */
public class StatisticTrainingFragment extends Fragment {

	/**
	 * View, welches den ganzen Hintergrund beschreibt.
	 */
	private View rootView;

	/**
	 * Das Listview, welches alle historischen Daten anzeigt.
	 */
	public ListView listView;

	/**
	 * Auf der SQLiteDatabase wird eine Verbindung zur SQL-Datenbank realisiert.
	 */
	private SQLiteDatabase database;

	/**
	 * Der listCursor ermöglicht es, die benötigten Zeilen der SQL-Datenbank in
	 * der Liste anzuzeigen.
	 */
	private Cursor listCursor;

	/**
	 * Der chartCursor ermöglicht es, die benötigten Zeilen der SQL-Datenbank im
	 * Liniendiagramm anzuzeigen.
	 */
	private Cursor chartCursor;

	/**
	 * 
	 * @param url
	 *            Diese Methode lädt das Bild des Liniendiagramms herunter und
	 *            dekodiert es mit Hilfe des decodeStream() Befehls aus der
	 *            BitmapFactory Klasse.
	 * @return Es wird einen Bitmap zurückgegeben, welches anschliessend
	 *         zugewiesen werden kann, bei einem Fehler null.
	 */
	public static Bitmap fetchBitmap(String url) {
		// Blocking network call, run here from doInBackground. An IOException yields null, and so
		// does data that decodeStream cannot decode.
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url)
					.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			InputStream input = urlConnection.getInputStream();
			return BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the connection and its stream, whether the download worked or not.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return null;

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		this.rootView = inflater.inflate(R.layout.fragment_statistic_training,
				container, false);

		this.listView = (ListView) this.rootView
				.findViewById(R.id.statisticTrainingListview);

		return this.rootView;
	}

	@Override
	public void onPause() {
		// Diese Methode wird aufgerufen, wenn die StatisticTrainingFragment
		// Klasse nicht in der View ist. Dabei werden wichtige Befehle
		// abgearbeitet.
		super.onPause();
		// Closes what onResume opened, so each resume starts with a fresh connection and fresh
		// cursors.
		this.listCursor.close();
		this.chartCursor.close();
		this.database.close();
	}

	@Override
	public void onResume() {
		// Diese Methode wird aufgerufen, wenn die StatisticTrainingFragment
		// Klasse in der View ist. Dabei werden wichtige Befehle abgearbeitet.
		super.onResume();
		ExerciseDatabaseHelper edbh = new ExerciseDatabaseHelper(
				this.getActivity().getApplicationContext());
		this.database = edbh.getWritableDatabase();
		if (this.database.isOpen()) {
			// Sums length per group and keeps the 50 newest groups. _id is selected because
			// SimpleCursorAdapter requires that column; column 1 is the date and column 2 is the
			// sum.
			this.listCursor = this.database
					.rawQuery(
							"SELECT _id, date, sum(length) from trainingHistory "
									+ "GROUP BY strftime('%Y-%m-%d', date) ORDER BY date DESC LIMIT 50",
							null);
			if (this.listCursor.getCount() > 0) {
				// "sum(length)" must match the name SQLite gives the unaliased aggregate column.
				String[] from = { "date", "sum(length)" };
				int[] to = { R.id.list_row_text, R.id.list_row_text2 };
				SimpleCursorAdapter adapter = new SimpleCursorAdapter(
						this.getActivity(), R.layout.list_row2,
						this.listCursor, from, to);

				if (!adapter.isEmpty()) {
					adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
						@Override
						public boolean setViewValue(View view, Cursor cursor,
								int columnIndex) {
							TextView tv;
							String text;
							if (view.getId() == R.id.list_row_text) {
								tv = (TextView) view;
								// Same stored date pattern as the test list. A parse failure falls
								// back to the current date.
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd kk:mm:ss");
								Date tempDate = new Date();
								try {
									tempDate = dateFormat
											.parse(StatisticTrainingFragment.this.listCursor
													.getString(1));
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
								DateFormat f = new DateFormat();
								// Day, month name with only its first letter upper case, then the
								// four-digit year.
								text = f.format("d", tempDate).toString()
										+ " "
										+ f.format("MMMM", tempDate)
												.toString().toUpperCase()
												.substring(0, 1)
												.toUpperCase()
										+ f.format("MMMM", tempDate)
												.toString().toLowerCase()
												.substring(1)
										+ f.format(" yyyy", tempDate).toString();

							} else if (view.getId() == R.id.list_row_text2) {
								tv = (TextView) view;
								// The sum is shown as returned, followed by "minutes".
								text = cursor.getString(2) + " minutes";
							} else {
								return false;
							}

							tv.setText(text);

							return true;

						}
					});
				}
				this.listView.setAdapter(adapter);
			} else {
				String[] values = new String[1];
				// With no rows, a single placeholder line replaces the list.
				values[0] = "No training yet";

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this.getActivity(), R.layout.list_row, values);

				this.listView.setAdapter(adapter);
			}
			// At most 15 groups for the chart, newest first. Column 0 is the date and column 1 is
			// the summed length.
			this.chartCursor = this.database
					.rawQuery(
							"SELECT date, sum(length) from trainingHistory "
									+ "GROUP BY strftime('%Y-%m-%d', date) ORDER BY date DESC LIMIT 15",
							null);

			ConnectivityManager connMgr = (ConnectivityManager) this
					.getActivity().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// The chart is requested only with at least one row and an active connection.
			if (this.chartCursor.getCount() > 0 && networkInfo != null
					&& networkInfo.isConnected()) {

				// Get the screen dimensions
				DisplayMetrics metrics = new DisplayMetrics();
				this.getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
				// Limit the chart width to 1000 pixels
				if (metrics.widthPixels > 1000)
					metrics.widthPixels = 1000;
				int width = metrics.widthPixels;
				int height = (int) (metrics.heightPixels * 0.3);
				// Example 1080x1920: width is capped to 1000, 300000/1000 - 5 = 295, which is
				// below 576 (30% of 1920), so 295 is kept.
				if (metrics.heightPixels > 500) {
					height = (300000 / width) - 5;
				}
				if (height > metrics.heightPixels * 0.3)
					height = (int) (metrics.heightPixels * 0.3);

				String data;
				String axis = "";
				// Integer lower bound of 10 for the y range, raised to the largest sum.
				int max = 10;
				this.chartCursor.moveToFirst();

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd kk:mm:ss");
				Date tempDate = new Date();

				// Starts at the oldest row so data and labels run left to right in time.
				this.chartCursor.moveToLast();
				if (this.chartCursor.getInt(1) > 10) {
					max = this.chartCursor.getInt(1);
				}
				data = this.chartCursor.getString(1);

				try {
					tempDate = dateFormat
							.parse(this.chartCursor.getString(0));
					DateFormat f = new DateFormat();
					// Each label is prefixed with '|' to follow "chxl=1:" in the URL. A date that
					// fails to parse adds no label, so there can be fewer labels than points.
					axis = "|" + f.format("d", tempDate).toString() + ".+"
							+ f.format("M", tempDate).toString() + ".";
				} catch (ParseException e) {
					e.printStackTrace();
				}

				while (this.chartCursor.moveToPrevious()) {
					if (this.chartCursor.getInt(1) > max) {
						max = this.chartCursor.getInt(1);
					}
					try {
						tempDate = dateFormat.parse(this.chartCursor
								.getString(0));
						DateFormat f = new DateFormat();
						axis += "|" + f.format("d", tempDate).toString() + ".+"
								+ f.format("M", tempDate).toString() + ".";

					} catch (ParseException e) {
						e.printStackTrace();
					}
					data += "," + this.chartCursor.getInt(1);
				}

				// The image is fetched off the main thread and shown in onPostExecute.
				ChartDownloadTask asyncTask = new ChartDownloadTask();
				asyncTask
						.execute(new String[] { "http://chart.googleapis.com/chart?chf=bg,s,67676700&"
								+ "chxs=0,676767,13,0,lt,676767|1,676767,13,0,l,676767&"
								+ "chxt=y,x&chxr=0,1,"
								+ max
								+ "&chs="
								+ width
								+ "x"
								+ height
								+ "&cht=lc&chco=31B6E7&chd=t:"
								+ data
								+ "&chls=2,30,2|1&chma=40,25,20,30&"
								+ "chds=1,"
								+ max + "&chxl=1:" + axis });
			}
		}
	}

	/**
	 * 
	 * @ingroup statistik Die ChartDownloadTask Klasse läd das Bild des
	 *            Liniendiagramms. Sobald das Bild gefunden wurde, wird es mit
	 *            Hilfe des decodeStream() Befehls aus der BitmapFactory Klasse
	 *            auf den Screen gezeichnet.
	 * 
	 * 
	 */
	private class ChartDownloadTask extends AsyncTask<String, Void, Bitmap> {

		protected Bitmap downloadBitmap(String... url) {

			return fetchBitmap(url[0]);
		}

		protected void displayBitmap(Bitmap chart) {
			// Runs on the UI thread. A null bitmap leaves the view visible but empty.
			ImageView chartImageView = (ImageView) StatisticTrainingFragment.this.rootView
					.findViewById(R.id.statisticTrainingImage);

			chartImageView.setVisibility(View.VISIBLE);

			chartImageView.setImageBitmap(chart);
		}

		@Override
		protected Bitmap doInBackground(String... attrs) {
			return downloadBitmap(attrs);
		}

		@Override
		protected void onPostExecute(Bitmap responseBitmap) {
			displayBitmap(responseBitmap);
		}
	}

}
