/*
 * Shows the site's registration page in a full-screen WebView with JavaScript enabled, built from
 * CrowdDataFile's permalink plus "/register/". When a page finishes loading at the permalink plus
 * "/registered/", the inner client marks the account active in CrowdDataFile and closes the
 * activity. Analytics is told when the activity starts and stops.
 */
package com.ralroza.check;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralroza.check.library.CrowdDataFile;
import com.google.android.gms.analytics.GoogleAnalytics;

public class CreateAccountActivity extends Activity {
	private WebView webview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.createaccount);
		String url = CrowdDataFile.getPermalink() + "/register/";
		 webview = (WebView) findViewById(R.id.createAccount);
		 webview.setWebViewClient(new MyWebViewClient());
		 webview.getSettings().setJavaScriptEnabled(true); 
		 webview.loadUrl(url);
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
	    	 // Exact string match: a query string or a missing trailing slash leaves the activity
	    	 // open.
	    	 if(url.equals(CrowdDataFile.getPermalink() + "/registered/")) {
	    		 CrowdDataFile.setActivate(1);
	    		 finish();
	    	 }
	      }
	    }
	
}
