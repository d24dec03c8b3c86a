/*
 * Shows the about screen and turns taps on four link views into browser launches. onCreate
 * registers the activity as click listener on each link view, and onClick picks the matching URL
 * constant, opens it with openURL and then logs an analytics event through trackClick. onStart and
 * onStop bracket the visible screen for analytics screen tracking.
 */
package com.ir.totalcontroller.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ir.totalcontroller.R;
import com.ir.totalcontroller.TotalControllerConstants;
import com.ir.totalcontroller.utils.GoogleAnalyticsTracker;

public class AboutUsActivity extends TCActivity implements TotalControllerConstants, View.OnClickListener
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		
		super.hideSearchIcon();
		super.showMenuIcon();

		setTitle(R.string.about);
		
		// Each of these four views must exist in activity_about_us, otherwise findViewById returns
		// null and onCreate fails.
		findViewById(R.id.clckFacebook).setOnClickListener(this);
		findViewById(R.id.clckTwitter).setOnClickListener(this);
		findViewById(R.id.clckYoutube).setOnClickListener(this);
		findViewById(R.id.clckWebSite).setOnClickListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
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
		super.onDestroy();
	}

	/**
	 * On Click Listener!
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		switch (id)
		{
		case R.id.clckFacebook:
			openURL(FACEBOOK);
			trackClick(EVENT_TRACKER_ABOUT.ABOUT_FACEBOOK_CLICK);
			break;
			
		case R.id.clckTwitter:
			openURL(TWITTER);
			trackClick(EVENT_TRACKER_ABOUT.ABOUT_TWITTER_CLICK);
			break;
			
		case R.id.clckYoutube:
			openURL(YOUTUBE);
			trackClick(EVENT_TRACKER_ABOUT.ABOUT_YOUTUBE_CLICK);
			break;
			
		case R.id.clckWebSite:
			openURL(WEBSITE);
			trackClick(EVENT_TRACKER_ABOUT.ABOUT_WEBSITE_CLICK);
			break;
		}
	}
	
	/**
	 * Open URL in browser.
	 * @param url
	 */
	private void openURL(String url)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try
		{
			// If no app can handle the URL, the exception is swallowed and the tap does nothing
			// visible, but onClick still calls trackClick afterwards.
			startActivity(browserIntent);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Track click.
	 * @param object
	 */
	private void trackClick(EVENT_TRACKER_ABOUT object)
	{
		// Category and action are fixed for this screen; only the label changes, taken from the
		// enum value, so each link is reported under its own label.
		GoogleAnalyticsTracker.trackEvent(this, "ui_action", "in_about", object.getValue(), null);
	}
}
