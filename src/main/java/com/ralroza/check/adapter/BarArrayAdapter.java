/*
 * Turns a list of CustomBar entries into rows of the bar layout, recycling row views through a
 * ViewHolder kept in each view's tag. For each position it fills labelled text fields, converts
 * the distance to kilometres when CrowdDataFile's unit setting is 1, applies the shared typefaces,
 * and shows a coupon icon only when the coupon count is positive.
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
import com.ralroza.check.customlist.CustomBar;
import com.ralroza.check.library.CrowdDataFile;

import java.util.ArrayList;

public class BarArrayAdapter extends ArrayAdapter<CustomBar>
{
	/**
	 * The same list is handed to the superclass, so item count and getView read the same data.
	 */
	private ArrayList<CustomBar> entries;
    private Activity activity;

    public BarArrayAdapter(Activity a, ArrayList<CustomBar> entries) 
    {
        super(a, R.layout.bar, entries);
        this.activity = a;
        this.entries = entries;
    }

    /**
     * Caches the row's child views so a recycled row skips its findViewById calls.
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
        
       
        // A row is inflated and its holder built only when the list has no view to recycle;
        // otherwise the holder comes back from the tag.
        if (convertView == null) 
        {
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.bar, null);
            holder = new ViewHolder();
            holder.textView1 = (TextView) convertView.findViewById(R.id.waitB);
            holder.textView2 = (TextView) convertView.findViewById(R.id.crowdB);
            holder.textView3 = (TextView) convertView.findViewById(R.id.parkingB);
            holder.textView4 = (TextView) convertView.findViewById(R.id.nameB);
            holder.textView5 = (TextView) convertView.findViewById(R.id.addressB);
            holder.textView6 = (TextView) convertView.findViewById(R.id.milesB);
            holder.textView7 = (TextView) convertView.findViewById(R.id.dateTimeB);
            holder.ratingView = (RatingBar) convertView.findViewById(R.id.ratingB);
            holder.couponView1 = (ImageView) convertView.findViewById(R.id.couponView1);
            convertView.setTag(holder);
        } 
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves a recycled row showing the previous item's values.
        CustomBar listItem = entries.get(position);

        if (listItem != null) 
        {
            holder.textView1.setText(Html.fromHtml("<b>Action: </b>" + listItem.getEntertainment()));
            holder.textView2.setText(Html.fromHtml("<b>Crowd: </b>" + listItem.getCrowd()));
            holder.textView3.setText(Html.fromHtml("<b>Cover: </b>" + listItem.getCover()));
            holder.textView4.setText(Html.fromHtml("<b>" + listItem.getName() + "</b>"));
            holder.textView5.setText(Html.fromHtml(listItem.getAddress()));
            
            // Unit 1 means kilometres: "2.5" miles gives 2.5 × 1.60934 = 4.02335, shown as "4.02
            // Km"; any other value shows the miles string unchanged.
            int type = CrowdDataFile.getMilesKm();
			String distval = listItem.getMiles();
			String dist;
			
			if(type == 1)
			{
				// Double.valueOf throws if the miles string is not numeric, and String.format uses
				// the default locale, so the decimal mark may be a comma.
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
            // The coupon string must parse as an integer: "0" hides the icon, "3" shows it;
            // INVISIBLE keeps the icon's space so rows stay aligned.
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
