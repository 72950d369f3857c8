/*
 * Loads the web page of the chosen local event into a full-screen WebView and reports the screen's
 * start and stop to Google Analytics.
 */
package com.ralroza.check;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralroza.check.library.CrowdDataFile;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * The page of the event picked from the local events list.
 */
public class LocalEventsPage extends Activity {
	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webpage);
		webview = (WebView) findViewById(R.id.webPage);
		webview.setWebViewClient(new WebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		// The full address is taken from CrowdDataFile as it is, unlike the coupon screen, which
		// builds its address from the permalink. It must be set before this screen starts.
		webview.loadUrl(CrowdDataFile.getEventPage());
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
