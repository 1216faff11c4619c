package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.view.LazyViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** "我的约会", tab 晒约: "去晒晒" opens the share screen, and after a share the row reads 已晒过. */
@RunWith(TestRunner.class)
public class MineJoinShareInviteActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void sharedRowReadsShared() throws Exception {
		Social.login("13800000101"); // agreed to invite 1, not shared yet
		ActivityController<MineJoinShareInviteActivity> controller = Robolectric.buildActivity(MineJoinShareInviteActivity.class).setup();
		final MineJoinShareInviteActivity activity = controller.get();
		final LazyViewPager pager = (LazyViewPager) activity.findViewById(R.id.vp_mine_join_share_invite);
		// let the first two tabs' lists arrive before swiping on (the adapter applies a reply to the tab built last)
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		pager.setCurrentItem(2);
		Social.until(() -> pager.findViewWithTag("goshare0") != null);
		TextView go = (TextView) pager.findViewWithTag("goshare0");
		assertEquals("去晒晒", go.getText().toString());

		((android.view.View) go.getParent()).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddShareInviteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("invite_id"));
		// what AddShareInviteActivity leaves after a successful share, then back here
		activity.getSharedPreferences("share_manger", 0).edit().putBoolean("add_share_suc", true).commit();
		controller.pause().resume();
		assertEquals("已晒过", ((TextView) pager.findViewWithTag("goshare0")).getText().toString());
	}

	@Test
	public void cancelledJoinLeavesTheJoinedList() throws Exception {
		Social.login("13800000002", "abcdef"); // applied to invite 3, which ended while still pending
		MineJoinShareInviteActivity activity = Robolectric.buildActivity(MineJoinShareInviteActivity.class).setup().get();
		final LazyViewPager pager = activity.findViewById(R.id.vp_mine_join_share_invite);
		final ListView joined = pager.getChildAt(1).findViewById(R.id.lv);
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Social.until(() -> Social.find(joined, R.id.tv_theme_invite, "啤酒烧烤局") >= 0);
		// on to the 赴约 tab, which builds the 晒约 page next to it
		pager.setCurrentItem(1);
		Social.until(() -> pager.getChildCount() == 3 && Social.find(pager.getChildAt(2).findViewById(R.id.lv), R.id.tv_theme_invite, "老友聚会") >= 0);

		Social.row(joined, Social.find(joined, R.id.tv_theme_invite, "啤酒烧烤局")).findViewById(R.id.tv_delete_invite).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		Social.until(() -> Social.find(joined, R.id.tv_theme_invite, "啤酒烧烤局") < 0);

		assertEquals(-1, Social.find(joined, R.id.tv_theme_invite, "啤酒烧烤局"));
		assertNotEquals(-1, Social.find(joined, R.id.tv_theme_invite, "老友聚会")); // the agreed one stays
	}
}
