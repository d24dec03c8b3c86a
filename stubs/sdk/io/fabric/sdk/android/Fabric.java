/*
 * Stand-in for the crash reporting SDK's starter, which no registry serves: it logs the start.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

	public static void with(Context context, Crashlytics crashlytics) {
		Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
	}
}
