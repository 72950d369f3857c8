/*
 * Binds a list of CustomHotel entries to rows of the hotel layout with the view-holder pattern.
 * getView reuses the recycled row and its tagged ViewHolder when one is offered, and otherwise
 * inflates and caches a new one. It then writes the vacancy, a fixed "Vacancy:" title, name,
 * address, distance, date and time, rating and coupon marker. The distance is shown in kilometres
 * when CrowdDataFile.getMilesKm returns 1 and is otherwise shown as the raw miles string. Fonts
 * come from CrowdDataFile and are applied again on each bind.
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
import com.ralroza.check.customlist.CustomHotel;
import com.ralroza.check.library.CrowdDataFile;

import java.util.ArrayList;

public class HotelArrayAdapter extends ArrayAdapter<CustomHotel> {
    private ArrayList<CustomHotel> entries;
    private Activity activity;

    /**
     * Holds the child views of a hotel row. It has no textView3 because this layout has no
     * matching field.
     */
    public static class ViewHolder {
        public TextView textView1;
        public TextView textView2;
        public TextView textView4;
        public TextView textView5;
        public TextView textView6;
        public TextView textView7;
        public RatingBar ratingView;
        public ImageView couponView1;
    }

    public HotelArrayAdapter(Activity activity, ArrayList<CustomHotel> entries) {
        super(activity, R.layout.hotel, entries);
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        Typeface font = CrowdDataFile.getCGothicB();
        Typeface font2 = CrowdDataFile.getCGothicBI();
        // A new row is inflated only when the list offers none to reuse, and its views are looked
        // up a single time.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Because the parent is null, the layout parameters on the root of the hotel layout
            // are ignored.
            v = inflater.inflate(R.layout.hotel, null);
            holder = new ViewHolder();
            holder.textView1 = (TextView) v.findViewById(R.id.vacancy);
            holder.textView2 = (TextView) v.findViewById(R.id.titleVacancy);
            holder.textView4 = (TextView) v.findViewById(R.id.name);
            holder.textView5 = (TextView) v.findViewById(R.id.address);
            holder.textView6 = (TextView) v.findViewById(R.id.miles);
            holder.textView7 = (TextView) v.findViewById(R.id.dateTime);
            holder.ratingView = (RatingBar) v.findViewById(R.id.rating);
            holder.couponView1 = (ImageView) v.findViewById(R.id.couponView1);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        CustomHotel custom_it = entries.get(position);
        if (custom_it != null) {
            // The vacancy string is given to Html.fromHtml unchanged, so any markup it holds
            // decides how it looks.
            holder.textView1.setText(Html.fromHtml(custom_it.getVacancy()));
            // The fixed title is rewritten on every bind, even though its text is always the same.
            holder.textView2.setText(Html.fromHtml("<b>Vacancy:</b>"));
            holder.textView4.setText(Html.fromHtml("<b>" + custom_it.getName() + "</b>"));
            holder.textView5.setText(Html.fromHtml(custom_it.getAddress()));
            int whatUnitToUse = CrowdDataFile.getMilesKm();
            String unit;
            String miles = custom_it.getMiles();
            if (whatUnitToUse == 1) {
                // Example: "10" becomes 10 × 1.60934 = 16.0934, which is shown as "16.09 Km". The
                // formatting follows the default locale, and a non-numeric value throws
                // NumberFormatException.
                miles = String.format("%.2f", Double.valueOf(custom_it.getMiles()) * 1.60934);
                unit = "Km";
            } else {
                unit = "miles";
            }
            holder.textView6.setText(Html.fromHtml(miles + " " + unit));
            holder.textView7.setText(Html.fromHtml(custom_it.getDate() + " " + custom_it.getTime()));
            holder.ratingView.setRating(custom_it.getRating());
            // Typefaces are set on every bind, so both new and reused rows end up with the same
            // fonts.
            holder.textView2.setTypeface(font);
            holder.textView4.setTypeface(font);
            holder.textView5.setTypeface(font);
            holder.textView6.setTypeface(font2);
            holder.textView7.setTypeface(font2);
            // The coupon string must be an integer. A positive count shows the icon, and zero or
            // less hides it but keeps its space.
            int couponNumber = Integer.valueOf(custom_it.getCoupon());
            if (couponNumber > 0) {
                holder.couponView1.setVisibility(ImageView.VISIBLE);
            } else {
                holder.couponView1.setVisibility(ImageView.INVISIBLE);
            }
        }
        return v;
    }
}
