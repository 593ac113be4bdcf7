/*
 * Hosts a two-page ViewPager with the eye test history fragment as page 0 and the training
 * fragment as page 1. It keeps two title views in step with the shown page by making the current
 * page's title bold and the other normal. The titles change either when the pager reports a page
 * selection, such as after a swipe, or when first or second is called directly. The action bar
 * menu leads to home, settings or about.
 */
package com.zenromex.eyedoctortrainer;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

public class StatisticActivity extends FragmentActivity {

	private ViewPager pager;
	private FragmentListAdapter adapter;

	/**
	 * Moves the pager to page 0 and sets the title styles directly, the same way onPageSelected
	 * does for position 0.
	 */
	public void first(View v) {
		this.pager.setCurrentItem(0);
		TextView title = (TextView) findViewById(R.id.firstTitle);
		title.setTypeface(null, Typeface.BOLD);
		TextView title2 = (TextView) findViewById(R.id.secondTitle);
		title2.setTypeface(null, Typeface.NORMAL);
	}

	/**
	 * The mirror of first for page 1: it moves the pager there and makes the second title bold.
	 */
	public void second(View v) {
		this.pager.setCurrentItem(1);
		TextView title = (TextView) findViewById(R.id.firstTitle);
		title.setTypeface(null, Typeface.NORMAL);
		TextView title2 = (TextView) findViewById(R.id.secondTitle);
		title2.setTypeface(null, Typeface.BOLD);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_statistic);
		this.getActionBar().setTitle("Your statistic");
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		// If the layout has no view with this id, neither the adapter nor the pager is created,
		// and the pager field stays null.
		if (findViewById(R.id.viewpagerStatistic) != null) {
			// The order of adds fixes the page indexes: the test fragment is 0 and the training
			// fragment is 1. first, second and the position check in onPageSelected rely on this
			// order.
			List<Fragment> fragments = new Vector<Fragment>();
			fragments.add(Fragment.instantiate(this,
					StatisticTestFragment.class.getName()));
			fragments.add(Fragment.instantiate(this,
					StatisticTrainingFragment.class.getName()));
			this.adapter = new FragmentListAdapter(
					super.getSupportFragmentManager(), fragments);
			this.pager = (ViewPager) super
					.findViewById(R.id.viewpagerStatistic);
			this.pager.setAdapter(this.adapter);
			this.pager
					.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrollStateChanged(int state) {
						}

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int position) {
							// Any position other than 0 counts as the second page, which fits an
							// adapter holding two fragments.
							if (position == 0) {
								TextView title = (TextView) findViewById(R.id.firstTitle);
								title.setTypeface(null, Typeface.BOLD);
								TextView title2 = (TextView) findViewById(R.id.secondTitle);
								title2.setTypeface(null, Typeface.NORMAL);
							} else {
								TextView title = (TextView) findViewById(R.id.firstTitle);
								title.setTypeface(null, Typeface.NORMAL);
								TextView title2 = (TextView) findViewById(R.id.secondTitle);
								title2.setTypeface(null, Typeface.BOLD);
							}
						}
					});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home, up and menu_home all finish this screen and start MainActivity. Settings and about
		// open on top of this screen. Unmatched ids fall through and still return true.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			Intent homeIntent = new Intent(this, MainActivity.class);
			startActivity(homeIntent);
			return true;
		case R.id.menu_home:
			this.finish();
			Intent mainIntent = new Intent(this, MainActivity.class);
			startActivity(mainIntent);
			return true;
		case R.id.menu_settings:
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
			return true;
		case R.id.menu_about:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			return true;
		}
		return true;

	}

}
