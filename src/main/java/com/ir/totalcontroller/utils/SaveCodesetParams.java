package com.ir.totalcontroller.utils;

import android.content.Context;

/**
 * What SaveCodesetButtons needs to pick one codeset out of the fetched response.
 */
public class SaveCodesetParams {
	public Context context;
	public String codesetNumber;
	public String manufacturer;
	public String device;
}
