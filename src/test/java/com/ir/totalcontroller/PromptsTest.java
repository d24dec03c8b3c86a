/*
 * Tests the prompts tied to the launch count kept under "Start" in the app's shared preferences.
 * They cover the feedback dialog at every tenth start with its ask-later and never-ask choices,
 * and resending feedback that failed to post. They also cover the rating dialog on a saved remote
 * and the one-time great-news dialog. Sent feedback is checked in the form bodies that
 * RemotesServer records in comments.
 */
package com.ir.totalcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import com.ir.totalcontroller.activities.RemoteControlActivity;
import com.ir.totalcontroller.activities.RemoteControlActivity2;
import com.ir.totalcontroller.activities.TopBrandsActivity;
import com.ir.totalcontroller.host.RemotesServer;

import java.util.Map;

import org.junit.Test;

public class PromptsTest extends AppTestBase {

	private static SharedPreferences prefs() {
		return app().getSharedPreferences("TotalControllerPrefs", Context.MODE_PRIVATE);
	}

	/** Launches TopBrandsActivity as the given start and returns its feedback dialog, if shown. */
	private static Dialog launchAsStart(int start) {
		// Stores one less than the wanted start because the launch counts itself:
		// launchAsStart(10) stores 9, and that launch is the tenth.
		prefs().edit().putInt("Start", start - 1).commit();
		start(TopBrandsActivity.class);
		return dialogWith(R.string.feedback_msg);
	}

	private static void sendNo(Dialog feedback, String comment) {
		// Choosing No is what makes the posted is_useful field 0.
		feedback.findViewById(R.id.layoutNo).performClick();
		((EditText) feedback.findViewById(R.id.editTextFeedback)).setText(comment);
		feedback.findViewById(R.id.buttonSend).performClick();
		idle();
	}

	@Test
	public void theTenthStartAsksForFeedbackAndSendsIt() {
		assertNull(launchAsStart(9));
		sendNo(launchAsStart(10), "too few brands");
		assertEquals(1, RemotesServer.comments.size());
		Map<String, String> comment = RemotesServer.comments.get(0);
		assertEquals("0", comment.get("is_useful"));
		assertEquals("too few brands", comment.get("comment"));
		// After a successful post, the answer is not left in the preferences.
		assertFalse(prefs().contains("is_useful"));
		// Once feedback has been sent, a later tenth start does not ask again.
		assertNull(launchAsStart(20));
	}

	@Test
	public void feedbackThatFailsIsKeptAndSentAtTheNextStart() throws Exception {
		Dialog feedback = launchAsStart(10);
		RemotesServer.stop();
		try {
			sendNo(feedback, "later");
		} finally {
			RemotesServer.start();
		}
		// With the server stopped the post fails, and the comment stays in the preferences.
		assertEquals("later", prefs().getString("comment", null));
		launchAsStart(11);
		assertEquals("later", RemotesServer.comments.get(0).get("comment"));
		// The next start posts the kept comment and then drops it from the preferences.
		assertFalse(prefs().contains("comment"));
	}

	@Test
	public void askLaterAsksAgainAtTheNextTenthStartAndNeverStopsIt() {
		launchAsStart(10).findViewById(R.id.buttonAskLater).performClick();
		// Fifteen is not a multiple of ten, so only the next tenth start, 20, asks again.
		assertNull(launchAsStart(15));
		launchAsStart(20).findViewById(R.id.buttonNeverAsk).performClick();
		assertNull(launchAsStart(30));
	}

	@Test
	public void theTwentiethStartWithASavedRemoteAsksForARating() {
		saved(codeset("1", "Living room", "Power"));
		// Here 20 is stored directly, without the minus one of launchAsStart, before
		// RemoteControlActivity2 starts.
		prefs().edit().putInt("Start", 20).commit();
		RemoteControlActivity2 activity = start(RemoteControlActivity2.class);
		Dialog rating = dialogWith(R.string.rating_title);
		rating.findViewById(R.id.buttonGooglePlay).performClick();
		Intent store = next(activity);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.ir.totalcontroller"), store.getData());
		// The tap records Rating_sent as 1, and the next start of the pager shows no rating
		// dialog.
		assertEquals(1, prefs().getInt("Rating_sent", 0));
		start(RemoteControlActivity2.class);
		assertNull(dialogWith(R.string.rating_title));
	}

	@Test
	public void theGreatNewsShowOnTheFirstRemoteOnly() {
		saved(codeset("1", "Living room", "Power"));
		start(RemoteControlActivity.class);
		Dialog news = dialogWith(R.string.great_news_msg);
		assertNotNull(news);
		news.findViewById(R.id.buttonOK).performClick();
		start(RemoteControlActivity.class);
		assertNull(dialogWith(R.string.great_news_msg));
	}
}
