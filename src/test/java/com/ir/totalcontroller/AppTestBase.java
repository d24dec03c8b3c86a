/*
 * Base for the app's Robolectric tests. Before each test it starts RemotesServer, resets the
 * consumer IR shadow and the IRBlaster to a present emitter with nothing recorded, and makes
 * AsyncTasks run inline. Helpers launch activities and flush the main looper, read the next
 * started intent, build and save codesets in the app database, and search view trees and shown
 * dialogs by text.
 */
package com.ir.totalcontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ir.totalcontroller.db.DatabaseHelper;
import com.ir.totalcontroller.host.RemotesServer;
import com.ir.totalcontroller.host.ShadowConsumerIrManager;
import com.ir.totalcontroller.types.ButtonsInfo;
import com.ir.totalcontroller.types.CodesetInfo;
import com.lge.hardware.IRBlaster.IRBlaster;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the stand-ins fresh for each test and runs AsyncTasks on the calling thread. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void setUpHost() throws Exception {
		RemotesServer.start();
		// These collections are static and would otherwise carry records from one test into the
		// next.
		RemotesServer.comments.clear();
		ShadowConsumerIrManager.hasEmitter = true;
		ShadowConsumerIrManager.frequencies.clear();
		ShadowConsumerIrManager.patterns.clear();
		IRBlaster.present = true;
		IRBlaster.devices.clear();
		IRBlaster.sent.clear();
		// Replaces the AsyncTask executor with one that runs a task's background work directly on
		// the thread that executes it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		// Runs everything queued on the main looper, so posted UI updates have landed before a
		// test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() drives the activity through create, start, post-create, resume and visible, and
		// idle then flushes whatever those steps posted.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app(), type));
	}

	protected static Intent next(Activity activity) {
		// Each call consumes the intent it returns, so the next call yields a later one, or null
		// when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A Samsung tv codeset whose buttons all send 38 kHz, 38 and 76 cycles. */
	protected static CodesetInfo codeset(String number, String name, String... labels) {
		CodesetInfo codeset = new CodesetInfo();
		codeset.codesetNumber = number;
		codeset.brand = "Samsung";
		codeset.deviceType = "tv";
		codeset.name = name;
		codeset.buttonsList = new ArrayList<ButtonsInfo>();
		for (String label : labels) {
			ButtonsInfo button = new ButtonsInfo();
			button.buttonLabel = label;
			button.frequency = 38000;
			button.code = new int[] { 38, 76 };
			codeset.buttonsList.add(button);
		}
		// The JSON is built from the same buttons, so saved rows carry matching data.
		codeset.jsonAsString = codeset.newJSON(codeset.buttonsList);
		return codeset;
	}

	protected static CodesetInfo saved(CodesetInfo codeset) {
		DatabaseHelper db = new DatabaseHelper(app());
		// Keeps the database id so tests can later rename or delete by it.
		codeset.id = db.createCodeset(codeset);
		db.close();
		return codeset;
	}

	protected static ArrayList<CodesetInfo> savedCodesets() {
		DatabaseHelper db = new DatabaseHelper(app());
		ArrayList<CodesetInfo> list = db.getAllCodesets();
		db.close();
		return list;
	}

	/** The first visible view under root that shows this text, or null. */
	protected static TextView findText(View root, String text) {
		// A view that is not VISIBLE hides its whole subtree; the search is depth-first in child
		// order.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The showing dialog that shows the string, or null. */
	protected static Dialog dialogWith(int stringId) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && findText(dialog.getWindow().getDecorView(), app().getString(stringId)) != null)
				return dialog;
		return null;
	}
}
