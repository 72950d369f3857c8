/*
 * Hosts the five category list fragments in a ViewPager and opens on the page index stored in
 * CrowdDataFile. TITLES gives both the page count and the page titles, while getItem maps each
 * position to a new fragment in the same order, so the two must stay aligned. Analytics start and
 * stop follow the activity's lifecycle.
 */
package com.ralroza.check;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.ralroza.check.library.CrowdDataFile;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * The five category lists as swipeable pages, numbered as the main screen's buttons number them,
 * opening on the page of the button that was pressed.
 */
public class CrowdList extends FragmentActivity {
	/**
	 * The order here must match the cases in getItem. Its length is the page count.
	 */
	private static final String[] TITLES = { "Hotels", "Coffee Shops", "Restaurants", "Bars", "Clubs" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crowdlist);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new CrowdPagerAdapter(getSupportFragmentManager()));
		// The stored tab is expected to be 0 to 4, the same numbering the adapter positions use.
		pager.setCurrentItem(CrowdDataFile.getWhichTab());
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private class CrowdPagerAdapter extends FragmentPagerAdapter {
		public CrowdPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0: return new HotelActivity();
			case 1: return new CoffeeActivity();
			case 2: return new FastFoodActivity();
			case 3: return new BarActivity();
			// Any position past 3 falls through to the club list. With five titles, only position
			// 4 gets here.
			default: return new ClubActivity();
			}
		}

		@Override
		public int getCount() {
			// Adding a title without a matching case in getItem would show one more club page.
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}
	}
}
