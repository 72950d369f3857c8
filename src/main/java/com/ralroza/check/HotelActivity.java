/*
 * Loads nearby lodging entries from CrowdDataFile on a background AsyncTask, lists them through
 * HotelArrayAdapter and offers further pages through a footer button. The first load fills fetch
 * and the position-indexed arrays reference, couponSave and ids from slot 0. Each later page is
 * gathered in nextPage and written to those arrays from slot count onward, then appended to fetch
 * on the UI thread. The flags moreClicked, hasToken, status and firstLoadPending are shared
 * between the UI thread and the task, and they decide which loader runs and whether the footer
 * shows. A row click hands its saved values to CrowdDataFile before HotelDetailActivity opens, and
 * onResume starts over when CrowdDataFile reports an update.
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

import com.ralroza.check.adapter.HotelArrayAdapter;
import com.ralroza.check.customlist.CustomHotel;
import com.ralroza.check.library.CrowdDataFile;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelActivity extends ListFragment{
	private CustomHotel hotel;
	/**
	 * reference, couponSave and ids hold one slot per list position across all pages. The other
	 * arrays are rebuilt for each page and indexed from 0.
	 */
	private String[] address, miles, date, time, name, ids,
			reference, rooms, couponSave, coupon ;
	
	private float[] rating;
	/**
	 * fetch backs the adapter. nextPage holds a later page until onPostExecute appends it.
	 */
	private ArrayList<CustomHotel> fetch, nextPage;	
	private ImageButton moreButton;
	private View root, mProgressContainer, mListContainer, moreView;
	private HotelArrayAdapter adapter;
	/**
	 * moreClicked picks the paging loader, and firstLoadPending stays true until a load's
	 * onPostExecute has run.
	 */
	private boolean mListShown, hasToken, moreClicked, firstLoadPending;
	/**
	 * status is the response's "status" field: above 0 means results, 0 means none. count is the
	 * number of rows held so far and is the offset where the next page is written.
	 */
	private int status, count;
	private String pageToken;
	private ListView mList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasToken = false;
		pageToken = "";
		status = 0;
		moreClicked = false;
		count = 0;
		reference = new String[60];
		couponSave = new String[60];
		ids = new String[60];
		fetch = new ArrayList<CustomHotel>();
		firstLoadPending = true;
		// execute runs onPreExecute at once, before onCreateView. mListShown is still false at
		// that point, so setListShown(false, true) returns early and never touches the containers,
		// which have not been found yet.
		new startLoading().execute();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.mainlist, container, false);
		root.findViewById(R.id.internalEmpty).setId(0xFF0001);
		mList =  (ListView) root.findViewById(android.R.id.list);
		
		mListContainer = root.findViewById(R.id.listContainer);
		mProgressContainer = root.findViewById(R.id.progressContainer);
		AdView mAdView = (AdView) root.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// Marks the list as visible so that a later setListShown(false) is not skipped by its
		// early return.
		mListShown = true;
		// The footer and its button are built only while a first load is pending. Later view
		// rebuilds reuse the existing moreView.
		if (firstLoadPending) {
			moreView = inflater.inflate(
					R.layout.getmorebutton, mList, false);
			moreButton = (ImageButton) moreView
					.findViewById(R.id.getMore);
			setMoreButtonListener();
		}
		// After a finished load, a rebuilt view gets the footer back if the server reported
		// another page.
		if (hasToken && !firstLoadPending) {
			mList.addFooterView(moreView);
		} else if (status == 0 && !firstLoadPending) {
			// A view rebuilt after a search without results shows the no-results text again.
			TextView empty = (TextView) root.findViewById(android.R.id.empty);
			empty.setText(R.string.nosearchresult);
			empty.setTypeface(CrowdDataFile.getCGothicB());
		}
		return root;
     }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position matches the array slot because each page is written at count onward in the
		// same order it is appended to fetch.
		CrowdDataFile.setRef(reference[position]);
		CrowdDataFile.setCouponId(couponSave[position]);
		CrowdDataFile.setCount(true);
		CrowdDataFile.setId(ids[position]);
		startActivity(new Intent(getActivity().getApplicationContext(),
				HotelDetailActivity.class));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The update flag is cleared first so the reset runs once per update. The reset repeats
		// onCreate's setup.
		if (CrowdDataFile.getUpdated()) {
			CrowdDataFile.setUpdated(false);
			hasToken = false;
			pageToken = "";
			status = 0;
			moreClicked = false;
			count = 0;
			reference = new String[60];
			couponSave = new String[60];
			ids = new String[60];
			fetch = new ArrayList<CustomHotel>();
			// The reload adds the footer again if another page exists, so the old one goes.
			mList.removeFooterView(moreView);
			moreView.setVisibility(View.VISIBLE);
			firstLoadPending = true;
			new startLoading().execute();
		}
	}

	public void setListShown(boolean shown, boolean animate) {
		// Leaving early when the state is unchanged avoids restarting the fade animations.
		if (mListShown == shown) {
			return;
		}
		mListShown = shown;
		
		if (shown) {
			if (animate) {
				mProgressContainer.startAnimation(
						AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				mListContainer.startAnimation(
						AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			}
			mProgressContainer.setVisibility(View.GONE);
			mListContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				mProgressContainer.startAnimation(
						AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				mListContainer.startAnimation(
						AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mProgressContainer.setVisibility(View.VISIBLE);
			// INVISIBLE hides the list but keeps its place in the layout while the progress view
			// shows.
			mListContainer.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setListShown(boolean shown) {
		// Routes ListFragment's own calls to this fragment's containers, with animation.
		setListShown(shown, true);
	}

	@Override
	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}

	/**
	 * Loads the first page from scratch, so count starts at 0 and rows go into fetch and into the
	 * arrays from slot 0.
	 */
	private void run_details() {
		CrowdDataFile.setTypes1("lodging");
		JSONObject json = null;
		JSONArray venues = null;
		count = 0;
		try {
			if (hasToken) {
				json = new JSONObject(CrowdDataFile.getRequest(pageToken, "lodging"));
			} else {
				json = new JSONObject(CrowdDataFile.getRequest("lodging"));
			}
			status = Integer.valueOf(json.getString("status"));
			if (status > 0) {
				String token = json.getString("page_token");
				// A token of zero or one character counts as no further page.
				if (token.length() > 1) {
					hasToken = true;
					pageToken = token;
				} else {
					hasToken = false;
					pageToken = "";
				}
				venues = json.getJSONArray("results");
				final int len = venues.length();
				rooms = new String[len];
				miles  = new String[len];
				date = new String[len];
				time = new String[len];
				name = new String[len];
				address = new String[len];
				coupon = new String[len];
				rating = new float[len];
				// count is set before parsing. If row 4 of 10 fails, the catch resets it to
				// fetch.size(), which is 4.
				count = len;				
				for (int i = 0; i < len; i++) {
					JSONObject obj = venues.getJSONObject(i);
					ids[i] = obj.getString("id");
					rooms[i] = obj.getString("vacancy");
					reference[i] = obj.getString("reference");
					miles[i] = obj.getString("miles");
					date[i] = obj.getString("date");
					time[i] = obj.getString("time");
					name[i] = obj.getString("name");
					address[i] = obj.getString("address");
					coupon[i] = obj.getString("storeid");
					couponSave[i] = coupon[i];
					String rates = obj.getString("rating");
					// An empty rating string becomes 0 so that parseFloat is not called on it.
					if (rates.length()>0) rating[i] = Float.parseFloat(rates);
					else rating[i] = 0.0f;
					hotel = new CustomHotel(ids[i], rooms[i], name[i], 
							address[i], miles[i], date[i], time[i], rating[i], coupon[i]);
					fetch.add(hotel);
				}
			}
		} catch (JSONException e) {
			// A row that fails to parse ends the page, so the count is the rows added.
			count = fetch.size();
		}
	}

	// Loads the next page and appends it after the entries already held
	private void run_details_token() {
		CrowdDataFile.setTypes1("lodging");
		// The page is gathered apart from fetch, which the list shows, and joins it on the UI thread.
		nextPage = new ArrayList<CustomHotel>();
		JSONObject json = null;
		JSONArray venues = null;
		try {
			if (hasToken) {
				json = new JSONObject(CrowdDataFile.getRequest(pageToken, "lodging"));
			} else {
				json = new JSONObject(CrowdDataFile.getRequest( "lodging"));
			}
			status = Integer.valueOf(json.getString("status"));
			if (status > 0) {
				String token = json.getString("page_token");
				if (token.length() > 1) {
					hasToken = true;
					pageToken = token;
				} else {
					hasToken = false;
					pageToken = "";
				}
				venues = json.getJSONArray("results");
				final int len = venues.length();
				rooms = new String[len];
				miles  = new String[len];
				date = new String[len];
				time = new String[len];
				name = new String[len];
				address = new String[len];
				rating = new float[len];
				coupon = new String[len];
				for (int i = 0; i < len; i++) {
					JSONObject obj = venues.getJSONObject(i);
					// Only the position-indexed arrays use count + i. After a first page of 20
					// rows, this page's row 0 goes to slot 20.
					ids[count + i] = obj.getString("id");
					rooms[i] = obj.getString("vacancy");
					reference[count + i] = obj.getString("reference");
					miles[i] = obj.getString("miles");
					date[i] = obj.getString("date");
					time[i] = obj.getString("time");
					name[i] = obj.getString("name");
					address[i] = obj.getString("address");
					coupon[i] = obj.getString("storeid");
					couponSave[count + i] = coupon[i];
					String rates = obj.getString("rating");
					if (rates.length()>0) rating[i] = Float.parseFloat(rates);
					else rating[i] = 0.0f;
					hotel = new CustomHotel(ids[count + i], rooms[i], name[i], 
							address[i], miles[i], date[i], time[i], rating[i], coupon[i]);
					nextPage.add(hotel);
				}
				// count grows only after the whole page has parsed. On failure the catch adds just
				// the rows already collected.
				count += len;
			}
		} catch (JSONException e) {
			count += nextPage.size();
		}
	}

	private void setMoreButtonListener() {
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// moreClicked stays true after the first click, so every later load takes the
				// paging path until onResume resets it.
				moreClicked = true;
				// Hiding the footer blocks repeat clicks during the load. onPostExecute shows it
				// again or removes it.
				moreView.setVisibility(View.INVISIBLE);
				new startLoading().execute();

			}
		});
	}

	private class startLoading extends AsyncTask<Object, String, Boolean> {
		@Override
		protected void onPreExecute() {
			// A paging load keeps the current list on screen, so only the first load swaps in the
			// progress view.
			if (!moreClicked) {
				setListShown(false, true);
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			if (!moreClicked) {
				run_details();
			} else {
				run_details_token();
			}
			// The result value is not used. Results reach onPostExecute through the shared fields.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean param) {
			if (status > 0) {
				if (!moreClicked) {
					// The footer is added before setListAdapter, since older ListView versions
					// accept footers only before an adapter is set.
					if (hasToken) mList.addFooterView(moreView);
					adapter = new HotelArrayAdapter(getActivity(), fetch);
					setListAdapter(adapter);
		 		} else {
					// If another page exists, the button is shown again. On the last page the
					// footer is removed.
					if (hasToken) moreView.setVisibility(View.VISIBLE);
					else mList.removeFooterView(moreView);					
					// Appending on the UI thread means the adapter's list never changes while it
					// draws.
					fetch.addAll(nextPage);
					adapter.notifyDataSetChanged();
				}
			} else if (status == 0 && !moreClicked) {
				TextView empty = (TextView) root
						.findViewById(android.R.id.empty);
				empty.setText(R.string.nosearchresult);
				empty.setTypeface(CrowdDataFile.getCGothicB());
			}
			if (!moreClicked) {
				setListShownNoAnimation(true);
			} else if (status <= 0) {
				moreView.setVisibility(View.VISIBLE);
			}
			// Once a load has finished, onCreateView rebuilds the footer or the empty text from
			// the stored state rather than creating a new footer.
			firstLoadPending = false;
		}
	}
}
