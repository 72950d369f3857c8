/*
 * ArrayAdapter whose rows come from its own resultList rather than the base class's list. Its
 * Filter fetches suggestions for the typed text from CrowdDataFile.getAutoComplete on the filter's
 * worker thread. publishResults then swaps in the new list on the UI thread and notifies the view.
 */
package com.ralroza.check.library;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Suggests places for the area box from the server's autocomplete.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	/**
	 * Replaced whole on each publish and never edited in place, so getCount and getItem read one
	 * complete list.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();

	public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public String getItem(int index) {
		return resultList.get(index);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			// Runs on the filter's background thread
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				if (constraint != null) {
					try {
						// The typed text is URL-encoded first, so a space goes out as a plus sign.
						ArrayList<String> list = CrowdDataFile.getAutoComplete(URLEncoder.encode(constraint.toString(), "UTF-8"));
						// A null list leaves the count at 0, which publishResults treats as no
						// suggestions.
						if (list != null) {
							filterResults.values = list;
							filterResults.count = list.size();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				return filterResults;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.count > 0) {
					// The unchecked cast holds because performFiltering only ever stores an
					// ArrayList of strings in values.
					resultList = (ArrayList<String>) results.values;
					notifyDataSetChanged();
				} else {
					// No results clears the old suggestions and invalidates the view instead of
					// leaving stale entries showing.
					resultList = new ArrayList<String>();
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
