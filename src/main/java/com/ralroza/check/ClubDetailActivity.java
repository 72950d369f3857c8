/*
 * Shows the detail screen for one place and lets the user act on it. The startLoading task reads
 * the stored details reply from CrowdDataFile on a background thread. It puts the newest update
 * into the header and the older ones into a list below it. The shared whichTask field picks both
 * the background job and the view built afterwards: 0 loads and shows the details, 1 sends a
 * favorite and shows a toast, and -1 shows a connection error view. A bound location service
 * supplies the user's position, which the update button checks against the place before it opens
 * the update screen. That screen's outcome comes back through onActivityResult. The updated flag
 * makes onResume reload the details only after the update screen has been opened.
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
import com.ralroza.check.adapter.ClubDetailsArrayAdapter;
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

public class ClubDetailActivity extends ListActivity{
	
	/**
	 * Place details read from the first element of the reply's "info" array. The header joins the
	 * six address parts in the order 0 1, line break, 2 3 5, comma, 4.
	 */
	private String id,name,address[],phone,website,latitude,longitude,formattedAddress,couponId;
	/**
	 * Parallel arrays for the older updates. Index i holds entry i+1 of "results", so each array
	 * has num-1 elements and lines up with the rows of the list adapter.
	 */
	private String user[],age[],parking[],music[],attendance[],cover[],crowd[],entertainment[],comment[],date_time[],time_zone[],idpic[],haspic[];
	/**
	 * Fields of the newest update, which is entry 0 of "results". The header shows these instead
	 * of the list.
	 */
	private String user0,age0,parking0,music0,attendance0,cover0,crowd0,entertainment0,comment0,date_time0,time_zone0,haspic0;
	/**
	 * favInfo is filled by the favorite button and read by the background task. idpic0 is the
	 * picture id of the newest update.
	 */
	private String favInfo[],idpic0;
	/**
	 * status is the reply's status and num is the count of "results" entries. whichTask must be
	 * set before each startLoading run.
	 */
	private int status,num,whichTask=0;
	private float rating;
	private Bitmap streetViewPic;
	/**
	 * mBound records whether the location service connection is live. updated starts true, so the
	 * first onCreate always loads; after that only the update button sets it again.
	 */
	private boolean mBound,updated=true;
	private GetUsersCurrentLocation getUsersLocation;
	
	/**
	 * Mean radius in miles. The update check multiplies the arc by this and then by 1760 to get
	 * yards.
	 */
	private static final double AVERAGE_RADIUS_OF_EARTH = 3958.75;
	
	//connection to the service that gets the current location of the user
		private ServiceConnection mConnection = new ServiceConnection() {
			
			//once the service is bound
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {	
				// The location service hands back a LocalBinder, which gives the service instance
				// the update button queries for the current position.
				GetUsersCurrentLocation.LocalBinder binder = (GetUsersCurrentLocation.LocalBinder) service;
				getUsersLocation = binder.getService();
				mBound = true;
			}

			//once the service is unbound
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mBound = false;
			}
		};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before any content view is set, which here happens only later in
		// onPostExecute.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//binds the service class to the activity class
		Intent intent = new Intent(this, GetUsersCurrentLocation.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		// If a picture file for an update is still recorded, it is deleted and the shared record
		// is cleared, so a later update does not pick it up.
		if(CrowdDataFile.getHasPic()){
			new File(CrowdDataFile.getOutputUpdatePic()).delete();
			CrowdDataFile.setHasPic(false);
			CrowdDataFile.setOutputUpdatePic(null);
		}
		// A coupon id of "0" makes update_directions disable and blank the coupon button.
		couponId=CrowdDataFile.getCouponId();
		
		// Clearing the flag here stops onResume, which runs right after onCreate, from starting a
		// second load.
		if(updated){
			updated=false;
			whichTask=0;
			new startLoading().execute();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Rebinds after onStop has unbound. The flag guards against registering the connection
		// while it is already live.
		if(!mBound){
			//binds the service class to the activity class
			Intent intent = new Intent(this, GetUsersCurrentLocation.class);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	/**
	 * Repeats the picture cleanup, then reloads the details only when the update button set
	 * updated, so the user sees their new update on return.
	 */
	protected void onResume() {
		super.onResume();
		if(CrowdDataFile.getHasPic()){
			new File(CrowdDataFile.getOutputUpdatePic()).delete();
			CrowdDataFile.setHasPic(false);
			CrowdDataFile.setOutputUpdatePic(null);
		}
		if(updated){
			updated=false;
			whichTask=0;
			new startLoading().execute();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// unbindService throws for a connection that is not registered, so it is called only while
		// bound.
		if(mBound){
			unbindService(mConnection);
			mBound = false;
		}
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	//gets the result when the app comes back from the update screen
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one the update button uses to start MakeUpdateActivity.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// Expected values are "OK", "Duplicate" and "NoConnection". Any other value leaves
				// the toast text empty.
				String result = data.getStringExtra("result");
				String returnResult="";
				if(result.equals("OK")){
					returnResult="Thank you for updating this location";
					// On success, a share fragment is added for each service the user is logged
					// into, so both can be added at once.
					if(CrowdDataFile.getTwitterShare_LoggedIn()==1){
						PostToTwitter tweet = new PostToTwitter();
						getFragmentManager().beginTransaction().add(android.R.id.content, tweet).commit();
					}
					if(CrowdDataFile.getFaceBoookShare_LoggedIn()==1){
						PostToFacebook facebook = new PostToFacebook();
						getFragmentManager().beginTransaction().add(android.R.id.content, facebook).commit();
					}
				}
				else if(result.equals("Duplicate")){
					returnResult="Sorry, only allowed to update the same location in 15 minutes increments";
				}
				else if(result.equals("NoConnection")){
					returnResult="Sorry we could not connect to our servers, please check to see if you have an internet connection and try again";
				}
				Toast.makeText(getApplicationContext(), returnResult, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	//reads the stored details of the club and its updates
	private void run_details(){
		// Runs on startLoading's background thread and fills the fields from the stored JSON.
		// whichTask starts at 0, so a successful read leads to the details view.
		whichTask=0;
		try {
			String jsonString=CrowdDataFile.getDetails("club");
			JSONObject jsonObject=new JSONObject(jsonString);
			// The reply carries status as a string, so it is parsed to an int here.
			status = Integer.valueOf(jsonObject.getString("status"));
			if(status>=0){
				JSONArray jsonArray=jsonObject.getJSONArray("results");
				num=jsonArray.length();
				// Example: three results give arrays of length 2. Entry 0 fills the fields ending
				// in 0, and entries 1 and 2 go to index 0 and 1. One result gives empty arrays,
				// and the list then shows the blank adapter.
				if(num>0){
					user = new String[num-1];
					age = new String[num-1];
					parking = new String[num-1];
					music = new String[num-1];
					attendance = new String[num-1];
					cover = new String[num-1];
					crowd = new String[num-1];
					entertainment = new String[num-1];
					comment = new String[num-1];
					date_time = new String[num-1];
					time_zone = new String[num-1];
					idpic = new String[num-1];
					haspic = new String[num-1];
					for(int i=0; i<num; i++) {
						JSONObject jsonObject2=jsonArray.getJSONObject(i);
						if(i==0){
							idpic0 = jsonObject2.getString("idpic");
							user0 = jsonObject2.getString("user");
							age0 = jsonObject2.getString("age");
							parking0 = jsonObject2.getString("parking");
							music0 = jsonObject2.getString("music");
							attendance0 = jsonObject2.getString("attendance");
							cover0 = jsonObject2.getString("cover");
							crowd0 = jsonObject2.getString("crowd");
							entertainment0 = jsonObject2.getString("entertainment");
							comment0 = jsonObject2.getString("comment");
							date_time0 = jsonObject2.getString("date_time");
							time_zone0 = jsonObject2.getString("time_zone");
							haspic0 = jsonObject2.getString("pic");
						}
						else{
							idpic[i-1] = jsonObject2.getString("idpic");
							user[i-1] = jsonObject2.getString("user");
							age[i-1] = jsonObject2.getString("age");
							parking[i-1] = jsonObject2.getString("parking");
							music[i-1] = jsonObject2.getString("music");
							attendance[i-1] = jsonObject2.getString("attendance");
							cover[i-1] = jsonObject2.getString("cover");
							crowd[i-1] = jsonObject2.getString("crowd");
							entertainment[i-1] = jsonObject2.getString("entertainment");
							comment[i-1] = jsonObject2.getString("comment");
							date_time[i-1] = jsonObject2.getString("date_time");
							time_zone[i-1] = jsonObject2.getString("time_zone");
							haspic[i-1] = jsonObject2.getString("pic");
						}
					}
				}
				// Only the first element of "info" is read. getString throws for a missing key,
				// which ends up in the catch below.
				JSONArray jsonArray2=jsonObject.getJSONArray("info");
				JSONObject jsonObject2=jsonArray2.getJSONObject(0);
				id = jsonObject2.getString("id");
				name = jsonObject2.getString("name");
				address = new String[6];
				for(int i=0;i<address.length;i++){
					address[i]="";
				}
				address[0] = jsonObject2.getString("address0");
				address[1] = jsonObject2.getString("address1");
				address[2] = jsonObject2.getString("address2");
				address[3] = jsonObject2.getString("address3");
				address[4] = jsonObject2.getString("address4");
				address[5] = jsonObject2.getString("address5");
				phone = jsonObject2.getString("phone");
				latitude = jsonObject2.getString("latitude");
				longitude = jsonObject2.getString("longitude");
				website = jsonObject2.getString("website");
				formattedAddress = jsonObject2.getString("formattedAddress");
				// An empty rating string becomes 0 instead of reaching parseFloat, which would
				// throw on it.
				String r=jsonObject2.getString("rating");
				if(r.length()>0){
					rating = Float.parseFloat(r);
				}
				else{rating=0;}
				// Fetched here, off the main thread, and put on the header's location button in
				// onPostExecute.
				streetViewPic=CrowdDataFile.getStreetViewPic(latitude, longitude);
			}
			else if(status==-1){
				// A status of -1 makes onPostExecute show the connection error view. Any other
				// negative status leaves whichTask at 0, and the fields keep whatever values they
				// held before.
				whichTask=status;
			}
		} catch (JSONException e) {
			// a reply that cannot be read shows the same error view
			whichTask=-1;
		}
	}
	
	//allows the user to do different things with their location
	private void update_directions(ImageButton b1, ImageButton b2, ImageButton b3,ImageButton b4,ImageButton b5){
		// With no coupon, the button is disabled and shows the footer background with a blank
		// image.
		if(couponId.equals("0")){
			b5.setEnabled(false);
			b5.setBackgroundResource(R.drawable.footerbg);
			b5.setImageResource(R.drawable.blankpng);
		}
		
		OnClickListener update = new OnClickListener(){
			@Override
			public void onClick(View v1) {
				// With no row in DatabaseHolder, the login screen opens instead of the update
				// screen.
				DatabaseHolder db=new DatabaseHolder(v1.getContext());
				if(db.getRowCount() > 0) {
					// the error view has no place loaded, so there is nothing to update
					if(latitude==null) return;
					// Carries the place and the stored user details to MakeUpdateActivity. Element
					// 0 is the fixed value "4", which is also sent with favorites and picture
					// views.
					String info[]=new String[9];
					info[0]="4";
					info[1]=name;
					HashMap<String,String> user = db.getUserDetails();
					info[2]=id;
					info[3]=user.get("email");
					info[4]=user.get("password");
					info[5]=latitude;
					info[6]=longitude;
					info[7]=user.get("zip");
					info[8]=formattedAddress;
					// Current position from the bound location service, compared with the place's
					// stored coordinates below.
					Location l=getUsersLocation.getCurrentLocation();
					double startPoint[] = {l.getLatitude(), l.getLongitude()};
					double lat=Double.valueOf(latitude);
					double lng=Double.valueOf(longitude);
					//haversine distance between the user and the location, in yards
					double dLat = Math.toRadians(startPoint[0] - lat);
					double dLon = Math.toRadians(startPoint[1] - lng);
					double sindLat = Math.sin(dLat / 2);
					double sindLon = Math.sin(dLon / 2);
					double a = Math.pow(sindLat, 2) + Math.pow(sindLon, 2)
							* Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(startPoint[0]));
					double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
					// Updates are refused when the user is more than 250 yards from the place.
					if(AVERAGE_RADIUS_OF_EARTH * c * 1760 > 250.0){
						Toast.makeText(getApplicationContext(), "Sorry, you are not within this area or your GPS is slightly inaccurate at the moment.", Toast.LENGTH_LONG).show();
						
					}
					else{
						// Set before leaving, so onResume reloads the details when the update
						// screen returns.
						updated=true;
						Intent i = new Intent(v1.getContext(), MakeUpdateActivity.class);
						i.putExtra("info", info);
						startActivityForResult(i,1);
					}
				}
				else {
					Intent i = new Intent(v1.getContext(), LoginScreenActivity.class);
					startActivity(i);
		        }
			}
		};
		b1.setOnClickListener(update);
		OnClickListener directions = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Route from the user's location stored in CrowdDataFile to the place. The class
				// name below sends the intent straight to the Maps app.
				Intent i = new Intent(Intent.ACTION_VIEW, 
	                   Uri.parse("http://maps.google.com/maps?saddr=" + CrowdDataFile.getLatitude() + "," + CrowdDataFile.getLongitude() + "&daddr=" + latitude + "," + longitude));
				i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivity(i);
			}
		};
		b2.setOnClickListener(directions);
		OnClickListener street = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creates an Intent to use & intialized with URI in google street view
				//cbll - latitude and longitude of where you want the camera to point to
				//cbp - information about the camera (cbp=1,yaw,,1,pitch)
				//mz - map zoom
				Uri streetViewUri = Uri.parse("google.streetview:cbll="+latitude+","+longitude+"&cbp=1,1,,1,-5.27&mz=21");
				// Creates an Intent to launch App via the URI
				Intent streetViewIntent = new Intent(Intent.ACTION_VIEW, streetViewUri);
				// Attempts to start an activity that can handle the Intent
				startActivity(streetViewIntent);
			}
		};
		b3.setOnClickListener(street);
		OnClickListener favorite = new OnClickListener() {
			@Override
			public void onClick(View v1) {
				DatabaseHolder db=new DatabaseHolder(v1.getContext());
				if(db.getRowCount() > 0) {
					// the error view has no place loaded, so there is nothing to keep
					if(latitude==null) return;
					// Same first eight values as the update info, without the formatted address.
					favInfo=new String[8];
					favInfo[0]="4";
					favInfo[1]=name;
					HashMap<String,String> user = db.getUserDetails();
					favInfo[2]=id;
					favInfo[3]=user.get("email");
					favInfo[4]=user.get("password");
					favInfo[5]=latitude;
					favInfo[6]=longitude;
					favInfo[7]=user.get("zip");
					// Set to 1 before execute, so the task sends the favorite and only shows a
					// toast, leaving the current view in place.
					whichTask=1;
					new startLoading().execute();
				}
				else {
					Intent i = new Intent(v1.getContext(), LoginScreenActivity.class);
					startActivity(i);
		        }
			}
		};
		b4.setOnClickListener(favorite);
		OnClickListener coupon = new OnClickListener() {
			@Override
			public void onClick(View v1) {
				Intent i = new Intent(v1.getContext(), CouponActivity.class);
				startActivity(i);
			}
		};
		b5.setOnClickListener(coupon);
	}
	
	/**
	 * Runs one job chosen by whichTask, with a loading dialog shown from onPreExecute until
	 * onPostExecute ends.
	 */
	private class startLoading extends AsyncTask<Object, String,Boolean>{

		@Override
		protected void onPreExecute() {
			CrowdHelperFile.callDialog(ClubDetailActivity.this, "","Loading..");
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			// whichTask is shared activity state. Set it before execute(), because it decides
			// both the background work and which view onPostExecute builds. run_details also
			// resets it to 0, or to -1 on a -1 status or an unreadable reply.
			if(whichTask==0){
				run_details();
			}
			else if(whichTask==1){
				// The stored or failed result of sendFavorite comes back as the task result, and
				// the favorite toast reads it.
				return CrowdDataFile.sendFavorite(favInfo);
			}
			// Only the favorite job returns a value that onPostExecute reads: whether
			// sendFavorite stored it.
			return false;
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			ImageButton b1,b2,b3,b4,b5;
			// Details view: the header view1 holds the place, an ad and the newest update. The
			// inflated list layout holds the action buttons and the older updates.
			if(whichTask==0){
				View view1=inflater.inflate(R.layout.nigdetaillisthead,null);
				Typeface cGothicB = CrowdDataFile.getCGothicB();
				Typeface cGothicBI = CrowdDataFile.getCGothicBI();
				Typeface forte = CrowdDataFile.getForte();
				
				AdView av=(AdView)view1.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				av.loadAd(adRequest);
				
				// The street view button comes from the header, while the other four come from the
				// list layout. All five go together to update_directions.
				b3 = (ImageButton) view1.findViewById(R.id.locationPic);
				b3.setImageBitmap(streetViewPic);
				TextView t0 = (TextView) view1.findViewById(R.id.name);
				t0.setText(Html.fromHtml("<b>"+name+"</b>"));
				
				TextView t1 = (TextView) view1.findViewById(R.id.address);
				// Example: parts "1", "Main St", "Springfield", "IL", "62701", "USA" show as "1
				// Main St" above "Springfield IL USA, 62701".
				t1.setText(Html.fromHtml(address[0]+" "+address[1]+"<br />"+address[2]+" "+address[3]+" "+address[5]+", "+address[4]));
				
				TextView t2 = (TextView) view1.findViewById(R.id.phone);
				t2.setText(Html.fromHtml(phone));
				TextView website1 = (TextView) view1.findViewById(R.id.website);
				website1.setSelected(true); 
				website1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				website1.setSingleLine(true);
				website1.setText(Html.fromHtml("<a href='"+website+"'>"+website+"</a>"));
				RatingBar rb1 = (RatingBar) view1.findViewById(R.id.rating);
				rb1.setRating(rating);
			
				// With at least one result, the newest update fills the header fields. Otherwise
				// the age field shows an invite to post the first update.
				if(num>0){
					TextView t10;
					t10 = (TextView) view1.findViewById(R.id.age);
					t10.setText(Html.fromHtml("<b>Age: </b>"+age0));
					t10 = (TextView) view1.findViewById(R.id.parking);
					t10.setText(Html.fromHtml("<b>Parking: </b>"+parking0));
					t10 = (TextView) view1.findViewById(R.id.music);
					t10.setText(Html.fromHtml("<b>Music: </b>"+music0));
					t10 = (TextView) view1.findViewById(R.id.attendance);
					t10.setText(Html.fromHtml("<b>Attendance: </b>"+attendance0));
					t10 = (TextView) view1.findViewById(R.id.entertainment);
					t10.setText(Html.fromHtml("<b>Entertainment: </b>"+entertainment0));
					t10 = (TextView) view1.findViewById(R.id.cover);
					t10.setText(Html.fromHtml("<b>Cover charge: </b>"+cover0));
					t10 = (TextView) view1.findViewById(R.id.crowd);
					t10.setText(Html.fromHtml("<b>Crowd: </b>"+crowd0));
									
					TextView name2 = (TextView) view1.findViewById(R.id.name2);
					name2.setText(Html.fromHtml("<b>By: " + user0 + "</b>"));
					name2.setTypeface(cGothicBI);

					TextView time = (TextView) view1.findViewById(R.id.time);
					time.setText(Html.fromHtml(date_time0+time_zone0));
					time.setTypeface(cGothicBI);
					
					TextView comment1 = (TextView) view1.findViewById(R.id.comment);
					comment1.setText(Html.fromHtml(comment0));
					comment1.setTypeface(forte);
					// haspic0 "0" means no picture and shows a blank image. Any other number makes
					// the picture area open ViewVerificationPic with idpic0.
					if(haspic0!=null){
						if(Integer.valueOf(haspic0)==0){
							ImageView imageView = (ImageView) view1.findViewById(R.id.imageView1);
							imageView.setImageResource(R.drawable.blankpng);
						}
						else{
							OnClickListener viewPic = new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(v.getContext(), ViewVerificationPic.class);
									i.putExtra("pic", idpic0);
									i.putExtra("num", "4");
									startActivity(i);
								}
							};
							LinearLayout pictureArea = (LinearLayout) view1.findViewById(R.id.LinearLayout5);
							pictureArea.setClickable(true);
							pictureArea.setOnClickListener(viewPic);
						}
					}
					else{
						ImageView imageView = (ImageView) view1.findViewById(R.id.imageView1);
						imageView.setImageResource(R.drawable.blankpng);
					}
				}
				else{
					ImageView imageView = (ImageView) view1.findViewById(R.id.imageView1);
					imageView.setImageResource(R.drawable.blankpng);
					TextView t10;
					t10 = (TextView) view1.findViewById(R.id.age);
					t10.setText(Html.fromHtml("<b>"+"Be the first to update this location"+"</b>"));
					t10.setTypeface(cGothicB);
				}
				CrowdDataFile.setCount(false);
				View view=inflater.inflate(R.layout.nigdetaillist,null);
				ListView listView = (ListView) view.findViewById(android.R.id.list);
				b1 = (ImageButton) view.findViewById(R.id.update);
				b2 = (ImageButton) view.findViewById(R.id.directions);
				b4 = (ImageButton) view.findViewById(R.id.favorite);
				b5 = (ImageButton) view.findViewById(R.id.bgcoupon);
				update_directions(b1,b2,b3,b4,b5);
				// The header is added before setListAdapter, because older platform versions
				// reject a header added after the adapter is set.
				listView.addHeaderView(view1);
				// The layout's ListView has the id android.R.id.list, which ListActivity needs
				// before setListAdapter and getListView work.
				setContentView(view);
				if(num>0){
					// Older updates exist only when there are two or more results. With one or
					// none, the list uses the blank adapter.
					if(num>1){
						setListAdapter(new ClubDetailsArrayAdapter(ClubDetailActivity.this, user, age, parking, music, attendance, cover, crowd, entertainment, comment, date_time,time_zone,haspic));
						ListView lv = getListView();
						lv.setTextFilterEnabled(true);
						lv.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position ,long id) {
								//position 0 is the header view
								if(position>0 && idpic[position-1]!=null){
									// Only rows whose update has a picture ("1") open it. Other
									// rows ignore the tap.
									if(Integer.valueOf(haspic[position-1])==1){
										Intent i = new Intent(view.getContext(), ViewVerificationPic.class);
										i.putExtra("pic", idpic[position-1]);
										i.putExtra("num", "4");
										startActivity(i);
									}
								}
							}
						});
					}
					else{
						setListAdapter(new BlankDetailsArrayAdapter(ClubDetailActivity.this,R.layout.nightdetaillist));
					}
				}
				else{setListAdapter(new BlankDetailsArrayAdapter(ClubDetailActivity.this,R.layout.nightdetaillist));}
			}
			else if(whichTask==1){
				// result is what sendFavorite returned in doInBackground.
				Toast.makeText(getApplicationContext(), result ? "Favorite has been added" : "Sorry, the favorite could not be added", Toast.LENGTH_LONG).show();
			}
			else if(whichTask==-1){
				// Error view: the same layouts, with the message in the age field and a blank
				// image. The buttons are still wired, but update and favorite do nothing while no
				// place has been loaded.
				View view1=inflater.inflate(R.layout.nigdetaillisthead,null);
				Typeface cGothicB = CrowdDataFile.getCGothicB();
				
				b3 = (ImageButton) view1.findViewById(R.id.locationPic);
				ImageView imageView = (ImageView) view1.findViewById(R.id.imageView1);
				imageView.setImageResource(R.drawable.blankpng);
				TextView t10 = (TextView) view1.findViewById(R.id.age);
				t10.setText(Html.fromHtml("<b>"+"Sorry we are having problems connecting to our server, please make sure you have an internet connection"+"</b>"));
				t10.setTypeface(cGothicB);
				
				CrowdDataFile.setCount(false);
				View view=inflater.inflate(R.layout.nigdetaillist,null);
				ListView listView = (ListView) view.findViewById(android.R.id.list);
				b1 = (ImageButton) view.findViewById(R.id.update);
				b2 = (ImageButton) view.findViewById(R.id.directions);
				b4 = (ImageButton) view.findViewById(R.id.favorite);
				b5 = (ImageButton) view.findViewById(R.id.bgcoupon);
				
				update_directions(b1,b2,b3,b4,b5);
				listView.addHeaderView(view1);
				
				setContentView(view);
				setListAdapter(new BlankDetailsArrayAdapter(ClubDetailActivity.this,R.layout.nightdetaillist));
			}
			// Runs after every job, including the favorite toast, so the dialog from onPreExecute
			// always closes.
			CrowdHelperFile.removeDialog();
		}
	}
}
