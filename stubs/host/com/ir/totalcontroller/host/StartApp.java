/*
 * The host's part of a start, with Robolectric as the host: starts the remotes server stand-in,
 * launches the manifest's launcher activity with the URL settings pointing at it, lets its work
 * finish and prints what the screen shows. Run with: mvn test -Dtest=StartApp
 * (-Dsearch=<text> also types that text into the header's search field, as a user would).
 */
package com.ir.totalcontroller.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ir.totalcontroller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("remotes server stand-in at " + RemotesServer.start());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		String search = System.getProperty("search");
		if (search != null) {
			activity.findViewById(R.id.imageViewSearch).performClick();
			((TextView) activity.findViewById(R.id.editTextSearch)).setText(search);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== searched for " + search);
			print(activity.getWindow().getDecorView(), "");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + (view instanceof android.widget.AdapterView ? "  " : ""));
	}
}
