/*
 * Wraps an AlertDialog around an HSV colour editor. The hsv field holds the working colour, and
 * both touch listeners rewrite parts of it and then call update, which repaints the square for the
 * current hue and the new-colour swatch. OK hands the listener hsv converted to a colour, while
 * Cancel, back and Restore only notify the listener, which decides what to keep.
 */
package com.ir.totalcontroller.utils.color_picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.ir.totalcontroller.R;

/**
 * Colour picker: a hue bar and a saturation/brightness square, the old colour beside the new one,
 * and OK, Cancel and Restore, each reported to the listener.
 */
public class ColorPickerDialog {

	public interface OnAmbilWarnaListener {
		void onOk(ColorPickerDialog dialog, int color);

		void onCancel(ColorPickerDialog dialog);

		void onRestoreOriginalColor(ColorPickerDialog dialog);
	}

	private final AlertDialog dialog;
	/**
	 * Hue in degrees from 0 to 360, saturation and brightness from 0 to 1, as Color.colorToHSV
	 * fills them.
	 */
	private final float[] hsv = new float[3];
	private final View viewSatBri, viewNewColor;

	public ColorPickerDialog(Context context, int color, final OnAmbilWarnaListener listener) {
		Color.colorToHSV(color, hsv);
		View view = View.inflate(context, R.layout.dialog_color_picker, null);
		View viewHue = view.findViewById(R.id.ambilwarna_viewHue);
		viewSatBri = view.findViewById(R.id.ambilwarna_viewSatBri);
		viewNewColor = view.findViewById(R.id.ambilwarna_newColor);
		view.findViewById(R.id.ambilwarna_oldColor).setBackgroundColor(color);

		// Hue runs from 360 at the top of the bar to 0 at its bottom.
		int[] hues = new int[7];
		// Seven stops at 360, 300, 240, 180, 120, 60 and 0 run from red through magenta, blue,
		// cyan, green and yellow back to red.
		for (int i = 0; i < hues.length; i++)
			hues[i] = Color.HSVToColor(new float[] { 360 - 60 * i, 1, 1 });
		viewHue.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, hues));
		viewHue.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// E.g. a touch half-way down a 200 px bar gives fraction 0.5 and hue 180, and the
				// very top gives 360.
				hsv[0] = 360 - 360 * fraction(event.getY(), v.getHeight());
				update();
				return true;
			}
		});
		// Saturation grows to the right, brightness to the top.
		viewSatBri.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The x position sets saturation and the inverted y sets brightness, so the
				// top-left corner gives saturation 0 and brightness 1.
				hsv[1] = fraction(event.getX(), v.getWidth());
				hsv[2] = 1 - fraction(event.getY(), v.getHeight());
				update();
				return true;
			}
		});
		// Paints the square and swatch for the starting colour before any touch arrives.
		update();

		dialog = new AlertDialog.Builder(context).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onOk(ColorPickerDialog.this, Color.HSVToColor(hsv));
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(ColorPickerDialog.this);
					}
				}).setNeutralButton(R.string.restore, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onRestoreOriginalColor(ColorPickerDialog.this);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						listener.onCancel(ColorPickerDialog.this);
					}
				}).create();
	}

	private static float fraction(float position, int size) {
		// Clamped to 0..1, so drags past an edge stay in range, and a view that is not laid out
		// yet (size 0) gives 0 instead of dividing by zero.
		return size <= 0 ? 0 : Math.max(0, Math.min(1, position / size));
	}

	private void update() {
		// Three layers: the pure hue, then white fading to transparent from left to right for
		// saturation, then transparent to black from top to bottom for brightness, which matches
		// how the touch listener maps x and y.
		viewSatBri.setBackgroundDrawable(new LayerDrawable(new Drawable[] {
				new ColorDrawable(Color.HSVToColor(new float[] { hsv[0], 1, 1 })),
				new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { Color.WHITE, 0 }),
				new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0, Color.BLACK }) }));
		viewNewColor.setBackgroundColor(Color.HSVToColor(hsv));
	}

	public void show() {
		dialog.show();
	}
}
