/*
 * Fills a grid of device-type names, giving each cell the name, an icon chosen from the name, and
 * a separator image that shows only at even positions. Filtering works like a typed search. The
 * shared DeviceFilter upper-cases each name and the query under the device's locale, then matches
 * names from originalList by prefix or by substring, depending on startsWith. publishResults puts
 * the result into mData. The count, items, ids and cells all read mData, so they follow the latest
 * filter, and an empty query brings back the full list.
 */
package com.ir.totalcontroller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ir.totalcontroller.R;

import java.util.ArrayList;
import java.util.Locale;

public class DevicesGridAdapterWithFilter extends ArrayAdapter<String>implements Filterable{
	
	private ArrayList<String> mData;
	private ArrayList<String> originalList;
	private Context mContext;
	private DeviceFilter filter;
	private boolean startsWith;
	private Locale locale;
	/**
	 * Paired with images: the keyword at each index selects the drawable at the same index, so
	 * both arrays must keep the same length and order.
	 */
	String[] deviceTypes = 	{"av", "cable", "dvd", "dvr", "satellite", "tv", "vcr", "video accessory"};
	int[] images =			{R.drawable.av_receiver, R.drawable.cable, R.drawable.dvd, R.drawable.dvr,
							 R.drawable.satellite, R.drawable.tv, R.drawable.vcr, R.drawable.video};
	
	public DevicesGridAdapterWithFilter(Context c, ArrayList<String> list, boolean startsWith){
		super(c, R.layout.grid_item_devices, list);
		mContext = c;
		mData = list;
		originalList = list;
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
            v = vi.inflate(R.layout.grid_item_devices, null);
        }
        
        ImageView imIcon = (ImageView)v.findViewById(R.id.imageViewSeparator);
        
        // Odd positions hide the separator and even positions show it. Both branches are needed
        // because a recycled cell may still carry the other state.
        if(position%2!=0)
        	imIcon.setVisibility(View.GONE);
        else
        	imIcon.setVisibility(View.VISIBLE);
        
        String deviceName = mData.get(position);
        
        TextView textBrand = (TextView)v.findViewById(R.id.textViewDeviceName);
        textBrand.setText(deviceName);
        
        ImageView imageDevice = (ImageView)v.findViewById(R.id.imageViewIcon);
        int image = getCustomImage(deviceName);
        // -1 is what getCustomImage returns when no keyword matches, and it falls back to the
        // default icon.
        if(image==-1)
        	imageDevice.setImageResource(R.drawable.default_device);
        else
        	imageDevice.setImageResource(image);
        
        
        
        
        v.setTag(mData.get(position));
		
		return v;
	}
	
	private int getCustomImage(String deviceName){
		
		// The first keyword in array order that the name contains wins. "Satellite TV" contains
		// both "SATELLITE" and "TV", but satellite comes first and its image is used. Likewise
		// "DVD/VCR" gets the dvd image.
		for(int i = 0; i<deviceTypes.length; i++ ){
			if(deviceName.toUpperCase(locale).contains(deviceTypes[i].toUpperCase(locale)))
				return images[i];
		}
		return -1;
	}

	@Override
	public Filter getFilter() {
		
		if(filter==null)
			filter = new DeviceFilter();
		return filter;
	}
	
	private class DeviceFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
			if(constraint == null || constraint.length()==0){
				results.values = originalList;
				results.count = originalList.size();
			}
			else{
				ArrayList<String> filteredList = new ArrayList<String>();
		    	for (String p : originalList){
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
			// Runs on the UI thread after filtering; mData then holds the matching names, if any.
			mData = (ArrayList<String>) results.values;
			if(results.count==0)
				notifyDataSetInvalidated();
			else{
				notifyDataSetChanged();
			}
		}
	}
	

}
