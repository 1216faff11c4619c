/*
 * Starts InviteSuccessActivity through Social.start with a fixed set of publish extras, and checks
 * what it shows and what it starts: the detail for invite_id 7, and an SMS intent that carries the
 * invite's summary.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The page after publishing, started with the extras AddInviteActivity passes. */
@RunWith(TestRunner.class)
public class InviteSuccessActivityTest {

	private static InviteSuccessActivity open() {
		Intent intent = new Intent();
		intent.putExtra("invite_time", "2030-05-01 20:30");
		intent.putExtra("invite_address", "北京市朝阳区工体北路8号");
		intent.putExtra("paymentWay", "AA制");
		// An int extra; the screen shows it as 8人以上.
		intent.putExtra("personNum", 8);
		intent.putExtra("mainHint", "周末烧烤");
		intent.putExtra("invite_id", 7);
		return Social.start(InviteSuccessActivity.class, intent);
	}

	@Test
	public void showsTheInviteAndOpensItsDetail() {
		InviteSuccessActivity activity = open();
		assertEquals("周末烧烤", Social.text(activity, R.id.tv_mian_invite));
		assertEquals("8人以上", Social.text(activity, R.id.tv_person_invite));

		activity.findViewById(R.id.rl_invite_send).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(InviteDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(7, next.getIntExtra("invite_id", 0));
	}

	@Test
	public void invitesAFriendBySms() {
		InviteSuccessActivity activity = open();
		activity.findViewById(R.id.but_invite_friend).performClick();
		// ll_layout1 is the SMS option; the resulting intent is ACTION_SENDTO to smsto: with no
		// number.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_layout1).performClick();

		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		// contains, since only the summary part of the body is pinned down here.
		assertTrue(sms.getStringExtra("sms_body").contains("周末烧烤的酒局,2030-05-01 20:30在北京市朝阳区工体北路8号"));
	}
}
