/*
 * Runs the share detail screen against the test server. The tests read a share and its reply
 * chain, post a comment, reply through a comment's dialog, cancel a reply, like a share, and let
 * the author delete one. open() starts the screen with an int share id and idles until the share
 * text is shown and, when asked, a given comment is listed. Tests that change server data log in
 * as different users or create a new share first. Comment rows are located through Social.find and
 * Social.row.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.ShareDetail;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;

import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A share's detail (seed shares 1-3): comments and replies, likes, and the author deleting it. */
@RunWith(TestRunner.class)
public class ShareShineDetailActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/** Opened as the share feed opens it: share_id as an int. */
	private static ShareShineDetailActivity open(int shareId, final String comment) throws Exception {
		final ShareShineDetailActivity activity = Social.start(ShareShineDetailActivity.class, new Intent().putExtra("share_id", shareId));
		final ListView list = comments(activity);
		// With comment null only the share body is awaited; otherwise the wait also needs that
		// comment's text in the list, so the list is filled before the test reads it.
		Social.until(() -> Social.text(activity, R.id.tv_content).length() > 0
				&& (comment == null || Social.find(list, R.id.tv_user_content, comment) >= 0));
		return activity;
	}

	private static ListView comments(ShareShineDetailActivity activity) {
		return (ListView) activity.findViewById(R.id.share_comments_listview);
	}

	@Test
	public void showsTheShareAndItsReplies() throws Exception {
		ShareShineDetailActivity activity = open(1, "下次一起啊");
		assertTrue(Social.text(activity, R.id.tv_content).contains("昨晚的烧烤局太开心了"));
		ListView list = comments(activity);
		View reply = Social.row(list, Social.find(list, R.id.tv_user_content, "下次一起啊"));
		assertEquals("13800000002", Social.text(reply, R.id.tv_replied)); // comment 2 answers user 2's comment 1
	}

	@Test
	public void postsAComment() throws Exception {
		Social.login("13800000101");
		final ShareShineDetailActivity activity = open(3, null);
		((EditText) activity.findViewById(R.id.et_comment)).setText("下次叫上我");
		// Commit sends the comment; the new row appears only after the server's answer, hence the
		// wait on its text.
		activity.findViewById(R.id.bt_commit).performClick();
		final ListView list = comments(activity);
		Social.until(() -> Social.find(list, R.id.tv_user_content, "下次叫上我") >= 0);

		View row = Social.row(list, Social.find(list, R.id.tv_user_content, "下次叫上我"));
		assertEquals("小李", Social.text(row, R.id.tv_user_name));
		// A top-level comment leaves the replied-to name empty.
		assertEquals("", Social.text(row, R.id.tv_replied));
	}

	@Test
	public void repliesToAComment() throws Exception {
		Social.login("13800000102");
		final ShareShineDetailActivity activity = open(2, "好酒，羡慕。"); // comment 3, by 小李
		final ListView list = comments(activity);
		int position = Social.find(list, R.id.tv_user_content, "好酒，羡慕。");
		// Clicking a comment row opens a dialog whose first button starts a reply to that
		// comment's author.
		list.performItemClick(Social.row(list, position), position, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick(); // 回复
		// The reply tag above the input names the author being answered.
		assertEquals("回复小李:", Social.text(activity, R.id.tv_huifutag));
		((EditText) activity.findViewById(R.id.et_comment)).setText("改天一起喝");
		activity.findViewById(R.id.bt_commit).performClick();
		Social.until(() -> Social.find(list, R.id.tv_user_content, "改天一起喝") >= 0);

		assertEquals("小李", Social.text(Social.row(list, Social.find(list, R.id.tv_user_content, "改天一起喝")), R.id.tv_replied));
		// After sending, the reply tag is cleared, so the next comment is not a reply.
		assertEquals("", Social.text(activity, R.id.tv_huifutag));
	}

	@Test
	public void cancelledReplyLeavesANewCommentTopLevel() throws Exception {
		Social.login("13800000102");
		final ShareShineDetailActivity activity = open(2, "好酒，羡慕。");
		final ListView list = comments(activity);
		int position = Social.find(list, R.id.tv_user_content, "好酒，羡慕。");
		list.performItemClick(Social.row(list, position), position, 0);
		// Cancelling the dialog sets no reply target, so the comment posted next has no replied-to
		// name.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
		((EditText) activity.findViewById(R.id.et_comment)).setText("我也想喝");
		activity.findViewById(R.id.bt_commit).performClick();
		Social.until(() -> Social.find(list, R.id.tv_user_content, "我也想喝") >= 0);

		assertEquals("", Social.text(Social.row(list, Social.find(list, R.id.tv_user_content, "我也想喝")), R.id.tv_replied));
	}

	@Test
	public void likesTheShare() throws Exception {
		Social.login("13800000102");
		ShareShineDetailActivity activity = open(3, null);
		final GridView likers = (GridView) activity.findViewById(R.id.gv_people);
		// Counts likers before the click; the wait ends when the grid grows, and the assertion
		// then pins the growth at exactly one.
		final int before = likers.getAdapter().getCount();
		activity.findViewById(R.id.tv_zan).performClick();
		Social.until(() -> likers.getAdapter().getCount() > before);

		assertEquals("已赞", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, likers.getAdapter().getCount());
	}

	@Test
	public void authorDeletesTheShare() throws Exception {
		Social.login("13800000102");
		// A fresh share by the logged-in user, so deleting it leaves the seed shares for other
		// tests.
		int shareId = Social.share("马上删掉");
		final ShareShineDetailActivity activity = open(shareId, null);
		// The title's right text reads delete here because the logged-in user wrote this share.
		assertEquals("删除", Social.text(activity, R.id.titile_right_text));
		activity.findViewById(R.id.titile_right_text).performClick();
		Social.until(() -> activity.isFinishing());

		// Result code 12 is the one ShareShineListActivityTest feeds back to the feed as the
		// detail's deleted result.
		assertEquals(12, shadowOf(activity).getResultCode());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("share_id", shareId);
		Result gone = ApiHelper.request(activity, params, ApiUrls.SHARE_DETAIL, ShareDetail.class);
		// The server no longer returns the share: the detail request now answers with an error
		// code.
		assertEquals(6603, gone.getErr_code());
	}
}
