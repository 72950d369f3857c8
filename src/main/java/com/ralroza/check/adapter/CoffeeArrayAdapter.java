/*
 * Binds a list of CustomCoffee entries to rows of the coffee layout for a list view. getView
 * inflates a row only when no recycled row is offered, caches the row's child views in a
 * ViewHolder stored as the row's tag, and then fills those views with the entry at that position.
 * The fields shown are crowd, parking, seats, name, address, distance, date and time, rating and a
 * coupon marker. The distance unit and the fonts come from static getters on CrowdDataFile.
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
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralroza.check.R;
import com.ralroza.check.customlist.CustomCoffee;
import com.ralroza.check.library.CrowdDataFile;

import java.util.ArrayList;

public class CoffeeArrayAdapter extends ArrayAdapter<CustomCoffee>{

    /**
     * getView reads the row entries from this list by position, and the same list is passed to the
     * superclass, which reports how many rows there are.
     */
    private ArrayList<CustomCoffee> entries;
    private Activity activity;

    /**
     * Holds one row's child views so that a recycled row is refilled without calling findViewById
     * again; each inflated row carries one of these as its tag.
     */
    public static class ViewHolder{
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;
        public TextView textView4;
        public TextView textView5;
        public TextView textView6;		
        public TextView textView7;
        public RatingBar ratingView;
        public TableLayout tableLayout;
        public ImageView couponView1;
    }

    public CoffeeArrayAdapter(Activity activity, ArrayList<CustomCoffee> entries) {
        // The layout id given to the superclass is the same one getView inflates.
        super(activity, R.layout.coffee, entries);
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        Typeface font = CrowdDataFile.getCGothicB();
        Typeface font2 = CrowdDataFile.getCGothicBI();
        // A null convertView means the list has no row to reuse, so a new row is built and its
        // views are looked up once.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout parameters declared on the layout's root are not
            // applied to the inflated row.
            v = inflater.inflate(R.layout.coffee, null);
            holder = new ViewHolder();
            holder.textView1 = (TextView) v.findViewById(R.id.crowdC);
            holder.textView2 = (TextView) v.findViewById(R.id.parkingC);
            holder.textView3 = (TextView) v.findViewById(R.id.seats);
            holder.textView4 = (TextView) v.findViewById(R.id.nameC);
            holder.textView5 = (TextView) v.findViewById(R.id.addressC);
            holder.textView6 = (TextView) v.findViewById(R.id.milesC);
            holder.textView7 = (TextView) v.findViewById(R.id.dateTimeC);
            holder.ratingView = (RatingBar) v.findViewById(R.id.ratingC);
            holder.tableLayout = (TableLayout) v.findViewById(R.id.TableLayout1);
            holder.couponView1 = (ImageView) v.findViewById(R.id.couponView1);
            v.setTag(holder);		        
        } else {
            // Every row this method hands out carries a ViewHolder tag, so the cast holds for any
            // recycled row.
            holder=(ViewHolder)v.getTag();
        }

        CustomCoffee custom_it = entries.get(position);
        // For a null entry, the row is returned with its views left as they were.
        if (custom_it != null) {
            holder.textView1.setText(Html.fromHtml("<b>Crowd: </b>" + custom_it.getCrowd()));
            holder.textView2.setText(Html.fromHtml("<b>Parking: </b>" + custom_it.getParking()));
            holder.textView3.setText(Html.fromHtml("<b>Seats: </b>" + custom_it.getSeats()));
            holder.textView4.setText(Html.fromHtml("<b>" + custom_it.getName() + "</b>"));
            holder.textView5.setText(Html.fromHtml(custom_it.getAddress()));

            // A value of 1 selects kilometres; any other value shows the stored miles string
            // unchanged.
            int whatUnitToUse = CrowdDataFile.getMilesKm();
            String unit;
            String miles = custom_it.getMiles();
            if(whatUnitToUse == 1) {
                // Example: "3.5" becomes 3.5 × 1.60934 = 5.63269, which is formatted as "5.63".
                // Double.valueOf throws NumberFormatException on text that is not a number, and
                // String.format uses the default locale, so the decimal mark may be a comma.
                miles = String.format("%.2f", Double.valueOf(custom_it.getMiles()) * 1.60934);
                unit = "Km";
            }
            else {
                unit = "miles";
            }
            holder.textView6.setText(Html.fromHtml(miles + " " + unit));
            holder.textView7.setText(Html.fromHtml(custom_it.getDate() + " "+ custom_it.getTime()));
            holder.ratingView.setRating(custom_it.getRating());

            holder.textView4.setTypeface(font);
            holder.textView6.setTypeface(font2);
            holder.textView7.setTypeface(font2);

            // Integer.valueOf throws NumberFormatException unless the coupon string is an integer.
            // Both branches set the visibility because a reused row may still show the previous
            // entry's icon, and INVISIBLE keeps the icon's space in the layout.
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
