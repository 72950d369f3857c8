/*
 * Shows each name from a string array as one bold row, inflating a new favoritelist row on every
 * getView call and applying a font taken from CrowdDataFile.
 */
package com.ralroza.check.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroza.check.R;
import com.ralroza.check.library.CrowdDataFile;

public class FavoriteArrayAdapter extends ArrayAdapter<String>{
  private final Context context;
  private final String[] name;
  /**
   * The names array is passed to the superclass, so its length is the row count.
   */
  public FavoriteArrayAdapter(Context context, String[] name) {
    super(context, R.layout.favoritelist, name);
    this.context = context;
    this.name = name;
  }

  @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	  LayoutInflater inflater = (LayoutInflater) context
	    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  Typeface font = CrowdDataFile.getCGothicB();
	  // convertView is not reused, so a new row is inflated for each position that is shown.
	  View rowView = inflater.inflate(R.layout.favoritelist, parent, false);
	  TextView textView0 = (TextView) rowView.findViewById(R.id.name);
	  // The name goes inside bold tags and Html.fromHtml parses it, so any markup within the name
	  // is rendered as well.
	  textView0.setText(Html.fromHtml("<b>" + name[position] + "</b>"));
	  textView0.setTypeface(font);
		return rowView;
    }
}
