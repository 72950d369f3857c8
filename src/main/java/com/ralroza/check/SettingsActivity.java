/*
 * Builds the settings screen and binds each row of the layout to one action: the distance unit
 * dialog, login or logout, help, the about dialog, the feedback dialog and the store rating page.
 * Login state is taken from whether DatabaseHolder holds any row, and the login row's click
 * listener is replaced on every change of state. A logout clears any Facebook session, the share
 * flags both stored and in CrowdDataFile, and both databases, then rebinds the row to open the
 * login screen. A successful return from that screen (request code 1 with result "LoggedIn") flips
 * the labels and rebinds the row to logout.
 */
package com.ralroza.check;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroza.check.dialogs.AboutUs;
import com.ralroza.check.dialogs.FeedBack;
import com.ralroza.check.dialogs.MilesKM;
import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.DatabaseHolder;
import com.ralroza.check.library.ShareDataBase;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.HashMap;

public class SettingsActivity extends FragmentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView adds content, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.settings);
		
		// Needs the layout inflated first, because every binding looks its row up with
		// findViewById.
		run_all();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 1 matches the startActivityForResult calls in both login listeners.
		if(requestCode == 1)
		{
			if(resultCode == RESULT_OK)
			{
				// For any result text other than "LoggedIn" the toast below is shown with this
				// empty message.
				String msg = "";
				// The "result" extra must be present, since equals is called on it directly.
				if (data.getStringExtra("result").equals("LoggedIn"))
				{
					//set text of login button to logout
					TextView login = (TextView) findViewById(R.id.login1);
					TextView login2 = (TextView) findViewById(R.id.login2);
					login.setText(R.string.logout);
					login2.setText(R.string.logout2);
				
					//set login button method to logout 
					make_it_logoutable();
					
					//toast success
					msg = "You are now logged in";
				}
				
				//create toast to notify user of login status
				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
				toast.show();
			}
		}
		
	}
	
	@Override
	public void onStart() 
	{
	    super.onStart();
	    // Paired with reportActivityStop in onStop so analytics tracks only the time the screen is
	    // started.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	 
	@Override
	public void onStop() 
	{
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Rebinds the login row so a tap opens LoginScreenActivity for a result with code 1, which
	 * onActivityResult then handles.
	 */
	private void make_it_loginable() 
	{
		LinearLayout loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
		loginLayout.setClickable(true);
		loginLayout.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(v.getContext(), LoginScreenActivity.class);

				startActivityForResult(intent, 1);
			}
		});
	}
	
	/**
	 * Binds the logout action only if DatabaseHolder has at least one row; with none, the row
	 * keeps whatever listener it had.
	 */
	private void make_it_logoutable() 
	{
		// Final so the click listener below can capture both databases.
		final DatabaseHolder db = new DatabaseHolder(getApplicationContext());
		final ShareDataBase sdb = new ShareDataBase(getApplicationContext());
		if(db.getRowCount() > 0)
		{
			LinearLayout loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
			loginLayout.setClickable(true);
			loginLayout.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					// The user details are read before resetTables below wipes them; the "zip"
					// entry must be non-null or equals throws.
					HashMap<String,String> user = db.getUserDetails();
					if(user.get("zip").equals("facebook")) 
					{
						if(AccessToken.getCurrentAccessToken() != null)
						{
							LoginManager.getInstance().logOut();
						}
					}
					// Runs whatever "zip" holds, so any current Facebook token is cleared even for
					// other login kinds.
					if(AccessToken.getCurrentAccessToken() != null)
					{
						LoginManager.getInstance().logOut();
					}
					
					// Both the stored share rows and the in-memory CrowdDataFile flags are set to
					// 0, so screens reading either see the logged-out state.
					sdb.updateFacebookShare("0","0");
					CrowdDataFile.setFaceBoookShare_LoggedIn(0);
					
					//update share_twitter table as logged out state
					sdb.updateTwitterShare("0","0");
					CrowdDataFile.setTwitterShare_LoggedIn(0);
					
					db.resetTables();
					sdb.resetTables();
					
					//set text of login button to login
					TextView login = (TextView) findViewById(R.id.login1);
					TextView login2 = (TextView) findViewById(R.id.login2);
					login.setText(R.string.login);
					login2.setText(R.string.login2);
					
					//toast success
					Toast toast = Toast.makeText(getApplicationContext(), "You have been logged out", Toast.LENGTH_LONG);
					toast.show();
					
					//set login button method to login
					make_it_loginable();
				}
			});
		}
	}
	
	private void make_about_us() 
	{
		try 
		{
			// On failure the stack trace is printed and the dialog still opens with whatever
			// version CrowdDataFile held before.
			String versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			CrowdDataFile.setVersionName(versionName);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		DialogFragment aboutDialog =  AboutUs.newInstance();
    	// The same "dialog" tag is also used by the feedback dialog.
    	aboutDialog.show(getSupportFragmentManager(), "dialog");
		
	}
	
	private void make_feedback() 
	{
		DialogFragment feedDialog =  FeedBack.newInstance();
    	feedDialog.show(getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * Called once from onCreate; sets every row's listener and the initial login labels.
	 */
	private void run_all()
	{
		LinearLayout distanceLayout = (LinearLayout) findViewById(R.id.distanceLayout);
		distanceLayout.setClickable(true);
		distanceLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				DialogFragment milesKmDialog =  new MilesKM();
		    	milesKmDialog.show(getSupportFragmentManager(), "mileskm");
			}
		});
		
		final DatabaseHolder db = new DatabaseHolder(getApplicationContext());
		final ShareDataBase sdb = new ShareDataBase(getApplicationContext());
		
		// A non-empty user table is taken to mean a user is logged in.
		if(db.getRowCount() > 0)
		{
			//set text of login button to logout
			TextView login = (TextView) findViewById(R.id.login1);
			TextView login2 = (TextView) findViewById(R.id.login2);
			login.setText(R.string.logout);
			login2.setText(R.string.logout2);
			
			//set login button method to logout 
			LinearLayout loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
			loginLayout.setClickable(true);
			// Performs the same logout steps as make_it_logoutable, then switches the row to login
			// through make_it_loginable.
			loginLayout.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					HashMap<String,String> user = db.getUserDetails();	
					if(user.get("zip").equals("facebook")) 
					{
						if(AccessToken.getCurrentAccessToken() != null)
						{
							LoginManager.getInstance().logOut();
						}
					}
					if(AccessToken.getCurrentAccessToken() != null)
					{
						LoginManager.getInstance().logOut();
					}
					
					sdb.updateFacebookShare("0","0");
					CrowdDataFile.setFaceBoookShare_LoggedIn(0);
					
					//update share_twitter table as logged out state
					sdb.updateTwitterShare("0","0");
					CrowdDataFile.setTwitterShare_LoggedIn(0);
					
					db.resetTables();
					sdb.resetTables();
					
					//set text of login button to login
					TextView login = (TextView) findViewById(R.id.login1);
					TextView login2 = (TextView) findViewById(R.id.login2);
					login.setText(R.string.login);
					login2.setText(R.string.login2);
					
					//toast success
					Toast toast = Toast.makeText(getApplicationContext(), "You have been logged out", Toast.LENGTH_LONG);
					toast.show();
					
					//set login button method to login
					make_it_loginable();
				}
			});
		}
		else
		{
			//set text of login button to login
			TextView login = (TextView) findViewById(R.id.login1);
			TextView login2 = (TextView) findViewById(R.id.login2);
			login.setText(R.string.login);
			login2.setText(R.string.login2);
			
			LinearLayout loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
			loginLayout.setClickable(true);
			loginLayout.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(v.getContext(), LoginScreenActivity.class);

					startActivityForResult(intent, 1);
				}
			});
		}
		
		
		LinearLayout helpLayout = (LinearLayout) findViewById(R.id.helpLayout);
		helpLayout.setClickable(true);
		helpLayout.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(v.getContext(), HelpAndFAQ.class);

				startActivity(intent);
			}
		});
		
		LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.aboutLayout);
		aboutLayout.setClickable(true);
		aboutLayout.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				make_about_us();
			}
		});
		
		LinearLayout feedLayout = (LinearLayout) findViewById(R.id.feedLayout);
		feedLayout.setClickable(true);
		feedLayout.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				make_feedback();
			}
		});
		
		LinearLayout rateLayout = (LinearLayout) findViewById(R.id.rateLayout);
		rateLayout.setClickable(true);
		rateLayout.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				//open the app's page in the market
				final String packageName = getPackageName();
				// The market scheme opens the store app's page for this package; NO_HISTORY keeps
				// that page off the back stack and NEW_DOCUMENT opens it as its own task entry.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Without a store app the same page opens on the web.
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
					startActivity(intent);
				}
			}
		});
	}
}
