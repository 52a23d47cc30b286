/*
 * Array adapter for the search suggestions whose filter never narrows anything, so the dropdown
 * shows exactly the array it was built with.
 */
package com.weldalio.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

public class ClearableAutoCompleteAdapter extends ArrayAdapter<String> {
	public String[] items;

	// filter that always returns all items unchanged
	private class KNoFilter extends Filter {
		/**
		 * Ignores the prefix and returns the full array; items must not be null.
		 */
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults result = new FilterResults();
			result.values = items;
			result.count = items.length;
			return result;
		}

		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			notifyDataSetChanged();
		}
	}

	private Filter filter = new KNoFilter();

	public ClearableAutoCompleteAdapter(Context context, int lyoutId,
			String[] items) {
		super(context, lyoutId, items);
		this.items = items;
	}

	public Filter getFilter() {
		return filter;
	}
}
