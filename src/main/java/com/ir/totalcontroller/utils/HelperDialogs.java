/*
 * Builds the app's untitled, cancelable dialogs from layouts; create wires an optional buttonOK to
 * dismiss, and show skips the dialog when its activity is finishing. The rating dialog adds two
 * store buttons, and each one saves the rating flag before it opens a store page.
 */
package com.ir.totalcontroller.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.ir.totalcontroller.R;
import com.ir.totalcontroller.TotalControllerConstants;

public class HelperDialogs implements TotalControllerConstants {

	private static Dialog create(Context context, int layout) {
		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		View ok = dialog.findViewById(R.id.buttonOK);
		// Layouts without buttonOK still work; the user closes them with back, since the dialog is
		// cancelable.
		if (ok != null)
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		return dialog;
	}

	private static void show(Context context, Dialog dialog) {
		// Only a finishing activity stops the show; any other context gets the dialog shown.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing())
			dialog.show();
	}

	public static void showNoConnectionDialog(Context context) {
		show(context, create(context, R.layout.dialog_internet));
	}

	public static void showGreatNewsDialog(Context context) {
		show(context, create(context, R.layout.dialog_great_news));
	}

	public static Dialog noIRDialog(Context context) {
		// Returned unshown, so the caller decides when to show it.
		return create(context, R.layout.dialog_no_ir);
	}

	/**
	 * Each store button opens this app's page in its store and stops the prompt for good.
	 */
	public static void showRatingDialog(final Context context) {
		final Dialog dialog = create(context, R.layout.dialog_rate_app);
		rateButton(context, dialog, R.id.buttonGooglePlay, "market://details?id=");
		rateButton(context, dialog, R.id.buttonSamsungApps, "samsungapps://ProductDetail/");
		show(context, dialog);
	}

	private static void rateButton(final Context context, final Dialog dialog, int id, final String store) {
		dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Saved before the store launch, so the flag holds even when no app can open the
				// link.
				context.getSharedPreferences(TC_PREFS, Context.MODE_PRIVATE).edit()
						.putInt(TC_RATING_SENT, 1).commit();
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(store + context.getPackageName())));
				} catch (Exception e) {
				}
			}
		});
	}
}
