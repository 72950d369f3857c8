/*
 * Lists the user's favourites and opens the matching detail screen when one is tapped.
 * startLoading shows a dialog and fetches and parses the list off the UI thread in run_details.
 * Its onPostExecute then rebuilds the content view, sets the adapter from the names and wires the
 * click handler. The created flag makes the first onResume after onCreate skip a second load, so
 * the list loads once at start and again on each later return to the screen.
 */
package com.ralroza.check;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralroza.check.adapter.FavoriteArrayAdapter;
import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.CrowdHelperFile;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends ListActivity {

    /**
     * Parallel arrays filled by run_details; index i in each describes the same favourite,
     * matching its list position.
     */
    private String[] type;
    private String[] id;
    private String[] name;
    private String[] ref;
    private String[] couponId;
    /**
     * True only between onCreate and the first onResume, which clears it.
     */
    private boolean created = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        created = true;
        new startLoading().execute();
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(created){
            created = false;
        }
        else{
            new startLoading().execute();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Analytics start and stop are paired across onStart and onStop so each visible period of
        // the screen is reported.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void run_details(){
        Intent myInt = getIntent();
        // The launching intent has to carry an "info" string array of at least three items, which
        // are passed in order to getFavorite.
        String[] info = myInt.getStringArrayExtra("info");
        try{

            JSONObject json = new JSONObject(CrowdDataFile.getFavorite(info[0], info[1], info[2]));
            JSONArray results = json.getJSONArray("results");
            int count = results.length();
            type = new String[count];
            id = new String[count];
            name = new String[count];
            ref = new String[count];
            couponId = new String[count];
            for(int i=0; i < count; i++){
                JSONObject sub = results.getJSONObject(i);
                type[i] = sub.getString("type");
                id[i] = sub.getString("id");
                name[i] = sub.getString("name");
                ref[i] = sub.getString("ref");
                couponId[i] = sub.getString("storeid");
            }

        }
        catch(JSONException e){
            // No answer or one that cannot be read: onPostExecute shows an empty list and says why.
            name = null;
        }
    }

    private class startLoading extends AsyncTask<Object, String, Boolean>{
        @Override
        protected void onPreExecute(){
            CrowdHelperFile.callDialog(FavoriteActivity.this,"","Loading..");
        }
        protected Boolean doInBackground(Object ... find){
            run_details();
            return false;
        }
        protected void onPostExecute(Boolean result){
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View favoriteView = inflater.inflate(R.layout.favorite, getListView(), false);
            // The layout is inflated and set again on every load, replacing the previous list and
            // its listener.
            setContentView(favoriteView);
            if(name == null){
                // An empty array still lets the adapter be built, so the screen shows an empty
                // list along with the toast.
                name = new String[0];
                Toast.makeText(FavoriteActivity.this, "Sorry we could not connect to our servers, please check to see if you have an internet connection and try again", Toast.LENGTH_LONG).show();
            }
            // The adapter gets only the names; the click handler reads the other arrays at the
            // same position.
            setListAdapter(new FavoriteArrayAdapter(FavoriteActivity.this, name));
            ListView listView = getListView();
            listView.setTextFilterEnabled(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i;
                    CrowdDataFile.setRef(ref[position]);
                    // The restaurant list passes true here, and favourites pass false.
                    CrowdDataFile.setCount(false);
                    CrowdDataFile.setId(FavoriteActivity.this.id[position]);
                    CrowdDataFile.setCouponId(couponId[position]);
                    // The stored type picks the screen: 0 is the hotel, 1 the coffee, 2 the
                    // restaurant, 3 the bar and 4 the club detail screen.
                    int k = Integer.valueOf(type[position]);
                    switch (k) {
                        case 0:
                            i = new Intent(FavoriteActivity.this, HotelDetailActivity.class);
                            break;
                        case 1:
                            i = new Intent(FavoriteActivity.this, CoffeeDetailActivity.class);
                            break;
                        case 2:
                            i = new Intent(FavoriteActivity.this, RestaurantDetailActivity.class);
                            break;
                        case 3:
                            i = new Intent(FavoriteActivity.this, BarDetailActivity.class);
                            break;
                        case 4:
                            i = new Intent(FavoriteActivity.this, ClubDetailActivity.class);
                            break;
                        default:
                            i = null;
                    }

                    startActivity(i);

                }

            });
            // Closed only after the list is set up, so the dialog stays up through the whole
            // rebuild.
            CrowdHelperFile.removeDialog();
        }

    }

}
