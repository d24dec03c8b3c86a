/*
 * Shows a list of brand names in R.layout.list_item rows and narrows the list as the user types,
 * ignoring case under the device's current locale. The adapter keeps two references: originalData
 * is the full list given to the constructor, and mData is the list that the count, items, ids and
 * rows are read from. getFilter hands out one shared BrandFilter. Its performFiltering builds a
 * new list of matches from originalData, and its publishResults puts that list into mData. A null
 * or empty query sets mData back to originalData.
 */
package com.ir.totalcontroller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ir.totalcontroller.R;

import java.util.ArrayList;
import java.util.Locale;

public class AllBrandsWithFilterAdapter extends ArrayAdapter<String>implements Filterable{
	
	private ArrayList<String> mData;
	private ArrayList<String> originalData;
	private Context mContext;
	private BrandFilter filter;
	/**
	 * True means a brand must begin with the query; false means the query may appear anywhere in
	 * it.
	 */
	private boolean startsWith;
	private Locale locale;
	
	public AllBrandsWithFilterAdapter(Context c, ArrayList<String> data, boolean startsWith){
		super(c, R.layout.list_item, data);
		mContext = c;
		mData = data;
		// Both fields start as the same list object, and filtering only replaces mData, so
		// originalData still holds the unfiltered list for later queries.
		originalData = data;
		this.startsWith = startsWith;
		locale = mContext.getResources().getConfiguration().locale;
	}
		
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mData.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item, null);
        }
        
        TextView textBrand = (TextView)v.findViewById(R.id.textView);
        textBrand.setText(mData.get(position));
        
        v.setTag(mData.get(position));
		
		return v;
	}

	@Override
	public Filter getFilter() {
		
		if(filter==null)
			filter = new BrandFilter();
		return filter;
	}
	
	private class BrandFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
			if(constraint == null || constraint.length()==0){
				results.values = originalData;
				results.count = originalData.size();
			}
			else{
				ArrayList<String> filteredList = new ArrayList<String>();
		    	for (String p : originalData){
		    		// Example with the query "so": when startsWith is true, "Sony" upper-cases to
		    		// "SONY" and is kept, but "Alesso" is dropped. When startsWith is false, both
		    		// are kept.
		    		if(startsWith){
		    			if(p.toUpperCase(locale).startsWith(constraint.toString().toUpperCase(locale)))
		    				filteredList.add(p);
		    		}
		    		else if(p.toUpperCase(locale).contains(constraint.toString().toUpperCase(locale)))
		    			filteredList.add(p);
		    	}
		    	
				results.values = filteredList;
				results.count = filteredList.size();
			}
			
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Filter calls this on the UI thread after performFiltering, so swapping mData
			// here is what the list then shows, an empty list included.
			mData = (ArrayList<String>)results.values;
			if(results.count==0)
				notifyDataSetInvalidated();
			else{
				notifyDataSetChanged();
			}
		}
		
		
		
	}
	

}
