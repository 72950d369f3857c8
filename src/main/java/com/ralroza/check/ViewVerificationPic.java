/*
 * Builds the picture address from the intent's two extras, then downloads the bitmap in an
 * AsyncTask while the shared progress dialog shows, and puts the result into the ImageView.
 */
package com.ralroza.check;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.CrowdHelperFile;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Shows the picture sent with one update. Extras: "pic" the update's idpic, "num" its category
 * (0 hotel to 4 club).
 */
public class ViewVerificationPic extends Activity {
	private ImageView picture;
	/**
	 * Written in onCreate before the task is started, which is what lets doInBackground read it
	 * from the worker thread.
	 */
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.verificationpic);
		picture = (ImageView) findViewById(R.id.verificationPic);
		// Both extras are appended without encoding. A missing extra becomes the text null in the
		// query.
		url = CrowdDataFile.getPermalink() + "/api/pic/request.php?num=" + getIntent().getStringExtra("num")
				+ "&idpic=" + getIntent().getStringExtra("pic");
		new startLoading().execute();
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

	private class startLoading extends AsyncTask<Object, String, Bitmap> {
		@Override
		protected void onPreExecute() {
			CrowdHelperFile.callDialog(ViewVerificationPic.this, "", "Loading...");
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// Reuses the download helper in LocalEvents.
			return LocalEvents.downloadBitmap(url);
		}

		@Override
		protected void onPostExecute(Bitmap pic) {
			CrowdHelperFile.removeDialog();
			// A null bitmap from a failed download clears the ImageView instead of showing a
			// picture.
			picture.setImageBitmap(pic);
		}
	}
}
