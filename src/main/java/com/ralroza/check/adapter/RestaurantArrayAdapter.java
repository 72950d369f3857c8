/*
 * Binds CustomRestaurant entries to rows of the restaurant layout. getView inflates a row only
 * when no recycled view is offered, and keeps that row's child views in a ViewHolder stored as the
 * view's tag. It then fills those views from the entry at the given position. Fonts and the
 * distance-unit setting are read from CrowdDataFile on each call.
 */
package com.ralroza.check.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralroza.check.R;
import com.ralroza.check.customlist.CustomRestaurant;
import com.ralroza.check.library.CrowdDataFile;

import java.util.ArrayList;

public class RestaurantArrayAdapter extends ArrayAdapter<CustomRestaurant>
{
	private Activity activity;
	private ArrayList<CustomRestaurant> entries;
	
	public RestaurantArrayAdapter(Activity a, ArrayList<CustomRestaurant> entries)
	{
		super(a, R.layout.restaurant, entries);
		activity = a;
		this.entries = entries;
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById; each field matches one id in
	 * the restaurant layout.
	 */
	public static class ViewHolder
	{
		public TextView textView1, textView2, textView3, textView4,
		                textView5, textView6, textView7;
		public RatingBar ratingView;
		public ImageView couponView1;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		Typeface cGothicB 	= CrowdDataFile.getCGothicB();
		Typeface cGothicBI 	= CrowdDataFile.getCGothicBI();    
		ViewHolder holder;
		// Without a recycled row, a new one is inflated and its holder attached with setTag; a
		// recycled row gives its holder back through getTag.
		if(convertView == null)
		{
			LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.restaurant, null);
			holder = new ViewHolder();
			holder.textView1 = (TextView)view.findViewById(R.id.waitR);
			holder.textView2 = (TextView)view.findViewById(R.id.crowdR);
			holder.textView3 = (TextView)view.findViewById(R.id.parkingR);
			holder.textView4 = (TextView)view.findViewById(R.id.nameR);
			holder.textView5 = (TextView)view.findViewById(R.id.addressR);
			holder.textView6 = (TextView)view.findViewById(R.id.milesR);
			holder.textView7 = (TextView)view.findViewById(R.id.dateTimeR);
			holder.ratingView = (RatingBar)view.findViewById(R.id.ratingR);
			holder.couponView1 = (ImageView)view.findViewById(R.id.couponView1);
			view.setTag(holder);
		}
		else
			holder = (ViewHolder)view.getTag();
		
		CustomRestaurant entry = entries.get(position);
		
		if (entry != null)
        {
        	// Values pass through Html.fromHtml, so any markup inside them is rendered rather than
        	// shown as text.
        	holder.textView1.setText(Html.fromHtml("<b>Wait: </b>" + entry.getWait()));
        	holder.textView2.setText(Html.fromHtml("<b>Crowd: </b>" + entry.getCrowd()));
        	holder.textView3.setText(Html.fromHtml("<b>Parking: </b>" + entry.getParking()));
        	holder.textView4.setText(Html.fromHtml("<b>" + entry.getName() + "</b>"));
        	holder.textView5.setText(Html.fromHtml(entry.getAddress()));
        	
        	String miles = entry.getMiles(), units = "miles";
        	// Setting 1 means kilometres: the miles string is parsed, multiplied by 1.60934 and
        	// formatted to two decimals, so "3" gives 4.82802 and shows as "4.83 Km".
        	if(CrowdDataFile.getMilesKm() == 1)
        	{
        		double km = Double.valueOf(entry.getMiles()) * 1.60934;
        		miles = String.format("%.2f", km);
        		units = "Km";
        	}
        	
        	holder.textView6.setText(Html.fromHtml(miles + " " + units));
        	holder.textView7.setText(Html.fromHtml(entry.getDate() + " " + entry.getTime()));
        	holder.ratingView.setRating(entry.getRating());
        	holder.textView4.setTypeface(cGothicB);
        	holder.textView6.setTypeface(cGothicBI);
        	holder.textView7.setTypeface(cGothicBI);
        
        	// The coupon string must parse as an integer; both branches set visibility so a
        	// recycled row never keeps the previous entry's coupon icon.
        	if(Integer.valueOf(entry.getCoupon()) > 0)
        		holder.couponView1.setVisibility(View.VISIBLE);
        	else
        		holder.couponView1.setVisibility(View.INVISIBLE);
        }
        
        return view;
	}
}
