/*
 * Shows one place's details: a header with its name, address, phone, website, rating, street
 * picture and newest crowd report, a list of older reports, and buttons to update, get directions,
 * open street view, save a favorite and open coupons. Work runs in the startLoading task. For
 * details, run_details fetches and parses the reply into the activity's fields on a background
 * thread, and onPostExecute then builds the views from those fields. The shared whichTask field
 * picks the job and the view that follows. A bound location service supplies the user's position,
 * so the update button only works within 250 yards of the place. The updated flag makes the
 * details reload on resume after the update screen was opened.
 */
package com.ralroza.check;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroza.check.adapter.BlankDetailsArrayAdapter;
import com.ralroza.check.adapter.RestaurantDetailsArrayAdapter;
import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.CrowdHelperFile;
import com.ralroza.check.library.DatabaseHolder;
import com.ralroza.check.library.GetUsersCurrentLocation;
import com.ralroza.check.socialmedia.PostToFacebook;
import com.ralroza.check.socialmedia.PostToTwitter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantDetailActivity extends ListActivity {

	/**
	 * status holds the reply's status code; num is the length of the "results" array, whose first
	 * entry goes to the fields ending in 0 and whose other entries go to the arrays.
	 */
	private int 	status, num;
	private float 	rating;
	/**
	 * Fields ending in 0 hold the newest report. latitude and longitude stay as text and remain
	 * null until a reply is parsed, which the update and favorite handlers check.
	 */
	private String 	name, comment0, wait0, crowd0, parking0, user0, id, 
					date_time0, time_zone0, haspic0, idpic0,
					latitude,  longitude, 
					phone,     website,
					formattedAddress,
					couponId;
	private Bitmap  streetViewPic;
	private GetUsersCurrentLocation 	getUsersLocation;
	/**
	 * updated starts true so the first onCreate loads once. mBound records whether the connection
	 * is live, so onStop unbinds only when bound.
	 */
	private boolean updated = true, mBound;

	private TwitterAuthClient mTwitterAuthClient;

	/**
	 * The report arrays run in parallel with length num - 1: entry i holds results entry i + 1.
	 * address holds six parts from "info". favInfo is filled by the favorite click and read later
	 * by the background task.
	 */
	private String[] 	address, 
					 	user, wait, crowd, 
					 	parking, comment,
					 	time_zone, date_time,
					 	favInfo,
					 	idpic,
					 	haspic;

	/**
	 * Read and written on both the UI thread and the task's background thread; run_details may
	 * change it from 0 to -1 before onPostExecute reads it.
	 */
	private int whichTask = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Twitter.initialize(this);
		mTwitterAuthClient = new TwitterAuthClient();

		Intent i = new Intent(this, GetUsersCurrentLocation.class);
		// getUsersLocation is only set once onServiceConnected runs, which happens after this call
		// returns.
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);

		// delete image
		if(CrowdDataFile.getHasPic()){
			// A picture file left from an earlier update is removed and its record cleared, so the
			// next update starts without it.
			File file = new File(CrowdDataFile.getOutputUpdatePic());
			file.delete();
			CrowdDataFile.setHasPic(false);
			CrowdDataFile.setOutputUpdatePic(null);
		}

		// Read once here; update_directions disables the coupon button when this is "0".
		couponId 		= CrowdDataFile.getCouponId();

		if(updated){
			updated = false;
			whichTask = 0;
			new startLoading().execute();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebinds after onStop has unbound, for example when the user returns to this screen.
		if(!mBound) {
			Intent intent = new Intent(this, GetUsersCurrentLocation.class);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
		// Report the activity start to Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast only works because the service hands back its own local binder in this
			// process.
			GetUsersCurrentLocation.LocalBinder binder = (GetUsersCurrentLocation.LocalBinder) service;
			getUsersLocation = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		if(CrowdDataFile.getHasPic()){
			File file = new File(CrowdDataFile.getOutputUpdatePic());
			file.delete();
			CrowdDataFile.setHasPic(false);
			CrowdDataFile.setOutputUpdatePic(null);
		}

		if(updated){
			updated = false;
			whichTask = 0;
			new startLoading().execute();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Unbinding a connection that is not bound throws, so the flag guards the call and is
		// cleared right after.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the Twitter auth client so a login started by a share fragment
        // can finish. Request code 1 is the update screen opened by the update button.
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
		String text = "";
		if(requestCode == 1){
			if(resultCode == RESULT_OK){
				String result = data.getStringExtra("result");
				// Any value other than the three checked leaves text empty, so an empty toast is
				// shown.
				if(result.equals("OK")){
					
					text = "Thank you for updating this location";
					// Each share fragment is added only when its flag is 1; both can be added at
					// once.
					if(CrowdDataFile.getTwitterShare_LoggedIn() == 1){
						PostToTwitter fragment = new PostToTwitter();
						getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
					}
					if(CrowdDataFile.getFaceBoookShare_LoggedIn() == 1){
						PostToFacebook fragment = new PostToFacebook();
						getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
					}
				}
				else if(result.equals("Duplicate")){
					text = "Sorry, only allowed to update the same location in 15 minutes increments";
				}
				else if(result.equals("NoConnection")){
					text = "Sorry we could not connect to our servers, please check to see if you have an internet connection and try again";
				}

				Toast.makeText(this.getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * whichTask selects the job: 0 loads details, 1 sends favInfo as a favorite, and -1 (set by
	 * run_details) shows the server error. The dialog opened in onPreExecute is closed at the end
	 * of onPostExecute in every case.
	 */
	private class startLoading extends AsyncTask<Object, String, Boolean>{
		@Override
		protected void onPreExecute() {
			// The dialog is opened on the UI thread before the background work starts.
			CrowdHelperFile.callDialog(RestaurantDetailActivity.this, "", "Loading...");
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// whichTask is read here before run_details can reset or change it.
			if(whichTask == 0){
				run_details();
			}else if(whichTask == 1){
				return CrowdDataFile.sendFavorite(favInfo);
			}

			// The return value is read only by the favorite job. onPostExecute branches on
			// whichTask, which run_details may have changed to -1.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(whichTask == 0){

				LayoutInflater inflater = (LayoutInflater) RestaurantDetailActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);

				// Inflated with no parent; it becomes the list header further down.
				View header = inflater.inflate(R.layout.resdetaillisthead, null);
				AdView mAdView = (AdView) header.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
				Typeface cGothicB 		= CrowdDataFile.getCGothicB();
				Typeface cGothicBI 		= CrowdDataFile.getCGothicBI();
				Typeface forte 		= CrowdDataFile.getForte();

				ImageButton locationPic   	= (ImageButton) header.findViewById(R.id.locationPic);
				locationPic.setImageBitmap(streetViewPic);

				TextView nametv         	= (TextView) header.findViewById(R.id.name);
				nametv.setText(Html.fromHtml("<b>" +  name + "</b>"));
				nametv.setTypeface(cGothicB);
				TextView addresstv      	= (TextView) header.findViewById(R.id.address);
				// Parts are laid out as 0 and 1 on the first line, then 2, 3 and 5, a comma, and 4
				// on the second line.
				addresstv.setText(Html.fromHtml(address[0] + " " + address[1] + "<br />" + address[2] + " " +
						address[3] + " " + address[5] + ", " + address[4]));
				TextView phonetv        	= (TextView) header.findViewById(R.id.phone);
				phonetv.setText(Html.fromHtml(phone));
				TextView web         		= (TextView) header.findViewById(R.id.website);
				web.setSelected(true);
				web.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				web.setSingleLine(true);
				web.setText(Html.fromHtml("<a href='" + website + "'>" + website + "</a>"));

				RatingBar ratingBar 	 	= (RatingBar) header.findViewById(R.id.rating);
				ratingBar.setRating(rating);
				// num > 0 means at least one report exists; the newest is shown in the header from
				// the fields ending in 0.
				if(num > 0){
					TextView waitText        	= (TextView) header.findViewById(R.id.wait);
					waitText.setText(Html.fromHtml("<b>Wait: </b>" +      wait0));
					TextView crowdText       	= (TextView) header.findViewById(R.id.crowd);
					crowdText.setText(Html.fromHtml("<b>Crowd: </b>" +    crowd0));
					TextView parkingText     	= (TextView) header.findViewById(R.id.parking);
					parkingText.setText(Html.fromHtml("<b>Parking: </b>" + parking0));
					TextView name2        = (TextView) header.findViewById(R.id.name2);
					name2.setText(Html.fromHtml("<b>By: " + user0 + "</b>"));
					name2.setTypeface(cGothicBI);
					TextView time        = (TextView) header.findViewById(R.id.time);
					time.setText(Html.fromHtml(date_time0 + time_zone0));
					time.setTypeface(cGothicBI);
					TextView comments        = (TextView) header.findViewById(R.id.comment);
					comments.setText(Html.fromHtml(comment0));
					comments.setTypeface(forte);
					// A pic value of 0, or none, shows a blank image. Any other number makes the
					// header row open ViewVerificationPic with idpic0.
					if(haspic0 != null){
						if(Integer.valueOf(haspic0) == 0){
							ImageView pictureTaken = (ImageView) header.findViewById(R.id.imageView1);
							pictureTaken.setImageResource(R.drawable.blankpng);
						}
						else{
							OnClickListener click1 = new OnClickListener(){

								@Override
								public void onClick(View v) {
									Intent i = new Intent(v.getContext(), ViewVerificationPic.class);
									i.putExtra("pic", idpic0);
									i.putExtra("num", "2");
									RestaurantDetailActivity.this.startActivity(i);
								}
							};
							LinearLayout setClick = (LinearLayout) header.findViewById(R.id.LinearLayout5);
							setClick.setClickable(true);
							setClick.setOnClickListener(click1);
						}
					}
					else{
						ImageView pictureTaken = (ImageView) header.findViewById(R.id.imageView1);
						pictureTaken.setImageResource(R.drawable.blankpng);
					}
				}else{
					ImageView pictureTaken = (ImageView) header.findViewById(R.id.imageView1);
					pictureTaken.setImageResource(R.drawable.blankpng);

					TextView waitText        	= (TextView) header.findViewById(R.id.wait);
					waitText.setText(Html.fromHtml("<b>" +  "Be the first to update this location" + "</b>"));
					waitText.setTypeface(cGothicB);
				}

				CrowdDataFile.setCount(false);

				View content = inflater.inflate(R.layout.resdetaillist, null);

				ListView list = (ListView) content.findViewById(android.R.id.list);

				ImageButton updateButton 	= (ImageButton) content.findViewById(R.id.update);
				ImageButton directions 		= (ImageButton) content.findViewById(R.id.directions);
				ImageButton addFavorite 	= (ImageButton) content.findViewById(R.id.favorite);
				ImageButton couponButton 		= (ImageButton) content.findViewById(R.id.bgcoupon);



				// Buttons are wired before the view is shown; the same method serves the error
				// view.
				update_directions(updateButton, directions, locationPic, 
						addFavorite, couponButton);
				
				// The header is added before the adapter is set, and the content holds
				// android.R.id.list, so ListActivity uses this list.
				list.addHeaderView(header);
				setContentView(content);

				// With num 1 the only report is already in the header, so the list gets the blank
				// adapter, as it does with num 0.
				if(num > 0){
					if(num > 1){
						setListAdapter(new RestaurantDetailsArrayAdapter(RestaurantDetailActivity.this,
								user, wait, crowd, parking, comment, date_time, time_zone, haspic));

						ListView lv = getListView();

						lv.setTextFilterEnabled(true);

						// List positions are offset by one for the header, so position p maps to
						// array entry p - 1.
						lv.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

								// position 0 is the header view
								if(position > 0 && idpic[position - 1] != null){
									if(Integer.valueOf(haspic[position - 1]) == 1){
										Intent i = new Intent(view.getContext(), ViewVerificationPic.class);
										i.putExtra("pic", idpic[position - 1]);
										i.putExtra("num", "2");
										RestaurantDetailActivity.this.startActivity(i);
									}
								}

							}
						});
					}else{
						setListAdapter(new BlankDetailsArrayAdapter(RestaurantDetailActivity.this, R.layout.restaurantdetaillist));
					}
				}else{
					setListAdapter(new BlankDetailsArrayAdapter(RestaurantDetailActivity.this, R.layout.restaurantdetaillist));
				}
			}
			else if(whichTask == 1){
				// result is the value sendFavorite returned in doInBackground.
				Toast.makeText(RestaurantDetailActivity.this.getApplicationContext(), 
						result ? "Favorite has been added" : "Sorry, the favorite could not be added", 
						Toast.LENGTH_LONG).show();
			}else if(whichTask == -1){
				// The error view shows only the header message. The buttons are still wired, but
				// latitude is null, so update and favorite return early.
				LayoutInflater inflater = (LayoutInflater) RestaurantDetailActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);

				View header = inflater.inflate(R.layout.resdetaillisthead, null);
				Typeface cGothicB 		= CrowdDataFile.getCGothicB();

				ImageButton locationPic   	= (ImageButton) header.findViewById(R.id.locationPic);
				ImageView pictureTaken = (ImageView) header.findViewById(R.id.imageView1);
				pictureTaken.setImageResource(R.drawable.blankpng);
				TextView waitText        	= (TextView) header.findViewById(R.id.wait);
				waitText.setText(Html.fromHtml("<b>" +  "Sorry we are having problems connecting to our server, please make sure you have an internet connection" + "</b>"));
				waitText.setTypeface(cGothicB);

				CrowdDataFile.setCount(false);

				View content = inflater.inflate(R.layout.resdetaillist, null);

				ListView list = (ListView) content.findViewById(android.R.id.list);

				ImageButton updateButton 	= (ImageButton) content.findViewById(R.id.update);
				ImageButton directions 		= (ImageButton) content.findViewById(R.id.directions);
				ImageButton addFavorite 	= (ImageButton) content.findViewById(R.id.favorite);
				ImageButton couponButton 		= (ImageButton) content.findViewById(R.id.bgcoupon);

				update_directions(updateButton, directions, locationPic, 
						addFavorite, couponButton);

				list.addHeaderView(header);
				setContentView(content);
				
				setListAdapter(new BlankDetailsArrayAdapter(RestaurantDetailActivity.this, R.layout.restaurantdetaillist));
			}
			// Runs after every branch, so the dialog opened in onPreExecute is always closed.
			CrowdHelperFile.removeDialog();
		}

	}

	private void run_details(){

		// Resets any 1 left by an earlier favorite task, so this call starts on the details path.
		whichTask 		= 0;

		try {
			// A blocking fetch, run here on the task's background thread.
			JSONObject json_data = new JSONObject(CrowdDataFile.getDetails("restaurant"));

			// Status -1, or a reply that cannot be read, switches to the error view. Other negative
			// values leave whichTask at 0 and nothing is parsed.
			status = Integer.valueOf(json_data.getString("status"));

			if (status >= 0)
			{	
				JSONArray jArray = json_data.getJSONArray("results");
				num					= jArray.length();
				if(num > 0){
					
					// Index 0 goes to the fields ending in 0, so arrays hold one fewer. For
					// example, num 3 maps entry 0 to user0, entry 1 to user[0] and entry 2 to
					// user[1].
					user = new String[num - 1];
					wait = new String[num - 1];
					crowd = new String[num - 1];
					parking = new String[num - 1];
					comment = new String[num - 1];
					date_time = new String[num - 1];
					time_zone = new String[num - 1];
					idpic = new String[num - 1];
					haspic = new String[num - 1];



					for(int i = 0; i < num; i++){
						JSONObject jData = jArray.getJSONObject(i);
						if(i == 0){
							idpic0					= jData.getString("idpic");
							user0					= jData.getString("user");
							wait0					= jData.getString("wait");
							crowd0					= jData.getString("crowd");
							parking0				= jData.getString("parking");
							comment0				= jData.getString("comment");
							date_time0				= jData.getString("date_time");
							time_zone0				= jData.getString("time_zone");
							haspic0					= jData.getString("pic");
						}else{
							idpic[i - 1]			   = jData.getString("idpic");
							user[i - 1]                = jData.getString("user");
							wait[i - 1]                = jData.getString("wait");
							crowd[i - 1]               = jData.getString("crowd");
							parking[i - 1]             = jData.getString("parking");
							comment[i - 1]             = jData.getString("comment");
							date_time[i - 1]           = jData.getString("date_time");
							time_zone[i - 1]           = jData.getString("time_zone");
							haspic[i - 1]           = jData.getString("pic");
						}
					}
				}


				// Only the first element of "info" is read for the place's data.
				JSONArray jArray2 = json_data.getJSONArray("info");

				JSONObject jData2 = jArray2.getJSONObject(0);

				id			 = jData2.getString("id");
				name	     = jData2.getString("name");

				// Each part is set to "" first. Any key missing below makes getString throw, and
				// the catch switches to the error view.
				address = new String[6];
				
				for(int i = 0; i < 6; i++)
					address[i] = "";



				address[0]	 = jData2.getString("address0");
				address[1]	 = jData2.getString("address1");
				address[2]	 = jData2.getString("address2");
				address[3]	 = jData2.getString("address3");
				address[4]	 = jData2.getString("address4");
				address[5]	 = jData2.getString("address5");
				phone 		 = jData2.getString("phone");
				latitude	 = jData2.getString("latitude");
				longitude	 = jData2.getString("longitude");
				website		 = jData2.getString("website");
				formattedAddress	 = jData2.getString("formattedAddress");
				String ratingTemp = jData2.getString("rating");
				// An empty rating string gives 0 stars instead of failing in parseFloat.
				if(ratingTemp.length() > 0){
					rating = Float.parseFloat(ratingTemp);
				}else rating = 0.0f;
				// Fetched here on the background thread; onPostExecute puts it on the header
				// button.
				streetViewPic = CrowdDataFile.getStreetViewPic(latitude, longitude);
			}else if(status == -1){
				// Only -1 is copied into whichTask; other negative codes leave it at 0.
				whichTask 		= status;
			}



		} catch (JSONException e) {
			// Fields parsed before the failure keep their values, but the error view ignores them.
			whichTask 		= -1;
		}

	}

	private void update_directions(ImageButton updateButton, ImageButton directions, ImageButton locationPic, 
			ImageButton addFavorite, ImageButton couponButton){
		// The button is disabled and blanked, but it still gets the coupon listener below.
		if(couponId.equals("0")){
			couponButton.setEnabled(false);
			couponButton.setBackgroundResource(R.drawable.footerbg);
			couponButton.setImageResource(R.drawable.blankpng);
		}
		OnClickListener mUpdate = new OnClickListener(){

			@Override
			public void onClick(View v) {

				DatabaseHolder db = new DatabaseHolder(v.getContext());
				// With no stored rows the login screen opens instead; with rows, the first user
				// details supply email, password and zip.
				if(db.getRowCount() > 0){
					// The error view has no place loaded, so there is nothing to update.
					if(latitude == null) return;
					Intent intent = new Intent(v.getContext(), MakeUpdateActivity.class);
					// Passed as the "info" extra in this order: "2", name, id, email, password,
					// latitude, longitude, zip, formattedAddress.
					String[] values = new String[9];
					values[0] = "2";
					values[1] = name;
					HashMap<String, String> userDetails = db.getUserDetails();
					values[2] = id;
					values[3] = userDetails.get("email");
					values[4] = userDetails.get("password");
					values[5] = latitude;
					values[6] = longitude;
					values[7] = userDetails.get("zip");
					values[8] = formattedAddress;
					
					
					// Uses the service bound in onCreate or onStart.
					Location userLocation = getUsersLocation.getCurrentLocation();
					double[] userPosition = new double[2];
					userPosition[0] = userLocation.getLatitude();
					userPosition[1] = userLocation.getLongitude();
					double placeLat = Double.valueOf(latitude);
					double placeLng = Double.valueOf(longitude);
					
					// Haversine distance: 3958.75 is the Earth's radius in miles, and times 1760
					// gives yards. For example, a difference of only 0.001 degrees latitude gives
					// c of about 1.745e-5, so 3958.75 * 1.745e-5 * 1760 is about 122 yards, which
					// is allowed.
					double dLat = Math.toRadians(userPosition[0] - placeLat);
				    double dLng = Math.toRadians(userPosition[1] - placeLng);
				    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
				            Math.cos(Math.toRadians(placeLat)) * Math.cos(Math.toRadians(userPosition[0])) *
				            Math.sin(dLng/2) * Math.sin(dLng/2);
				    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
				    double dist = (3958.75 * c) * 1760d; // in yards units
					
				    // More than 250 yards only shows a toast; the update screen is not opened.
				    if(dist > 250)
				    	Toast.makeText(RestaurantDetailActivity.this.getApplicationContext(), 
								"Sorry, you are not within this area or your GPS is slightly inaccurate at the moment.", 
								Toast.LENGTH_LONG).show();
					else{
						// Set before launching, so onResume reloads the details when the update
						// screen closes.
						updated = true;
						intent.putExtra("info", values);
						startActivityForResult(intent, 1);
					}
				}else{
					Intent login = new Intent(v.getContext(), LoginScreenActivity.class);
					startActivity(login);
				}
			}

		};

		OnClickListener mDirections = new OnClickListener(){

			@Override
			public void onClick(View v) {

				// Routes from the position stored in CrowdDataFile to this place.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?saddr=" + CrowdDataFile.getLatitude()
								+ "," + CrowdDataFile.getLongitude() + "&daddr=" + latitude + "," + longitude));
				// Sends the intent to the Maps app's own activity instead of letting the system
				// choose.
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivity(intent);
			}

		};

		OnClickListener mStreetView = new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Opens Street View at this location
				Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" + latitude + "," + longitude + 
						"&cbp=1,1,,1,-5.27&mz=21");
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				startActivity(mapIntent);
			}
		};

		OnClickListener addFavoriteListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				DatabaseHolder db = new DatabaseHolder(v.getContext());
				if(db.getRowCount() > 0){
					// The error view has no place loaded, so there is nothing to keep.
					if(latitude == null) return;
					// Kept in a field because the background task reads it. It uses the same order
					// as the update values, without the address.
					favInfo = new String[8];
					favInfo[0] = "2";
					favInfo[1] = name;
					HashMap<String, String> userDetails = db.getUserDetails();
					favInfo[2] = id;
					favInfo[3] = userDetails.get("email");
					favInfo[4] = userDetails.get("password");
					favInfo[5] = latitude;
					favInfo[6] = longitude;
					favInfo[7] = userDetails.get("zip");
					// Set before execute, so doInBackground sends the favorite and onPostExecute
					// only shows a toast, leaving the view as it is.
					whichTask = 1;
					new startLoading().execute();
				}else{
					Intent login = new Intent(v.getContext(), LoginScreenActivity.class);
					startActivity(login);
				}
			}
		};
		
		OnClickListener mCoupon = new OnClickListener(){

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(v.getContext(), CouponActivity.class);
				startActivity(intent);
			}
		};

		// The listeners are attached to the views of whichever layout was just inflated.
		updateButton.setOnClickListener(mUpdate);
		directions.setOnClickListener(mDirections);
		locationPic.setOnClickListener(mStreetView);
		addFavorite.setOnClickListener(addFavoriteListener);
		couponButton.setOnClickListener(mCoupon);
	}

}
