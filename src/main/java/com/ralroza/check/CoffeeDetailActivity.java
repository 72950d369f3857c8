/*
 * Loads one coffee location and its crowd updates from a JSON string that CrowdDataFile holds,
 * then builds a list screen from the parsed fields. onCreate and onResume start a startLoading
 * task whenever updated is true. The task runs run_details off the UI thread, then inflates the
 * views on the UI thread and calls update_directions to wire the footer buttons. The fields filled
 * by run_details, along with whichTask, favInfo and updated, are shared between the click
 * handlers, the background work and the UI callbacks. A bound location service supplies the device
 * position for the distance check before an update.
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
import com.ralroza.check.adapter.CoffeeDetailsArrayAdapter;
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

/**
 * Detail screen for one coffee location. It shows the newest crowd update in a list header and
 * older updates as list rows. The footer buttons handle updating, directions, favorites and
 * coupons. Data loading and favorite sending run on a startLoading task whose work is chosen by
 * whichTask.
 */
public class CoffeeDetailActivity extends ListActivity {

	/**
	 * Status code from the reply; 0 or above means the results and info arrays are parsed.
	 */
	private int status; 
	/**
	 * Length of the results array, counting the newest update that goes to the header; the row
	 * arrays below hold num-1 entries.
	 */
	private int num; 
	/**
	 * Place rating for the header RatingBar; 0 when the reply gives an empty rating string.
	 */
	private float rating;
	private String id, name, phone, latitude, longitude, website, formattedAddress;
	/**
	 * Six address parts in reply order; the header prints them as 0 1, then 2 3 5, 4.
	 */
	private String[] address;
	/**
	 * Row arrays: index k holds results entry k+1, because entry 0 goes to the matching *0 field.
	 */
	private String[] user; 
	private String[] crowd; 
	private String[] parking; 
	private String[] seats; 
	private String[] comment; 
	private String[] date_time;
	private String[] time_zone; 
	private String[] idpic; 
	private String[] haspic;
	/**
	 * Read once in onCreate; the value "0" disables and blanks the coupon button.
	 */
	private String couponId;
	/**
	 * Newest update (results entry 0), shown in the list header instead of as a row.
	 */
	private String user0, crowd0, parking0, seats0, comment0, date_time0, time_zone0, idpic0, haspic0;

	/**
	 * Picture fetched in the background from the place coordinates and set on the header image
	 * button.
	 */
	private Bitmap streetViewPic;
	/**
	 * Starts true so the first onCreate loads; the update button sets it again so that onResume
	 * reloads after MakeUpdateActivity returns.
	 */
	private boolean updated = true;
	/**
	 * Filled by the favorites click just before the task starts and read by sendFavorite on the
	 * background thread.
	 */
	private String[] favInfo;
	/**
	 * Selects the task's work and its UI branch: 0 loads details, 1 sends a favorite, -1 shows the
	 * connection error view.
	 */
	private int whichTask = 0;
	
	/**
	 * True only between onServiceConnected and onServiceDisconnected or onStop's unbind; onStart
	 * uses it to decide whether to bind again.
	 */
	private boolean mBound;
	/**
	 * Set when the service connects; the update button reads the device location from it.
	 */
	private GetUsersCurrentLocation getUsersLocation;
	
	/**
	 * Service connection shared by the binds in onCreate and onStart and the unbind in onStop.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
	       
	    	// Cast the IBinder and get the location service instance
	        GetUsersCurrentLocation.LocalBinder binder = (GetUsersCurrentLocation.LocalBinder) service;
	        // Keeps the local service instance so later clicks can call it directly.
	        getUsersLocation = binder.getService();
	        mBound = true;
	        
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	    	
	    	// Only the flag is cleared; getUsersLocation keeps its last reference.
	    	mBound = false;
	    	
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Must come before any setContentView, which here happens later in onPostExecute.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = new Intent(this, GetUsersCurrentLocation.class);
        
		bindService(intent, mConnection,
                        Context.BIND_AUTO_CREATE);
    	
		// Removes a leftover update picture file and clears the shared flags so the next update
		// starts without a picture.
		if (CrowdDataFile.getHasPic())
		{
		
			File file = new File(CrowdDataFile.getOutputUpdatePic());
			file.delete();
			
			CrowdDataFile.setHasPic(false);
			CrowdDataFile.setOutputUpdatePic(null);
			
		}
		
		couponId = CrowdDataFile.getCouponId();
	
		// Since updated starts true, the first onCreate starts the load and clears the flag, so
		// the onResume that follows does not start a second one.
		if (updated)
    	{
	
    		updated = false;
    		whichTask = 0;
   	
    		
    		new startLoading().execute();
    		
    	}
	
	}
	
	@Override
	protected void onStart()
	{
		
		super.onStart();

		// onStop unbinds, so coming back to the screen needs a new bind here.
		if (!mBound)
		{
		
			Intent intent = new Intent(this, GetUsersCurrentLocation.class);
        
			bindService(intent, mConnection,
                        Context.BIND_AUTO_CREATE);
    	
		}
		
		// Pairs with reportActivityStop in onStop for analytics session tracking.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		
	}
	
	@Override
	protected void onResume()
	{
		
		super.onResume();
		
		// Same cleanup as in onCreate, for a picture left behind after returning from another
		// screen.
		if (CrowdDataFile.getHasPic())
		{
		
			File file = new File(CrowdDataFile.getOutputUpdatePic());
			file.delete();
			
			CrowdDataFile.setHasPic(false);
			CrowdDataFile.setOutputUpdatePic(null);
			
		}
	
		// True again only after the update button opened MakeUpdateActivity, so returning from it
		// reloads the list with the new update.
		if (updated)
    	{
	
    		updated = false;
    		// Reset because a favorite send leaves whichTask at 1.
    		whichTask = 0;
   	
    		
    		new startLoading().execute();
    		
    	}
		
	}
	
	@Override
	protected void onStop()
	{
		
		super.onStop();
		
		// Unbinds only when bound; clearing mBound lets onStart bind again.
		if (mBound)
		{
		
			unbindService(mConnection);
			mBound = false;
		
		}
		
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		
	}  
	
	@Override
	protected void onActivityResult(
	  final int requestCode, final int resultCode, final Intent data) {

	  // Request code 1 is the one the update button passes to startActivityForResult for
	  // MakeUpdateActivity.
	  if (requestCode == 1 && resultCode == RESULT_OK) {
	   
		  final String result = data.getStringExtra("result");
		  // Stays empty for any result string other than the three handled, so an empty toast is
		  // shown.
		  String message = "";
		  
		  if (result.equals("OK"))
		  {

			  // Sharing fragments are added only after a successful update and only for networks
			  // whose logged-in flag is 1; both can be added.
			  if (CrowdDataFile.getTwitterShare_LoggedIn() == 1)
			  {
				  
				  PostToTwitter post = new PostToTwitter();
				  
				  // Adding the fragment to the activity's content view starts its posting work.
				  getFragmentManager()
			      .beginTransaction()
			      .add(android.R.id.content, post)
			      .commit();
				  
			  }
			  
			  if (CrowdDataFile.getFaceBoookShare_LoggedIn() == 1)
			  {
				  
				  PostToFacebook post = new PostToFacebook();
				  
				  getFragmentManager()
			      .beginTransaction()
			      .add(android.R.id.content, post)
			      .commit();
				  
			  }
			
			  message = "Thank you for updating this location";
		  
		  }
		  else if (result.equals("Duplicate"))
		  {
			  
			  // The server returns Duplicate when the same location was updated too recently.
			  message = "Sorry, only allowed to update the same location in 15 minutes increments";
		  
		  }
		  else if (result.equals("NoConnection"))
		  {
			  
			  message = "Sorry we could not connect to our servers, please check to see if you have an internet connection and try again";
		  
		  }
		  
		  Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
		  toast.show(); 
		  
	  }
	 }
	
	/**
	 * Runs on the background thread and only fills fields and whichTask; onPostExecute reads them
	 * on the UI thread after it returns.
	 */
	private void run_details()
	{

		// Reset first so only a status of -1 or a reply that cannot be read reaches the error view.
		whichTask = 0;
	  	
    	JSONObject jsonobject = null;
  	  
    	try 
		{
  	  	  
    		// The coffee details string is fetched by other code before this screen opens; a
    		// missing or malformed string throws JSONException and leads to the error view.
    		jsonobject = new JSONObject(CrowdDataFile.getDetails("coffee"));
  	  	  	  	  	    	  	    	  
    		// The status arrives as a string, so it is parsed to an int before comparing.
    		status = Integer.valueOf(jsonobject.getString("status"));
    	  	 
    		if (status >= 0)
    		{
    			
    			JSONArray jsonarray = jsonobject.getJSONArray("results");
  	     	  	     	  	
    			num = jsonarray.length();
	  	     	  

    			// With num 0 the row arrays are not reallocated and the *0 fields keep their old
    			// values; the header then shows the "Be the first" text instead of reading them.
    			if (num > 0)
    			{
	  		
    				// Sized num-1 because entry 0 is kept apart; for example num 3 gives arrays of
    				// length 2, holding entries 1 and 2 at indexes 0 and 1.
    				user = new String[num-1];
    				crowd = new String[num-1];
    				parking = new String[num-1];
    				seats = new String[num-1];
    				comment = new String[num-1];
    				date_time = new String[num-1];
    				time_zone = new String[num-1];
    				idpic = new String[num-1];
    				haspic = new String[num-1];
	  	     	  		     	  	
    				JSONObject jsonobject2 = null;
    	  	   
    				for(int i = 0; i < num; i++)
    				{
    	  	    
    					jsonobject2 = jsonarray.getJSONObject(i);
    	  	    	
    					// Entry 0 is the newest update and fills the header fields.
    					if (i == 0)
    					{
    		  	    	
    						idpic0 = jsonobject2.getString("idpic");
    						user0 = jsonobject2.getString("user");
    						crowd0 = jsonobject2.getString("crowd");
    						parking0 = jsonobject2.getString("parking");
    						seats0 = jsonobject2.getString("seats");
    						comment0 = jsonobject2.getString("comment");
    						date_time0 = jsonobject2.getString("date_time");
    						time_zone0 = jsonobject2.getString("time_zone");
    						haspic0 = jsonobject2.getString("pic");
    		  	    		  	    	
    					}
    					else
    					{
    	  	    	
    						// Shifted down by one so row index 0 is results entry 1, matching the
    						// adapter and the click handler's position-1.
    						idpic[i-1] = jsonobject2.getString("idpic");
    						user[i-1] = jsonobject2.getString("user");
    						crowd[i-1] = jsonobject2.getString("crowd");
    						parking[i-1] = jsonobject2.getString("parking");
    						seats[i-1] = jsonobject2.getString("seats");
    						comment[i-1] = jsonobject2.getString("comment");
    						date_time[i-1] = jsonobject2.getString("date_time");
    						time_zone[i-1] = jsonobject2.getString("time_zone");
    						haspic[i-1] = jsonobject2.getString("pic");
    		  	    	  	    	
    					}
    	    	 
    				}
    	     	 
    			}
    			
    			// Only the first object of "info" is read. getString throws JSONException for any
    			// missing key, and the catch below then ends parsing with the error view.
    			JSONArray jsonarray2 = jsonobject.getJSONArray("info");
    			JSONObject jsonobject3 = jsonarray2.getJSONObject(0);
                
    			id = jsonobject3.getString("id");
                name = jsonobject3.getString("name");
                
                // Pre-filling with empty strings has no effect on success, because each getString
                // below either sets its entry or throws.
                address = new String[6];
                
                for (int i = 0; i < 6; i++)
                {
                	
                	address[i] = "";
                	
                }
                
                address[0] = jsonobject3.getString("address0");
                address[1] = jsonobject3.getString("address1");
                address[2] = jsonobject3.getString("address2");
                address[3] = jsonobject3.getString("address3");
                address[4] = jsonobject3.getString("address4");
                address[5] = jsonobject3.getString("address5");
                
                phone = jsonobject3.getString("phone");
                latitude = jsonobject3.getString("latitude");
                longitude = jsonobject3.getString("longitude");
                website = jsonobject3.getString("website");
                formattedAddress = jsonobject3.getString("formattedAddress");
                
                String ratingString = jsonobject3.getString("rating");
                
                // An empty rating gives 0 stars; for example "4.5" gives 4.5.
                if (ratingString.length() > 0)
                {
	                
                	rating = Float.parseFloat(ratingString);
	                
                }
                else
                {
                	
                	rating = 0;
                	
                }
                
                // Runs here because this method is on the background thread, so the picture is
                // fetched before onPostExecute builds the header.
                streetViewPic = CrowdDataFile.getStreetViewPic(latitude, longitude);
                
    		}
    		else
    		{
    			
    			// Other negative statuses leave whichTask at 0, so the normal view is built with
    			// whatever fields were set before.
    			if (status == -1)
    			{
    				
    				whichTask = -1;
    				
    			}
    			
    		}
    	  		
    	}
    	catch (JSONException e) 
	    {
		
			// Any parse failure, including a missing key in "info", switches onPostExecute to the
			// error view.
			whichTask = -1;
		
		}
		
	}
	
	/**
	 * String.valueOf turns null into the text "null" rather than throwing, and htmlEncode escapes
	 * characters such as < and & so server text cannot add markup when passed to Html.fromHtml.
	 */
	private static String htmlText(String value)
	{
		
		return TextUtils.htmlEncode(String.valueOf(value));
		
	}
	
	/**
	 * Wires the footer buttons and the header picture; called from both the normal and the error
	 * branch of onPostExecute, after each inflates new views.
	 */
	private void update_directions(ImageButton update, ImageButton directions, ImageButton street, ImageButton favorites, ImageButton coupon)
 	{
		
		if (couponId.equals("0"))
		{
			
			coupon.setEnabled(false);
			coupon.setBackgroundResource(R.drawable.footerbg);
			coupon.setImageResource(R.drawable.blankpng);
			
		}
		
		// Update button: only allowed when the user is near the location
		update.setOnClickListener(new View.OnClickListener() {
	 
			public void onClick(View view) {
	        	
				// A stored user row means someone is logged in; otherwise the click goes to the
				// login screen.
				DatabaseHolder db = new DatabaseHolder(view.getContext());
				
				if (db.getRowCount() > 0)
				{
				
					// The error view has no place loaded, so there is nothing to update.
					if (latitude == null) return;
				
					// Packs the place and the stored user details into an array for
					// MakeUpdateActivity; the order of the nine entries is what that screen
					// receives.
					String[] dataList = new String[9];
					dataList[0] = "1";
					dataList[1] = name;
				
					HashMap<String, String> user = db.getUserDetails();
	    	     
					dataList[2] = id;
					dataList[3] = user.get("email");
					dataList[4] = user.get("password");
					dataList[5] = latitude;
					dataList[6] = longitude;
					dataList[7] = user.get("zip");
					dataList[8] = formattedAddress;
					
					Log.e("Formattted Address", dataList[8]);
					
					// Reads the device position from the bound location service.
					Location location = getUsersLocation.getCurrentLocation();
					double[] deviceLocation = new double[] {
					        location.getLatitude(),
					        location.getLongitude()
					};
	    	     
					double lat2 = Double.valueOf(latitude);
					double lon2 = Double.valueOf(longitude);
					 
					// Haversine distance: differences in latitude and longitude are turned into
					// radians, and a and c give the central angle between the device and the
					// place.
					double dLat = Math.toRadians(deviceLocation[0] - lat2);
					double dLon = Math.toRadians(deviceLocation[1] - lon2);
					
					double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(deviceLocation[0])); 
					double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
					// 3958.75 is the Earth's radius in miles, so d is in miles; for example a
					// latitude gap of 0.001 degrees gives about 0.069 miles, or about 122 yards.
					double d = 3958.75 * c; 
					
					// Miles to yards
					d = d * 1760;  
					
					// The limit is 250 yards: the 122-yard example above is allowed, while a gap
					// of 0.003 degrees (about 365 yards) is refused.
					if (d > 250.0)
					{
						
						Toast.makeText(getApplicationContext(), "Sorry, you are not within this area or your GPS is slightly inaccurate at the moment.", Toast.LENGTH_LONG).show();
						
					}
					else
					{
		
						// Set before launching so that onResume reloads the list when the update
						// screen closes.
						updated = true;
	    	     
						Intent activity = new Intent(view.getContext(), MakeUpdateActivity.class);
						activity.putExtra("info", dataList);
						
						// Request code 1 is matched in onActivityResult to show the outcome toast
						// and start sharing.
						startActivityForResult(activity, 1);
					
					}
					
				}
				else
				{
				
					Intent login = new Intent(view.getContext(), LoginScreenActivity.class);
					startActivity(login);					
					
				}
	        	
			}
	    });
		
		directions.setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View view) {
	        	
				// The start is the position stored in CrowdDataFile and the destination is the
				// place's coordinates.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + CrowdDataFile.getLatitude() + "," + 
				  CrowdDataFile.getLongitude() + "&daddr=" + latitude + "," + longitude));
				// Targets the maps app's activity directly instead of letting the system choose a
				// handler.
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivity(intent);
			}
        });
		
		street.setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View view) {
	        	
				// Opens street view at the place's coordinates.
				Uri streetUri = Uri.parse("google.streetview:cbll="+latitude+","+longitude+"&cbp=1,1,,1,-5.27&mz=21");

                // Load streetUri
                Intent streetIntent = new Intent(Intent.ACTION_VIEW,streetUri);
               
                startActivity(streetIntent);
				
			}
        });		
		
		favorites.setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View view) {
	        	
				DatabaseHolder db = new DatabaseHolder(view.getContext());
				
				if (db.getRowCount() > 0)
				{
				
					// The error view has no place loaded, so there is nothing to keep.
					if (latitude == null) return;
				
					// Eight fields, like the update array but without the formatted address.
					favInfo = new String[8];
					favInfo[0] = "1";
					favInfo[1] = name;
				
					HashMap<String, String> user = db.getUserDetails();
	    	     
					favInfo[2] = id;
					favInfo[3] = user.get("email");
					favInfo[4] = user.get("password");
					favInfo[5] = latitude;
					favInfo[6] = longitude;
					favInfo[7] = user.get("zip");
					
					// Tells the task to send the favorite instead of reloading; whichTask stays 1
					// until onResume or onCreate resets it.
					whichTask = 1;
	    	     
					new startLoading().execute();
	    	     
				}
				else
				{
				
					Intent login = new Intent(view.getContext(), LoginScreenActivity.class);
					startActivity(login);					
					
				}
				
			}
        });
		
		coupon.setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View view) {
	        	
				Intent intent = new Intent(view.getContext(), CouponActivity.class);
				startActivity(intent);
				
			}
        });
		
	}
	
    /**
     * Shows a loading dialog, does the work for whichTask off the UI thread, then builds the
     * screen or shows a toast. The Boolean result is read only for a favorite, where it tells
     * whether sendFavorite stored it; otherwise onPostExecute branches only on whichTask.
     */
    private class startLoading extends AsyncTask<Object, String, Boolean> {
    	 
    	  protected void onPreExecute() {
    	   
    		  // The dialog stays up until removeDialog at the end of onPostExecute, in every
    		  // branch.
    		  CrowdHelperFile.callDialog(CoffeeDetailActivity.this, "", "Loading..");
    	   
    	  }

    	  @Override
    	  protected Boolean doInBackground(final Object... args) {
    		  
    		  // whichTask is read here on the background thread; run_details may change it to -1
    		  // before onPostExecute reads it.
    		  if (whichTask == 0)
      		  {
    		
    			  run_details();
      		  
      		  }
      		  else if (whichTask == 1)
      		  {
      			  
      			  // Only this branch returns a meaningful result; the load branch falls through to
      			  // false, which is ignored.
      			  return CrowdDataFile.sendFavorite(favInfo);
      			  
      		  }

    		  return false;
    	  
    	  }

    	  protected void onPostExecute(final Boolean success) {
    	   
    		  // Each branch replaces the whole content view with newly inflated layouts, so a
    		  // reload does not stack views.
    		  if (whichTask == 0)
      		  {
      			  
            	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	
            	// Inflate the list header
            	View header = inflater.inflate(R.layout.cofdetaillisthead, null);
            
            	// Each build of the header inflates its own ad view and requests a new ad.
            	AdView adView = (AdView) header.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                
            	Typeface font = CrowdDataFile.getCGothicB();
            	Typeface font1 = CrowdDataFile.getCGothicBI();
            	Typeface font2 = CrowdDataFile.getForte();
            
            	ImageButton pic = (ImageButton) header.findViewById(R.id.locationPic);
            	pic.setImageBitmap(streetViewPic);
            
            	TextView name1 = (TextView) header.findViewById(R.id.name);
            	name1.setText(Html.fromHtml("<b>" + htmlText(name) + "</b>"));
            	name1.setTypeface(font);
            
            	TextView address2 = (TextView) header.findViewById(R.id.address);
            	address2.setText(Html.fromHtml(htmlText(address[0]) + " " + htmlText(address[1]) + "<br />" + htmlText(address[2]) + " " + htmlText(address[3]) + " " + htmlText(address[5]) + ", " + htmlText(address[4])));
            
            	TextView phone2 = (TextView) header.findViewById(R.id.phone);
            	phone2.setText(Html.fromHtml(htmlText(phone)));
            
            	TextView website2 = (TextView) header.findViewById(R.id.website);
            	// Selection is required for the marquee to scroll the single-line website text.
            	website2.setSelected(true);
            	website2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            	website2.setSingleLine(true);
            	website2.setText(Html.fromHtml("<a href='" + htmlText(website) + "'>" + htmlText(website) + "</a>"));
            	
            	RatingBar ratingBar1 = (RatingBar) header.findViewById(R.id.rating);
            	ratingBar1.setRating(rating);
            
            	// Fills the header update fields only when at least one update exists; num 0 shows
            	// the prompt to add the first update.
            	if (num > 0)
            	{
            	
            		TextView crowd2 = (TextView) header.findViewById(R.id.crowd);
            		crowd2.setText(Html.fromHtml("<b>" + "Crowd: " + "</b>" + htmlText(crowd0)));
            	
            		TextView parking2 = (TextView) header.findViewById(R.id.parking);
            		parking2.setText(Html.fromHtml("<b>" + "Parking: " + "</b>" + htmlText(parking0)));
            	
            		TextView seats2 = (TextView) header.findViewById(R.id.seats);
            		seats2.setText(Html.fromHtml("<b>" + "Seats: " + "</b>" + htmlText(seats0)));
            	
            		TextView name2 = (TextView) header.findViewById(R.id.name2);
            		name2.setText(Html.fromHtml("<b>" + "By: " + htmlText(user0) + "</b>"));
            		name2.setTypeface(font1);
            	
            		TextView time = (TextView) header.findViewById(R.id.time);
            		time.setText(Html.fromHtml(htmlText(date_time0) + htmlText(time_zone0)));
            		time.setTypeface(font1);
            	
            		TextView comment2 = (TextView) header.findViewById(R.id.comment);
            		comment2.setText(Html.fromHtml(htmlText(comment0)));
            		comment2.setTypeface(font2);
            	
            		// A haspic0 of "0" shows a blank image; any other number makes the picture
            		// area open the verification picture for idpic0.
            		if (haspic0 != null)
            		{
            		
            			if (Integer.valueOf(haspic0) == 0)
            			{
            			
            				ImageView blankpng = (ImageView) header.findViewById(R.id.imageView1);
            				blankpng.setImageResource(R.drawable.blankpng);
            			
            			}
            			else
            			{
            			
            				// The click handler uses idpic0 itself, so it opens the picture of the
            				// newest update.
            				View.OnClickListener listener = new View.OnClickListener()
            				{               

            					@Override
            					public void onClick(View view)
            					{
                            
            						Intent intent = new Intent(view.getContext(), ViewVerificationPic.class);
            						intent.putExtra("pic", idpic0);
            						intent.putExtra("num", "1");
          					    	startActivity(intent);

            					}
            				};   	
            			
            				LinearLayout pictureArea = (LinearLayout) header.findViewById(R.id.LinearLayout5);
            				pictureArea.setClickable(true);
            				pictureArea.setOnClickListener(listener);     
            			
            			}
            		
            		}
            		else
            		{
            		
            			ImageView blankpng = (ImageView) header.findViewById(R.id.imageView1);
            			blankpng.setImageResource(R.drawable.blankpng);
            		
            		}
            	
            	}
            	else
            	{
            	
            		ImageView blankpng = (ImageView) header.findViewById(R.id.imageView1);
            		blankpng.setImageResource(R.drawable.blankpng);
            	
            		TextView crowd2 = (TextView) header.findViewById(R.id.crowd);
            		crowd2.setText(Html.fromHtml("<b>" + "Be the first to update this location" + "</b>"));
            		crowd2.setTypeface(font);
            	
            	}
            
            	CrowdDataFile.setCount(false);
            
            	// Inflate the layout holding the list and the footer buttons
            	View content = inflater.inflate(R.layout.cofdetaillist, null);
                
            	// Get ListView object from xml
            	ListView list = (ListView) content.findViewById(android.R.id.list);
            
            	// Get the footer buttons from xml
            	ImageButton update = (ImageButton) content.findViewById(R.id.update); 
				ImageButton directions = (ImageButton) content.findViewById(R.id.directions);
				ImageButton favorites = (ImageButton) content.findViewById(R.id.favorite);
				ImageButton coupon = (ImageButton) content.findViewById(R.id.bgcoupon);
				
				// The location picture opens street view
				update_directions(update, directions, pic, favorites, coupon);
				
            	// Adding Header to ListView
                list.addHeaderView(header);
            
            	setContentView(content);
            	
            	if (num > 0)
            	{
            	
            		// Rows exist only when num is above 1; num 1 has only the header update, so an
            		// empty adapter is used.
            		if (num > 1)
            		{
                	
            			// The arrays are passed in results order minus the header entry; idpic is
            			// kept here for the click handler.
            			setListAdapter(new CoffeeDetailsArrayAdapter(CoffeeDetailActivity.this, user, crowd, parking, seats, comment, date_time, time_zone, haspic));

            			ListView lv = getListView();
            			lv.setTextFilterEnabled(true);

            			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            				// With the header at position 0, row position p reads index p-1; for
            				// example position 2 reads idpic[1], which is results entry 2.
            				public void onItemClick(AdapterView<?> parent, View view,
            						int position, long id) {

            					// Position 0 is the header
            					if (position > 0 && idpic[position-1] != null)
            					{
            	    		    
            						// haspic holds "0" or "1" as text; only 1 opens the picture.
            						int hasImage = Integer.valueOf(haspic[position-1]);
            	    		    
            						if (hasImage == 1)
            						{
            	    		    
            							Intent intent = new Intent(view.getContext(), ViewVerificationPic.class);
            							intent.putExtra("pic", idpic[position-1]);
            							intent.putExtra("num", "1");
            							startActivity(intent);
            	    		    
            						}
            	    		    
            					}

            				}
            			});
                	
            		}
            		else
            		{
                	
            			// Empty adapter so the list still shows the header and footer without
            			// rows.
            			setListAdapter(new BlankDetailsArrayAdapter(CoffeeDetailActivity.this, R.layout.coffeedetaillist));
                	
            		}
            	
            	}
            	else
            	{
                
            		setListAdapter(new BlankDetailsArrayAdapter(CoffeeDetailActivity.this, R.layout.coffeedetaillist));
                
            	}
      		  
    		  }
      		  else if (whichTask == 1)
      		  {
      			  
      			  // The toast reports the Boolean result of sendFavorite.
      			  Toast.makeText(getApplicationContext(), success ? "Favorite has been added" : "Sorry, the favorite could not be added", Toast.LENGTH_LONG).show();
      			  
      		  }
      		  else if (whichTask == -1)
      		  {
      			  
      			// Error view: the header shows only the connection message, with no picture, name
      			// or update fields.
      			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	
            	// Inflate the list header
            	View header = inflater.inflate(R.layout.cofdetaillisthead, null);
            
            	Typeface font = CrowdDataFile.getCGothicB();
            
            	ImageButton pic = (ImageButton) header.findViewById(R.id.locationPic);
            
            	ImageView blankpng = (ImageView) header.findViewById(R.id.imageView1);
        		blankpng.setImageResource(R.drawable.blankpng);
            	
        		TextView crowd2 = (TextView) header.findViewById(R.id.crowd);
        		crowd2.setText(Html.fromHtml("<b>" + "Sorry we are having problems connecting to our server, please make sure you have an internet connection" + "</b>"));
        		crowd2.setTypeface(font);
        	
            	CrowdDataFile.setCount(false);
            
            	// Inflate the layout holding the list and the footer buttons
            	View content = inflater.inflate(R.layout.cofdetaillist, null);
                
            	// Get ListView object from xml
            	ListView list = (ListView) content.findViewById(android.R.id.list);
            
            	// Get the footer buttons from xml
            	ImageButton update = (ImageButton) content.findViewById(R.id.update); 
				ImageButton directions = (ImageButton) content.findViewById(R.id.directions);
				ImageButton favorites = (ImageButton) content.findViewById(R.id.favorite);
				ImageButton coupon = (ImageButton) content.findViewById(R.id.bgcoupon);
				
				// The location picture opens street view
				update_directions(update, directions, pic, favorites, coupon);
				
            	// Adding Header to ListView
                list.addHeaderView(header);
            
            	setContentView(content);
            	
            	// Empty adapter so the header with the error text is still displayed.
            	setListAdapter(new BlankDetailsArrayAdapter(CoffeeDetailActivity.this, R.layout.coffeedetaillist));
      			  
      		  }
    		  
    		  // Closes the loading dialog after every branch, including the favorite toast and the
    		  // error view.
    		  CrowdHelperFile.removeDialog();
    	   
    	  }
    	}
	
}
