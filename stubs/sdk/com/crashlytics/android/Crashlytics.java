/*
 * Stand-in for the crash reporting SDK, which no registry serves: it logs what it gets under the
 * tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	public static void logException(Throwable throwable) {
		Log.w("Crashlytics", "caught", throwable);
	}
}
