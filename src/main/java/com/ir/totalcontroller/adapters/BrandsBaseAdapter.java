/*
 * Feeds an ExpandableListView with one group per header character, in the array's order, and each
 * group's rows are the brand list stored in the map under that character as a string. Group
 * counts, child lookups and child rows all go through getGroup, so every header must have a list
 * in the map.
 */
package com.ir.totalcontroller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ir.totalcontroller.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Groups are the header characters in the given order; a group's children are the brands mapped
 * under that character.
 */
public class BrandsBaseAdapter extends BaseExpandableListAdapter {

	private Context context;
	private HashMap<String, ArrayList<String>> mapBrands;
	private char[] headers;

	public BrandsBaseAdapter(Context context, ExpandableListView listView,
			HashMap<String, ArrayList<String>> mapBrands, char[] headers) {
		this.context = context;
		this.mapBrands = mapBrands;
		this.headers = headers;
	}

	@Override
	public int getGroupCount() {
		return headers.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A header with no map entry makes getGroup return null, and this call then throws, so
		// each header character needs a list, even an empty one.
		return getGroup(groupPosition).size();
	}

	@Override
	public ArrayList<String> getGroup(int groupPosition) {
		// Keys are one-character strings, e.g. header '3' looks up "3", so the map must be keyed
		// the same way.
		return mapBrands.get(String.valueOf(headers[groupPosition]));
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are just positions, so child ids repeat from group to group;
		// hasStableIds is false, so the list does not expect them to stay with an item after the
		// data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Reuses convertView when one is given; otherwise it inflates the platform's one-line
		// expandable item, whose text1 view gets the header character.
		View v = convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		((TextView) v.findViewById(android.R.id.text1)).setText(String.valueOf(headers[groupPosition]));
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Child rows use the app's list_item layout and put the brand name in its textView.
		View v = convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(R.layout.list_item, parent, false);
		((TextView) v.findViewById(R.id.textView)).setText(getChild(groupPosition, childPosition));
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
