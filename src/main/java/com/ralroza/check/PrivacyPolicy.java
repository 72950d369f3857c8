/*
 * Shows the app's privacy policy as formatted text on a title-less screen and reports the screen's
 * start and stop to Google Analytics.
 */
package com.ralroza.check;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

public class PrivacyPolicy extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called before setContentView, because Android refuses window features requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.privacypolicy);

		TextView tv = (TextView) findViewById(R.id.policy);

		// The policy is inline HTML; the underline, bold and line-break tags become styled text
		// through Html.fromHtml below, so plain newlines here would not show.
		String str = "<u><b>App Privacy</b></u><br><br>SampleService.example is committed to your privacy. The information collected from the website will only be used by Sample Service and will not be sold, shared or rented to any other third parties.<br><br>" +
				"Your ID address is recorded to understand trends. No personal identifiable information is link to your ID, nor is the ID address used to track user\ufffds identities without the internet service provider\ufffds permission.<br><br>" +
				"In reference to your GPS, we will collect and store information about your location to provide the ideal service to you. We will not share any personal information to any third-party unless required by law.<br><br>" +
				"However, we use third-party advertising companies to provide ads while you are visiting the app or website. These companies may extract information from the collection (not including name, email and address) to produce advertisements about goods and services of your interest.<br><br>" +
				"If there any questions or concerns, please send email to:<br><br>privacy@sampleservice.example";

		tv.setText(Html.fromHtml(str));

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so Analytics sees each visible period of this
		// screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	} 

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	} 
}
