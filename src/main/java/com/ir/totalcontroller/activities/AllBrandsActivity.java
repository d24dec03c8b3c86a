/*
 * Downloads the full brand list and shows it two ways: grouped by leading digit or letter in an
 * expandable list, or as a filtered flat list while the search box holds text. onStart, or a Wi-Fi
 * connect broadcast registered between onResume and onPause, calls getBrands, whose task result
 * feeds loadLists; that builds both adapters and reapplies any text already typed. flagAllSet
 * stops further downloads once a list arrives, and a non-null taskGetBrands stops a second one
 * starting while one is running. Tapping a brand in either list opens DevicesActivity with the
 * brand as an extra.
 */
package com.ir.totalcontroller.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ir.totalcontroller.R;
import com.ir.totalcontroller.TotalControllerConstants;
import com.ir.totalcontroller.adapters.AllBrandsWithFilterAdapter;
import com.ir.totalcontroller.adapters.BrandsBaseAdapter;
import com.ir.totalcontroller.tasks.GetBrandsTask;
import com.ir.totalcontroller.utils.ConnectionReceiver;
import com.ir.totalcontroller.utils.GoogleAnalyticsTracker;
import com.ir.totalcontroller.utils.HelperDialogs;
import com.ir.totalcontroller.utils.Loader;
import com.ir.totalcontroller.utils.NetworkConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

public class AllBrandsActivity extends TCActivity implements TotalControllerConstants, View.OnTouchListener, TextWatcher, ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener
{
	
	private EditText editTextSearch;
	private ListView listViewSearchResults;
	private AllBrandsWithFilterAdapter adapterSearchResults; 
	private ExpandableListView listViewAllBrands;

	private ArrayList<String> listBrands;
	private GetBrandsTask taskGetBrands;
	private Loader loader;
	private boolean flagAllSet = false; // Determines if data about brands is taken.
	private String brand;
	
	/**
	 * Group header characters in sorted key order; index i belongs to expandable group i, which
	 * onChildClick relies on to find the map key.
	 */
	private char[] brandsHeaders;
	
	/**
	 * Maps each group key (a digit or ALPHABET entry) to the brands starting with it; rebuilt from
	 * scratch by each loadAllBrands call.
	 */
	private HashMap<String, ArrayList<String>> mapBrands;
	private ConnectionReceiver connectionReceiver;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_brands);
		
		setTitle(R.string.all_brands);

		loader = new Loader(this);
		
		// Hide soft keyboard from start.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Edit text search
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		editTextSearch.addTextChangedListener(this);
		editTextSearch.setHint(R.string.hint_search_brand); // Set hint
		
		// List view search
		listViewSearchResults = (ListView) findViewById(R.id.listViewSearchResults);
		listViewSearchResults.setOnItemClickListener(this);
		listViewSearchResults.setOnTouchListener(this);
		
		// List view all brands
		listViewAllBrands = (ExpandableListView) findViewById(R.id.listView);
		listViewAllBrands.setGroupIndicator(null);
		listViewAllBrands.setOnTouchListener(this);
		listViewAllBrands.setOnChildClickListener(this);
		
		super.showMenuIcon();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Skipped once brands are loaded, so coming back to this screen does not download them
		// again.
		if(!flagAllSet)
		{
			if(!NetworkConnection.haveNetworkConnection(this)) // No internet connection.
			{
				HelperDialogs.showNoConnectionDialog(this);
			}
			else // Go online and get brands data.
			{
				getBrands();
			}
		}
		
		GoogleAnalyticsTracker.trackScreen(this, STATE.START);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		GoogleAnalyticsTracker.trackScreen(this, STATE.STOP);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// A new receiver is registered on every resume and removed in onPause, so it only listens
		// while the screen is in the foreground.
		connectionReceiver = new ConnectionReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if (wifi != null && wifi.isConnected())
				{
					NetworkInfo.State state = wifi.getState();

					// Only a Wi-Fi connect triggers a retry, and only while no list has arrived;
					// getBrands ignores the call if a download is already running.
					if (state.name().equalsIgnoreCase("connected") && !flagAllSet)
					{
						getBrands();
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, filter);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		unregisterReceiver(connectionReceiver);
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancelling the AsyncTask means its onPostExecute is not run, so the result never reaches
		// views of a destroyed activity.
		if (taskGetBrands != null)
			taskGetBrands.cancel(true);
		
		if (loader != null && loader.isShowing())
			try
			{
				loader.dismiss();
			}
			catch (Exception e)
			{
			}

		super.onDestroy();
	}
	
	/**
	 * Get all brands.
	 */
	private void getBrands()
	{
		// A non-null task means a download is in flight, so calls from both onStart and the
		// receiver start at most one.
		if (taskGetBrands == null)
		{
			// Guarded by isFinishing and wrapped in try because showing a dialog on a finishing or
			// detached activity can throw.
			if (loader != null && !isFinishing() && !loader.isShowing())
			{
				try
				{
					loader.show();
				}
				catch (Exception e)
				{
				}
			}

			taskGetBrands = new GetBrandsTask()
			{
				@Override
				protected void onPostExecute(ArrayList<String> list)
				{
					// Cleared first so a later getBrands call can start again, for example after a
					// null result, which also leaves flagAllSet false.
					taskGetBrands = null;

					if (list != null)
					{
						listBrands = list;
						flagAllSet = true;
						loadLists();
					}

					if (loader != null && loader.isShowing())
						try
						{
							loader.dismiss();
						}
						catch (Exception e)
						{
						}
				}
			};
			taskGetBrands.execute();
		}
	}
	
	/**
	 * Load all brands in corresponding views.
	 */
	private void loadLists()
	{
		adapterSearchResults = new AllBrandsWithFilterAdapter(this, listBrands, true);
		listViewSearchResults.setAdapter(adapterSearchResults);
		
		loadAllBrands();
		
		// Reapplies any text typed while the download ran, so the visible list matches the search
		// box.
		filterBrands(editTextSearch.getText().toString());
	}
	
	/**
	 * Load brands in expandable list view.
	 * 
	 */
	private void loadAllBrands()
	{
		mapBrands = new HashMap<String, ArrayList<String>>();

		ArrayList<String> numbers = new ArrayList<String>();
		// numbers
		for (int k = 0; k < 10; k++)
		{
			ArrayList<String> brandsForThisNumber = new ArrayList<String>();

			for (int m = 0; m < listBrands.size(); m++)
			{
				// A brand goes into digit group k when its name starts with that digit, for
				// example "3M" lands in group "3".
				if (listBrands.get(m).startsWith(String.valueOf(k)))
				{
					brandsForThisNumber.add(listBrands.get(m));
				}
			}
			// Empty groups are left out, so only digits that actually start some brand become
			// headers.
			if (brandsForThisNumber.size() > 0)
			{
				mapBrands.put(String.valueOf(k), brandsForThisNumber);
				numbers.add(String.valueOf(k));
			}
		}

		// letters
		for (int j = 0; j < ALPHABET.length; j++)
		{
			// A name starting with neither a digit nor an ALPHABET entry falls into no group here.
			ArrayList<String> brandsForThisLetter = new ArrayList<String>();

			for (int i = 0; i < listBrands.size(); i++)
			{
				// Uppercased with the root locale so case does not matter in any device locale. For
				// example, "sony" becomes "SONY" and lands in the "S" group.
				if (listBrands.get(i).toUpperCase(Locale.ROOT)
						.startsWith(String.valueOf(ALPHABET[j])))
				{
					brandsForThisLetter.add(listBrands.get(i));
				}
			}

			if (brandsForThisLetter.size() > 0)
			{
				mapBrands.put(String.valueOf(ALPHABET[j]), brandsForThisLetter);
			}
		}

		// generate the list(set) of existing letters and numbers
		char[] numb = new char[numbers.size()];
		for (int i = 0; i < numbers.size(); i++)
		{
			numb[i] = numbers.get(i).charAt(0);
		}

		// TreeSet orders the keys by String order, so digit groups come before letter groups, for
		// example "0" < "9" < "A"; this order fixes each group's position.
		SortedSet<String> sortedKeys = new TreeSet<String>(mapBrands.keySet());
		String[] keysArray = sortedKeys.toArray(new String[sortedKeys.size()]);

		brandsHeaders = new char[keysArray.length];
		for (int l = 0; l < keysArray.length; l++)
		{
			// onChildClick turns each header back into its map key with String.valueOf.
			brandsHeaders[l] = keysArray[l].charAt(0);
		}

		BrandsBaseAdapter adapter = new BrandsBaseAdapter(this, listViewAllBrands, mapBrands, brandsHeaders);
		listViewAllBrands.setAdapter(adapter);
	}
	
	/**
	 * On touch listener!
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Hides the keyboard when either list is touched; returning false lets the list still
		// handle the touch as a scroll or click.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager == null)
			return false;
		
		View view = getCurrentFocus();
		if (view != null)
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

		return false;
	}
	
	/**
	 * When search text changes.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		filterBrands(s.toString());
	}
	
	private void filterBrands(String s)
	{
		// Whitespace-only text counts as empty and brings back the grouped list.
		if (s.trim().length() > 0)
		{
			listViewAllBrands.setVisibility(View.GONE);
			listViewSearchResults.setVisibility(View.VISIBLE);
			
			// The adapter is null until the download finishes; loadLists applies the typed text at
			// that point.
			if (adapterSearchResults != null)
				adapterSearchResults.getFilter().filter(s);
		}
		else
		{
			listViewAllBrands.setVisibility(View.VISIBLE);
			listViewSearchResults.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
	}
	
	/**
	 * Child Click Listener!
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// groupPosition indexes brandsHeaders, which is in the same sorted order the adapter was
		// given, so header and map key match the tapped group.
		brand = mapBrands.get(String.valueOf(brandsHeaders[groupPosition])).get(childPosition);
		GoogleAnalyticsTracker.trackEvent(this, "ui_action", "brand_expandable_press", brand + "_button", null);
		
		Intent intent = new Intent(this, DevicesActivity.class);
		intent.putExtra(EXTRA_BRAND, brand);
		startActivity(intent);
		overridePendingTransition(R.anim.in_new_activity, R.anim.out_old_activity);
		
		// Returning true marks the click as handled.
		return true;
	}
	
	/**
	 * Item Click Listener!
	 */
	@Override
	public void onItemClick(AdapterView<?> adView, View v, int position, long id)
	{
		// Search rows carry their brand in the row view's tag, so the brand is found without
		// mapping the filtered position back into listBrands.
		brand = (String) v.getTag();
		GoogleAnalyticsTracker.trackEvent(this, "ui_action", "brand_search_press", brand + "_button", null);
		
		Intent intent = new Intent(this, DevicesActivity.class);
		intent.putExtra(EXTRA_BRAND, brand);
		startActivity(intent);
		overridePendingTransition(R.anim.in_new_activity, R.anim.out_old_activity);
	}
}
