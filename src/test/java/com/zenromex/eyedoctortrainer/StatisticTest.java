/*
 * Fills the app's database, sets a connected Wi-Fi network and routes HTTP to a local ChartServer,
 * then opens the statistics screen. Each page is checked by its list rows, newest first, and by
 * the chart image that appears once the download ends. The last test checks empty pages, the bold
 * page title that follows the pager, and the menu.
 */
package com.zenromex.eyedoctortrainer;

import static com.zenromex.eyedoctortrainer.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import chartstub.ChartServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticTest {
	/**
	 * Started per test by statisticWith() and closed in stopChartServer(); null in tests that
	 * never call statisticWith().
	 */
	private ChartServer chartServer;

	/** Saves rows as the app does, sets a connected network and points HTTP at the chart stand-in. */
	private StatisticActivity statisticWith(String table, String column, Object[][] rows) throws Exception {
		SQLiteDatabase db = new ExerciseDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (Object[] row : rows) {
			ContentValues values = new ContentValues();
			values.put("date", (String) row[0]);
			// Every value is stored as a float, so whole minutes go in as 3.0, 5.0 and so on.
			values.put(column, ((Number) row[1]).floatValue());
			db.insert(table, null, values);
		}
		db.close();
		// The network must be set before start(), which creates and resumes the screen at once.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The server runs on its own thread so it can answer while the test idles the main looper;
		// getPort() gives the port it took.
		chartServer = new ChartServer(0);
		new Thread(chartServer).start();
		// These standard Java properties send plain HTTP connections through the given proxy, so
		// chart requests reach the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(chartServer.getPort()));
		return start(StatisticActivity.class, null);
	}

	@After
	public void stopChartServer() throws Exception {
		// Clearing the properties and closing the server keep one test's proxy from reaching the
		// next test.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (chartServer != null) {
			chartServer.close();
		}
	}

	private static String row(StatisticActivity statistic, int list, int position) {
		ListView listView = statistic.findViewById(list);
		// getView() with no recycled view builds the row fresh, without laying out the list.
		View row = listView.getAdapter().getView(position, null, listView);
		return ((TextView) row.findViewById(R.id.list_row_text)).getText() + " / "
				+ ((TextView) row.findViewById(R.id.list_row_text2)).getText();
	}

	/** Checks the page's rows, then waits for the chart download and checks the image's size. */
	private static void assertPage(StatisticActivity statistic, int list, int image, String... rows)
			throws InterruptedException {
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], row(statistic, list, i));
		}
		ImageView view = statistic.findViewById(image);
		// Waits up to 250 × 20 ms = 5 s, idling the main looper each time so that results posted
		// from the download thread are applied.
		for (int i = 0; i < 250 && view.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If the wait ran out before an image was set, this line throws instead of comparing
		// sizes.
		Bitmap chart = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Robolectric's screen is 320x470 px: the fragment asks for a 320x141 chart.
		assertEquals(320, chart.getWidth());
		assertEquals(141, chart.getHeight());
	}

	private static boolean bold(StatisticActivity statistic, int title) {
		Typeface typeface = ((TextView) statistic.findViewById(title)).getTypeface();
		// A null typeface counts as not bold.
		return typeface != null && typeface.getStyle() == Typeface.BOLD;
	}

	@Test
	public void testPageShowsRowsAndChart() throws Exception {
		StatisticActivity statistic = statisticWith("eyesightHistory", "eyesight",
				new Object[][] { { "2026-03-05 10:00:00", 6.0 }, { "2026-03-07 09:30:00", 7.5 } });
		// The stored values 6.0 and 7.5 show as 2.0 and 3.5 points, with the later day first.
		assertPage(statistic, R.id.statisticTestListview, R.id.statisticTestImage,
				"7 March 2026 / 3.5 points", "5 March 2026 / 2.0 points");
	}

	@Test
	public void trainingPageSumsPerDayAndShowsChart() throws Exception {
		StatisticActivity statistic = statisticWith("trainingHistory", "length", new Object[][] {
				{ "2026-02-05 12:00:00", 4 }, { "2026-03-05 08:00:00", 3 }, { "2026-03-05 18:00:00", 5 },
				{ "2026-03-06 12:00:00", 10 } });
		// Two rows of the same day add up, 3 + 5 = 8 minutes, and the days run newest first.
		assertPage(statistic, R.id.statisticTrainingListview, R.id.statisticTrainingImage,
				"6 March 2026 / 10 minutes", "5 March 2026 / 8 minutes", "5 February 2026 / 4 minutes");
	}

	@Test
	public void emptyPagesAfterAVersionChangeTitlesAndMenu() {
		// A stored database of another version is recreated empty.
		SQLiteDatabase stored = new ExerciseDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		stored.setVersion(2);
		stored.close();
		StatisticActivity statistic = start(StatisticActivity.class, null);
		ListView tests = statistic.findViewById(R.id.statisticTestListview);
		ListView trainings = statistic.findViewById(R.id.statisticTrainingListview);
		// With no rows, each list holds a single placeholder item and the chart stays hidden.
		assertEquals("No eyetest yet", tests.getAdapter().getItem(0));
		assertEquals("No training yet", trainings.getAdapter().getItem(0));
		assertEquals(View.GONE, statistic.findViewById(R.id.statisticTestImage).getVisibility());

		ViewPager pager = statistic.findViewById(R.id.viewpagerStatistic);
		// The first title starts bold. Clicking the second title moves the pager to page 1 and the
		// bold with it, and setting the pager back moves the bold back.
		assertTrue(bold(statistic, R.id.firstTitle));
		statistic.findViewById(R.id.secondTitle).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(bold(statistic, R.id.secondTitle) && !bold(statistic, R.id.firstTitle));
		pager.setCurrentItem(0);
		assertTrue(bold(statistic, R.id.firstTitle) && !bold(statistic, R.id.secondTitle));

		assertEquals(".SettingsActivity", menu(statistic, R.id.menu_settings));
		assertEquals(".AboutActivity", menu(statistic, R.id.menu_about));
		// The up button both opens MainActivity and finishes the statistics screen.
		assertEquals(".MainActivity", menu(statistic, android.R.id.home));
		assertTrue(statistic.isFinishing());
		assertEquals(".MainActivity", menu(start(StatisticActivity.class, null), R.id.menu_home));
	}
}
