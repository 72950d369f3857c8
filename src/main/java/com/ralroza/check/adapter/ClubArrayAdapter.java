/*
 * Turns a list of CustomClub entries into rows of the night layout, recycling row views through a
 * ViewHolder kept in each view's tag. It fills the labelled fields, including attendance, converts
 * distance to kilometres when CrowdDataFile's unit setting is 1, applies the shared typefaces, and
 * shows the coupon icon only for a positive coupon count.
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
import com.ralroza.check.customlist.CustomClub;
import com.ralroza.check.library.CrowdDataFile;

import java.util.ArrayList;

public class ClubArrayAdapter extends ArrayAdapter<CustomClub>
{
	/**
	 * Shared with the superclass, so getCount and getView read the same list.
	 */
	private ArrayList<CustomClub> entries;
    private Activity activity;

    public ClubArrayAdapter(Activity a, ArrayList<CustomClub> entries) 
    {
        super(a, R.layout.night, entries);
        this.activity = a;
        this.entries = entries;
    }

    /**
     * Holds the row's child views so recycled rows skip repeated findViewById lookups.
     */
    public static class ViewHolder
    {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder;
       
        Typeface cGothicB = CrowdDataFile.getCGothicB();
        Typeface cGothicBI = CrowdDataFile.getCGothicBI();
        
        // Only a missing convertView triggers inflation; recycled rows get their holder from the
        // tag set below.
        if (convertView == null) 
        {
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.night, null);
            holder = new ViewHolder();
            holder.textView1 = (TextView) convertView.findViewById(R.id.waitN);
            holder.textView2 = (TextView) convertView.findViewById(R.id.crowdN);
            holder.textView3 = (TextView) convertView.findViewById(R.id.parkingN);
            holder.textView4 = (TextView) convertView.findViewById(R.id.nameN);
            holder.textView5 = (TextView) convertView.findViewById(R.id.addressN);
            holder.textView6 = (TextView) convertView.findViewById(R.id.milesN);
            holder.textView7 = (TextView) convertView.findViewById(R.id.dateTimeN);
            holder.ratingView = (RatingBar) convertView.findViewById(R.id.ratingN);
            holder.couponView1 = (ImageView) convertView.findViewById(R.id.couponView1);
            convertView.setTag(holder);
        } 
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        // If the entry is null the recycled row keeps the previous item's text and rating.
        CustomClub listItem = entries.get(position);

        if (listItem != null) 
        {
            holder.textView1.setText(Html.fromHtml("<b>Action: </b>" + listItem.getEntertainment()));
            holder.textView2.setText(Html.fromHtml("<b>Crowd: </b>" + listItem.getCrowd()));
            holder.textView3.setText(Html.fromHtml("<b>Attend: </b>" + listItem.getAttendance()));
            holder.textView4.setText(Html.fromHtml("<b>" + listItem.getName() + "</b>"));
            holder.textView5.setText(Html.fromHtml(listItem.getAddress()));
            
            // Unit 1 means kilometres: "10" miles gives 10 × 1.60934 = 16.0934, shown as "16.09
            // Km"; otherwise the raw miles string is shown.
            int type = CrowdDataFile.getMilesKm();
			String distval = listItem.getMiles();
			String dist;
			
			if(type == 1)
			{
				// Throws if the miles string is not numeric; the default locale decides the
				// decimal mark.
				distval = String.format("%.2f",Double.valueOf(listItem.getMiles()) * 1.60934);
				dist = "Km";
			}
			else
			{
				dist = "miles";
			}
			
			holder.textView6.setText(Html.fromHtml(distval + " " + dist));
            holder.textView7.setText(Html.fromHtml(listItem.getDate() + " " + listItem.getTime()));
            holder.ratingView.setRating(listItem.getRating());

            holder.textView4.setTypeface(cGothicB);
            holder.textView6.setTypeface(cGothicBI);
            holder.textView7.setTypeface(cGothicBI);
            // The coupon string must parse as an integer; "0" hides the icon with INVISIBLE, which
            // keeps its space in the row.
            if(Integer.valueOf(listItem.getCoupon()) > 0)
    		{
    			holder.couponView1.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			holder.couponView1.setVisibility(View.INVISIBLE);
    		}
        }

        return convertView;
    }
}
