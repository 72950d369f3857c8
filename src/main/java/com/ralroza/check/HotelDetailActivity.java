/*
 * Shows one place's detail screen: it binds to a location service, loads the place's details and
 * its posted updates on a background task, and builds a list screen whose header holds the place
 * info and newest update and whose rows hold older updates. One AsyncTask class serves three jobs
 * chosen by the shared whichTask field: loading details, sending a favorite, or showing a
 * connection error layout. Footer buttons wired in update_directions lead to posting an update,
 * directions, street view, favorites and a coupon screen, and posting is refused beyond 250 yards
 * of the place. The updated flag makes a resume reload the details after an update screen was
 * opened, and onActivityResult reports that screen's outcome.
 */
package com.ralroza.check;

import android.app.Activity;
import android.app.Fragment;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroza.check.adapter.BlankDetailsArrayAdapter;
import com.ralroza.check.adapter.HotelDetailsArrayAdapter;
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

public class HotelDetailActivity extends ListActivity{
	private String name,couponId;
	/**
	 * status is the server's reply code, num the count of entries in "results", and whichTask the
	 * job selector written by the UI thread before each task run and read on the worker thread.
	 */
	private int status,num,whichTask;
	/**
	 * The update arrays hold "results" entries 1 onward at index i-1; address always has six
	 * slots; favInfo is filled by the favorites click and read by the background task.
	 */
	private String[] vacancy,comment,date_time,time_zone,address,idpic,haspic,favInfo,user;
	private float rating;
	private String phone,latitude,longitude,website,formattedAddress,id;
	/**
	 * The 0-suffixed fields hold "results" entry 0, the newest update, which goes in the header
	 * instead of the list.
	 */
	private String user0,vacancy0,comment0,date_time0,time_zone0,idpic0,haspic0;
	/**
	 * Starts true so onCreate starts the first load; onCreate clears it before onResume runs, so
	 * the first resume does not load twice. The update button sets it again so coming back from
	 * the update screen reloads.
	 */
	private boolean updated=true;
	private Bitmap streetViewPic;
	private GetUsersCurrentLocation getUsersLocation;
    /**
     * True from onServiceConnected until onStop unbinds or the service disconnects.
     */
    private boolean mBound;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Must come before any content view is set; here the content is first set later in
	    // onPostExecute.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    //Connects to location service
	    bindService(new Intent(this, GetUsersCurrentLocation.class), mConnection, Context.BIND_AUTO_CREATE);
	    
	    // A picture file left by the update screen is deleted, and the flag and path are cleared
	    // so the next check does not try to delete it again.
	    if(CrowdDataFile.getHasPic()){
	    	File file = new File(CrowdDataFile.getOutputUpdatePic()); 
    		file.delete();
    		CrowdDataFile.setHasPic(false);
			CrowdDataFile.setOutputUpdatePic(null);
	    }
	    // Read here because update_directions compares it with "0" when the buttons are wired.
	    couponId = CrowdDataFile.getCouponId();
		
	    //load the hotel details when an update is pending
	    if (updated){
			updated=false;
			whichTask=0;
			new startLoading().execute();	
	    }

	    
	}
	
    @Override
    protected void onStart() {
        super.onStart();

        // Bind to getUsersLocation Service
        if (!mBound) {
            // Rebinds after onStop has unbound, so the location service is available again when
            // the screen returns.
            bindService(new Intent(this, GetUsersCurrentLocation.class), mConnection,
                Context.BIND_AUTO_CREATE);
        }
        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Same cleanup as in onCreate, since returning from the update screen comes back through
    	// onResume.
    	if(CrowdDataFile.getHasPic()){
    		File file = new File(CrowdDataFile.getOutputUpdatePic()); 
    		file.delete();
    		CrowdDataFile.setHasPic(false);
			CrowdDataFile.setOutputUpdatePic(null);
    	}
		// True here after the update button launched the update screen, so the details are fetched
		// again with the new entry.
		if (updated){
			updated=false;
			whichTask=0;
			new startLoading().execute();
		}
    }
    
    @Override
    protected void onStop() {
        super.onStop();

        // Unbind from the service
        if (mBound) {
            // Unbinding here pairs with the bind in onStart; mBound is cleared so the next onStart
            // binds again.
            unbindService(mConnection);
            mBound = false;
        }
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Request code 1 is the one the update button passes to startActivityForResult.
        switch(requestCode) { 
        case (1) : { 
          if (resultCode == Activity.RESULT_OK) { 
        	  // The update screen replies with "OK", "Duplicate" or "NoConnection", each mapped to
        	  // its own toast text below.
        	  String result=data.getStringExtra("result");
        	  String toastMsg="";
        	  if ( result.equals("OK") ){
        		  // Each share fragment is added when its login flag equals 1, so both can be
        		  // added for one update.
        		  if (CrowdDataFile.getTwitterShare_LoggedIn()==1){
        			  Fragment twitFrag = new PostToTwitter();
      		    	  getFragmentManager().beginTransaction().add(android.R.id.content, twitFrag).commit();
        		  }
        		  if (CrowdDataFile.getFaceBoookShare_LoggedIn()==1){
        			  Fragment faceBoookFrag = new PostToFacebook();
        			  getFragmentManager().beginTransaction().add(android.R.id.content, faceBoookFrag).commit();
        		  }
        		  toastMsg="Thank you for updating this location";
        	  } else if ( result.equals("Duplicate") ){
        		  toastMsg="Sorry, only allowed to update the same location in 15 minutes increments";
        	  } else if ( result.equals("NoConnection") ){
        		  toastMsg="Sorry we could not connect to our servers, please check to see if you have an internet connection and try again";
        	  }

   		    Toast.makeText(getApplicationContext(), toastMsg,Toast.LENGTH_LONG).show();
          } 
          
          break; 
        } 
       } 
    }

    
    
    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // Bound to the location service, cast the IBinder and get the service instance
            GetUsersCurrentLocation.LocalBinder binder = (GetUsersCurrentLocation.LocalBinder) service;
            // getUsersLocation stays null until this runs; the update button reads the current
            // location through it.
            getUsersLocation = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; the cached service reference is kept.
            mBound = false;
        }
    };
	
    /**
     * Runs on the AsyncTask worker thread and fills the fields that onPostExecute reads. It resets
     * whichTask to 0 first, so a previous favorite send (1) or error (-1) does not carry over.
     */
    private void run_details(){
    	whichTask=0;
		JSONObject jsonObjRecv;
		try {
			// Received a response from the server 
			jsonObjRecv = new JSONObject(CrowdDataFile.getDetails("hotel"));
			// A negative 'status' means the server could not be reached
			status =  Integer.valueOf(jsonObjRecv.getString("status"));
			// Status -1, or a reply that cannot be read, switches onPostExecute to the error
			// layout. Any other negative status leaves whichTask at 0, and the normal layout is
			// built from whatever the fields already hold.
			if ( status >=0 ){
				// Entry 0 of "results" is the newest update shown in the header, the rest fill the
				// list.
				JSONArray jsonArray= jsonObjRecv.getJSONArray("results");
				num=jsonArray.length();
				if (num>0){
					// Arrays are sized num-1 because entry 0 goes into the 0-suffixed fields. With
					// 4 results, entry 0 fills the header and entries 1 to 3 land at indexes 0 to
					// 2.
					user=new String[num-1];
					vacancy=new String[num-1];
					comment=new String[num-1];			
					date_time=new String[num-1];
					time_zone=new String[num-1];
					idpic=new String[num-1];
					haspic=new String[num-1];
					for (int i=0;i< num;i++){
						  JSONObject jsonObject=jsonArray.getJSONObject(i);
						  if (i==0){
							  idpic0=jsonObject.getString("idpic");
							  user0=jsonObject.getString("user");
							  vacancy0=jsonObject.getString("vacancy");
							  comment0=jsonObject.getString("comment");
							  date_time0=jsonObject.getString("date_time");
							  time_zone0=jsonObject.getString("time_zone");
							  haspic0=jsonObject.getString("pic");
						  } else {
							  idpic[i-1]=jsonObject.getString("idpic");
							  user[i-1]=jsonObject.getString("user");
							  vacancy[i-1]=jsonObject.getString("vacancy");
							  comment[i-1]=jsonObject.getString("comment");			  
							  date_time[i-1]=jsonObject.getString("date_time");
							  time_zone[i-1]=jsonObject.getString("time_zone");
							  haspic[i-1]=jsonObject.getString("pic");
						  }
					}
				}
				
				JSONArray jArray= jsonObjRecv.getJSONArray("info");
				
				
				// Only the first element of "info" is read. An empty "info" array throws and lands
				// in the catch below, which shows the error layout.
				JSONObject jsonObject=jArray.getJSONObject(0);
				
				
				id=jsonObject.getString("id");
				name=jsonObject.getString("name");
				// getString throws when a key is absent, so any missing address, phone or other
				// key sends the whole load to the catch and the error layout.
				address=new String[6];
				
				for (int i=0;i<6;i++){
					address[i]="";
				}
				
				address[0]=jsonObject.getString("address0");
				address[1]=jsonObject.getString("address1");
				address[2]=jsonObject.getString("address2");
				address[3]=jsonObject.getString("address3");
				address[4]=jsonObject.getString("address4");
				address[5]=jsonObject.getString("address5");
				phone=jsonObject.getString("phone");
				latitude=jsonObject.getString("latitude");
				longitude=jsonObject.getString("longitude");
				website=jsonObject.getString("website");
				formattedAddress=jsonObject.getString("formattedAddress");
				String value=jsonObject.getString("rating");
				// An empty rating string gives 0 stars; "4.5" gives 4.5.
				if (value.length()>0){
					rating=Float.parseFloat(value);
				} else {
					rating=0;
				}
				// Fetched here on the worker thread, using the place's coordinates just read, and
				// set on the header image later in onPostExecute.
				streetViewPic=CrowdDataFile.getStreetViewPic( latitude, longitude );
					
			} else if ( status==-1){
				whichTask=status;
			}

		} catch (JSONException e) {
			whichTask=-1;
		}

    }
    
    /**
     * whichTask picks the job: 0 loads details and builds the screen, 1 sends favInfo and shows a
     * toast, and -1 (set by run_details) shows the connection error layout. The caller must set it
     * before execute().
     */
    private class startLoading extends AsyncTask <Object, String, Boolean> { 
    	 /**
    	  * Runs on the UI thread before doInBackground; the dialog is removed at the end of
    	  * onPostExecute.
    	  */
    	 protected void onPreExecute() {
    		//shows a loading dialog
     	    CrowdHelperFile.callDialog(HotelDetailActivity.this, "", "Loading...");
    	 }

    	 @Override
    	protected Boolean doInBackground(Object... params) {
    		// whichTask is read here on the worker thread, so it must already be set when
    		// execute() is called.
    		if (whichTask==0){
    	    	run_details();
    		} else if (whichTask==1){
    			// The favorite job returns the send result; the load job returns false, which
    			// onPostExecute ignores for whichTask 0.
    			return CrowdDataFile.sendFavorite(favInfo);
    		}    		    	
    	    return false;
    	}


    	/**
    	 * Runs on the UI thread and, for jobs 0 and -1, inflates and sets a whole new content
    	 * view, replacing any earlier one.
    	 */
    	protected void onPostExecute(Boolean result) { 
    		if (whichTask==0){
		    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent since it is attached to the list as a header further
				// down.
				View headerView = inflater.inflate(R.layout.hotdetaillisthead, null);
				((AdView)headerView.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
				
		    	Typeface myTypefaceB=CrowdDataFile.getCGothicB();
		    	Typeface myTypefaceBI=CrowdDataFile.getCGothicBI();
		    	Typeface myTypefaceF=CrowdDataFile.getForte();
		    	
				ImageButton geoPic=(ImageButton) headerView.findViewById(R.id.locationPic);
				geoPic.setImageBitmap(streetViewPic);
				
				TextView hotNameTitle = (TextView)headerView.findViewById(R.id.name);
				hotNameTitle.setText(Html.fromHtml("<b>"+name+"</b>"));
				TextView hotAddressTitle = (TextView)headerView.findViewById(R.id.address);
				// Parts 0 and 1 form the first line, then parts 2, 3 and 5, a comma, and part 4
				// last.
				hotAddressTitle.setText(Html.fromHtml(address[0]+" "+address[1]+"<br />"+address[2]+" "+address[3]+" "+address[5]+", "+address[4]));
				TextView hotPhoneTitle = (TextView)headerView.findViewById(R.id.phone);
				// Name, address, phone and website are read as HTML, while the user-written
				// vacancy, user and comment fields below are passed through htmlEncode first so
				// their text shows as typed.
				hotPhoneTitle.setText(Html.fromHtml(phone));
				TextView hotURLTitle = (TextView)headerView.findViewById(R.id.website);
				// A marquee only scrolls on a single-line TextView in the selected state, hence
				// the three calls together.
				hotURLTitle.setSelected(true);
				hotURLTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				hotURLTitle.setSingleLine(true);
				hotURLTitle.setText(Html.fromHtml("<a href='"+website+"'>"+website+"</a>"));
				
				
				RatingBar hotRatBar=(RatingBar)headerView.findViewById(R.id.rating);
				hotRatBar.setRating(rating);
				// With at least one update, the header shows the newest one; otherwise it shows a
				// prompt to post the first.
				if (num>0){
					TextView vacancy0TV = (TextView)headerView.findViewById(R.id.vacancy);
					vacancy0TV.setText(Html.fromHtml("<b>Vacancy: </b>"+TextUtils.htmlEncode(vacancy0)));
					
					TextView user0TV=(TextView)headerView.findViewById(R.id.name2);	
					user0TV.setText(Html.fromHtml("<b>By: "+TextUtils.htmlEncode(user0)+"</b>"));
					user0TV.setTypeface(myTypefaceBI);
					
					TextView date_time0TV=(TextView)headerView.findViewById(R.id.time);
					// Date and time zone strings are joined with no separator.
					date_time0TV.setText(Html.fromHtml(date_time0+time_zone0));
					date_time0TV.setTypeface(myTypefaceBI);
					
					TextView comment0TV=(TextView)headerView.findViewById(R.id.comment);
					comment0TV.setText(Html.fromHtml(TextUtils.htmlEncode(comment0)));
					comment0TV.setTypeface(myTypefaceF);
					
					if (haspic0!=null){
						// A "0" flag shows the blank image; any other number makes the header row
						// open the picture for idpic0.
						if (Integer.valueOf(haspic0)==0){
							ImageView imgV=(ImageView) headerView.findViewById(R.id.imageView1);
							imgV.setImageResource(com.ralroza.check.R.drawable.blankpng);
						} else {
							View.OnClickListener mListener = new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(v.getContext(), ViewVerificationPic.class);
							        intent.putExtra("pic",idpic0);
							        intent.putExtra("num", "0");
							        startActivity(intent);
								}
							};
							
							LinearLayout layout = (LinearLayout)headerView.findViewById(R.id.LinearLayout5);
							layout.setClickable(true);
							layout.setOnClickListener(mListener);
						}
					} else {
						ImageView imgV=(ImageView) headerView.findViewById(R.id.imageView1);
						imgV.setImageResource(com.ralroza.check.R.drawable.blankpng);
					}
				} else {
					ImageView imgV=(ImageView) headerView.findViewById(R.id.imageView1);
					imgV.setImageResource(com.ralroza.check.R.drawable.blankpng);
					TextView vacancyTV=(TextView)headerView.findViewById(R.id.vacancy);
					vacancyTV.setText(Html.fromHtml("<b>"+"Be the first to update this location"+"</b>"));
					vacancyTV.setTypeface(myTypefaceB);
				}

		    	
		    	CrowdDataFile.setCount(false);
				
				View view = inflater.inflate(R.layout.hotdetaillist, null);
				ListView listView = (ListView)view.findViewById(android.R.id.list);
				ImageButton updateTitle = (ImageButton)view.findViewById(R.id.update);
				ImageButton directionsTitle = (ImageButton)view.findViewById(R.id.directions);
				ImageButton favoritesTitle = (ImageButton)view.findViewById(R.id.favorite);
				ImageButton couponTitle = (ImageButton)view.findViewById(R.id.bgcoupon);
				
				// the location picture in the header opens street view
				update_directions(updateTitle, directionsTitle, geoPic, favoritesTitle, couponTitle);
				
				// The header is added before setListAdapter below, which older list views require.
				listView.addHeaderView(headerView);
				setContentView(view);
				
				if (num>0){
		 			// With num 1 the only update is already in the header, so the list gets the
		 			// blank adapter; with num 3 the list shows two rows.
		 			if (num>1){
		 				setListAdapter(new HotelDetailsArrayAdapter(HotelDetailActivity.this, user, vacancy, comment, date_time,time_zone,haspic));
		 				ListView lv = getListView();
		 				lv.setTextFilterEnabled(true);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Position 0 is the header, so list position p maps to array index
								// p-1; tapping position 2 opens idpic[1]. Rows need a flag of
								// exactly 1 here, while the header accepts any non-zero flag.
								if(position>0 && (idpic[position-1]!=null) && (Integer.valueOf(haspic[position-1])==1)){
									Intent intent = new Intent(view.getContext(), ViewVerificationPic.class);
							        intent.putExtra("pic",idpic[position-1]);
							        intent.putExtra("num", "0");
							        startActivity(intent);
								}
							}
						}); 
		 			} else {
				    	setListAdapter(new BlankDetailsArrayAdapter(HotelDetailActivity.this,R.layout.hoteldetaillist));
		 			}
				} else {
			    	setListAdapter(new BlankDetailsArrayAdapter(HotelDetailActivity.this,R.layout.hoteldetaillist));
				}
				
    		} else if (whichTask==1){
    			// result is the value sendFavorite returned in doInBackground; the screen itself
    			// is left unchanged.
    			Toast.makeText(getApplicationContext(),result ? "Favorite has been added" : "Sorry, the favorite could not be added", Toast.LENGTH_LONG).show();
    		} else if (whichTask==-1){

		    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The error header gets no ad, no street view image and no place name, only the
				// blank picture and the message.
				View headerView = inflater.inflate(R.layout.hotdetaillisthead, null);
				
		    	Typeface myTypefaceB=CrowdDataFile.getCGothicB();
		    	
				ImageButton geoPic=(ImageButton) headerView.findViewById(R.id.locationPic);
				
				ImageView imgV=(ImageView) headerView.findViewById(R.id.imageView1);
				imgV.setImageResource(com.ralroza.check.R.drawable.blankpng);
				TextView vacancyTV=(TextView)headerView.findViewById(R.id.vacancy);
				vacancyTV.setText(Html.fromHtml("<b>"+"Sorry we are having problems connecting to our server, please make sure you have an internet connection"+"</b>"));
				vacancyTV.setTypeface(myTypefaceB);
				
		    	CrowdDataFile.setCount(false);
				
				View view = inflater.inflate(R.layout.hotdetaillist, null);
				ListView listView = (ListView)view.findViewById(android.R.id.list);
				ImageButton updateTitle = (ImageButton)view.findViewById(R.id.update);
				ImageButton directionsTitle = (ImageButton)view.findViewById(R.id.directions);
				ImageButton favoritesTitle = (ImageButton)view.findViewById(R.id.favorite);
				ImageButton couponTitle = (ImageButton)view.findViewById(R.id.bgcoupon);
				
				// Buttons are still wired here; the update and favorite handlers return early
				// while latitude is null.
				update_directions(updateTitle, directionsTitle, geoPic, favoritesTitle, couponTitle);
				
				listView.addHeaderView(headerView);
				setContentView(view);
				

		    	setListAdapter(new BlankDetailsArrayAdapter(HotelDetailActivity.this,R.layout.hoteldetaillist));
				

    		}
    		
			// Reached for every whichTask value, so the loading dialog from onPreExecute is
			// always removed.
			CrowdHelperFile.removeDialog();
    	}
    }
    
    
    private void update_directions(ImageButton updateTitle, ImageButton directionsTitle, ImageButton ibuttonStreetView,ImageButton favoritesTitle, ImageButton couponTitle){
    	// A coupon id of "0" disables the coupon button and blanks its image.
    	if (couponId.equals("0")){
    		couponTitle.setEnabled(false);
    		couponTitle.setBackgroundResource(com.ralroza.check.R.drawable.footerbg);
    		couponTitle.setImageResource(com.ralroza.check.R.drawable.blankpng);
    	}
		
		//Making sure a user should be in a certain area before updating
		updateTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatabaseHolder db = new DatabaseHolder(v.getContext());
				// A stored row means a logged-in user; with none, the login screen opens instead.
				int records = db.getRowCount();
				if(records >0){
					// The error layout has no place loaded, so there is nothing to update.
					if(latitude==null) return;
					// The update screen receives "0", name, id, email, password, latitude,
					// longitude, zip and formatted address, in that order, under the "info" extra.
					String[] info = new String[9];
					info[0]="0";
					info[1]=name;
					
					HashMap<String, String> user = db.getUserDetails();
					
					info[2]=id;
					info[3]=user.get("email");
					info[4]=user.get("password");
					info[5]=latitude;
					info[6]=longitude;
					info[7]=user.get("zip");
					info[8]=formattedAddress;

			 		// Uses the service bound in onStart; the distance below is from this point to
			 		// the stored coordinates.
			 		Location currentLocation = getUsersLocation.getCurrentLocation();
			 		
			 		double latPoint = currentLocation.getLatitude();  // Latitude of the user's current location
			 		double longPoint = currentLocation.getLongitude();  // Longitude of the user's current location
			 		double latStore = Double.valueOf(latitude); // Latitude Coordinates from company location
			 		double longStore = Double.valueOf(longitude); // Longitude Coordinates from company location
	
			 		// Earth radius in miles and yards per mile, turning the angle into miles and
			 		// then yards.
			 		double earthRadiusMiles = 3958.75;
			 		double conversionYards = 1760;
			 		double differenceInLatitude = Math.toRadians(latPoint - latStore);
			 		double differenceInLongitude = Math.toRadians(longPoint - longStore);
	
			 		// Haversine formula. centralAngle below is the central angle in radians,
			 		// which times the radius gives miles.
			 		double haversine =(Math.sin(differenceInLatitude / 2) * Math.sin(differenceInLatitude / 2)) +(Math.sin(differenceInLongitude / 2)* Math.sin(differenceInLongitude / 2))* Math.cos(Math.toRadians(latStore))* Math.cos(Math.toRadians(latPoint));
	
			 		double centralAngle = 2 *Math.atan2(Math.sqrt(haversine),Math.sqrt(1 - haversine));
			 		// Example: a latitude gap of 0.003 degrees is 0.0000524 radians, times 3958.75
			 		// gives 0.207 miles, about 365 yards, which is refused; 0.001 degrees gives
			 		// about 122 yards, which is allowed.
			 		double diffInMiles = earthRadiusMiles * centralAngle;
	
			 		double diffInYards = diffInMiles * conversionYards;
			 		
		 			if( diffInYards > 250	) {
		 				// The user is not in the Geo radius
		 				Toast.makeText(getApplicationContext(),"Sorry, you are not within this area or your GPS is slightly inaccurate at the moment.",
		 							Toast.LENGTH_LONG).show();
			 	 	} else {
			 	 		// Set before leaving so onResume reloads the details with the new update
			 	 		// on return.
			 	 		updated=true;
			 	 		// The user is in the Geo radius -- launches the update screen
						Intent intent = new Intent(v.getContext(), MakeUpdateActivity.class);
				        intent.putExtra("info", info);
				        // Request code 1 makes onActivityResult show the outcome toast and the
				        // share fragments.
				        startActivityForResult(intent, 1);
				        
			 	 	}
				} else {
					Intent intent = new Intent(v.getContext(),LoginScreenActivity.class);
	            	startActivity(intent);
				}
				
			}
		});
		
		directionsTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The start point is the location stored in CrowdDataFile and the destination is
				 // this place's coordinates; setClassName sends the intent straight to the maps
				 // app.
				 Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				 Uri.parse("http://maps.google.com/maps?saddr="+CrowdDataFile.getLatitude()+","+CrowdDataFile.getLongitude()+"&daddr="+latitude+","+longitude));
				 intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
				 startActivity(intent);
			}
		});
		
		ibuttonStreetView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Street view image at this location's latitude and longitude
				Uri gmmIntentUri = Uri.parse("google.streetview:cbll="+latitude+","+longitude+"&cbp=1,1,,1,-5.27&mz=21");
				Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				startActivity(intent);
			}
		});
		
		favoritesTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatabaseHolder db = new DatabaseHolder(v.getContext());
				int records = db.getRowCount();
				if(records >0){
					// The error layout has no place loaded, so there is nothing to keep.
					if(latitude==null) return;
					// Same order as the update info but without the formatted address, eight
					// entries.
					favInfo = new String[8];
					favInfo[0]="0";
					favInfo[1]=name;
					
					HashMap<String, String> user = db.getUserDetails();
					
					favInfo[2]=id;
					favInfo[3]=user.get("email");
					favInfo[4]=user.get("password");
					favInfo[5]=latitude;
					favInfo[6]=longitude;
					favInfo[7]=user.get("zip");
					
					// whichTask is set to 1 before execute, so the task sends favInfo and
					// onPostExecute only shows a toast.
					whichTask=1;
					new startLoading().execute();
				} else {
					Intent intent = new Intent(v.getContext(),LoginScreenActivity.class);
	            	startActivity(intent);
				}
			}
		});
		
				
		couponTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	// Opens the coupon screen with no extras attached.
		    	Intent intent = new Intent(v.getContext(), CouponActivity.class);
		        startActivity(intent);
			}
		});

    }
     
}
