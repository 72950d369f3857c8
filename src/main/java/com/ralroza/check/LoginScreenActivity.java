/*
 * Shows a title-less screen whose whole content is a FacebookFragment, and reports the screen's
 * start and stop to Google Analytics.
 */
package com.ralroza.check;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Hosts FacebookFragment, which sets this screen's result and finishes it once the user is
 * logged in.
 */
public class LoginScreenActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On recreation the fragment manager restores the fragment added earlier. Adding it only
		// on a first creation keeps two login fragments from stacking.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new FacebookFragment()).commit();
		}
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
}
