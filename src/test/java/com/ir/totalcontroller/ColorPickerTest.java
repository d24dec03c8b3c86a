/*
 * Checks the background colour picker on the second remote screen; openPicker goes through the
 * menu to settings and returns the latest AlertDialog. A picked hue must reach the container,
 * survive starting the screen again and stay after Cancel, while Restore must clear both the
 * colour and its saved preferences.
 */
package com.ir.totalcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ir.totalcontroller.activities.RemoteControlActivity2;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ColorPickerTest extends AppTestBase {

	private static AlertDialog openPicker(RemoteControlActivity2 activity) {
		activity.findViewById(R.id.imageViewMenu).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_settings).performClick();
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static int background(RemoteControlActivity2 activity) {
		View container = activity.findViewById(R.id.layout_container);
		// 0 stands for a container with no plain colour background.
		return container.getBackground() instanceof ColorDrawable ? ((ColorDrawable) container.getBackground()).getColor() : 0;
	}

	@Test
	public void aPickedHueIsAppliedAndKeptAndRestoreForgetsIt() {
		saved(codeset("1", "Living room", "Power"));
		RemoteControlActivity2 activity = start(RemoteControlActivity2.class);
		AlertDialog picker = openPicker(activity);
		View hue = picker.findViewById(R.id.ambilwarna_viewHue);
		long t = SystemClock.uptimeMillis();
		// A touch half-way down the hue bar gives hue 180, and saturation and brightness keep
		// their starting values.
		hue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, hue.getHeight() / 2f, 0));
		float[] hsv = new float[3];
		// The picker is expected to open on 0xFF2E3238; only its hue becomes 180, and saturation
		// and brightness carry over.
		Color.colorToHSV(0xFF2E3238, hsv);
		hsv[0] = 180;
		int expected = Color.HSVToColor(hsv);
		assertEquals(expected, ((ColorDrawable) picker.findViewById(R.id.ambilwarna_newColor).getBackground()).getColor());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(expected, background(activity));
		// A freshly started screen showing the same colour proves it was saved, not just applied.
		assertEquals(expected, background(start(RemoteControlActivity2.class)));

		// Cancel leaves both the shown colour and the stored one as they were.
		openPicker(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(expected, background(activity));
		openPicker(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(activity.findViewById(R.id.layout_container).getBackground() instanceof ColorDrawable);
		// Restore removes every entry from the colour preferences file.
		assertTrue(app().getSharedPreferences("TotalControllerColorPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(0, background(start(RemoteControlActivity2.class)));
	}
}
