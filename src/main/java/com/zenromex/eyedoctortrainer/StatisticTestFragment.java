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
import android.util.Log;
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
 * @ingroup statistik
 * 
 *          Die StatisticTestFragment Klasse ist die Klasse, welche für die
 *          Anzeige von historischen Sehtestergebnissen zuständig ist. Außerdem
 *          ist in ihr auch das Liniendiagramm über die Entwicklung enthalten.
 * 
 * 
 */
public class StatisticTestFragment extends Fragment {

	/**
	 * View, welches den ganzen Hintergrund beschreibt.
	 */
	private View rootView;

	/**
	 * Das ListView, welches alle historischen Daten anzeigt.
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
		// Blocking network call, which Android rejects on the main thread; here it runs from
		// doInBackground. An IOException yields null, and decodeStream also returns null for data
		// it cannot decode.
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
		this.rootView = inflater.inflate(R.layout.fragment_statistic_test,
				container, false);

		this.listView = (ListView) this.rootView
				.findViewById(R.id.statisticTestListview);

		return this.rootView;
	}

	@Override
	public void onPause() {
		// Diese Methode wird aufgerufen, wenn die StatisticTestFragment Klasse
		// nicht in der View ist. Dabei werden wichtige Befehle abgearbeitet.

		super.onPause();
		// Closes the cursors and database opened in onResume, so every resume opens them anew.
		this.listCursor.close();
		this.chartCursor.close();
		this.database.close();
	}

	@Override
	public void onResume() {
		// Diese Methode wird aufgerufen, wenn die StatisticTestFragment Klasse
		// in der View ist. Dabei werden wichtige Befehle abgearbeitet.
		super.onResume();
		// A new helper and connection on each resume; onPause closes them.
		ExerciseDatabaseHelper edbh = new ExerciseDatabaseHelper(
				this.getActivity().getApplicationContext());
		this.database = edbh.getWritableDatabase();
		if (this.database.isOpen()) {
			// Newest test first. All columns are returned, and the code reads column 1 as the date
			// and column 2 as the eyesight value, so the table's column order matters.
			this.listCursor = this.database.query("eyesightHistory", null,
					null, null, null, null, "_id DESC");
			if (this.listCursor.getCount() > 0) {
				String[] from = { "date", "eyesight" };
				int[] to = { R.id.list_row_text, R.id.list_row_text2 };
				// SimpleCursorAdapter needs an _id column, which the full-row query supplies.
				SimpleCursorAdapter adapter = new SimpleCursorAdapter(
						this.getActivity(), R.layout.list_row2,
						this.listCursor, from, to);

				Log.i("info", "c=" + adapter.getCount());

				if (!adapter.isEmpty()) {
					adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
						@Override
						public boolean setViewValue(View view, Cursor cursor,
								int columnIndex) {
							TextView tv;
							String text;
							if (view.getId() == R.id.list_row_text) {
								tv = (TextView) view;
								// Stored dates use this pattern, where kk is the hour 1-24. If
								// parsing fails, the row shows the current date instead.
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd kk:mm:ss");
								Date tempDate = new Date();
								try {
									tempDate = dateFormat.parse(cursor
											.getString(1));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								DateFormat f = new DateFormat();
								// Shows the day, the month name with only its first letter upper
								// case, and the four-digit year, whatever case the formatter
								// returns.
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
								Eyesight temp = new Eyesight(cursor.getFloat(2));

								text = temp.formatDiopters() + " points";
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
				// With no rows, a single placeholder line replaces the list.
				String[] values = new String[1];
				values[0] = "No eyetest yet";

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this.getActivity(), R.layout.list_row, values);
				this.listView.setAdapter(adapter);
			}

			this.chartCursor = this.database.query("eyesightHistory", null,
					null, null, null, null, "_id DESC");

			ConnectivityManager connMgr = (ConnectivityManager) this
					.getActivity().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// The chart is requested only when at least one test exists and a connection is
			// active; otherwise the image view is not touched.
			if (this.chartCursor.getCount() > 0 && networkInfo != null
					&& networkInfo.isConnected()) {

				DisplayMetrics metrics = new DisplayMetrics();
				this.getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
				// Width is capped at 1000 px. On screens taller than 500 px the height is
				// 300000/width - 5, then capped at 30% of the screen height. Example 720x1280:
				// 300000/720 = 416, minus 5 gives 411, capped to 384.
				if (metrics.widthPixels > 1000) {
					metrics.widthPixels = 1000;
				}
				int width = metrics.widthPixels;
				int height = (int) (metrics.heightPixels * 0.3);
				if (metrics.heightPixels > 500) {
					height = (300000 / width) - 5;
				}
				if (height > metrics.heightPixels * 0.3) {
					height = (int) (metrics.heightPixels * 0.3);
				}

				DateFormat f;
				// Lower bound for the y range, raised to the largest value so that no point lies
				// above the axis.
				float max = 5.0f;
				// Rows run newest first, so the first row gives the right-hand axis label and the
				// last row the left-hand one. '+' is a URL-encoded space inside the label.
				this.chartCursor.moveToFirst();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd kk:mm:ss");
				Date tempDate = new Date();
				try {
					tempDate = dateFormat
							.parse(this.chartCursor.getString(1));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				f = new DateFormat();
				String axis = f.format("d", tempDate).toString() + ".+"
						+ f.format("M", tempDate).toString() + ".";
				this.chartCursor.moveToLast();
				try {
					tempDate = dateFormat
							.parse(this.chartCursor.getString(1));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				axis = f.format("d", tempDate).toString() + ".+"
						+ f.format("M", tempDate).toString() + "." + "|" + axis;
				Eyesight temp = new Eyesight(this.chartCursor.getFloat(2));
				if (temp.getDiopters() > 5) {
					max = temp.getDiopters();
				}

				// Decimal commas become points so they cannot be read as the commas that separate
				// data points.
				String data = temp.formatDiopters().replace(",", ".");

				// Walks from the oldest row toward the newest, so the points run left to right in
				// time.
				while (this.chartCursor.moveToPrevious()) {
					Eyesight eyesight2 = new Eyesight(
							this.chartCursor.getFloat(2));
					if (eyesight2.getDiopters() > max) {
						max = eyesight2.getDiopters();
					}
					data += ","
							+ eyesight2.formatDiopters().replace(",", ".");
				}
				Log.i("info", "values= " + data);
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
								+ max + "&chxl=1:|" + axis });
			}
		}
	}

	/**
	 * @ingroup statistik
	 * 
	 *          Die ChartDownloadTask Klasse läd das Bild des Liniendiagramms.
	 *          Sobald das Bild gefunden wurde, wird es mit Hilfe des
	 *          decodeStream() Befehls aus der BitmapFactory Klasse auf den
	 *          Screen gezeichnet.
	 * 
	 * 
	 */
	private class ChartDownloadTask extends AsyncTask<String, Void, Bitmap> {

		protected Bitmap downloadBitmap(String... url) {

			return fetchBitmap(url[0]);
		}

		protected void displayBitmap(Bitmap chart) {
			// Runs on the UI thread. A null bitmap from a failed download leaves the view visible
			// but empty.
			ImageView chartImageView = (ImageView) StatisticTestFragment.this.rootView
					.findViewById(R.id.statisticTestImage);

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
