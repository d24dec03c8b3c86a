/*
 * Tests the remote screens against the recorded IR output: RemoteControlActivity for one codeset,
 * the pager of RemoteControlActivity2 over the saved codesets, and the list in
 * SavedRemotesActivity. Buttons send through ConsumerIrManager, whose shadow collects frequencies
 * and patterns. Menu entries and confirmations are reached through the latest dialog, and idle()
 * follows each action so posted work finishes.
 */
package com.ir.totalcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ir.totalcontroller.activities.RemoteControlActivity;
import com.ir.totalcontroller.activities.RemoteControlActivity2;
import com.ir.totalcontroller.activities.SavedRemotesActivity;
import com.ir.totalcontroller.activities.TopBrandsActivity;
import com.ir.totalcontroller.host.ShadowConsumerIrManager;
import com.ir.totalcontroller.types.CodesetInfo;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RemoteTest extends AppTestBase {

	private static RemoteControlActivity remote(CodesetInfo codeset) {
		// The codeset travels as the "codeset" extra of the intent that starts the screen.
		return start(RemoteControlActivity.class, new Intent(app(), RemoteControlActivity.class).putExtra("codeset", codeset));
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString();
	}

	/** Opens the screen's menu and taps the entry that shows this text. */
	private static void menu(Activity activity, int entry) {
		activity.findViewById(R.id.imageViewMenu).performClick();
		idle();
		View text = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app().getString(entry));
		(text.getId() == View.NO_ID ? text : (View) text.getParent()).performClick();
		idle();
	}

	private static void answer(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	@Test
	public void aButtonPressTransmitsItsCodeInMicroseconds() {
		RemoteControlActivity activity = remote(codeset("1", null, "Input", "Menu"));
		findText(activity.findViewById(R.id.listViewAllButtons), "Menu").performClick();
		idle();
		// One press gives one transmit, with the codeset's frequency and its timings in
		// microseconds.
		assertEquals(Arrays.asList(38000), ShadowConsumerIrManager.frequencies);
		assertArrayEquals(new int[] { 1000, 2000 }, ShadowConsumerIrManager.patterns.get(0));
	}

	@Test
	public void shortcutsShowForCategoriesWithExactlyOneButton() {
		RemoteControlActivity activity = remote(codeset("1", null, "Power", "Vol +", "Vol -", "Volume Up", "Menu"));
		ListView list = (ListView) activity.findViewById(R.id.listViewAllButtons);
		// Power and Vol - are each alone in their category, so the header with the shortcut
		// buttons is added.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.powerButton).getVisibility());
		// Vol + and Volume Up share the volume-up category, and with two buttons its shortcut
		// stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.volumeUpButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.volumeDownButton).getVisibility());
		activity.findViewById(R.id.powerButton).performClick();
		idle();
		// The power shortcut transmits like a list button, once per press.
		assertEquals(1, ShadowConsumerIrManager.frequencies.size());

		activity = remote(codeset("2", null, "Power", "Power Toggle", "Menu"));
		list = (ListView) activity.findViewById(R.id.listViewAllButtons);
		// Power and Power Toggle share the power category, so no shortcut header appears.
		assertEquals(0, list.getHeaderViewsCount());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void saveNamesTheRemoteAndDeletingTheLastGoesBackToBrands() {
		RemoteControlActivity activity = remote(codeset("1", null, "Power"));
		assertEquals("tv 1", title(activity));
		menu(activity, R.string.save);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextName)).setText("Living room");
		answer(R.id.buttonOK);
		assertEquals("Living room", savedCodesets().get(0).name);
		assertEquals("Living room", title(activity));

		activity = remote(codeset("2", null, "Power"));
		menu(activity, R.string.save);
		answer(R.id.buttonOK);
		// Confirming without typing a name saves the default name, here Samsung tv.
		assertEquals("Samsung tv", savedCodesets().get(1).name);
		menu(activity, R.string.delete);
		answer(R.id.buttonYes);
		assertEquals(1, savedCodesets().size());
		// When other saved remotes remain, the screen shows one of them after a delete, here
		// Living room.
		assertEquals("Living room", title(activity));

		menu(activity, R.string.delete);
		answer(R.id.buttonYes);
		assertEquals(0, savedCodesets().size());
		// Deleting the last saved remote sends the user back to TopBrandsActivity.
		assertEquals(TopBrandsActivity.class.getName(), next(activity).getComponent().getClassName());
	}

	@Test
	public void thePagerShowsEachSavedRemoteAndDeletesTheCurrentOne() {
		saved(codeset("1", "Living room", "Power"));
		saved(codeset("2", "Bedroom", "Mute"));
		RemoteControlActivity2 activity = start(RemoteControlActivity2.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertNotNull(findText(pager, "Living room"));
		assertEquals("Bedroom", pager.getAdapter().getPageTitle(1));
		// The delete acts on the current page, so selecting page 1 deletes Bedroom and keeps
		// Living room.
		pager.setCurrentItem(1);
		menu(activity, R.string.delete);
		answer(R.id.buttonYes);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("Living room", savedCodesets().get(0).name);
	}

	@Test
	public void savedRemotesRenameDeleteAndOpenThePager() {
		saved(codeset("1", "Living room", "Power"));
		saved(codeset("2", "Bedroom", "Power"));
		saved(codeset("3", "Kitchen", "Power"));
		SavedRemotesActivity activity = start(SavedRemotesActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listViewAllButtons);
		list.getChildAt(0).findViewById(R.id.btnedit).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextName)).setText(" ");
		answer(R.id.buttonOK);
		assertEquals("Samsung tv", savedCodesets().get(0).name);
		list.getChildAt(1).findViewById(R.id.btndelete).performClick();
		answer(R.id.buttonYes);
		assertEquals(2, savedCodesets().size());
		assertNull(findText(list, "Bedroom"));
		// Position 1 is now Kitchen; the click opens the pager with that position as
		// codeset_number.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent pager = next(activity);
		assertEquals(RemoteControlActivity2.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("codeset_number", 0));
		ViewPager shown = (ViewPager) start(RemoteControlActivity2.class, pager).findViewById(R.id.pager);
		assertEquals(1, shown.getCurrentItem());
	}

	@Test
	public void aSwipeStartingOnAButtonShowsTheNextSavedCodesetAndSendsNothing() {
		saved(codeset("1", "Bedroom", "Input", "Volume Up"));
		saved(codeset("2", "Living room", "Input", "Volume Up"));
		RemoteControlActivity activity = start(RemoteControlActivity.class);
		assertEquals("Bedroom", title(activity));
		View button = findText(activity.findViewById(R.id.listViewAllButtons), "Volume Up");
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// The touch lands at 80% of the button's width and half its height, so the gesture begins
		// on the button.
		float x = at[0] + button.getWidth() * 0.8f, y = at[1] + button.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger moves 30 pixels left and then 60 within 20 ms, which the screen takes as a
		// swipe to the next saved codeset.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 30, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - 60, y, 0));
		idle();
		assertEquals("Living room", title(activity));
		// A swipe that begins on a button must not transmit it.
		assertEquals(0, ShadowConsumerIrManager.frequencies.size());
		// The later start time makes the next down a new gesture: a 50 ms tap at one point, which
		// does transmit once.
		t += 1000;
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertEquals(1, ShadowConsumerIrManager.frequencies.size());
	}
}
