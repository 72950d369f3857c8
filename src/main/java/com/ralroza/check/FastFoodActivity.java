/*
 * Shows restaurant results from CrowdDataFile.getRequest in a list, loaded in pages on a
 * background task. onCreate starts the first load before any view exists; onCreateView builds the
 * list, the progress view and the footer button; startLoading.onPostExecute then sets the adapter
 * or, after a footer click, appends the next page. run_details fills the first page straight into
 * fetch, while run_details_token builds nextPage for the UI thread to append. The page token,
 * hasToken, status and moreClicked are shared between the background work and the UI callbacks,
 * and they decide whether the footer stays, hides or goes.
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

import com.ralroza.check.adapter.RestaurantArrayAdapter;
import com.ralroza.check.customlist.CustomRestaurant;
import com.ralroza.check.library.CrowdDataFile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restaurant list loaded page by page. A footer button fetches the next page using the page token
 * from the previous response.
 */
public class FastFoodActivity extends ListFragment {

    /**
     * Per-page arrays, reallocated to the page's row count on each load; only ids, reference and
     * couponSave span all pages.
     */
    private String[] wait;
    private String[] crowd;
    private String[] parking;
    private String[] name;
    private String[] address;
    private String[] miles;
    private String[] date;
    private String[] time;
    private String[] coupon;
    private String[] couponSave;
    private String[] reference;
    private String[] ids;
    private View root;
    /**
     * Number of rows held across pages; run_details_token uses it as the offset at which the next
     * page's ids, references and coupon ids are written.
     */
    private int loadedCount;
    private float[] rating;
    private CustomRestaurant restaurant;
    private RestaurantArrayAdapter adapter;
    private ArrayList<CustomRestaurant> fetch, nextPage;
    private ListView mList;
    private ImageButton moreButton;
    private boolean mListShown;
    private View mListContainer;
    private View mProgressContainer;
    /**
     * Token sent with the next request; hasToken is true only when the last response carried a
     * token longer than one character.
     */
    private String pageToken;
    private boolean hasToken;
    /**
     * Value of the response's "status" field: above 0 means rows came back and 0 means no results;
     * it keeps its previous value when parsing fails before the field is read.
     */
    private int status;
    private boolean firstLoadPending;
    /**
     * Set by the first footer click and never cleared, so every later load goes through
     * run_details_token.
     */
    private boolean moreClicked;
    private View moreView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        hasToken = false;
        pageToken = "";
        status = 0;
        moreClicked = false;
        loadedCount = 0;
        // These three arrays are indexed by list position across all pages, so onListItemClick can
        // look up any row. They hold a fixed 60 slots, while the per-page arrays are replaced on
        // every page.
        reference = new String[60];
        couponSave = new String[60];
        ids = new String[60];
        fetch = new ArrayList<CustomRestaurant>();
        // Stays true until the first load's onPostExecute, so a view built meanwhile inflates the
        // footer button and a view rebuilt later reuses it.
        firstLoadPending = true;
        // Started before onCreateView; onPreExecute then calls setListShown(false) while
        // mListShown is still false, so the call returns at once and touches no view.
        new startLoading().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        root = inflater.inflate(R.layout.mainlist, container, false);
        // give the empty view the id ListFragment uses internally for its empty text
        root.findViewById(R.id.internalEmpty).setId(0x00ff0001);
        mList = (ListView) root.findViewById(android.R.id.list);
        mListContainer = root.findViewById(R.id.listContainer);
        mProgressContainer = root.findViewById(R.id.progressContainer);
        mListShown = true;
        if(firstLoadPending) {
            moreView = inflater.inflate(R.layout.getmorebutton, mList, false);
            moreButton = (ImageButton) moreView.findViewById(R.id.getMore);
            setMoreButtonListener();
        }
        // A view rebuilt after the first load adds the footer back only while another page is
        // available.
        if(hasToken && !firstLoadPending){
            mList.addFooterView(moreView);
        }
        else if(status == 0 && !firstLoadPending){
            // A view rebuilt after a search without results shows the no-results text again.
            TextView tv = (TextView) root.findViewById(android.R.id.empty);
            tv.setText(R.string.nosearchresult);
            tv.setTypeface(CrowdDataFile.getCGothicB());
        }
        return root;
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id){
        // position indexes the arrays that span all pages, so a row on the second page, e.g.
        // position 25, reads slot 25 written by run_details_token.
        CrowdDataFile.setRef(reference[position]);
        CrowdDataFile.setCouponId(couponSave[position]);
        CrowdDataFile.setCount(true);
        CrowdDataFile.setId(ids[position]);
        startActivity(new Intent(getActivity().getApplicationContext(), RestaurantDetailActivity.class));
    }

    /** Switches between the list and the progress view, optionally animated. */
    public void setListShown(boolean shown, boolean animate) {
        // Returns when nothing changes, which also keeps a call made before onCreateView, like the
        // first load's, from touching containers that do not exist yet.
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

    /**
     * Set whether the list is currently shown in the UI.
     * Changes are animated.
     */
    @Override
    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    //Set whether the list is shown, without animation
    @Override
    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

    private void run_details(){

        CrowdDataFile.setTypes1("restaurant");
        // The first page starts at offset 0, so its ids, references and coupon ids are written
        // from slot 0.
        loadedCount = 0;
        try {
            JSONObject json;
            if(hasToken) {
                json = new JSONObject(CrowdDataFile.getRequest(pageToken, "restaurant"));
            }
            else{
                json = new JSONObject(CrowdDataFile.getRequest("restaurant"));
            }

            status = Integer.valueOf(json.getString("status"));
            if (status > 0) {
                String tokenString = json.getString("page_token");
                // A token of one character or less counts as none, so the footer is dropped after
                // this page.
                if(tokenString.length()>1){
                    hasToken = true;
                    pageToken = tokenString;
                }
                else{
                    hasToken = false;
                    pageToken = "";
                }
                JSONArray results = json.getJSONArray("results");
                loadedCount = results.length();
                wait = new String[loadedCount];
                crowd = new String[loadedCount];
                parking = new String[loadedCount];
                miles = new String[loadedCount];
                date = new String[loadedCount];
                time = new String[loadedCount];
                name = new String[loadedCount];
                address = new String[loadedCount];
                coupon = new String[loadedCount];
                rating = new float[loadedCount];
                for (int i = 0; i < loadedCount; i++) {
                    JSONObject sub = results.getJSONObject(i);
                    wait[i] = sub.getString("wait");
                    crowd[i] = sub.getString("crowd");
                    parking[i] = sub.getString("parking");
                    ids[i] = sub.getString("id");
                    reference[i] = sub.getString("reference");
                    miles[i] = sub.getString("miles");
                    date[i] = sub.getString("date");
                    time[i] = sub.getString("time");
                    name[i] = sub.getString("name");
                    address[i] = sub.getString("address");
                    coupon[i] = sub.getString("storeid");
                    couponSave[i] = coupon[i];
                    String rate = sub.getString("rating");
                    // An empty rating becomes 0; otherwise it is parsed, e.g. "4.5" gives 4.5.
                    if(rate.length()>0){
                        rating[i] = Float.parseFloat(rate);
                    }
                    else{
                        rating[i] = 0;
                    }
                    restaurant = new CustomRestaurant(ids[i], wait[i], crowd[i], parking[i], name[i],
                            address[i], miles[i], date[i], time[i], rating[i], coupon[i]);

                    // Rows go straight into fetch here because the adapter is built on fetch only
                    // after this load finishes.
                    fetch.add(restaurant);
                }
            }
        }
        catch (JSONException e) {
            // A row that fails to parse ends the page, so the count is the rows added.
            loadedCount = fetch.size();
        }
    }

    /**
     * Loads the next page and appends its rows after the loadedCount rows already held. Example: after
     * 20 rows, a second page of 20 fills slots 20–39 and loadedCount becomes 40.
     */
    private void run_details_token(){

        int pageLength = 0;
        CrowdDataFile.setTypes1("restaurant");
        // The page is gathered apart from fetch, which the list shows, and joins it on the UI thread.
        nextPage = new ArrayList<CustomRestaurant>();
        try {
            JSONObject json;
            if(hasToken) {
                json = new JSONObject(CrowdDataFile.getRequest(pageToken, "restaurant"));
            }
            else{
                json = new JSONObject(CrowdDataFile.getRequest("restaurant"));
            }

            status = Integer.valueOf(json.getString("status"));
            if (status > 0) {
                String tokenString = json.getString("page_token");
                if(tokenString.length()>1){
                    hasToken = true;
                    pageToken = tokenString;
                }
                else{
                    hasToken = false;
                    pageToken = "";
                }
                JSONArray results = json.getJSONArray("results");
                pageLength = results.length();
                wait = new String[pageLength];
                crowd = new String[pageLength];
                parking = new String[pageLength];
                miles = new String[pageLength];
                date = new String[pageLength];
                time = new String[pageLength];
                name = new String[pageLength];
                address = new String[pageLength];
                rating = new float[pageLength];
                coupon = new String[pageLength];
                for (int i = 0; i < pageLength; i++) {
                    JSONObject sub = results.getJSONObject(i);
                    wait[i] = sub.getString("wait");
                    crowd[i] = sub.getString("crowd");
                    parking[i] = sub.getString("parking");
                    // Only these three arrays are offset by loadedCount; the others are page-local
                    // and start at 0.
                    ids[loadedCount + i] = sub.getString("id");
                    reference[loadedCount + i] = sub.getString("reference");
                    miles[i] = sub.getString("miles");
                    date[i] = sub.getString("date");
                    time[i] = sub.getString("time");
                    name[i] = sub.getString("name");
                    address[i] = sub.getString("address");
                    coupon[i] = sub.getString("storeid");
                    couponSave[loadedCount + i ] = coupon[i];
                    String rate = sub.getString("rating");
                    if(rate.length()>0){
                        rating[i] = Float.parseFloat(rate);
                    }
                    else{
                        rating[i] = 0;
                    }
                    restaurant = new CustomRestaurant(ids[loadedCount + i], wait[i], crowd[i], parking[i], name[i],
                            address[i], miles[i], date[i], time[i], rating[i], coupon[i]);

                    nextPage.add(restaurant);
                }
                // Added only after the whole page has parsed; if parsing fails, the catch adds
                // just the rows that made it into nextPage.
                loadedCount = loadedCount + pageLength;
            }
        }
        catch (JSONException e) {
            loadedCount = loadedCount + nextPage.size();
        }

    }

    private void setMoreButtonListener(){
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer is hidden rather than removed while loading, so onPostExecute can
                // show it again or remove it.
                moreClicked = true;
                moreView.setVisibility(View.INVISIBLE);
                new startLoading().execute();
            }
        });
    }

    private class startLoading extends AsyncTask<Object, String, Boolean> {
        @Override
        protected void onPreExecute() {
            if(!moreClicked) {
                setListShown(false, true);
            }
        }

        protected Boolean doInBackground(Object... params) {
            // The network request and parsing run here, off the UI thread; the returned value is
            // not used.
            if(!moreClicked) {
                run_details();
            }
            else{
                run_details_token();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (status > 0) {
                if(!moreClicked) {
                    if (hasToken) {
                        // The footer is added before setListAdapter, the order older ListView
                        // versions require for footers.
                        mList.addFooterView(moreView);
                    }
                    // The adapter is built on fetch; later pages are added to fetch and announced
                    // with notifyDataSetChanged.
                    adapter = new RestaurantArrayAdapter(getActivity(), fetch);
                    setListAdapter(adapter);
                }
                else{
                    if(hasToken){
                        moreView.setVisibility(View.VISIBLE);
                    }
                    else{
                        // With no further token the footer is removed, which ends paging.
                        mList.removeFooterView(moreView);
                    }
                    // Appending on the UI thread keeps the list's data from changing while the
                    // list draws it.
                    fetch.addAll(nextPage);
                    adapter.notifyDataSetChanged();
                }
            }
            else if (status == 0 && !moreClicked) {
                TextView tv = (TextView) root.findViewById(android.R.id.empty);
                tv.setText(R.string.nosearchresult);
                tv.setTypeface(CrowdDataFile.getCGothicB());
            }
            if(!moreClicked) {
                setListShownNoAnimation(true);
            }
            else if(status <= 0){
                moreView.setVisibility(View.VISIBLE);
            }
            // From here on, a rebuilt view reuses moreView and adds it as a footer only while
            // hasToken is true.
            firstLoadPending = false;
        }
    }

}
