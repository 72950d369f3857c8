/*
 * Shows a paged list of bars that CrowdDataFile returns as JSON, loading each page in the
 * background with an AsyncTask. The first load fills fetch and the index arrays from slot 0 and
 * sets a new BarArrayAdapter. Each press of the footer button loads the next page with the saved
 * token, writes its rows after those already loaded and appends them to fetch. The fields status,
 * hasToken, pageToken, loadedCount and moreClicked carry the result from the background parse to
 * onPostExecute and to a rebuilt view.
 */
package com.ralroza.check;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroza.check.adapter.BarArrayAdapter;
import com.ralroza.check.customlist.CustomBar;
import com.ralroza.check.library.CrowdDataFile;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarActivity extends ListFragment {

	/**
	 * Most of these are buffers for one page, but reference, couponSave and ids keep one slot per
	 * row across all loaded pages, in fetch order, so a list position indexes them directly; they
	 * are created with 60 slots.
	 */
	private String[] entertainment, crowd, cover, reference, miles, date, time, name, address, coupon, ids,
			couponSave;
	private float[] rating;
	private CustomBar bar;
	private ArrayList<CustomBar> fetch, nextPage;
	private BarArrayAdapter adapter;
	private boolean firstLoadPending, hasToken;
	private View root, moreView;
	private ListView mList;
	private String pageToken;
	/**
	 * loadedCount is how many rows the index arrays hold, which is also where the next page starts
	 * writing.
	 */
	private int status, loadedCount;
	private ImageButton moreButton;
	/**
	 * Once the footer button sets this, it stays set, so every later load takes the next-page path
	 * until onResume resets it.
	 */
	private boolean moreClicked;
	private boolean mListShown;
	private View mProgressContainer;
	private View mListContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasToken = false;
		pageToken = "";
		status = 0;
		moreClicked = false;
		loadedCount = 0;
		reference = new String[60];
		couponSave = new String[60];
		ids = new String[60];
		fetch = new ArrayList<CustomBar>();
		firstLoadPending = true;
		// execute runs onPreExecute at once on this thread, before onCreateView. mListShown is
		// still false then, so setListShown(false) returns early and never touches the containers,
		// which are still null.
		new startLoading().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.mainlist, container, false);
		// ListFragment's internal id for the empty view
		root.findViewById(R.id.internalEmpty).setId(
				0x00ff0001);
		mList = (ListView) root.findViewById(android.R.id.list);
		mListContainer = root.findViewById(R.id.listContainer);
		mProgressContainer = root.findViewById(R.id.progressContainer);
		AdView adView = (AdView) root.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// From here on, setListShown(false) really swaps to the progress view, as it does on a
		// reload from onResume.
		mListShown = true;

		// The footer is inflated only while the first load is pending; a view rebuilt later reuses
		// the same footer object.
		if (firstLoadPending) {
			moreView = inflater.inflate(R.layout.getmorebutton, null);
			moreButton = (ImageButton) moreView.findViewById(R.id.getMore);
			setMoreButtonListener();
		}

		if (hasToken && !firstLoadPending)
			mList.addFooterView(moreView);
		else if (status == 0 && !firstLoadPending) {
			// A view rebuilt after a search without results shows the no-results text again.
			TextView text = (TextView) root.findViewById(android.R.id.empty);
			text.setText(R.string.nosearchresult);
			text.setTypeface(CrowdDataFile.getCGothicB());
		}

		return root;

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position matches the arrays' index because both loaders store rows in the order they
		// enter fetch.
		CrowdDataFile.setRef(reference[position]);
		CrowdDataFile.setCouponId(couponSave[position]);
		CrowdDataFile.setCount(true);
		CrowdDataFile.setId(ids[position]);
		Context context = getActivity().getApplicationContext();
		Intent intent = new Intent(context, BarDetailActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This resets everything the way onCreate does, so doInBackground takes run_details again.
		if (CrowdDataFile.getUpdated()) {
			CrowdDataFile.setUpdated(false);
			hasToken = false;
			pageToken = "";
			status = 0;
			moreClicked = false;
			loadedCount = 0;
			reference = new String[60];
			couponSave = new String[60];
			ids = new String[60];
			fetch = new ArrayList<CustomBar>();
			// The reload adds the footer again if another page exists, so the old one goes.
			mList.removeFooterView(moreView);
			// A page load may have left the footer invisible.
			moreView.setVisibility(View.VISIBLE);
			firstLoadPending = true;
			new startLoading().execute();
		}
	}

	public void setListShown(boolean shown, boolean animate) {
		// The early return keeps a repeated call from replaying the fade animations.
		if (mListShown == shown) {
			return;
		}
		mListShown = shown;
		if (shown) {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
				mListContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
			}
			mProgressContainer.setVisibility(View.GONE);
			mListContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
				mListContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
			}
			mProgressContainer.setVisibility(View.VISIBLE);
			mListContainer.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	@Override
	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}

	/**
	 * Runs on the background thread and fills fetch and the index arrays from slot 0.
	 */
	private void run_details() {

		JSONObject json, row;
		JSONArray results;
		int length;

		CrowdDataFile.setTypes1("bar");
		loadedCount = 0;

		try {

			if (hasToken)
				json = new JSONObject(CrowdDataFile.getRequest(pageToken,
						"bar"));
			else
				json = new JSONObject(CrowdDataFile.getRequest("bar"));

			// A status above 0 means rows follow; 0 is later shown as no results.
			status = Integer.valueOf(json.getString("status"));

			if (status > 0) {

				// A token of zero or one character counts as no further page.
				if (json.getString("page_token").length() > 1) {
					hasToken = true;
					pageToken = json.getString("page_token");
				} else {
					hasToken = false;
					pageToken = "";
				}

				results = json.getJSONArray("results");
				length = results.length();
				entertainment = new String[length];
				crowd = new String[length];
				cover = new String[length];
				miles = new String[length];
				date = new String[length];
				time = new String[length];
				name = new String[length];
				address = new String[length];
				coupon = new String[length];
				rating = new float[length];

				// This is set before the loop so the count stands when every row parses.
				loadedCount = length;

				for (int i = 0; i < length; i++) {

					row = results.getJSONObject(i);
					ids[i] = row.getString("id");
					entertainment[i] = row.getString("entertainment");
					crowd[i] = row.getString("crowd");
					cover[i] = row.getString("covercharge");
					reference[i] = row.getString("reference");
					miles[i] = row.getString("miles");
					date[i] = row.getString("date");
					time[i] = row.getString("time");
					name[i] = row.getString("name");
					address[i] = row.getString("address");
					coupon[i] = row.getString("storeid");
					couponSave[i] = coupon[i];

					// An empty rating becomes 0 instead of reaching parseFloat, which throws on an
					// empty string.
					if (row.getString("rating").length() > 0)
						rating[i] = Float.parseFloat(row
								.getString("rating"));
					else
						rating[i] = 0;

					bar = new CustomBar(ids[i], entertainment[i], crowd[i],
							cover[i], name[i], address[i], miles[i], date[i],
							time[i], rating[i], coupon[i]);
					fetch.add(bar);

				}

			}

		} catch (JSONException e1) {
			// A row that fails to parse ends the page, so the count is the rows added.
			loadedCount = fetch.size();
		}

	}

	/**
	 * Uses the saved token. For example, with 20 rows loaded, a 15-row page fills index slots 20
	 * to 34 and loadedCount becomes 35.
	 */
	private void run_details_token() {

		JSONObject json, row;
		JSONArray results;
		int length;

		CrowdDataFile.setTypes1("bar");
		// The page is gathered apart from fetch, which the list shows, and joins it on the UI thread.
		nextPage = new ArrayList<CustomBar>();

		try {

			if (hasToken)
				json = new JSONObject(CrowdDataFile.getRequest(pageToken,
						"bar"));
			else
				json = new JSONObject(CrowdDataFile.getRequest("bar"));

			status = Integer.valueOf(json.getString("status"));

			if (status > 0) {

				if (json.getString("page_token").length() > 1) {
					hasToken = true;
					pageToken = json.getString("page_token");
				} else {
					hasToken = false;
					pageToken = "";
				}

				results = json.getJSONArray("results");
				length = results.length();
				entertainment = new String[length];
				crowd = new String[length];
				cover = new String[length];
				miles = new String[length];
				date = new String[length];
				time = new String[length];
				name = new String[length];
				address = new String[length];
				rating = new float[length];
				coupon = new String[length];

				for (int i = 0; i < length; i++) {

					row = results.getJSONObject(i);
					ids[loadedCount + i] = row.getString("id");
					entertainment[i] = row.getString("entertainment");
					crowd[i] = row.getString("crowd");
					cover[i] = row.getString("covercharge");
					reference[loadedCount + i] = row.getString("reference");
					miles[i] = row.getString("miles");
					date[i] = row.getString("date");
					time[i] = row.getString("time");
					name[i] = row.getString("name");
					address[i] = row.getString("address");
					coupon[i] = row.getString("storeid");
					couponSave[loadedCount + i] = coupon[i];

					if (row.getString("rating").length() > 0)
						rating[i] = Float.parseFloat(row
								.getString("rating"));
					else
						rating[i] = 0;

					bar = new CustomBar(ids[loadedCount + i], entertainment[i], crowd[i],
							cover[i], name[i], address[i], miles[i], date[i],
							time[i], rating[i], coupon[i]);
					nextPage.add(bar);

				}

				loadedCount = loadedCount + length;

			}

		} catch (JSONException e1) {
			// Rows already in nextPage stay there, and onPostExecute still appends them when
			// status is above 0.
			loadedCount = loadedCount + nextPage.size();
		}

	}

	private void setMoreButtonListener() {
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moreClicked = true;
				// onPostExecute shows the footer again, or removes it when no page is left.
				moreView.setVisibility(View.INVISIBLE);
				new startLoading().execute();
			}
		});
	}

	/**
	 * doInBackground always returns false, so onPostExecute reads the shared fields rather than
	 * its argument.
	 */
	private class startLoading extends AsyncTask<Object, String, Boolean> {

		@Override
		protected void onPreExecute() {
			// Only the first load swaps to the progress view; a page load keeps the list on
			// screen.
			if (!moreClicked)
			    setListShown(false, true);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			if (!moreClicked)
				run_details();
			else
				run_details_token();
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (status > 0) {
				if (!moreClicked) {
					if (hasToken)
						mList.addFooterView(moreView);
					adapter = new BarArrayAdapter(getActivity(), fetch);
					setListAdapter(adapter);
				} else {
					if (hasToken)
						moreView.setVisibility(View.VISIBLE);
					else
						mList.removeFooterView(moreView);
					// The new page joins fetch here, so the adapter is told to redraw instead of
					// being replaced.
					fetch.addAll(nextPage);
					adapter.notifyDataSetChanged();
				}
			} else if (status== 0) {
		        if (!moreClicked) {
			        TextView text = (TextView) root.findViewById(android.R.id.empty);
			        text.setText(R.string.nosearchresult);
			        text.setTypeface(CrowdDataFile.getCGothicB());
		        }
			}
		    // A first load always ends by showing the list; a page load with status 0 or below
		    // shows the footer again so it can be pressed once more.
		    if (!moreClicked)
		        setListShownNoAnimation(true);
		    else if (status <= 0)
		        moreView.setVisibility(View.VISIBLE);

			// From now on, a rebuilt view restores the footer or the no-results text from this
			// result.
			firstLoadPending = false;
		}

	}

}
