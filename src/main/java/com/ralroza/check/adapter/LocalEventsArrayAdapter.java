/*
 * Shows local events from parallel arrays of title, date, place, picture, address and city, all
 * indexed by the row position. The title array sets the row count through ArrayAdapter. Each
 * getView call inflates a new localevents row, splits the event's date string into its date and
 * time parts, and passes those pieces to CrowdHelperFile to build the displayed date. It then
 * shows the place, a combined address and city line, and the event's bitmap.
 */
package com.ralroza.check.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.ralroza.check.library.CrowdHelperFile;

public class LocalEventsArrayAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final String[] title;
    private final String[] date;
    private final String[] place;
    /**
     * Pictures arrive already decoded and are set on the row directly, so one bitmap per event is
     * held in memory for as long as the adapter lives.
     */
    private final Bitmap[] pictures;
    private final String[] address;
    private final String[] city;

    /**
     * The arrays are parallel, so entry i of each one belongs to the event at position i.
     */
    public LocalEventsArrayAdapter(Context context, String[] title, String[] date, String[] place, Bitmap[] pictures, String[] address, String[] city) {
        super(context, R.layout.localevents, title);
        this.context = context;
        this.title = title;
        this.date = date;
        this.place = place;
        this.pictures = pictures;
        this.address = address;
        this.city = city;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Typeface cGothic = CrowdDataFile.getCGothic();
        Typeface cGothicB = CrowdDataFile.getCGothicB();
        Typeface cGothicI = CrowdDataFile.getCGothicI();
        // convertView is ignored, so a new row is inflated for every position that is shown.
        View rowView = inflater.inflate(R.layout.localevents, parent, false);
        TextView textView1 = (TextView) rowView.findViewById(R.id.title);
        textView1.setTypeface(cGothicB);
        textView1.setText(Html.fromHtml("<b>" + title[position] + "</b>"));
        // The date string must look like "YYYY-MM-DD HH:MM...". It is split on the space, the date
        // part on "-", and the time part on ":". A value with no space, fewer than two hyphens or
        // no colon throws ArrayIndexOutOfBoundsException.
        String datetime[] = date[position].split(" ");
        String dateParts[] = datetime[0].split("-");
        String time[] = datetime[1].split(":");
        TextView textView2 = (TextView) rowView.findViewById(R.id.date);
        textView2.setTypeface(cGothicI);
        // The month field (dateParts[1]) and the hour and minute fields are passed to the
        // CrowdHelperFile converters. The day field (dateParts[2]) is shown exactly as stored.
        textView2.setText(Html.fromHtml(CrowdHelperFile.monthConverter(dateParts[1]) + " " + dateParts[2] + " - " + CrowdHelperFile.timeConverter(time[0], time[1])));
        TextView textView3 = (TextView) rowView.findViewById(R.id.place);
        textView3.setTypeface(cGothicB);
        textView3.setText(Html.fromHtml("<b>" + place[position] + "</b>"));
        TextView textView4 = (TextView) rowView.findViewById(R.id.address);
        textView4.setTypeface(cGothic);
        // Address and city are joined with a comma and a space to form a single line.
        textView4.setText(Html.fromHtml(address[position] + ", " + city[position]));
        ImageView imgView = (ImageView) rowView.findViewById(R.id.imageView1);
        imgView.setImageBitmap(pictures[position]);
        return rowView;
    }
}
