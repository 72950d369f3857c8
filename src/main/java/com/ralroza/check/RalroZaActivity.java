/*
 * Main search screen with a sliding menu on the right that holds an area box and an establishment
 * box. onCreate copies the stored units and share-login flags into CrowdDataFile, writing zero
 * rows on first run. If a connection is found, it then runs startLoading, which fetches the
 * account status off the main thread and afterwards sets up fonts, the profile icon and the button
 * listeners. A category button stores its place type and tab index, then searches either the typed
 * area or, when the area is empty, the device location from a bound GetUsersCurrentLocation
 * service. Results open CrowdList, or LocalEvents for the events button, and all search inputs
 * travel through CrowdDataFile's static setters rather than intent extras.
 */
package com.ralroza.check;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.CrowdHelperFile;
import com.ralroza.check.library.DatabaseHolder;
import com.ralroza.check.library.GetUsersCurrentLocation;
import com.ralroza.check.library.PlacesAutoCompleteAdapter;
import com.ralroza.check.library.SettingsDataBase;
import com.ralroza.check.library.ShareDataBase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivity;

import java.util.HashMap;

public class RalroZaActivity extends SlidingActivity {
    /**
     * The behind view of this menu holds the search boxes, so they are looked up through menu and
     * not the activity.
     */
    private SlidingMenu menu;
    /**
     * Stays null until startLoading's onPostExecute assigns it; the click handlers that read it
     * are attached in that same step.
     */
    private AutoCompleteTextView area_box = null;
    private EditText establishment_box;
    /**
     * Account status from checkStatus: 0 with no stored user, otherwise the value
     * CrowdDataFile.getStatus returns; 1 and 2 each select a profile icon.
     */
    private int pictouse;
    /**
     * All three permission requests share this code, so onRequestPermissionsResult cannot tell
     * which one asked.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private GetUsersCurrentLocation getUsersLocation;
    /**
     * True from onServiceConnected until onServiceDisconnected or the unbind in onStop; onStart
     * binds only while it is false.
     */
    private boolean mBound;
    /**
     * Last fix read by searchNearby or eventsNearby; null means none was available.
     */
    private Location newLocation;

    // Tracks the bound location service
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the returned binder to be GetUsersCurrentLocation.LocalBinder; any
            // other type throws ClassCastException.
            GetUsersCurrentLocation.LocalBinder binder = (GetUsersCurrentLocation.LocalBinder) service;
            getUsersLocation = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes here; getUsersLocation keeps its old reference.
            mBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main3);
        setBehindContentView(R.layout.searchoptions);
        menu = getSlidingMenu();
        menu.setMode(SlidingMenu.RIGHT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // While the menu is open, 80 pixels of the main content stay visible.
        menu.setBehindOffset(80);
        boolean thereIsInternet = CrowdHelperFile.CheckInternetConnection(this);
        SettingsDataBase mDbHelper = new SettingsDataBase(this.getApplication());
        ShareDataBase sDbHelper = new ShareDataBase(this.getApplication());
        int milesorkm;
        int fbshare;
        int twitshare;
        // On first run there is no row, so a zero row is stored for later launches.
        // Integer.valueOf throws NumberFormatException if a stored value is not a number.
        if(mDbHelper.getRowCount() > 0) {
        	milesorkm = Integer.valueOf(mDbHelper.getMilesKM().get("milesorkm"));
        } else {
        	mDbHelper.addMIlesKM("0", "0");
        	milesorkm = 0;
        }
        mDbHelper.close();
        if(sDbHelper.getFacebookRowCount() > 0) {
        	fbshare = Integer.valueOf(sDbHelper.getFacebook().get("facebookShareLogin"));
        } else {
        	sDbHelper.addFacebookShare("0", "0");
        	fbshare = 0;
        }
        if(sDbHelper.getTwitterRowCount() > 0) {
        	twitshare = Integer.valueOf(sDbHelper.getTwitter().get("twitterShareLogin"));
        } else {
        	sDbHelper.addTwitterShare("0", "0");
        	twitshare = 0;
        }
        sDbHelper.close();
        // Each of the three values is 0 when its table was empty before this launch.
        CrowdDataFile.setMilesKm(milesorkm);
        CrowdDataFile.setFaceBoookShare_LoggedIn(fbshare);
        CrowdDataFile.setTwitterShare_LoggedIn(twitshare);
		// Without a connection startLoading never runs, so fonts, the profile icon and the button
		// listeners are not set up; only the message is shown.
		if(thereIsInternet) {
			new startLoading().execute();
		} else {
			TextView nonetwork = (TextView) findViewById(R.id.noInternet);
			nonetwork.setText(Html.fromHtml("Sorry no internet connection<br>Please check your internet connection and restart the app"));
		}
		// The ad request is sent whether or not a connection was found.
		AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
	}

	 @Override
	    protected void onStart() {
	        super.onStart();
	        // onStop clears mBound, so each visible period asks for permission and binds at most
	        // once.
	        if (!mBound) {
	        	getGPSPermission();
	        }
	        GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    }
	 
	  @Override
	    protected void onStop() {
	        super.onStop();
	        if (mBound) {
	            // Released at every stop so the binding does not outlive the visible activity.
	            unbindService(mConnection);
	            mBound = false;
	        }
	        GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    }
	  
	  /**
	   * Binds right away when fine location is already granted; otherwise it asks, and
	   * onRequestPermissionsResult binds after a grant.
	   */
	  private void getGPSPermission() {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
			                                              new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
			                                              REQUEST_CODE_ASK_PERMISSIONS);
			} else {
				initalizeGPS();
			}
		}
	  
	  /**
	   * If permission is already granted, the location is read right after the bind request.
	   * searchNearby uses getUsersLocation, which is assigned only when onServiceConnected has
	   * run.
	   */
	  private void getGPSPermissionThenSearch() {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
			                                              new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
			                                              REQUEST_CODE_ASK_PERMISSIONS);
			} else {
				initalizeGPS();
				searchNearby();
			}
		}
	  
	  /**
	   * Same as getGPSPermissionThenSearch, but the result opens LocalEvents instead of CrowdList.
	   */
	  private void getGPSPermissionThenEvents() {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
			                                              new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
			                                              REQUEST_CODE_ASK_PERMISSIONS);
			} else {
				initalizeGPS();
				eventsNearby();
			}
		}
	  
		  @Override
		  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

		      // A grant only starts the binding; no search or events lookup runs from this
		      // callback.
		      switch(requestCode) {
		          case REQUEST_CODE_ASK_PERMISSIONS: {
		              // grantResults can be empty when the request is interrupted, which is why
		              // the length is checked first.
		              if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		            	  initalizeGPS();
		              } 
		              return;
		          }
		          default:
		        	  return;
		      }
		  }
		  
		  private void initalizeGPS() {
			// bind to Local Service
				Intent intent = new Intent(this, GetUsersCurrentLocation.class);
				// BIND_AUTO_CREATE creates the service if needed; onServiceConnected is called
				// later on the main thread, not during this call.
				bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		  }
		  
		 /**
		  * Reads the current fix from the bound service, stores the coordinates and GPS flags in
		  * CrowdDataFile, and opens CrowdList; with no fix it replaces the short toast with a long
		  * error.
		  */
		 private void searchNearby() {
			 Toast mToast =  Toast.makeText(getApplicationContext(), "Searching using your device's locator service",
						Toast.LENGTH_SHORT);
				mToast.show();
				// A null location means no fix, or the service bound just before is not connected
				// yet. The short toast is cancelled so the long error message shows at once.
				newLocation = getUsersLocation == null ? null : getUsersLocation.getCurrentLocation();
				if(newLocation != null) {
					// Coordinates are kept as strings; for example, 40.7128 becomes "40.7128".
					String latitude = Double.toString(newLocation.getLatitude());
					String longitude = Double.toString(newLocation.getLongitude());
					// setSensor and setUseGps are both true for a device fix and both false in
					// searchInPlace, which leaves the stored coordinates as they were.
					CrowdDataFile.setSensor(true);
					CrowdDataFile.setLatitude(latitude);
					CrowdDataFile.setLongitude(longitude);
					CrowdDataFile.setUseGps(true);
					callTabs();
				} else {
					mToast.cancel();
					Toast.makeText(getApplicationContext(), "Sorry we are unable to get your current location, Please make sure your location service is turned on.", Toast.LENGTH_LONG).show();
				}
		 }
		 
		 /**
		  * Searches by the typed place text, for example "Boston", passing it to setLocation as
		  * the caller trimmed it and setting both location flags to false.
		  */
		 private void searchInPlace(String value) {
			 Toast.makeText(getApplicationContext(), "Searching using " + value,
						Toast.LENGTH_SHORT).show();
				CrowdDataFile.setSensor(false);
				CrowdDataFile.setLocation(value);
				CrowdDataFile.setUseGps(false);
				callTabs();
		 }
		  
		 /**
		  * Follows searchNearby step for step; only the target, LocalEvents, differs.
		  */
		 private void eventsNearby() {
			 Toast mToast =  Toast.makeText(getApplicationContext(), "Searching using your device's locator service",
						Toast.LENGTH_SHORT);
				mToast.show();
				newLocation = getUsersLocation == null ? null : getUsersLocation.getCurrentLocation();
				if(newLocation != null) {
					String latitude = Double.toString(newLocation.getLatitude());
					String longitude = Double.toString(newLocation.getLongitude());
					CrowdDataFile.setSensor(true);
					CrowdDataFile.setLatitude(latitude);
					CrowdDataFile.setLongitude(longitude);
					CrowdDataFile.setUseGps(true);
					Intent intent = new Intent(getApplicationContext(), LocalEvents.class);
					startActivity(intent);
				} else {
					mToast.cancel();
					Toast.makeText(getApplicationContext(), "Sorry we are unable to get your current location, Please make sure your location service is turned on.", Toast.LENGTH_LONG).show();
				}
		 }
		 
		 /**
		  * Follows searchInPlace with LocalEvents as the target instead of CrowdList.
		  */
		 private void eventsInPlace(String value) {
			 Toast.makeText(getApplicationContext(), "Searching using " + value,
						Toast.LENGTH_SHORT).show();
				CrowdDataFile.setSensor(false);
				CrowdDataFile.setLocation(value);
				CrowdDataFile.setUseGps(false);
				Intent intent = new Intent(getApplicationContext(), LocalEvents.class);
				startActivity(intent);
		 }
	  
	  /**
	   * Must run after area_box and establishment_box are assigned, because the category and
	   * events handlers read both.
	   */
	  private void allButtons() {
		 ImageButton button = (ImageButton) findViewById(R.id.drawerButton);
			 button.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View arg0) {
					 menu.toggle();
					
				 }
			 });
			 
			 ImageButton button2 = (ImageButton) findViewById(R.id.button1);
			 button2.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View arg0) {
					 // The trimmed length picks the mode: "  " becomes empty and falls back to the
					 // device location, while any other text searches that place.
					 String address = area_box.getText().toString().trim();
				 	 CrowdDataFile.setEstablishment(establishment_box.getText().toString().trim());
				 	 // Each category button pairs a place type with a tab index: lodging 0, cafe
				 	 // 1, restaurant 2, bar 3, night_club 4.
				 	 CrowdDataFile.setTypes1("lodging");
					 CrowdDataFile.setWhichTab(0);
					 if(address.length() < 1) {
						 getGPSPermissionThenSearch();
					 } else {
						 searchInPlace(address);
					 }
					
				 }
			 });
			 
			 ImageButton button3 = (ImageButton) findViewById(R.id.button2);
			 button3.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View arg0) {
					 String address = area_box.getText().toString().trim();
				 	 CrowdDataFile.setEstablishment(establishment_box.getText().toString().trim());
				 	 CrowdDataFile.setTypes1("bar");
					 CrowdDataFile.setWhichTab(3);
					 if(address.length() < 1) {
						 getGPSPermissionThenSearch();
					 } else {
						 searchInPlace(address);
					 }
					 
				 }
			 });
			 
			 ImageButton button4 = (ImageButton) findViewById(R.id.button3);
			 button4.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View arg0) {
					 String address = area_box.getText().toString().trim();
				 	 CrowdDataFile.setEstablishment(establishment_box.getText().toString().trim());
				 	 CrowdDataFile.setTypes1("restaurant");	
					 CrowdDataFile.setWhichTab(2);
					 if(address.length() < 1) {
						 getGPSPermissionThenSearch();
					 } else {
						 searchInPlace(address);
					 }
				 }
			 });
			 
			 ImageButton button5 = (ImageButton) findViewById(R.id.button4);
			 button5.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View arg0) {
					 String address = area_box.getText().toString().trim();
				 	 CrowdDataFile.setEstablishment(establishment_box.getText().toString().trim());
				 	 CrowdDataFile.setTypes1("cafe");	
					 CrowdDataFile.setWhichTab(1);
					 if(address.length() < 1) {
						 getGPSPermissionThenSearch();
					 } else {
						 searchInPlace(address);
					 }
				 }
			 });
			 
			 ImageButton button6 = (ImageButton) findViewById(R.id.button5);
			 button6.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View arg0) {
					 String address = area_box.getText().toString().trim();
				 	 CrowdDataFile.setEstablishment(establishment_box.getText().toString().trim());
				 	 CrowdDataFile.setTypes1("night_club");	
					 CrowdDataFile.setWhichTab(4);
					 if(address.length() < 1) {
						 getGPSPermissionThenSearch();
					 } else {
						 searchInPlace(address);
					 }
					 
				 }
			 });
			 
			 ImageButton button7 = (ImageButton) findViewById(R.id.button6);
			 button7.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View arg0) {
					 // The events button sets no place type or tab, so CrowdDataFile keeps
					 // whatever an earlier category tap stored.
					 String address = area_box.getText().toString().trim();
				 	 CrowdDataFile.setEstablishment(establishment_box.getText().toString().trim());
					 if(address.length() < 1) {
						 getGPSPermissionThenEvents();
					 } else {
						 eventsInPlace(address);
					 }
					 
				 }

			 });
			 
			 ImageButton button10 = (ImageButton) findViewById(R.id.settingButton);
			 button10.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 Intent settings = new Intent(v.getContext(), SettingsActivity.class);
					 startActivity(settings);  
				 }
			 });
				
			 ImageButton button11 = (ImageButton) findViewById(R.id.profileButton);
			 button11.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // Whether a user row is stored decides between the profile screen and the
					 // login screen.
					 DatabaseHolder mDbHelper = new DatabaseHolder(v.getContext());
					 int rowCount = mDbHelper.getRowCount();
					 if(rowCount > 0) {
						 Intent profile = new Intent(v.getContext(), ProfileActivity.class);
						 startActivity(profile); 
					 } else {
						 Intent login = new Intent(v.getContext(), LoginScreenActivity.class);
						 startActivity(login);
					 }
				 }
			 });
			 
			 ImageButton button12 = (ImageButton) findViewById(R.id.favoriteButton);
			 button12.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 DatabaseHolder mDbHelper = new DatabaseHolder(v.getContext());
					 int rowCount = mDbHelper.getRowCount();
					 if(rowCount > 0) {
						 HashMap<String, String> user = mDbHelper.getUserDetails();
						 // FavoriteActivity receives this array under the "info" extra in the
						 // order email, password, zip.
						 String[] info = new String[3];
						 info[0] = user.get("email");
						 info[1] = user.get("password");
						 info[2] = user.get("zip");
						 Intent favorite = new Intent(v.getContext(), FavoriteActivity.class);
						 favorite.putExtra("info", info);
						 startActivity(favorite); 
					 } else {
						 Intent login = new Intent(v.getContext(), LoginScreenActivity.class);
						 startActivity(login);
					 }
				 }
			 });
	  }
		 
	 private void callTabs() {
		
			/* Call the actual activity */
			Intent intent = new Intent(getApplicationContext(), CrowdList.class);
			startActivity(intent);
		}
	 
	 /**
	  * Returns 0 when no user row exists; otherwise passes the stored email and password to
	  * CrowdDataFile.getStatus and returns its result. It is called from startLoading's worker
	  * thread, off the main thread.
	  */
	 private int checkStatus(Context context) {
			int activate = 0;
			DatabaseHolder mDbHelper = new DatabaseHolder(context);
			int rowCount = mDbHelper.getRowCount();
			String[] info = new String[2];
			
			if(rowCount > 0) {
				HashMap<String, String> user = mDbHelper.getUserDetails();
				info[0] = user.get("email");
				info[1] = user.get("password");
				
				activate = CrowdDataFile.getStatus(info[0], info[1]);
			}
			return activate;
			
		}
	 
	 /**
	  * Runs checkStatus in the background, then on the main thread sets up the menu fields, fonts,
	  * profile icon and button listeners; the Boolean result is always false and is not used.
	  */
	 private class startLoading extends AsyncTask<Object, String, Boolean> {
		 

			@Override
			protected Boolean doInBackground(Object... params) {
				// pictouse is written here and read in onPostExecute; AsyncTask orders the two
				// steps, so no extra synchronization is needed.
				pictouse = checkStatus(RalroZaActivity.this);
				return false;
			}

			@Override
			protected void onPostExecute(final Boolean unused) {
				// Looked up through menu because this box is in the searchoptions layout set as
				// the behind view.
				area_box = (AutoCompleteTextView) menu.findViewById(R.id.editTArea);
				area_box.setAdapter(new PlacesAutoCompleteAdapter(getApplicationContext(), R.layout.autocompletelist));
				area_box.setBackgroundColor(Color.parseColor("#333E51"));
				
				establishment_box = (EditText) menu.findViewById(R.id.editEstablishment);
				establishment_box.setBackgroundColor(Color.parseColor("#333E51"));
				 
					// The typefaces are loaded once here and stored in CrowdDataFile;
					// createFromAsset throws a RuntimeException if a font asset is missing.
					Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Forte.ttf");
					Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/GOTHIC.TTF");
					Typeface tf3 = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB.TTF");	
					Typeface tf4 = Typeface.createFromAsset(getAssets(), "fonts/GOTHICI.TTF");
					Typeface tf5 = Typeface.createFromAsset(getAssets(), "fonts/GOTHICBI.TTF");
					CrowdDataFile.setForte(tf);
					CrowdDataFile.setCGothic(tf2);
					CrowdDataFile.setCGothicB(tf3);
					CrowdDataFile.setCGothicI(tf4);
					CrowdDataFile.setCGothicBI(tf5);
					TextView nearby = (TextView) findViewById(R.id.useGps);
					nearby.setTypeface(tf3);
					TextView nameLabel = (TextView) findViewById(R.id.useName);
					nameLabel.setTypeface(tf3);
					TextView tvSearch = (TextView) findViewById(R.id.searchOptions);
					tvSearch.setTypeface(tf2);
					
				// Any status other than 1 or 2, including 0 for no user, keeps the layout's
				// default icon.
				if(pictouse == 1) {
					ImageButton imgButton = (ImageButton) findViewById(R.id.profileButton);
					imgButton.setImageResource(R.drawable.profile5);
				} else if(pictouse == 2) {
					ImageButton imgButton = (ImageButton) findViewById(R.id.profileButton);
					imgButton.setImageResource(R.drawable.profile3);
				}
				
				allButtons();
			}
		
	 }
	

}
