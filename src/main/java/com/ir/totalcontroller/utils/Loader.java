/*
 * A progress dialog with no title that back cannot close, so whoever shows it must dismiss it.
 */
package com.ir.totalcontroller.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.ir.totalcontroller.R;

/**
 * Progress dialog shown while a fetch runs.
 */
public class Loader extends Dialog {

	public Loader(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(R.layout.view_loader);
	}
}
