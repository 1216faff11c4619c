/*
 * Fills in the feedback form through send and checks two outcomes: a logged-in user's message
 * reaches the test server and shows the thank-you view, while a guest is sent to UserLoginActivity
 * with a toast. Each test idles until its asynchronous result appears before asserting.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.stub.server.ServerDesk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Feedback: sent with the contact, the thank-you page follows; a guest is sent to log in. */
@RunWith(TestRunner.class)
public class FeedbackActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private static FeedbackActivity send(String message) throws Exception {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_content_feedback)).setText(message);
		((EditText) activity.findViewById(R.id.et_phone_feedback)).setText("13912345678");
		// Only clicks and returns before any reply, so callers must wait for their own outcome.
		activity.findViewById(R.id.but_advice_feedback).performClick();
		return activity;
	}

	@Test
	public void feedbackIsSent() throws Exception {
		Accounts.logIn("13800000001", "123456");
		FeedbackActivity activity = send("配送很快，好评");
		View thanks = activity.findViewById(R.id.ll_feedback_suc);
		Accounts.idleUntil(() -> thanks.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, thanks.getVisibility());
		List<String[]> received = ServerDesk.feedback();
		// The newest entry is the one just sent; index 1 holds the contact and index 2 the
		// message.
		String[] last = received.get(received.size() - 1);
		assertEquals("13912345678", last[1]);
		assertEquals("配送很快，好评", last[2]);
	}

	@Test
	public void guestIsSentToLogin() throws Exception {
		FeedbackActivity activity = send("想要更多红酒");
		// peek leaves the intent queued, so getNextStartedActivity below can still read it.
		Accounts.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}
}
