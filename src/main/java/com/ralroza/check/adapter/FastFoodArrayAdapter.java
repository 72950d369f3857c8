/*
 * Binds a list of CustomFastFood entries to list rows using the view-holder pattern. getView
 * inflates a row only when no recycled row is offered, stores the looked-up child views in a
 * ViewHolder tag, and fills them with the entry's wait, crowd, parking, name, address, distance,
 * date and time, rating and coupon marker. The distance is converted to kilometres when
 * CrowdDataFile.getMilesKm returns 1. The fonts come from CrowdDataFile.
 */
package com.ralroza.check.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralroza.check.R;
import com.ralroza.check.customlist.CustomFastFood;
import com.ralroza.check.library.CrowdDataFile;

import java.util.ArrayList;

public class FastFoodArrayAdapter extends ArrayAdapter<CustomFastFood>{

	private ArrayList<CustomFastFood> entries;
	private Activity activity;
	
	/**
	 * Caches one row's child views, and one instance is attached as the tag of each row inflated
	 * here.
	 */
	public static class ViewHolder {
	    public TextView textView1;
	    public TextView textView2;
	    public TextView textView3;
	    public TextView textView4;
	    public TextView textView5;
	    public TextView textView6;		
	    public TextView textView7;
	    public RatingBar ratingView;
	    public ImageView couponView1;
	  }
	 
	public FastFoodArrayAdapter(Activity activity, ArrayList<CustomFastFood> entries) {
	    // The superclass gets the entries list, so its size sets the number of rows that getView
	    // is asked for.
	    super(activity, R.layout.fastfood, entries);
	    this.activity = activity;
	    this.entries = entries;
	 }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
	    ViewHolder holder;
	    Typeface font = CrowdDataFile.getCGothicB();
		Typeface font2 = CrowdDataFile.getCGothicBI();
	    Log.e("error", "it is not coming in here");
	    if(convertView == null){
	        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Rows are inflated from the bar layout, so every id looked up below must exist in it;
	        // a missing id leaves a null field that fails when the row is filled.
	        v = inflater.inflate(R.layout.bar, null);
	        holder = new ViewHolder();
	        holder.textView1 = (TextView) v.findViewById(R.id.waitB);
	        holder.textView2 = (TextView) v.findViewById(R.id.crowdB);
	        holder.textView3 = (TextView) v.findViewById(R.id.parkingB);
	        holder.textView4 = (TextView) v.findViewById(R.id.nameB);
	        holder.textView5 = (TextView) v.findViewById(R.id.addressB);
	        holder.textView6 = (TextView) v.findViewById(R.id.milesB);
    	    holder.textView7 = (TextView) v.findViewById(R.id.dateTimeB);
    	    holder.ratingView = (RatingBar) v.findViewById(R.id.ratingB);
    	    holder.couponView1 = (ImageView) v.findViewById(R.id.couponView1);
	        v.setTag(holder);		        
	    } else {
	        // Rows passed back for reuse were created by this method, so their tag is a
	        // ViewHolder.
	        holder=(ViewHolder)v.getTag();
	    }
	    
	    CustomFastFood custom_it = entries.get( position );
	    // For a null entry, the row keeps whatever its views held before.
	    if (custom_it != null) {
	    	holder.textView1.setText(Html.fromHtml("<b>Wait: </b>" + custom_it.getWait()));
	    	holder.textView2.setText(Html.fromHtml("<b>Crowd: </b>" + custom_it.getCrowd()));
	    	holder.textView3.setText(Html.fromHtml("<b>Parking: </b>" + custom_it.getParking()));
	    	holder.textView4.setText(Html.fromHtml("<b>" + custom_it.getName() + "</b>"));
	    	holder.textView5.setText(Html.fromHtml(custom_it.getAddress()));
	    	int whatUnitToUse = CrowdDataFile.getMilesKm();
	    	String unit;
	    	String miles = custom_it.getMiles();
	    	if(whatUnitToUse == 1) {
	    		// Example: "2" becomes 2 × 1.60934 = 3.21868, which is shown as "3.22 Km". A
	    		// non-numeric miles string makes Double.valueOf throw NumberFormatException.
	    		miles = String.format("%.2f", Double.valueOf(custom_it.getMiles()) * 1.60934);
	    		unit = "Km";
	    	}
	    	else
	    		unit = "miles";
	    	holder.textView6.setText(Html.fromHtml(miles + " " + unit));
	    	holder.textView7.setText(Html.fromHtml(custom_it.getDate() + " "+ custom_it.getTime()));
	    	holder.ratingView.setRating(custom_it.getRating());
	    	holder.textView4.setTypeface(font);
		    holder.textView6.setTypeface(font2);
		    holder.textView7.setTypeface(font2);
		    // The coupon string must parse as an integer. Visibility is set in both branches so
		    // that a reused row never keeps a stale icon.
		    int couponNumber = Integer.valueOf(custom_it.getCoupon());
			if(couponNumber > 0) {
	    		holder.couponView1.setVisibility(ImageView.VISIBLE);
	    	} else {
	    		holder.couponView1.setVisibility(ImageView.INVISIBLE);
	    	}
	    }
	   
	    return v;
	}
}
