/*
 * Stand-in for the analytics SDK (Google Analytics v3's EasyTracker), which no registry serves.
 * It only logs each hit under the tag "EasyTracker".
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
		Log.i("EasyTracker", "screen start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i("EasyTracker", "screen stop " + activity.getClass().getSimpleName());
	}

	public void send(Map<String, String> hit) {
		Log.i("EasyTracker", "event " + hit);
	}
}
