/*
 * Shows one row per report, built from eight parallel string arrays that are all indexed by the
 * same list position. The user array is handed to ArrayAdapter, so its length sets the row count
 * and every other array must be at least as long. Each call to getView inflates a new row and
 * ignores convertView, then fills in labelled crowd, parking and seats text, the author, the
 * timestamp and the comment. It puts a blank image in place of the picture when the report has
 * none.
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

public class CoffeeDetailsArrayAdapter extends ArrayAdapter<String>{
    private final Context context;
    private final String[] user;
    private final String[] crowd;
    private final String[] parking;
    private final String[] seats;
    private final String[] comment;
    private final String[] date_time;
    private final String[] time_zone;
    private final String[] haspic;
    /**
     * The arrays are kept as given, and entry i of each one describes the same report.
     */
    public CoffeeDetailsArrayAdapter(Context context, String[] user, String[] crowd, String[] parking, String[] seats, String[] comment,  String[] date_time, String[] time_zone, String[] haspic) {
        super(context, R.layout.coffeedetaillist, user);
        this.context = context;
        this.user = user;
        this.crowd = crowd;
        this.parking = parking;
        this.seats = seats;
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
        // Inflating against the parent with attachToRoot false applies the parent's layout
        // parameters but leaves adding the row to the list view.
        View rowView = inflater.inflate(R.layout.coffeedetaillist, parent, false);
        TextView textView0 = (TextView) rowView.findViewById(R.id.crowd);
        // If any array is shorter than user, indexing it by position throws
        // ArrayIndexOutOfBoundsException.
        textView0.setText(Html.fromHtml("<b>Crowd: </b>" + crowd[position]));
        TextView textView1 = (TextView) rowView.findViewById(R.id.parking);
        textView1.setText(Html.fromHtml("<b>Parking: </b>" +  parking[position]));
        TextView textView2 = (TextView) rowView.findViewById(R.id.seats);
        textView2.setText(Html.fromHtml("<b>Seats: </b>" + seats[position]));
        TextView textView3 = (TextView) rowView.findViewById(R.id.name);
        textView3.setText(Html.fromHtml("<b>By: " + user[position] + "</b>"));
        textView3.setTypeface(font);
        TextView textView4 = (TextView) rowView.findViewById(R.id.time);
        // The date_time and time_zone strings are joined with no separator, so any spacing between
        // them must already be in the stored strings.
        textView4.setText(Html.fromHtml(date_time[position] + time_zone[position]));
        textView4.setTypeface(font);
        TextView textView5 = (TextView) rowView.findViewById(R.id.comment);
        textView5.setText(Html.fromHtml(comment[position]));
        textView5.setTypeface(font2);
        
        // haspic must hold an integer string. "0" swaps in the blankpng drawable, and any other
        // value keeps the image that the layout declares.
        int isImageOn = Integer.valueOf(haspic[position]);
        if(isImageOn == 0) {
		    ImageView imgView = (ImageView) rowView.findViewById(R.id.imageView1);
	    	imgView.setImageResource(R.drawable.blankpng); 
        }
        return rowView;
    }
}
