/*
 * Lists codesets by device type and order number rather than by their own text. The inherited
 * getView inflates or reuses the row and fills the given TextView, and this override then replaces
 * that text, so position 0 with deviceType "TV" reads "TV 1".
 */
package com.ir.totalcontroller.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ir.totalcontroller.types.CodesetInfo;

import java.util.ArrayList;

public class CodesetsAdapter extends ArrayAdapter<CodesetInfo> {
	
	private ArrayList<CodesetInfo> data;
	private int textView;

	public CodesetsAdapter(Context context, int layoutResourceId,
			int textViewResourceId, ArrayList<CodesetInfo> objects) {
		super(context, layoutResourceId, textViewResourceId, objects);
		textView = textViewResourceId;
		data = objects;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
        TextView textCodeset = (TextView)v.findViewById(textView);
        String text = data.get(position).deviceType + " " + (position+1);
        textCodeset.setText(text);
        
		return v;
	}
	

}
