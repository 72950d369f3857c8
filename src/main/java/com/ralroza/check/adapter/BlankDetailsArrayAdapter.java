/*
 * Adapter whose rows, if any are added, each show the given layout with a blank placeholder image.
 * No items are passed to the superclass, so the count starts at 0.
 */
package com.ralroza.check.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralroza.check.R;

public class BlankDetailsArrayAdapter extends ArrayAdapter<String>
{
	private final Context context;
	private final int whichView;

	public BlankDetailsArrayAdapter(Context context, int whichView)
	{
		// The layout id is used both as the superclass resource and for inflating in getView, and
		// must contain imageView1.
		super(context, whichView);
		this.context = context;
		this.whichView = whichView;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView = inflater.inflate(whichView, parent, false);
		
		final ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView1);
		imageView.setImageResource(R.drawable.blankpng);
			
		return rowView;
	}
}
