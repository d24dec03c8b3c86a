/*
 * Packs a flat run of items into rows for a ListView: getCount reports rows, and getView builds a
 * horizontal LinearLayout per row holding numColumns equal-weight cells from getItemView, with
 * blank views filling the last row.
 */
package com.ir.totalcontroller.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Lays getItemCount() items out in a ListView as rows of setNumColumns(n) equal cells. getCount()
 * is the number of rows; each cell comes from getItemView.
 */
public abstract class ListAsGridBaseAdapter extends BaseAdapter {

	private Context context;
	private int numColumns = 1;

	public ListAsGridBaseAdapter(Context c) {
		context = c;
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		notifyDataSetChanged();
	}

	public abstract int getItemCount();

	protected abstract View getItemView(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		// Ceiling division, e.g. 7 items in 3 columns gives (7 + 2) / 3 = 3 rows; numColumns must
		// not be 0.
		return (getItemCount() + numColumns - 1) / numColumns;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		LinearLayout rowView = new LinearLayout(context);
		rowView.setOrientation(LinearLayout.HORIZONTAL);
		for (int column = 0; column < numColumns; column++) {
			int position = row * numColumns + column;
			// Positions past the end, 7 and 8 in that example, get an empty View so the row's
			// cells keep equal widths.
			View cell = position < getItemCount() ? getItemView(position, null, rowView) : new View(context);
			rowView.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return rowView;
	}
}
