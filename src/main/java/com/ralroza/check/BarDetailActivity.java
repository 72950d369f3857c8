/*
 * Shows one bar's details and its list of crowd updates, and lets a logged-in user post an update
 * or save the bar as a favorite. onCreate and onResume start a startLoading task. On a worker
 * thread it parses the cached details reply from CrowdDataFile into the activity's fields, and on
 * the UI thread it builds a header and list from them, or an error view. The shared whichTask
 * field tells the task which job to run and what to show: 0 loads details, 1 sends a favorite, -1
 * shows the error view. A bound location service supplies the user's position, which the update
 * button checks against the bar's coordinates before opening the update screen, and the updated
 * flag makes the page reload when the user comes back.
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
import android.util.Log;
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

import com.ralroza.check.adapter.BarDetailsArrayAdapter;
import com.ralroza.check.adapter.BlankDetailsArrayAdapter;
import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.CrowdHelperFile;
import com.ralroza.check.library.DatabaseHolder;
import com.ralroza.check.library.GetUsersCurrentLocation;
import com.ralroza.check.socialmedia.PostToFacebook;
import com.ralroza.check.socialmedia.PostToTwitter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarDetailActivity extends ListActivity {

	/**
	 * Set only when the service connection reports the binding, so it stays null until the service
	 * has connected; the update button reads the user's position from it.
	 */
	private GetUsersCurrentLocation getUsersLocation;
	private boolean mBound;

	/**
	 * Fields ending in 0 hold the newest update, the first element of the results array, which
	 * fills the header; the other text fields describe the place itself from the info object.
	 */
	private String name, id, phone, latitude, longitude, website, time_zone0, date_time0, formattedAddress, comment0, crowd0, entertainment0, user0, idpic0, haspic0, cover0;
	/**
	 * These arrays hold the older updates: index i holds result i + 1, so each has one slot fewer
	 * than the results count. favInfo is filled only by the favorite button.
	 */
	private String address[], cover[], crowd[], entertainment[], user[], comment[], time_zone[], date_time[], favInfo[], idpic[], haspic[];
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Bound to the location service, cast the IBinder and get the service instance
			GetUsersCurrentLocation.LocalBinder binder = (GetUsersCurrentLocation.LocalBinder) service;
			getUsersLocation = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBound = false;
		}
	};
	private Bitmap streetViewPic;
	private float rating;
	private String couponId;
	/**
	 * Starts true so the first onCreate loads the page; it is set back to true just before the
	 * update screen opens, so onResume reloads the page after that screen returns.
	 */
	private boolean updated = true;
	/**
	 * num is the results count from the last load and status is the reply's status code; whichTask
	 * picks both the job startLoading runs and the view it builds.
	 */
	private int num, status, whichTask = 0;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Binds the activity to the service which gets the users most current location
		Intent intent = new Intent(this, GetUsersCurrentLocation.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		// Deletes a picture file left from an earlier update and clears its path, so no stale
		// picture stays marked as pending.
		if(CrowdDataFile.getHasPic()){
			File temp = new File(CrowdDataFile.getOutputUpdatePic());
			temp.delete();
			CrowdDataFile.setHasPic(false);
			CrowdDataFile.setOutputUpdatePic(null);
		}
		// Read once here; update_directions uses it to disable the coupon button when it equals
		// "0".
		couponId = CrowdDataFile.getCouponId();
		
		// Clearing updated here keeps the onResume that follows the first onCreate from starting a
		// second load.
		if(updated){
			updated = false;
			whichTask = 0;
			status = 0;
			new startLoading().execute();
		}
		
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		//Binds the activity to the service which gets the users most current location
		if(!mBound){
			Intent intent = new Intent(this, GetUsersCurrentLocation.class);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(CrowdDataFile.getHasPic()){
			File temp = new File(CrowdDataFile.getOutputUpdatePic());
			temp.delete();
			CrowdDataFile.setHasPic(false);
			CrowdDataFile.setOutputUpdatePic(null);
		}
		// True only after the update button has opened the update screen, so returning from it
		// reloads the details along with the new entry.
		if(updated){
			updated = false;
			whichTask = 0;
			new startLoading().execute();
		}
	}



	@Override
	protected void onStop() {
		super.onStop();
		// Unbinding here and rebinding in onStart ties the location service to the visible
		// activity only.
		if(mBound){
			//Stops bindservice
			unbindService(mConnection);
			mBound = false;
		}
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		String message = "";
		// Request code 1 is the update screen started by the update button. Its result extra picks
		// the toast, and only "OK" also posts to the social networks the user is logged in to; any
		// other value leaves the message empty.
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				String result = data.getStringExtra("result");
				if(result.equals("OK")){
					if(CrowdDataFile.getTwitterShare_LoggedIn() == 1){
						//Calls twitter to update status
						PostToTwitter ptt = new PostToTwitter();
						getFragmentManager().beginTransaction().add(android.R.id.content, ptt).commit();
					}
					if(CrowdDataFile.getFaceBoookShare_LoggedIn() == 1){
						//Calls facebook to update status
						PostToFacebook pTf = new PostToFacebook();
						getFragmentManager().beginTransaction().add(android.R.id.content, pTf).commit();
					}
					message = "Thank you for updating this location";
				} else if(result.equals("Duplicate")) {
					message = "Sorry, only allowed to update the same location in 15 minutes increments";
				} else if(result.equals("NoConnection")) {
					message = "Sorry we could not connect to our servers, please check to see if you have an internet connection and try again";
				}


				Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();

			}
		}
	}

	/**
	 * Runs on the worker thread. It parses the cached bar reply into fields that onPostExecute
	 * then reads, and it sets whichTask to -1 to ask for the error view.
	 */
	private void run_details() {
		whichTask = 0;
		try {

			JSONObject jObject = new JSONObject(CrowdDataFile.getDetails("bar"));

			// The status arrives as a string; any value of 0 or more means the reply holds results
			// and info to read.
			status = Integer.valueOf(jObject.getString("status"));
			if(status >= 0){
				JSONArray filterArray = jObject.getJSONArray("results");
				num = filterArray.length();


				if(num > 0){
					// Example: with 4 results, result 0 goes to the fields ending in 0, and
					// results 1 to 3 go to indexes 0 to 2 of these three-slot arrays.
					user = new String[(num - 1)];
					cover = new String[(num - 1)];
					crowd = new String[(num - 1)];
					entertainment = new String[(num - 1)];
					comment = new String[(num - 1)];
					date_time = new String[(num - 1)];
					time_zone = new String[(num - 1)];
					idpic = new String[(num - 1)];
					haspic = new String[(num - 1)];

					for (int i = 0; i < num; i++) {

						JSONObject jsonObject = filterArray.getJSONObject(i);
						if(i == 0){
							idpic0 = jsonObject.getString("idpic");
							user0 = jsonObject.getString("user");
							cover0 = jsonObject.getString("cover");
							crowd0 = jsonObject.getString("crowd");
							entertainment0 = jsonObject.getString("entertainment");
							comment0 = jsonObject.getString("comment");
							date_time0 = jsonObject.getString("date_time");
							time_zone0 = jsonObject.getString("time_zone");
							haspic0 = jsonObject.getString("pic");
						} else {
							idpic[i - 1] = jsonObject.getString("idpic");
							user[i - 1] = jsonObject.getString("user");
							cover[i - 1] = jsonObject.getString("cover");
							crowd[i - 1] = jsonObject.getString("crowd");
							entertainment[i - 1] = jsonObject.getString("entertainment");
							comment[i - 1] = jsonObject.getString("comment");
							date_time[i - 1] = jsonObject.getString("date_time");
							time_zone[i - 1] = jsonObject.getString("time_zone");
							haspic[i - 1] = jsonObject.getString("pic");
						}
					}

				}
				// The place itself comes from the first element of info, and it is read whatever
				// the results count is, including 0.
				JSONArray filterArray1 = jObject.getJSONArray("info");
				JSONObject jsonObject = filterArray1.getJSONObject(0);
				id = jsonObject.getString("id");
				name = jsonObject.getString("name");
				address = new String[6];
				for (int i = 0; i < 6; i++) {
					address[i] = "";
				}
				address[0] = jsonObject.getString("address0");
				address[1] = jsonObject.getString("address1");
				address[2] = jsonObject.getString("address2");
				address[3] = jsonObject.getString("address3");
				address[4] = jsonObject.getString("address4");
				address[5] = jsonObject.getString("address5");
				phone = jsonObject.getString("phone");
				latitude = jsonObject.getString("latitude");
				longitude = jsonObject.getString("longitude");
				website = jsonObject.getString("website");
				formattedAddress = jsonObject.getString("formattedAddress");
				String ratingString = jsonObject.getString("rating");
				// An empty rating string gives 0, so the bar shows an empty rating instead of
				// failing to parse.
				if(ratingString.length() > 0){
					rating = Float.parseFloat(ratingString);
				} else {
					rating = 0;
				}

				// Fetched here, off the UI thread, once the coordinates have been read;
				// onPostExecute only sets it on the header.
				streetViewPic = CrowdDataFile.getStreetViewPic(latitude, longitude);
			} else if (status == -1) {	
				// A status of -1 from the server leads to the same error view as a reply that
				// fails to parse.
				whichTask = status;
			}
		} catch (JSONException e) {
			// A reply that cannot be read shows the same error view
			whichTask = -1;
		}
	}

	/**
	 * Each execute shows the loading dialog, runs one job on a worker thread and removes the
	 * dialog in onPostExecute. whichTask must be set before execute, since both threads read it.
	 */
	private class startLoading extends AsyncTask<Object, String, Boolean> {

		@Override
		protected void onPreExecute(){	
			// show Loading 
			CrowdHelperFile.callDialog(BarDetailActivity.this, "", "Loading..");
		}

		protected Boolean doInBackground(Object... arg0) {

			if(whichTask == 0){
				run_details();
			} else if(whichTask == 1){
				return CrowdDataFile.sendFavorite(favInfo);
			}


			// Task 0 reports through fields rather than the return value, so false is ignored for
			// it.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Builds the header from the parsed fields, then inflates the content layout with its
			// buttons and list.
			if(whichTask == 0){

				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View header = li.inflate(R.layout.barrdetaillisthead, null);

				// Look up the AdView as a resource and load a request.
				AdView adView = (AdView) header.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();

				adView.loadAd(adRequest);

				Typeface cGothicB = CrowdDataFile.getCGothicB();
				Typeface cGothicBI = CrowdDataFile.getCGothicBI();
				Typeface forte = CrowdDataFile.getForte();

				ImageButton locationPic = (ImageButton) header.findViewById(R.id.locationPic);
				locationPic.setImageBitmap(streetViewPic);

				TextView name1 = (TextView) header.findViewById(R.id.name);
				name1.setText(Html.fromHtml("<b>" + name + "</b>"));

				TextView address1 = (TextView) header.findViewById(R.id.address);
				// Shows address0 and address1 on the first line, then address2, address3,
				// address5, a comma and address4 on the second.
				address1.setText(Html.fromHtml(address[0] + " " + address[1] + "<br />" + address[2] + " " + address[3] + " " + address[5] + ", " + address[4]));

				TextView phone1 = (TextView) header.findViewById(R.id.phone);
				phone1.setText(Html.fromHtml(phone));

				TextView website1 = (TextView) header.findViewById(R.id.website);
				website1.setSelected(true);
				website1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				website1.setSingleLine(true);
				website1.setText(Html.fromHtml("<a href='" + website + "'>" + website + "</a>"));

				RatingBar rBar = (RatingBar)header.findViewById(R.id.rating);
				rBar.setRating(rating);

				ImageView imageView1 = (ImageView)header.findViewById(R.id.imageView1);
				// With no results, the header invites the first update instead of showing the
				// newest one.
				if(num > 0){
					TextView cover0Text = (TextView) header.findViewById(R.id.cover);
					cover0Text.setText(Html.fromHtml("<b>Cover Charge: </b>" + cover0));

					TextView crowd0Text = (TextView) header.findViewById(R.id.crowd);
					crowd0Text.setText(Html.fromHtml("<b>Crowd: </b>" + crowd0));

					TextView entertainment0Text = (TextView) header.findViewById(R.id.entertainment);
					entertainment0Text.setText(Html.fromHtml("<b>Entertainment: </b>" + entertainment0));

					TextView user0Text = (TextView) header.findViewById(R.id.name2);
					user0Text.setText(Html.fromHtml("<b>By: " + user0 + "</b>"));
					user0Text.setTypeface(cGothicBI);

					TextView dt0_Text = (TextView) header.findViewById(R.id.time);
					dt0_Text.setText(Html.fromHtml(date_time0 + time_zone0));
					dt0_Text.setTypeface(cGothicBI);

					TextView comment0Text = (TextView) header.findViewById(R.id.comment);
					comment0Text.setText(Html.fromHtml(comment0));
					comment0Text.setTypeface(forte);

					//First let's see if there is a verification picture
					if (haspic0 != null){
						//If so does it contain a verification picture
						if(Integer.valueOf(haspic0) == 0){
							//No picture found, use original no verification picture
							imageView1.setImageResource(R.drawable.blankpng);
						}
						else{
							//Has verification picture. Setup the pic to download
							OnClickListener picOnClick = new OnClickListener() {

								@Override
								public void onClick(View v) {

									//Calls the Activ to view the latest verification pic with cover charge, entertanment
									Intent intent = new Intent(v.getContext(), ViewVerificationPic.class);
									intent.putExtra("pic", idpic0);
									intent.putExtra("num", "3");
									startActivity(intent);
								}
							};
							// The whole block becomes clickable only when the newest update has a
							// picture, and a click opens that picture by its idpic0 id.
							LinearLayout linearLayout5 = (LinearLayout) header.findViewById(R.id.LinearLayout5);
							linearLayout5.setClickable(true);
							linearLayout5.setOnClickListener(picOnClick);

						}
					}

					else{
						//No picture found, use original no verification picture
						imageView1.setImageResource(R.drawable.blankpng);
					}

				} else {
					imageView1.setImageResource(R.drawable.blankpng);

					TextView cover0Text = (TextView) header.findViewById(R.id.cover);
					cover0Text.setText(Html.fromHtml("<b>" + "Be the first to update this location" + "</b>"));
					cover0Text.setTypeface(cGothicB);
				}


				// Reset the process count
				CrowdDataFile.setCount(false);	

				View content = li.inflate(R.layout.barrdetaillist, null);
				ListView list = (ListView) content.findViewById(android.R.id.list);
				ImageButton update = (ImageButton) content.findViewById(R.id.update);
				ImageButton directions = (ImageButton) content.findViewById(R.id.directions);
				ImageButton favorite = (ImageButton) content.findViewById(R.id.favorite);
				ImageButton bgcoupon = (ImageButton) content.findViewById(R.id.bgcoupon);

				// Wires the footer buttons and the street view picture; the error view makes the
				// same call.
				update_directions(update, directions, locationPic, favorite, bgcoupon);

				// The header is added before setContentView and before setListAdapter, because
				// older platform versions accept a header only if it is added before an adapter is
				// set.
				list.addHeaderView(header);
				setContentView(content);

				// The detailed adapter needs older updates, so it is used only when num is at
				// least 2. With exactly one result, the newest update sits in the header and the
				// list is blank.
				if(num > 0){
					if(num > 1){
						setListAdapter(new BarDetailsArrayAdapter(BarDetailActivity.this, user, cover, crowd, entertainment, comment, date_time, time_zone, haspic));

						ListView lv = getListView();
						lv.setTextFilterEnabled(true);
						lv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {

								// Position 0 is the header view
								if(position < 1){
									return;
								}
								// List position p maps to array index p - 1, so position 1 is
								// result 1, the second update. Only entries whose pic flag is 1
								// open the picture viewer.
								if(idpic[position - 1] != null){
									
									if (Integer.valueOf(haspic[position - 1]) == 1){
										Intent intent = new Intent(view.getContext(), ViewVerificationPic.class);
										intent.putExtra("pic", idpic[position - 1]);
										intent.putExtra("num", "3");
										startActivity(intent);
									}
								}
							}
						});
					}
					else{
						setListAdapter(new BlankDetailsArrayAdapter(BarDetailActivity.this, R.layout.bardetaillist));

					}
				} else {
					setListAdapter(new BlankDetailsArrayAdapter(BarDetailActivity.this, R.layout.bardetaillist));
				}



			} else if(whichTask == 1){
				// Task 1 only reports the server's answer in a toast; the page stays as it is.
				Toast.makeText(getApplicationContext(),result ? "Favorite has been added" : "Sorry, the favorite could not be added", Toast.LENGTH_LONG).show();
			} else if(whichTask == -1){	
				
				// The error view reuses the header layout with only a message in it and fills in
				// no place fields.
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View header = li.inflate(R.layout.barrdetaillisthead, null);
				Typeface cGothicB = CrowdDataFile.getCGothicB();

				ImageButton locationPic = (ImageButton) header.findViewById(R.id.locationPic);

				ImageView imageView1 = (ImageView)header.findViewById(R.id.imageView1);
				imageView1.setImageResource(R.drawable.blankpng);
				
				TextView name1 = (TextView) header.findViewById(R.id.name);
				name1.setText(Html.fromHtml("<b>Sorry we are having problems connecting to our server, please make sure you have an internet connection</b>"));
				name1.setTypeface(cGothicB);
				
					// Reset the process count
				CrowdDataFile.setCount(false);	
				
				View content = li.inflate(R.layout.barrdetaillist, null);
				ListView list = (ListView) content.findViewById(android.R.id.list);
				ImageButton update = (ImageButton) content.findViewById(R.id.update);
				ImageButton directions = (ImageButton) content.findViewById(R.id.directions);
				ImageButton favorite = (ImageButton) content.findViewById(R.id.favorite);
				ImageButton bgcoupon = (ImageButton) content.findViewById(R.id.bgcoupon);
				
				update_directions(update, directions, locationPic, favorite, bgcoupon);
				
				list.addHeaderView(header);
				setContentView(content);
				
				setListAdapter(new BlankDetailsArrayAdapter(BarDetailActivity.this, R.layout.bardetaillist));
			}

			// Runs in every branch, closing the dialog opened in onPreExecute.
			CrowdHelperFile.removeDialog();
		}

	}

	/**
	 * Attaches click handlers to the footer buttons and the header picture. The handlers read the
	 * place fields only when clicked, so they see the values from the latest load.
	 */
	private void update_directions(ImageButton update, ImageButton directions,
			ImageButton locationPic, ImageButton favorite,
			ImageButton couponButton) {

		
		//Turns offs the coupon button if there is no valid coupon
		if(couponId.equals("0")){
			couponButton.setEnabled(false);
			couponButton.setBackgroundResource(R.drawable.footerbg);
			couponButton.setImageResource(R.drawable.blankpng);
		}
			
		
		update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				


				//Calls database helper to check if user is logged in
				DatabaseHolder db = new DatabaseHolder(v.getContext());
				//If the user has credentials then login the user else send him/her to login screen
				if (db.getRowCount() > 0){
					//The error view has no place loaded, so there is nothing to update
					if(latitude == null) return;
					
					//Make sure no pic file path is showing
					CrowdDataFile.setHasPic(false);

					// Builds the nine-slot array passed as the info extra to the update screen: a
					// fixed "3", the name, the place id, email, password, the two coordinates, the
					// zip and the formatted address.
					String[] info = new String[9];
					info[0] = "3";
					info[1] = name;

					HashMap<String, String> userDetails = db.getUserDetails();
					info[2] = id;
					info[3] = userDetails.get("email");
					info[4] = userDetails.get("password");
					info[5] = latitude;
					info[6] = longitude;
					info[7] = userDetails.get("zip");
					info[8] = formattedAddress;
					Log.e("Formattted Address",info[8]);
					
					//If user is authorized then check to see if he or she is within update area (250 yards)
					double maxYards = 250;
					//Get users current location
					Location currentLocation = getUsersLocation.getCurrentLocation();
					//Setup Location array for processing which is latitude and longitude
					double[] userPosition = {currentLocation.getLatitude(),currentLocation.getLongitude()};

					//Get location latitude and longitude 
					double lat = Double.valueOf(latitude);
					double lng = Double.valueOf(longitude);
					//Haversine formula to get the distance between both points
					double dLat = Math.toRadians(userPosition[0] - lat);
					double dLon = Math.toRadians(userPosition[1] - lng);

					// Haversine step: a is the squared half chord between the user and the bar,
					// and c below is the angle between them in radians.
					double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
							Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(userPosition[0])) *
							Math.sin(dLon/2) * Math.sin(dLon/2);

					double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

					//Gets the distance from bar location in yards
					double distance =  3958.75 * c * 1760;


					// The distance is c times 3958.75 miles times 1760 yards per mile. Example: a
					// user 0.001 degrees of latitude north of the bar gives c of about 0.0000175,
					// which is about 122 yards, inside the 250 yard limit.
					if(distance > maxYards ){
						Toast.makeText(getApplicationContext(),"Sorry, you are not within this area or your GPS is slightly inaccurate at the moment.", Toast.LENGTH_LONG).show();
					} else {
						//Set to true to refresh page on return
						updated = true;

						//Calls the Activ to update a location
						Intent intent = new Intent(v.getContext(), MakeUpdateActivity.class);
						intent.putExtra("info", info);
						// Request code 1 routes the update screen's answer to onActivityResult.
						startActivityForResult(intent,1);


					}
				}
				else{
					// User is not logged in send to login screen
					Intent intent = new Intent(v.getContext(), LoginScreenActivity.class);
					startActivity(intent);
				}
			}
		});



		directions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The route starts at the user's position kept in CrowdDataFile and ends at the
				// bar; setClassName sends the intent straight to the maps app.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + CrowdDataFile.getLatitude() + "," +  CrowdDataFile.getLongitude() + "&daddr=" + latitude + "," + longitude));
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivity(intent);

			}
		});

		locationPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Uri uri = Uri.parse("google.streetview:cbll="+ latitude +"," + longitude + "&cbp=1,1,,1,-5.27&mz=21");
				// Opens a street view of the bar's coordinates in whatever app handles the URI.
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});

		favorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				//Calls database helper to check if user is logged in
				DatabaseHolder db = new DatabaseHolder(v.getContext());
				//If the user has credentials then login the user else send him/her to login screen
				if (db.getRowCount() > 0){
					//The error view has no place loaded, so there is nothing to keep
					if(latitude == null) return;

					// Holds the same fields as the update array without the formatted address; it
					// is kept in a field so the background task can send it.
					favInfo = new String[8];
					favInfo[0] = "3";
					favInfo[1] = name;

					HashMap<String, String> user = db.getUserDetails();
					favInfo[2] = id;
					favInfo[3] = user.get("email");
					favInfo[4] = user.get("password");
					favInfo[5] = latitude;
					favInfo[6] = longitude;
					favInfo[7] = user.get("zip");
					// whichTask is set before execute, so doInBackground sends the favorite and
					// onPostExecute only shows a toast.
					whichTask = 1;
					new startLoading().execute();

				}
				else{
					// User is not logged in send to login screen
					Intent intent = new Intent(v.getContext(), LoginScreenActivity.class);
					startActivity(intent);
				}

			}
		});

		// This button was disabled above when couponId is "0", so the handler only fires when
		// there is a coupon.
		couponButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//Calls Coupon Activ
				Intent intent = new Intent(v.getContext(), CouponActivity.class);
				startActivity(intent);

			}

		});

	}

}
