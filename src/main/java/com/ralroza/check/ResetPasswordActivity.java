package com.ralroza.check;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralroza.check.library.CrowdDataFile;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * The server's password reset page, shown in the create account layout. Reaching the "reset sent"
 * page sets the notice the login screen shows and closes this screen.
 */
public class ResetPasswordActivity extends Activity {
	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.createaccount);
		webview = (WebView) findViewById(R.id.createAccount);
		webview.setWebViewClient(new MyWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(CrowdDataFile.getPermalink() + "/reset/");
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

	public class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			if (url.equals(CrowdDataFile.getPermalink() + "/resetsent/")) {
				CrowdDataFile.setActivate(2);
				finish();
			}
		}
	}
}
