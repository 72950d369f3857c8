/*
 * Renders one row per report in a place's detail list, reading the same position from eight
 * parallel string arrays. Each getView call inflates a fresh restaurantdetaillist row and fills
 * its text views through Html.fromHtml. It also applies fonts taken from CrowdDataFile.
 */
package com.ralroza.check.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroza.check.R;
import com.ralroza.check.library.CrowdDataFile;

public class RestaurantDetailsArrayAdapter extends ArrayAdapter<String> 
{
	/**
	 * Parallel arrays indexed by row position; each must be at least as long as wait.
	 */
	private final String[] user, wait, crowd, parking, comment,
                       	   date_time, time_zone, haspic;
	private final Context context;
 
	public RestaurantDetailsArrayAdapter(Context context, 
			String[] user, String[] wait,
		    String[] crowd, String[] parking,
		    String[] comment, String[] date_time,
		    String[] time_zone, String[] haspic) 
	{
		// The wait array is the adapter's backing list, so its length sets the row count.
		super(context, R.layout.restaurantdetaillist, wait);
		this.user = user;
		this.context = context;
		this.wait = wait;
		this.crowd = crowd;
		this.parking = parking;
		this.comment = comment;
		this.date_time = date_time;
		this.time_zone = time_zone;
		this.haspic = haspic;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
	    		           (Context.LAYOUT_INFLATER_SERVICE);
		Typeface cGothicBI 	= CrowdDataFile.getCGothicBI();
		Typeface forte 		= CrowdDataFile.getForte();
		TextView textView;
		// A new row is inflated on every call and convertView is ignored, so no state carries over
		// between rows.
		View rowView = inflater.inflate(R.layout.restaurantdetaillist, parent, false);
		
		textView = (TextView) rowView.findViewById(R.id.wait);
		textView.setText(Html.fromHtml("<b>Wait: </b>" + wait[position]));

		textView = (TextView) rowView.findViewById(R.id.crowd);
		textView.setText(Html.fromHtml("<b>Crowd: </b>" + crowd[position]));

		textView = (TextView) rowView.findViewById(R.id.parking);
		textView.setText(Html.fromHtml("<b>Parking: </b>" + parking[position]));
		
		textView = (TextView) rowView.findViewById(R.id.name);
		textView.setText(Html.fromHtml("<b>By: " + user[position] + "</b>"));
		textView.setTypeface(cGothicBI);
		
		textView = (TextView) rowView.findViewById(R.id.time);
		// No separator is added between the date-time and time-zone strings.
		textView.setText(Html.fromHtml(date_time[position] + time_zone[position]));
		textView.setTypeface(cGothicBI);
		
		textView = (TextView) rowView.findViewById(R.id.comment);
		textView.setText(Html.fromHtml(comment[position]));
		textView.setTypeface(forte);

		// haspic must parse as an integer; when it is 0 the image is replaced with the blank
		// drawable, and any other value leaves the layout's own image in place.
		if(Integer.valueOf(haspic[position]) == 0)
			((ImageView) rowView.findViewById(R.id.imageView1)).setImageResource
		                                         (R.drawable.blankpng);
		return rowView;
	}
}
