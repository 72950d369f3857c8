/*
 * Shows a list of local events read from a JSON payload supplied by CrowdDataFile. On create, an
 * AsyncTask shows a loading dialog and parses the events in the background into parallel arrays,
 * downloading each thumbnail along the way. Back on the UI thread it installs the list layout and
 * adapter if any events were parsed, then dismisses the dialog. Tapping a row hands that event's
 * url to CrowdDataFile and opens LocalEventsPage. The arrays and num are written by the background
 * parse and read only by the UI callbacks that run after it.
 */
package com.ralroza.check;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralroza.check.adapter.LocalEventsArrayAdapter;
import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.CrowdHelperFile;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalEvents extends ListActivity {

	/**
	 * num is the count of parsed events; it stays 0 when page_size is not positive or parsing
	 * throws before it is set.
	 */
	private int pageSize,num;
	/**
	 * Parallel arrays: index i in each one describes the same event, and the row click handler
	 * relies on that shared indexing.
	 */
	private String [] title,date,place,thumb_link,page_url,venue_address,city_name;
	private Bitmap [] picture;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		new startLoading().execute();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Runs on the background thread. A JSONException anywhere is swallowed, so if one is thrown
	 * inside the loop, num is already set while later slots remain null.
	 */
	private void run_details() {
		try {
        	String json = CrowdDataFile.getEventDetails();
        	JSONObject mainObject = new JSONObject(json);
        	// page_size arrives as a string and is converted; only a positive value leads to
        	// reading the event array.
        	pageSize = Integer.valueOf(mainObject.getString("page_size"));
        	if(pageSize>0) {
        		JSONObject events=mainObject.getJSONObject("events");
        		JSONArray details = events.getJSONArray("event");
        		num = details.length();
        		title = new String[num];
        		date = new String[num];
        		place = new String[num];
        		thumb_link = new String[num];
        		picture = new Bitmap[num];
        		page_url = new String[num];
        		venue_address = new String[num];
        		city_name = new String[num];
        		for(int i=0;i<num;i++) {
        			JSONObject c = details.getJSONObject(i);
        			title[i]=c.getString("title");
        			date[i]=c.getString("start_time");
        			place[i]=c.getString("venue_name");
        			page_url[i]=c.getString("url");
        			venue_address[i]=c.getString("venue_address");
        			city_name[i]=c.getString("city_name");
        			// Each level of the image path (image, block178, url) may be missing or JSON
        			// null. Any gap gives the "no image" marker and the placeholder picture.
        			if(!c.has("image") || c.isNull("image")) {
        				thumb_link[i]="no image";
        				// Downloads run one after another on this thread, so loading time grows
        				// with the number of events.
        				picture[i]=downloadBitmap("http://images.example/eventful/pic178.jpg");
        			} else {
        				JSONObject image = c.getJSONObject("image");
        				if(!image.has("block178") || image.isNull("block178")) {
        					thumb_link[i]="no image";
        					picture[i]=downloadBitmap("http://images.example/eventful/pic178.jpg");
        				} else {
        					JSONObject block178 = image.getJSONObject("block178");
        					if(!block178.has("url") || block178.isNull("url")) {
        						thumb_link[i]="no image";
        						picture[i]=downloadBitmap("http://images.example/eventful/pic178.jpg");
        					} else {
        						thumb_link[i]=block178.getString("url");
        						picture[i]=downloadBitmap(thumb_link[i]);
        					}
        				}
        			}
        		}
        	}
        } catch (JSONException e) {
        }
	}
	
	private class startLoading extends AsyncTask<Object, String, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			CrowdHelperFile.callDialog(LocalEvents.this,"","Loading...");
		}
		
		@Override
		protected Boolean doInBackground(Object... connects)
	    {
			run_details();
			// The returned value is not used; onPostExecute decides by num instead.
			return false;
		}
	    
		@Override
		protected void onPostExecute(Boolean attempt)
		{
			// With no events the list layout is never set, and only the dialog is removed.
			if(num>0) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View localEventsStructure = inflater.inflate(R.layout.localeventsstructure, getListView(), false);
				setContentView(localEventsStructure); 
				setListAdapter(new LocalEventsArrayAdapter(LocalEvents.this,title,date,place,picture,venue_address,city_name));
				ListView lv = getListView();
				lv.setTextFilterEnabled(true);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v,int position, long id) {
						// position indexes page_url directly, since the adapter was built from
						// arrays in the same order.
						CrowdDataFile.setEventPage(page_url[position]);
						Intent intent = new Intent(v.getContext(),LocalEventsPage.class);
						startActivity(intent);
					}
				});
			}
			// Runs whether or not a list was shown, so the dialog never outlives loading.
			CrowdHelperFile.removeDialog();
		}
	}
	
	/**
	 * Fetches the URL's content as a stream and decodes it into a bitmap. Null is returned on a
	 * malformed URL, on an I/O error, or when decoding fails.
	 */
	public static Bitmap downloadBitmap(String img_url) { 
	     URL url;
	     Bitmap image = null;
	     InputStream is = null;
	     try {
	          url = new URL(img_url);
	          is = (InputStream) url.getContent();
	          image = BitmapFactory.decodeStream(is);
	          is.close();
	     } catch (MalformedURLException e) {
	          e.printStackTrace();
	          return image;
	     } catch (IOException e) {
	          e.printStackTrace();
	          return image;
	     }
	     return image;
	}
}
