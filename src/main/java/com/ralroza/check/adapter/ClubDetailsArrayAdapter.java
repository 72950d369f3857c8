/*
 * Renders one row per night report from parallel string arrays, with the count set by the user
 * array passed to the superclass. Every call inflates a new row, ignoring convertView, and writes
 * bold-labelled HTML for age, parking, music, attendance, entertainment, cover and crowd, plus
 * author, time and comment in the shared typefaces. A report with no picture gets the blank
 * placeholder image.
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

public class ClubDetailsArrayAdapter extends ArrayAdapter<String> 
{
	private final Context context;
	/**
	 * Each array is read at the same position, so all must be at least as long as user or getView
	 * throws.
	 */
	private final String[] user;
	private final String[] age;
	private final String[] parking;
	private final String[] music;
	private final String[] attendance;
	private final String[] cover;
	private final String[] crowd;
	private final String[] entertainment;
	private final String[] comment;
	private final String[] date_time;
	private final String[] time_zone;
	private final String[] haspic;

	public ClubDetailsArrayAdapter(Context context, String[] user, String[] age, String[] parking, 
			String[] music, String[] attendance, String[] cover,
			String[] crowd, String[] entertainment, String[] comment,
			String[] date_time, String[] time_zone, String[] haspic) 
	{
		super(context, R.layout.nightdetaillist, user);
		this.context = context;
		this.user = user;
		this.age = age;
		this.parking = parking;
		this.music = music;
		this.attendance = attendance;
		this.cover = cover;
		this.crowd = crowd;
		this.entertainment = entertainment;
		this.comment = comment;
		this.date_time = date_time;
		this.time_zone = time_zone;
		this.haspic = haspic;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Typeface cGothicBI = CrowdDataFile.getCGothicBI();
		Typeface forte = CrowdDataFile.getForte();
		
		// Inflated against the parent without attaching, so the row gets list layout params.
		View rowView = inflater.inflate(R.layout.nightdetaillist, parent, false);
		TextView ageTextView = (TextView) rowView.findViewById(R.id.age);
		ageTextView.setText(Html.fromHtml("<b>Age: </b>" + age[position]));
		TextView parkingTextView = (TextView) rowView.findViewById(R.id.parking);
		parkingTextView.setText(Html.fromHtml("<b>Parking: </b>" + parking[position]));
		TextView musicTextView = (TextView) rowView.findViewById(R.id.music);
		musicTextView.setText(Html.fromHtml("<b>Music: </b>" + music[position]));
		TextView attendTextView = (TextView) rowView.findViewById(R.id.attendance);
		attendTextView.setText(Html.fromHtml("<b>Attendance: </b>" + attendance[position]));
		TextView entertainmentTextView = (TextView) rowView.findViewById(R.id.entertainment);
		entertainmentTextView.setText(Html.fromHtml("<b>Entertainment: </b>" + entertainment[position]));
		TextView coverTextView = (TextView) rowView.findViewById(R.id.cover);
		coverTextView.setText(Html.fromHtml("<b>Cover charge: </b>" + cover[position]));
		TextView crowdTextView = (TextView) rowView.findViewById(R.id.crowd);
		crowdTextView.setText(Html.fromHtml("<b>Crowd: </b>" + crowd[position]));
		TextView nameTextView = (TextView) rowView.findViewById(R.id.name);
		nameTextView.setText(Html.fromHtml("<b>By: " + user[position] + "</b>"));
		nameTextView.setTypeface(cGothicBI);
		TextView timeTextView = (TextView) rowView.findViewById(R.id.time);
		// Date and time zone strings are joined directly, with no space.
		timeTextView.setText(Html.fromHtml(date_time[position] + time_zone[position]));
		timeTextView.setTypeface(cGothicBI);
		TextView commentTextView = (TextView) rowView.findViewById(R.id.comment);
		commentTextView.setText(Html.fromHtml(comment[position]));
		commentTextView.setTypeface(forte);
		
		// haspic "0" swaps in the blank image; other numbers keep the layout default; a
		// non-numeric value throws NumberFormatException.
		if(Integer.valueOf(haspic[position]) == 0)
		{
			final ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView1);
			imageView.setImageResource(R.drawable.blankpng);
		}
		
		return rowView;
	}
}
