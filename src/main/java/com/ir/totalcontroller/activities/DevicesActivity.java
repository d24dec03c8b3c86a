/*
 * Shows the devices of one brand in a searchable grid, then looks up the codesets for the tapped
 * device and opens the matching screen. onCreate reads the brand from the intent and wires the
 * search box and grid. onStart, and a Wi-Fi receiver registered in onResume, run GetDevicesTask
 * until one non-null result sets flagAllSet and fills the grid. A tap stores the device from the
 * view tag and runs GetCodesetsTask. A single codeset opens RemoteControlActivity; otherwise the
 * list is sorted and sent to ConfigureCodesetsActivity. One Loader dialog is shown before each
 * task and dismissed in the task callbacks and in onDestroy.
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
import android.widget.GridView;

import com.crashlytics.android.Crashlytics;
import com.ir.totalcontroller.R;
import com.ir.totalcontroller.TotalControllerConstants;
import com.ir.totalcontroller.adapters.DevicesGridAdapterWithFilter;
import com.ir.totalcontroller.tasks.GetCodesetsTask;
import com.ir.totalcontroller.tasks.GetDevicesTask;
import com.ir.totalcontroller.types.CodesetInfo;
import com.ir.totalcontroller.utils.ConnectionReceiver;
import com.ir.totalcontroller.utils.GoogleAnalyticsTracker;
import com.ir.totalcontroller.utils.HelperDialogs;
import com.ir.totalcontroller.utils.Loader;
import com.ir.totalcontroller.utils.NetworkConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DevicesActivity extends TCActivity implements TotalControllerConstants, View.OnTouchListener, TextWatcher, AdapterView.OnItemClickListener {

	private EditText editTextSearch;
	private GridView gridViewDevices;
	
	private DevicesGridAdapterWithFilter adapterListDevices;
	/**
	 * Starts empty and is replaced by the list the devices task returns, so the adapter built in
	 * loadDevices points at that result list.
	 */
	private ArrayList<String> listDevices = new ArrayList<String>();
	private ArrayList<CodesetInfo> listCodesets;
	private GetDevicesTask taskGetDevices;
	
	private Loader loader;
	/**
	 * Stays empty when the intent has no brand extra; it is sent as the brand argument to both
	 * tasks.
	 */
	private String brand = "";

	/**
	 * Set only after a non-null device list arrives; onStart and the Wi-Fi receiver check it so
	 * devices are fetched once and not again on each return from a child screen.
	 */
	private boolean flagAllSet = false;
	
	private ConnectionReceiver connectionReceiver;
	
	/* (non-Javadoc)
	 * @see com.ir.totalcontroller.activities.TCActivity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices);
		
		// Keeps the soft keyboard closed on entry even though the search field can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		if(getIntent().hasExtra(EXTRA_BRAND)) {
			
			brand = getIntent().getStringExtra(EXTRA_BRAND);
			setTitle(brand);
		}
		
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		editTextSearch.addTextChangedListener(this);
		editTextSearch.setHint(R.string.hint_search_device);
		
		gridViewDevices = (GridView) findViewById(R.id.gridViewDevices);
		gridViewDevices.setOnTouchListener(this);
		gridViewDevices.setOnItemClickListener(this);
		
		loader = new Loader(this);
		
		super.showMenuIcon();
	}

	/* (non-Javadoc)
	 * @see com.ir.totalcontroller.activities.TCActivity#onStart()
	 */
	@Override
	public void onStart() {
		
		super.onStart();
		
		if(!flagAllSet)
		{
			if(!NetworkConnection.haveNetworkConnection(this)) {
				
				HelperDialogs.showNoConnectionDialog(this);
			}
			else
				getDevices();
		}
		
		 GoogleAnalyticsTracker.trackScreen(this, STATE.START);
	}
	
	 @Override
	    public void onStop() 
	    {
	        super.onStop();
	        GoogleAnalyticsTracker.trackScreen(this, STATE.STOP);
	    }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// A new receiver is created on every resume and unregistered in onPause, so it listens
		// only while the screen is in front; it fetches only when the Wi-Fi network is connected,
		// and other connectivity changes are ignored.
		connectionReceiver = new ConnectionReceiver() {
			
			/* (non-Javadoc)
			 * @see com.ir.totalcontroller.utils.ConnectionReceiver#onReceive(android.content.Context, android.content.Intent)
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
				
				ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo networkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			    if (networkInfo != null && networkInfo.isConnected()) 
			    {
			        NetworkInfo.State state = networkInfo.getState();
			        if(state.name().equalsIgnoreCase("connected"))
			        {
			        	if(!flagAllSet)
			        	{
			        		getDevices();
			        	}
			        }
			    }
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, intentFilter);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		
		super.onPause();
		
		try	{
			
			// Wrapped because unregisterReceiver throws if the receiver is not registered; the
			// exception is logged rather than crashing the pause.
			unregisterReceiver(connectionReceiver);
		}
		catch (Exception e) {
			
			Crashlytics.logException(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ir.totalcontroller.activities.TCActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
	
		// Cancels any pending fetches when the screen is destroyed, before super.onDestroy().
		if(taskGetDevices != null) {
			
			taskGetDevices.cancel(true);
		}
		
		if(taskGetDeviceCodes != null) {
			
			taskGetDeviceCodes.cancel(true);
		}
		
		if(loader != null && loader.isShowing()) {
			
			try {
				
				loader.dismiss();
			} 
			catch (Exception e) {}
		}
		
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Null until the first device list loads, so typing earlier filters nothing; loadDevices
		// reapplies the text once the adapter exists.
		if(adapterListDevices != null)
			adapterListDevices.getFilter().filter(s.toString());
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			
			View view = getCurrentFocus();
			if (view != null) {
				
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		// Returning false leaves the event unconsumed, so the grid still scrolls and handles item
		// clicks after the keyboard is hidden.
		return false;
	}

	/**
	 * Set on each item click and read later by getCodesets and both navigation methods.
	 */
	private String device;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
		// The adapter's item views must carry the device name as their tag; a missing tag leaves
		// device null and getCodesets does nothing.
		device = (String) view.getTag();
		getCodesets();
		
		GoogleAnalyticsTracker.trackEvent(this, "ui_action", "device_press", device+"_button", null);
	}
	
	private void loadDevices() {
	
		// A new adapter is built on each load, and the current search text is reapplied so an
		// earlier filter is not lost when results arrive.
		adapterListDevices = new DevicesGridAdapterWithFilter(this, listDevices, false);
		gridViewDevices.setAdapter(adapterListDevices);
		
		String trimmed = editTextSearch.getText().toString().trim();
		if(trimmed.length() > 0 && adapterListDevices !=null )
		{
			adapterListDevices.getFilter().filter(editTextSearch.getText().toString().trim());
		}
	}
	
	private void getDevices() {
		
		// The task is built before the connectivity check; when there is no network it is never
		// executed and only the dialog is shown.
		taskGetDevices = new GetDevicesTask() {
			
			@Override
			protected void onPostExecute(ArrayList<String> result) {
				
				// Clearing the field marks the fetch finished, so onDestroy has nothing to cancel.
				taskGetDevices = null;
				
				// A null result leaves flagAllSet false, so the next onStart or Wi-Fi connection
				// retries; the loader is dismissed either way.
				if(result != null) {
				
					listDevices = result;
					flagAllSet = true;
					loadDevices();	
				}
				
				if(loader != null && loader.isShowing()) {
					
					try {
						
						loader.dismiss();
					} 
					catch (Exception e) {}
				}
			}
		};
		
		if(!NetworkConnection.haveNetworkConnection(this)) {
			
			HelperDialogs.showNoConnectionDialog(this);
		}
		else {
			
			// isFinishing is checked because showing a dialog on a finishing activity can fail;
			// show errors are swallowed so the fetch still starts.
			if(loader != null && !isFinishing() && !loader.isShowing()) {
				
				try {
					
					loader.show();
				} 
				catch (Exception e) {}
			}
			
			// The brand is the only argument passed to the devices task.
			taskGetDevices.execute(brand);
		}
	}
	
	private GetCodesetsTask taskGetDeviceCodes = null;
	
	private void getCodesets() {
		
		// Each tap builds and stores a new task, replacing the reference to any earlier one.
		taskGetDeviceCodes = new GetCodesetsTask(this) {
			
			@Override
			protected void onPostExecute(ArrayList<CodesetInfo> result) {
				
				taskGetDeviceCodes = null;
				if(result != null)
				{
					listCodesets = result;
					
					// A single codeset opens the remote directly; several let the user choose
					if(listCodesets.size() == 1)
					{
						if(loader != null && loader.isShowing())
						{
							try {
								loader.dismiss();
							}
							catch (Exception e) {}
						}
						goToRemoteControlScreen();
						GoogleAnalyticsTracker.trackEvent(DevicesActivity.this, "ui_action", "codeset_number_button_press", 
								listCodesets.get(0).codesetNumber+" codeset_button", null);
					}
					else
					{
						sortCodesetNumbers();
						if(loader != null && loader.isShowing())
						{
							try {
								loader.dismiss();
							}
							catch (Exception e) {}
						}
						goToCodesetScreen();
					}
				}
				
				// Catches the paths that did not dismiss the dialog earlier, such as a null
				// result.
				if(loader != null && loader.isShowing()) {
					
					try {
						
						loader.dismiss();
					} 
					catch (Exception e) {}
				}
			}
		};
		
		// Runs only with both values set; a null device from a missing tag skips the fetch.
		if(brand != null && device != null) {
			
			if(loader != null && !isFinishing() && !loader.isShowing()) {
				
				try {
					
					loader.show();
					
				} 
				catch (Exception e) {}
			}
			
			// Brand and device are passed as the two task arguments.
			taskGetDeviceCodes.execute(brand, device);	
				
		}
	}
	
	private void sortCodesetNumbers() {
	
		Collections.sort(listCodesets, new Comparator<CodesetInfo>() 
		{
	        @Override 
	        public int compare(CodesetInfo obj1, CodesetInfo obj2) 
	        {
	        	
	            // Sorts ascending by the integer value of codesetNumber, so 12, 3, 7 becomes 3, 7,
	            // 12.
	            return Integer.valueOf(obj1.codesetNumber).compareTo(Integer.valueOf(obj2.codesetNumber));
	        }
		});
	}
	
	private void goToCodesetScreen()
	{
		Intent configureCodesetsIntent = new Intent(this, ConfigureCodesetsActivity.class);
		configureCodesetsIntent.putExtra(EXTRA_BRAND, brand);
		configureCodesetsIntent.putExtra(EXTRA_DEVICE, device);
		// The chooser receives the brand, the device and the list already sorted by
		// sortCodesetNumbers.
		configureCodesetsIntent.putExtra(EXTRA_CODESET, listCodesets);
		startActivity(configureCodesetsIntent);
		overridePendingTransition(R.anim.in_new_activity, R.anim.out_old_activity);	
	}
	private void goToRemoteControlScreen()
	{
		Intent remoteControlIntent = new Intent(this, RemoteControlActivity.class);
		// Only the first element is sent; this method is called only when the list has exactly one
		// codeset.
		remoteControlIntent.putExtra(EXTRA_CODESET, listCodesets.get(0));
		startActivity(remoteControlIntent);
		overridePendingTransition(R.anim.in_new_activity, R.anim.out_old_activity);	
	}
}
