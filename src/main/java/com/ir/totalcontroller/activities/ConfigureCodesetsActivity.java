/*
 * Lists the codesets for the brand and device passed in the intent and opens the remote screen for
 * the chosen one. A list passed as EXTRA_CODESET is shown directly; otherwise onStart starts a
 * download with getCodesets. A result with exactly one codeset goes straight to
 * RemoteControlActivity and closes this screen, while a larger one is sorted by number and loaded
 * into the ListView. isLoaded keeps onStart from loading again after the first display.
 */
package com.ir.totalcontroller.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ir.totalcontroller.R;
import com.ir.totalcontroller.TotalControllerConstants;
import com.ir.totalcontroller.adapters.CodesetsAdapter;
import com.ir.totalcontroller.tasks.GetCodesetsTask;
import com.ir.totalcontroller.types.CodesetInfo;
import com.ir.totalcontroller.utils.GoogleAnalyticsTracker;
import com.ir.totalcontroller.utils.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ConfigureCodesetsActivity extends TCActivity implements TotalControllerConstants, AdapterView.OnItemClickListener
{
	
	private String brand, device;
	private ListView listViewCodesets;
	private CodesetsAdapter adapterCodesets;
	private ArrayList<CodesetInfo> listCodesets;

	private Loader loader;
	private GetCodesetsTask taskGetDeviceCodes;
	private boolean isLoaded = false;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configure_codesets);
		
		loader = new Loader(this);
		
		brand = getIntent().getStringExtra(EXTRA_BRAND);
		device = getIntent().getStringExtra(EXTRA_DEVICE);

		listViewCodesets = (ListView) findViewById(R.id.listView);
		listViewCodesets.setOnItemClickListener(this);
		
		// A missing extra shows as "null" in the title instead of throwing.
		setTitle(brand + " " + device);

		super.hideSearchIcon();
		super.showMenuIcon();
		
		// The extra is cast without a check, so it must hold an ArrayList of CodesetInfo.
		if (getIntent().hasExtra(EXTRA_CODESET))
			listCodesets = (ArrayList<CodesetInfo>) getIntent().getSerializableExtra(EXTRA_CODESET);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// A null download result leaves isLoaded false, so the next onStart tries again.
		if (!isLoaded)
		{
			if (listCodesets != null)
				loadCodesets();
			else
				getCodesets();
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
	protected void onDestroy()
	{
		if (taskGetDeviceCodes != null)
			taskGetDeviceCodes.cancel(true);
		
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
	 * Get all codesets for provided brand and device.
	 */
	private void getCodesets()
	{
		taskGetDeviceCodes = new GetCodesetsTask(this)
		{
			@Override
			protected void onPostExecute(ArrayList<CodesetInfo> list)
			{
				// Cleared first so onDestroy does not cancel a task that has already finished.
				taskGetDeviceCodes = null;
				
				if (list != null)
				{
					listCodesets = list;
					
					// With one codeset there is nothing to choose: it opens directly and finish
					// removes this list from the back stack, and no EXTRA_CODESET_POSITION is sent
					// on this path.
					if (listCodesets.size() == 1)
					{
						Intent intent = new Intent(ConfigureCodesetsActivity.this, RemoteControlActivity.class);
						intent.putExtra(EXTRA_CODESET, listCodesets.get(0));
						startActivity(intent);
						GoogleAnalyticsTracker
								.trackEvent(ConfigureCodesetsActivity.this, "ui_action", "codeset_number_button_press",
									listCodesets.get(0).codesetNumber + " codeset_button", null);
						finish();
						overridePendingTransition(R.anim.in_new_activity, R.anim.out_old_activity);
					}
					else
					{
						sortCodesetNumbers();
						loadCodesets();
					}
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
		// Without both extras the task is built but never run and no loader shows, so the list
		// stays empty.
		if (brand != null && device != null)
		{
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
			
			taskGetDeviceCodes.execute(brand, device);
		}
	}
	
	/**
	 * Sort all codeset numbers.
	 */
	private void sortCodesetNumbers()
	{
		Collections.sort(listCodesets, new Comparator<CodesetInfo>()
		{
			@Override
			public int compare(CodesetInfo obj1, CodesetInfo obj2)
			{
				// Compares codesetNumber as integers, so codeset 9 sorts before codeset 10.
				return Integer.valueOf(obj1.codesetNumber).compareTo(Integer.valueOf(obj2.codesetNumber));
			}
		});
	}
	
	/**
	 * Load all codesets in ListView.
	 */
	private void loadCodesets()
	{
		adapterCodesets = new CodesetsAdapter(this, R.layout.list_item, R.id.textView, listCodesets);
		listViewCodesets.setAdapter(adapterCodesets);
		
		// Set only here, once an adapter is in place, whichever path supplied the list.
		isLoaded = true;
	}
	
	/**
	 * Item Click Listener!
	 */
	@Override
	public void onItemClick(AdapterView<?> adView, View view, int position, long id)
	{
		Intent intent = new Intent(this, RemoteControlActivity.class);
		intent.putExtra(EXTRA_CODESET, listCodesets.get(position));
		// The position is sent 1-based, for example tapping the first row sends 1.
		intent.putExtra(EXTRA_CODESET_POSITION, position + 1);
		startActivity(intent);
		overridePendingTransition(R.anim.in_new_activity, R.anim.out_old_activity);
		
		GoogleAnalyticsTracker.trackEvent(this, "ui_action", "codeset_number_button_press",
				listCodesets.get(position).codesetNumber + " codeset_button", null);
	}
}
