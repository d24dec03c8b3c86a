package com.ir.totalcontroller.tasks;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Fetches the device types of the brand in params[0]. Returns null on a non-200 status or any
 * HTTP, I/O or JSON error.
 */
public class GetDevicesTask extends GetBrandsTask
{

	@Override
	protected ArrayList<String> doInBackground(String... params) {
		// Encoded so that spaces or slashes in a name stay inside a single path segment.
		return super.doInBackground(Uri.encode(params[0]));
	}
}
