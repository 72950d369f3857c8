/*
 * Shows a list of cafés fetched page by page from a remote request, with a loading animation, an
 * ad banner and a footer button that loads the next page. A background task runs run_details for
 * the first page or run_details_token for later pages, chosen by moreClicked. Both parse the JSON
 * response into CustomCoffee rows and fill the position-indexed ids, reference and couponSave
 * arrays. onListItemClick hands those values to CrowdDataFile before opening the detail screen.
 * onPostExecute attaches the adapter or appends the page and updates the footer, and onResume
 * restarts from the first page when CrowdDataFile reports an update.
 */
package com.ralroza.check;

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

import com.ralroza.check.adapter.CoffeeArrayAdapter;
import com.ralroza.check.customlist.CustomCoffee;
import com.ralroza.check.library.CrowdDataFile;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoffeeActivity extends ListFragment {
	
	private ListView mList;
	/**
	 * True when the last response carried a page_token longer than one character; it picks the
	 * request overload and whether the footer is shown.
	 */
	private boolean hasToken;
	private String pageToken;
	private View root;
	/**
	 * Parsed from the response's status field: positive means rows arrived, zero means the
	 * no-results text on a first load; it stays 0 until a load parses it.
	 */
	private int status;
	private float rating[];
	private String crowd[], parking[], seats[], miles[], time[],
	name[], date[], address[], coupon[], ids[], reference[], couponSave[];
	// Loading View
	private View mListContainer;
	private View mProgressContainer;
	private CustomCoffee coffee;
	private boolean mListShown;
	/**
	 * fetch is the list the adapter shows; nextPage holds one page parsed on the background thread
	 * before it is appended.
	 */
	private ArrayList<CustomCoffee> fetch, nextPage;
	private CoffeeArrayAdapter adapter;
	private View moreView;
	private ImageButton moreButton;
	/**
	 * Once the footer button sets moreClicked, it stays true until an onResume reload, so every
	 * later task appends a page. firstLoadPending is true until the first onPostExecute and tells
	 * first creation apart from a rebuilt view.
	 */
	private boolean moreClicked, firstLoadPending;
	// Number of items loaded so far
	private int loadedCount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		hasToken = false;
		pageToken = "";
		status = 0;
		moreClicked = false;
		loadedCount = 0;
		// Indexed by list position across all pages, so onListItemClick can look up a row's
		// reference, coupon and id from its position alone.
		reference = new String[60];
		couponSave = new String[60];
		ids = new String[60];
		fetch = new ArrayList<CustomCoffee>();
		firstLoadPending = true;
		// mListShown is still false here, so onPreExecute's setListShown(false, true) returns at
		// once instead of touching views that are not inflated yet.
		new startLoading().execute();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		root = inflater.inflate(R.layout.mainlist, container, false);
		// Id that ListFragment uses for its internal empty view
		root.findViewById(R.id.internalEmpty).setId(
				0x00ff0001);
		mList = (ListView) root.findViewById(android.R.id.list);
		// Loading Animation
		mListContainer = root.findViewById(R.id.listContainer);
		mProgressContainer = root.findViewById(R.id.progressContainer);
		AdView mAdView = (AdView) root.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mListShown = true;
		// The footer view and its listener are made only once; a rebuilt view reuses the same
		// moreView.
		if (firstLoadPending) {
			moreView = inflater.inflate(R.layout.getmorebutton, null);
			moreButton = (ImageButton) moreView.findViewById(R.id.getMore);
			setMoreButtonListener();
		}
		// A rebuilt view has a fresh ListView, so it gets the footer again when another page
		// exists.
		if (hasToken && !firstLoadPending)
			mList.addFooterView(moreView);
		else if (status == 0 && !firstLoadPending) {
			// A view rebuilt after a search without results shows the no-results text again.
			TextView mTV = (TextView) root.findViewById(android.R.id.empty);
			mTV.setText(R.string.nosearchresult);
			mTV.setTypeface(CrowdDataFile.getCGothicB());
		}
		return root;
	}
	
	@Override
	public void onListItemClick(
			ListView l, View v, int position, long id) {
		
		// Rows are appended in the same order as these arrays are filled, and the footer sits
		// after them, so a row's position is its array index.
		CrowdDataFile.setRef(reference[position]);
		CrowdDataFile.setCouponId(couponSave[position]);
		CrowdDataFile.setCount(true);
		CrowdDataFile.setId(ids[position]);

		Intent myIntent = new Intent (
				this.getActivity().getApplicationContext(), CoffeeDetailActivity.class);
		startActivity(myIntent);
		
	}
	
    @Override
    public void onResume() {
        super.onResume();
    	
       // The flag is cleared first so the reload happens once per update; the resets mirror
       // onCreate and make the next task a first-page load.
       if (CrowdDataFile.getUpdated()) {
			
			CrowdDataFile.setUpdated(false);
			// Reload all the stuff 
			hasToken = false;
			pageToken = "";
			status = 0;
			moreClicked = false;
			loadedCount = 0;
			reference = new String[60];
			couponSave = new String[60];
			ids = new String[60];
			fetch = new ArrayList<CustomCoffee>();
			// The reload adds the footer again if another page exists, so the old one goes.
			mList.removeFooterView(moreView);
			moreView.setVisibility(View.VISIBLE);
			firstLoadPending = true;
			new startLoading().execute();
			
		}
        
    }

    //====================================================================//
    //===== ------------ Loading Animation -------------- =================//
    //====================================================================//
	
	public void setListShown(boolean shown, boolean animate) {
		
		// Returning when the state is unchanged avoids restarting the fade animations for no
		// visible change.
		if (mListShown == shown)
			return;

		mListShown = shown;
		if (shown) {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils
						.loadAnimation(getActivity(), android.R.anim.fade_out));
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

	/**
	 * Set whether the list is currently shown or hidden.
	 */
	@Override
	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	/**
	 * Like {@link #setListShown(boolean)}, but no animation is used when
	 * transitioning from the previous state.
	 */
	@Override
	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}
    
	//====================================================================//
	//===== -------------------- Parsing --------------------- =============//
	//====================================================================//

	
	private void run_details () {
		
		// loadedCount starts at zero so a request that fails to parse leaves the count matching
		// the empty fetch list.
		CrowdDataFile.setTypes1("cafe");
		loadedCount = 0;
		
		try {
			JSONObject json;
			if (hasToken)
				json = new JSONObject(CrowdDataFile.getRequest(pageToken, "cafe"));
			else {
				json = new JSONObject(CrowdDataFile.getRequest("cafe"));
			}
				
			status = Integer.valueOf(json.getString("status"));
			if (status > 0) {
				String newToken = json.getString("page_token");
				// A token of length 0 or 1 counts as no further page, e.g. "" sets hasToken false
				// and the footer is not added.
				if (newToken.length() > 1) {
					hasToken = true;
					pageToken = newToken;
				}
				else {
					hasToken = false;
					pageToken = "";
				}
					
				JSONArray jarray = json.getJSONArray("results");
				int lenJsonArray = jarray.length();
				// These per-field arrays hold this page only and are rebuilt on each call; only
				// ids, reference and couponSave keep values across pages.
				crowd =  new String[lenJsonArray];
				parking = new String[lenJsonArray];
				seats =  new String[lenJsonArray];
				miles = new String[lenJsonArray];
				date = new String[lenJsonArray];
				time = new String[lenJsonArray];
				name = new String[lenJsonArray];
				address = new String[lenJsonArray];
				coupon = new String[lenJsonArray];
				rating = new float[lenJsonArray];
				
				loadedCount = lenJsonArray;
				
				for (int i = 0; i < lenJsonArray; i++){

					JSONObject jsonObject = jarray.getJSONObject(i);
					ids[i] = jsonObject.getString("id");
					crowd[i] = jsonObject.getString("crowd");
					parking[i] = jsonObject.getString("parking");
					seats[i] = jsonObject.getString("seats");
					reference[i] =  jsonObject.getString("reference");
					miles[i] = jsonObject.getString("miles");
					date[i] = jsonObject.getString("date");
					time[i] = jsonObject.getString("time");
					name[i] = jsonObject.getString("name");
					address[i] = jsonObject.getString("address");
					
					coupon[i] = jsonObject.getString("storeid");
					couponSave[i] = coupon[i];
					
					String rateString = jsonObject.getString("rating");
					// An empty rating becomes 0.0f; otherwise the text is parsed, e.g. "4.5" gives
					// 4.5f.
					if (rateString.length() > 0)
						rating[i] = Float.parseFloat(rateString);
					else
						rating[i] = 0.0f;
					
					
					coffee = new CustomCoffee(
							ids[i], crowd[i], parking[i], seats[i],
							name[i], address[i], miles[i], date[i], time[i], rating[i], coupon[i]);
					fetch.add(coffee);
				}

			}

		} catch (JSONException e1) {
			// A row that fails to parse ends the page, so the count is the rows added.
			loadedCount = fetch.size();
		}
		
	}
	
	/**
	 * Appends the next page, writing the position-indexed arrays at loadedCount + i. With 20 rows
	 * already loaded, this page's row 0 lands at index 20, which is its list position once
	 * nextPage joins fetch.
	 */
	private void run_details_token () {
		
		CrowdDataFile.setTypes1("cafe");
		// The page is gathered apart from fetch, which the list shows, and joins it on the UI thread.
		nextPage = new ArrayList<CustomCoffee>();
		
		try {

			JSONObject json;
			if (hasToken)
				json = new JSONObject(CrowdDataFile.getRequest(pageToken, "cafe"));
			else
				json = new JSONObject(CrowdDataFile.getRequest("cafe"));
				
			status = Integer.valueOf(json.getString("status"));
			if (status > 0) {
				String newToken = json.getString("page_token");
				if (newToken.length() > 1) {
					hasToken = true;
					pageToken = newToken;
				}
				else {
					hasToken = false;
					pageToken = "";
				}

				JSONArray jarray = json.getJSONArray("results");
				int lenJsonArray = jarray.length();
				crowd =  new String[lenJsonArray];
				parking = new String[lenJsonArray];
				seats =  new String[lenJsonArray];
				miles = new String[lenJsonArray];
				date = new String[lenJsonArray];
				time = new String[lenJsonArray];
				name = new String[lenJsonArray];
				address = new String[lenJsonArray];
				
				rating = new float[lenJsonArray];
				coupon = new String[lenJsonArray];
				
				for (int i = 0; i < lenJsonArray; i++){

					JSONObject jsonObject = jarray.getJSONObject(i);
					ids[loadedCount + i] = jsonObject.getString("id");
					crowd[i] = jsonObject.getString("crowd");
					parking[i] = jsonObject.getString("parking");
					seats[i] = jsonObject.getString("seats");
					reference[loadedCount + i] =  jsonObject.getString("reference");
					miles[i] = jsonObject.getString("miles");
					date[i] = jsonObject.getString("date");
					time[i] = jsonObject.getString("time");
					name[i] = jsonObject.getString("name");
					address[i] = jsonObject.getString("address");
					
					coupon[i] = jsonObject.getString("storeid");
					couponSave[loadedCount + i] = coupon[i];
					
					String rateString = jsonObject.getString("rating");
					if (rateString.length() > 0)
						rating[i] = Float.parseFloat(rateString);
					else
						rating[i] = 0.0f;

					coffee = new CustomCoffee(
							ids[loadedCount + i], crowd[i], parking[i], seats[i],
							name[i], address[i], miles[i], date[i], time[i], rating[i], coupon[i]);
					nextPage.add(coffee);
				}
				// The count moves past this page, e.g. 20 + 20 = 40, so a later page starts
				// writing at index 40.
				loadedCount += lenJsonArray;

			}

		} catch (JSONException e1) {
			// Rows parsed before the error were added to nextPage and still count toward the
			// loaded total.
			loadedCount += nextPage.size();
		}
		
	}
	
	private void setMoreButtonListener() {
			
		// The listener reads moreView, which is only set in onCreateView, so the button needs an
		// inflated footer first.
		moreButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					moreClicked = true;
					// Hiding the footer blocks further taps while the page loads. It becomes
					// visible again unless the last page has come in.
					moreView.setVisibility(View.INVISIBLE);
					// Load more data
					new startLoading().execute();
				
				}
		});
	}
	    
	//====================================================================//
	//===== ---------------- Async loading ---------------- ===============//
	//====================================================================//
	
	private class startLoading extends AsyncTask<Object, String, Boolean> {

		@Override
		protected void onPreExecute() {
			
			// Loading another page keeps the list visible; only a first-page load swaps in the
			// progress view.
			if (!moreClicked)
				setListShown(false, true);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			
			// The parse methods set status, hasToken, fetch and nextPage on the worker thread;
			// onPostExecute reads those fields on the UI thread after this returns.
			if (!moreClicked)
				run_details();
			else
				run_details_token();
			return false;
		}

		@Override
		protected void onPostExecute(Boolean results) {
			
			if (status > 0) {
				if (!moreClicked) {
					// The footer is added before the adapter is set, since older ListView versions
					// accept footers only before an adapter is set.
					if (hasToken)
						mList.addFooterView(moreView);

					adapter = 
							new CoffeeArrayAdapter(
									getActivity(), fetch);
					setListAdapter(adapter);
				} else {

					// The footer stays while another page exists; after the last page it is
					// removed so no further request is made.
					if (hasToken)
						moreView.setVisibility(View.VISIBLE);
					else
						mList.removeFooterView(moreView);
					// The new page joins the fetch list here, and the adapter is told to redraw.
					fetch.addAll(nextPage);
					adapter.notifyDataSetChanged();

				}
			} else {
				// A negative status leaves the list as it was; zero on a first load shows the
				// no-results text.
				if (status == 0) {
					if (!moreClicked) {
						TextView mTV = (TextView) root.findViewById(android.R.id.empty);
						mTV.setText(R.string.nosearchresult);
						mTV.setTypeface(CrowdDataFile.getCGothicB());
					}
				}

			}
			// A page load that returned no rows or failed makes the hidden footer visible again so
			// the user can tap it once more.
			if (!moreClicked)
				setListShownNoAnimation(true);
			else if (status <= 0)
				moreView.setVisibility(View.VISIBLE);
			
			// From here on, onCreateView treats a new view as a rebuild and restores the footer or
			// the no-results text from the fields.
			firstLoadPending = false;
		}
	}
}
