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

import com.ralroza.check.adapter.ClubArrayAdapter;
import com.ralroza.check.customlist.CustomClub;
import com.ralroza.check.library.CrowdDataFile;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists night clubs one page at a time. fetch holds the rows shown. reference, couponSave and ids
 * keep each row's values at its list position for onListItemClick.
 */
public class ClubActivity extends ListFragment {

	// id ListFragment uses internally for its empty view
	private static final int INTERNAL_EMPTY_ID = 0x00ff0001;

	private ArrayList<CustomClub> fetch, nextPage;
	private ClubArrayAdapter adapter;
    private CustomClub club;
    
    //information from custom list
    private String pageToken;
	/**
	 * reference, couponSave and ids are indexed by overall position across all pages. The other
	 * arrays hold only the latest page, starting at index 0.
	 */
	private String[] entertainment, crowd, attendance, reference, miles,time,date,name,address,coupon, couponSave, ids;     
	private float[] rating;
	
	//check if it has more than one page
    private boolean hasToken, moreClicked, firstLoadPending;
    private int status, loadedCount;   
   
   //root view
    private View root;
    
    //footer view holding the more button
    private View moreView;
    
    // button view
    private ImageButton moreButton;
    
    private ListView mList;
    
    private View mListContainer;
    
    private View mProgressContainer;
    
    private boolean mListShown;
      
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// State that first call can't have pagetoken
	    hasToken  = false;
	    
	    //token set to empty
	    pageToken = "";
	    
	    status = 0;
	    
	    moreClicked =false;
		// start at no results (zero)
		loadedCount = 0;
		//maximum results 60/ pages
		
		reference = new String[60];
		couponSave = new String[60];
		ids = new String[60];
		fetch = new ArrayList<CustomClub>();
		
		//condition for first time loading only
		firstLoadPending = true;
				
		// execute() runs onPreExecute right away, before onCreateView. mListShown is still false
		// then, so setListShown(false) returns without touching views that do not exist yet.
		new startLoading().execute();

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//global view
		root = inflater.inflate(R.layout.mainlist, container, false);
		
		//get inner empty
		// Giving the layout's view this id lets ListFragment use it as its own empty view.
		root.findViewById(R.id.internalEmpty).setId(INTERNAL_EMPTY_ID);
		
		//get list 
		mList = (ListView) root.findViewById(android.R.id.list);
		
		//get list container
		mListContainer = root.findViewById(R.id.listContainer);
		
		//get progress container
		mProgressContainer = root.findViewById(R.id.progressContainer);
		
		// Look up the AdView as a resource and load a request.
	    AdView adView = (AdView) root.findViewById(R.id.adView);
	    adView.loadAd(new AdRequest.Builder().build());
		
		//list shown
		mListShown = true;
		
		// inflate the more button footer on first load only
		if (firstLoadPending) {
	        	
			//send new view or inflate a new view and then find the image
			moreButton = (ImageButton) moreView == null ? null : null;
			// The footer is inflated once, on first load. Later onCreateView calls reuse the same
			// moreView.
			moreView = inflater.inflate(R.layout.getmorebutton, mList, false);
			moreButton = (ImageButton) moreView.findViewById(R.id.getMore);
	        	
			//set the listener of the more button
			setMoreButtonListener();
		} 
        
		// When the view is recreated and more pages remain, the footer is attached again.
		if (hasToken && !firstLoadPending) {

			mList.addFooterView(moreView);

		} else if (status == 0 && !firstLoadPending) {
			// A view rebuilt after a search without results shows the no-results text again.
			TextView mEmpty = (TextView) root.findViewById(android.R.id.empty);
			mEmpty.setText(R.string.nosearchresult);
			mEmpty.setTypeface(CrowdDataFile.getCGothicB());
		}
		
		return root;
		
	}

	/**
	 * position matches the index in the 60-slot arrays, because rows are added in the same order.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {		
		
		//get strings result and pass them to the other activity
		CrowdDataFile.setRef(reference[position]);
		CrowdDataFile.setCouponId(couponSave[position]);
		CrowdDataFile.setCount(true);
		CrowdDataFile.setId(ids[position]);
		
		Intent intent = new Intent(this.getActivity().getApplicationContext(),
				ClubDetailActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is cleared first, so each update causes only one reload. The state is then
		// reset just as in onCreate.
		if (CrowdDataFile.getUpdated()) {
			CrowdDataFile.setUpdated(false);

			hasToken = false;

			pageToken = "";

			status = 0;

			moreClicked = false; 
			// start at no results (zero)
			loadedCount = 0;
			// maximum results 60/ pages

			reference = new String[60];

			couponSave = new String[60];

			ids = new String[60];

			fetch = new ArrayList<CustomClub>();

			// The reload adds the footer again if another page exists, so the old one goes.
			mList.removeFooterView(moreView);
			moreView.setVisibility(View.VISIBLE);

			firstLoadPending = true;

			new startLoading().execute();
		}
	}
	
	public void setListShown(boolean shown, boolean animate) {
		// When the list is already in the requested state, this returns early so the fade is not
		// replayed.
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
	
	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}
	
	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}
	
	 /**
	  * Loads the first page on the background thread, writing slots from 0. loadedCount ends at the
	  * page's result count, 0 on no results, or the rows added before a JSON error.
	  */
	 private void run_details() {
		 
		CrowdDataFile.setTypes1("night_club");
		 
		loadedCount = 0;
		try {

			JSONObject jObject;
			if (hasToken) {
				jObject = new JSONObject(CrowdDataFile.getRequest(pageToken,"night_club"));
			} else {
				jObject = new JSONObject(CrowdDataFile.getRequest("night_club"));
			}
				
			// A status above 0 means there are results. A status of 0 means none.
			status = Integer.valueOf(jObject.getString("status"));
					
			if (status > 0) {

				pageToken = jObject.getString("page_token");

				// A token of zero or one characters means there are no further pages.
				if (pageToken.length() > 1) {
					hasToken = true;
				} else {
					hasToken = false;
					pageToken = "";
				}
				
				
				JSONArray jArray = jObject.getJSONArray("results");

				entertainment = new String[jArray.length()];
				crowd = new String[jArray.length()];
				attendance = new String[jArray.length()];

				miles = new String[jArray.length()];
				date = new String[jArray.length()];
				time = new String[jArray.length()];
				name = new String[jArray.length()];
				address = new String[jArray.length()];
				coupon = new String[jArray.length()];
				
				rating = new float[jArray.length()];

				// set the length of our results
				loadedCount = jArray.length();

				for (int i = 0; i < jArray.length(); i++) {

					JSONObject object = jArray.getJSONObject(i);

					// declare element string
					ids[i] = object.getString("id");
					entertainment[i] = object.getString("entertainment");
					crowd[i] = object.getString("crowd");
					attendance[i] = object.getString("attendance");
					reference[i] = object.getString("reference");
					miles[i] = object.getString("miles");
					date[i] = object.getString("date");
					time[i] = object.getString("time");
					name[i] = object.getString("name");
					address[i] = object.getString("address");
					coupon[i] = object.getString("storeid");
					couponSave[i] = coupon[i];
					
					String ratingTemp =  object.getString("rating"); 
					
					// An empty rating is stored as 0.
					if (ratingTemp.length() > 0) {
						rating[i] = Float.parseFloat(ratingTemp);


					} else {
						rating[i] = 0;
					}
					
	
					// custom club
					club = new CustomClub(ids[i], entertainment[i], crowd[i], attendance[i],
							name[i], address[i], miles[i], date[i], time[i], rating[i], coupon[i]);

					fetch.add(club);

				}
			}

		} catch (JSONException e) {
			// A row that fails to parse ends the page, so the count is the rows added.
			loadedCount = fetch.size();
		}

	}
	 
	/**
	 * Appends the next page after the loadedCount rows already loaded. For example, with 20 rows
	 * loaded, a page of 20 fills slots 20 to 39 and loadedCount becomes 40.
	 */
	private void run_details_token() {
		
		CrowdDataFile.setTypes1("night_club");
		// The page is gathered apart from fetch, which the list shows, and joins it on the UI thread.
		nextPage = new ArrayList<CustomClub>();
		
		try {

			JSONObject jObject;
			if (hasToken) {
				jObject = new JSONObject(CrowdDataFile.getRequest(pageToken,"night_club"));
			} else {
				jObject = new JSONObject(CrowdDataFile.getRequest("night_club"));
			}
				
			status = Integer.valueOf(jObject.getString("status"));
				
			if (status > 0) {

				pageToken = jObject.getString("page_token");

				if (pageToken.length() > 1) {
					hasToken = true;
				} else {
					hasToken = false;
					pageToken = "";
				}
				
				
				JSONArray jArray = jObject.getJSONArray("results");
				
				entertainment = new String[jArray.length()];
				crowd = new String[jArray.length()];
				attendance = new String[jArray.length()];

				miles = new String[jArray.length()];
				date = new String[jArray.length()];
				time = new String[jArray.length()];
				name = new String[jArray.length()];
				address = new String[jArray.length()];
				rating = new float[jArray.length()];
				coupon = new String[jArray.length()];

				for (int i = 0; i < jArray.length(); i++) {

					JSONObject object = jArray.getJSONObject(i);

					// declare element string
					ids[i+loadedCount] = object.getString("id");
					entertainment[i] = object.getString("entertainment");
					crowd[i] = object.getString("crowd");
					attendance[i] = object.getString("attendance");
					reference[i+loadedCount] = object.getString("reference");
					miles[i] = object.getString("miles");
					date[i] = object.getString("date");
					time[i] = object.getString("time");
					name[i] = object.getString("name");
					address[i] = object.getString("address");
					coupon[i] = object.getString("storeid");
					couponSave[i+loadedCount] = coupon[i];
					String ratingTemp =  object.getString("rating");
					
					if (ratingTemp.length() > 0) {
						rating[i] = Float.parseFloat(ratingTemp);
					} else {
						rating[i] = 0;
					} 
	
					// custom club
					club = new CustomClub(ids[i+loadedCount], entertainment[i], crowd[i], attendance[i],
							name[i], address[i], miles[i], date[i], time[i], rating[i], coupon[i]);
					
					nextPage.add(club);
				}

				loadedCount = loadedCount + jArray.length();

			}

		} catch (JSONException e) {
			loadedCount = loadedCount + nextPage.size();
		}

	}

	private void setMoreButtonListener() {
    	
 		moreButton.setOnClickListener(new View.OnClickListener() {
			    					
 			public void onClick(View v) {
				
 				moreClicked = true;
				// The footer is hidden while the page loads. onPostExecute shows it again or
				// removes it.
				moreView.setVisibility(View.INVISIBLE);		
				new startLoading().execute();	
			}
	    	
			
		});

	}
	
    /**
     * moreClicked chooses between a first load and a next-page load. onPostExecute reads status
     * and hasToken, which doInBackground sets.
     */
    private class startLoading extends AsyncTask<Object, String, Boolean>{

    	@Override
		protected void onPreExecute() {
  
    			if (!moreClicked) {
    				ClubActivity.this.setListShown(false, true);
    			}
			
		}
		
		@Override
		
		protected Boolean doInBackground(Object... params) {

			if (!moreClicked) {
				run_details();
			} else {
				run_details_token();
			}

			
			// onPostExecute never reads this value.
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean found) {

			// Any status other than a positive value or 0 leaves the list unchanged.
			if (status > 0) {
				if (!moreClicked) {
					if (hasToken) {
						 
						mList.addFooterView(moreView);
						
					 }  
					
					adapter = new ClubArrayAdapter(getActivity(), fetch);
					setListAdapter(adapter);
					
				} else {
					
					if (hasToken) {	
						
						
						moreView.setVisibility(View.VISIBLE);
						
					} else {
						// This is the last page, so the more button is removed.
						mList.removeFooterView(moreView);
					}
					
					// The adapter wraps fetch, so the appended rows appear without building a new
					// adapter.
					fetch.addAll(nextPage);
					adapter.notifyDataSetChanged();
					
				}
				

			} else if (status == 0) {
				if (!moreClicked) {
					TextView mEmpty = (TextView) root.findViewById(android.R.id.empty);
					mEmpty.setText(R.string.nosearchresult);
					mEmpty.setTypeface(CrowdDataFile.getCGothicB());
				}
			}
			
			 if (!moreClicked) {
				 ClubActivity.this.setListShownNoAnimation(true);
			 } else if (status <= 0) {
				 moreView.setVisibility(View.VISIBLE);
			 }
			
			 // From now on, onCreateView reuses the footer instead of inflating a new one.
			 firstLoadPending = false;
		}

    }
    
}
