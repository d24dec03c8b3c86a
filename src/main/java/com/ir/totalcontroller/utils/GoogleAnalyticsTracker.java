/*
 * Starts or stops EasyTracker's tracking of an activity by a lifecycle state, and sends custom
 * events built with MapBuilder.
 */
package com.ir.totalcontroller.utils;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ir.totalcontroller.TotalControllerConstants.STATE;

/**
 * Screens and taps, handed to the analytics SDK.
 */
public class GoogleAnalyticsTracker {

	public static void trackScreen(Activity activity, STATE state) {
		// Any state other than START is treated as a stop.
		if (state == STATE.START)
			EasyTracker.getInstance(activity).activityStart(activity);
		else
			EasyTracker.getInstance(activity).activityStop(activity);
	}

	public static void trackEvent(Context context, String category, String action, String label, Long value) {
		// The event goes to the EasyTracker instance for the given context.
		EasyTracker.getInstance(context).send(MapBuilder.createEvent(category, action, label, value).build());
	}
}
