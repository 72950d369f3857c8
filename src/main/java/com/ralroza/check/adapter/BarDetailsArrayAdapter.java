/*
 * Renders one row per report from parallel string arrays, with the item count taken from the user
 * array given to the superclass. Each call inflates a fresh row, ignoring convertView, writes
 * bold-labelled HTML into the text fields with the shared typefaces, and puts a placeholder image
 * in the row when the report has no picture.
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

public class BarDetailsArrayAdapter extends ArrayAdapter<String>
{
	private final Context context;
	/**
	 * All arrays are indexed by the same position and must be at least as long as user, or getView
	 * throws an index error.
	 */
	private final String[] user;
	private final String[] cover;
	private final String[] crowd;
	private final String[] entertainment;
	private final String[] comment;
	private final String[] date_time;
	private final String[] time_zone;
	private final String[] haspic;

	public BarDetailsArrayAdapter(Context context, String[] user, String[] cover, String[] crowd, 
			String[] entertainment, String[] comment, String[] date_time, String[] time_zone, String[] haspic)
	
	{
		super(context, R.layout.bardetaillist, user);
		this.context = context;
		this.user = user;
		this.cover = cover;
		this.crowd = crowd;
		this.entertainment = entertainment;
		this.comment = comment;
		this.date_time = date_time;
		this.time_zone = time_zone;
		this.haspic = haspic;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Typeface cGothicBI = CrowdDataFile.getCGothicBI();
		Typeface forte = CrowdDataFile.getForte();
		
		// Inflating with the parent but false takes its layout params without attaching, as a list
		// row requires.
		View rowView = inflater.inflate(R.layout.bardetaillist, parent, false);
		TextView coverTextView = (TextView) rowView.findViewById(R.id.cover);
		coverTextView.setText(Html.fromHtml("<b>Cover charge: </b>" + cover[position]));
		TextView crowdTextView = (TextView) rowView.findViewById(R.id.crowd);
		crowdTextView.setText(Html.fromHtml("<b>Crowd: </b>" + crowd[position]));
		TextView entertainmentTextView = (TextView) rowView.findViewById(R.id.entertainment);
		entertainmentTextView.setText(Html.fromHtml("<b>Entertainment: </b>" + entertainment[position]));
		TextView nameTextView = (TextView) rowView.findViewById(R.id.name);
		nameTextView.setText(Html.fromHtml("<b>By: " + user[position] + "</b>"));
		nameTextView.setTypeface(cGothicBI);
		TextView timeTextView = (TextView) rowView.findViewById(R.id.time);
		// Date and time zone are joined with no separator between them.
		timeTextView.setText(Html.fromHtml(date_time[position] + time_zone[position]));
		timeTextView.setTypeface(cGothicBI);
		TextView commentTextView = (TextView) rowView.findViewById(R.id.comment);
		commentTextView.setText(Html.fromHtml(comment[position]));
		commentTextView.setTypeface(forte);
		
		// A haspic value of "0" shows the blank image; any other number leaves the layout's
		// default image; a non-numeric value throws.
		if(Integer.valueOf(haspic[position]) == 0)
		{
			final ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView1);
			imageView.setImageResource(R.drawable.blankpng);
		}
		
		return rowView;
	}
}
