/*
 * Shows one row per hotel report from parallel arrays of user, vacancy, comment, date_time,
 * time_zone and haspic, all read at the same position. The user array sets the row count through
 * ArrayAdapter. Each getView call inflates a new hoteldetaillist row, fills in the vacancy,
 * author, timestamp and comment with fonts from CrowdDataFile, and shows a blank image when haspic
 * is "0".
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

public class HotelDetailsArrayAdapter extends ArrayAdapter<String>{
    private final Context context;
    private final String[] user;
    private final String[] vacancy;
    private final String[] comment;
    private final String[] date_time;
    private final String[] time_zone;
    private final String[] haspic;
    /**
     * Every array has to be at least as long as user, because getView indexes all of them by
     * position.
     */
    public HotelDetailsArrayAdapter(Context context, String[] user, String[] vacancy, String[] comment,  String[] date_time, String[] time_zone, String[] haspic) {
        super(context, R.layout.hoteldetaillist, user);
        this.context = context;
        this.user = user;
        this.vacancy = vacancy;
        this.comment = comment;
        this.date_time = date_time;
        this.time_zone = time_zone;
        this.haspic = haspic;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Typeface font = CrowdDataFile.getCGothicBI();
        Typeface font2 = CrowdDataFile.getForte();
        // A new row is built on every call, with the parent's layout parameters but without
        // attaching it to the parent.
        View rowView = inflater.inflate(R.layout.hoteldetaillist, parent, false);
        TextView textView0 = (TextView) rowView.findViewById(R.id.vacancy);
        textView0.setText(Html.fromHtml("<b>Vacancy: </b>" + vacancy[position]));
        TextView textView3 = (TextView) rowView.findViewById(R.id.name);
        textView3.setText(Html.fromHtml("<b>By: " + user[position] + "</b>"));
        textView3.setTypeface(font);
        TextView textView4 = (TextView) rowView.findViewById(R.id.time);
        // The timestamp and time zone strings are joined directly, with nothing placed between
        // them.
        textView4.setText(Html.fromHtml(date_time[position] + time_zone[position]));
        textView4.setTypeface(font);
        TextView textView5 = (TextView) rowView.findViewById(R.id.comment);
        textView5.setText(Html.fromHtml(comment[position]));
        textView5.setTypeface(font2);
        // haspic must parse as an integer. A value of 0 replaces the picture with blankpng, and
        // any other value leaves the layout's image in place.
        int isImageOn = Integer.valueOf(haspic[position]);
        if (isImageOn == 0) {
            ImageView imgView = (ImageView) rowView.findViewById(R.id.imageView1);
            imgView.setImageResource(R.drawable.blankpng); 
        }
        return rowView;
    }
}
