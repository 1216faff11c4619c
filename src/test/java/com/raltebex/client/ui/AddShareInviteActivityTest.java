/*
 * Checks the invite share composer, which takes an invite id from its intent and posts a
 * text-and-photo share tied to that invite. The posting test logs in, attaches an empty temporary
 * file and publishes. It then confirms the success toast, a flag in shared preferences and,
 * through the share list API, that the newest share carries the invite's title as its theme. The
 * second test shows that empty text is refused at once.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.ShareDetail;
import com.raltebex.client.bean.ShareList;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;

import java.util.TreeMap;


import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** "晒约": a share about an invite I was agreed to (seed user 2, invite 6 老友聚会). */
@RunWith(TestRunner.class)
public class AddShareInviteActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void sharesAboutTheInvite() throws Exception {
		Social.login("13800000002", "abcdef");
		Intent intent = new Intent();
		intent.putExtra("invite_id", "6"); // a String, as MineJoinInvitesActivity and ComeInviteAdapter pass it
		final AddShareInviteActivity activity = Social.start(AddShareInviteActivity.class, intent);
		((EditText) activity.findViewById(R.id.et_share)).setText("老友相聚干杯");
		((GridView) activity.findViewById(R.id.gv_share_invite)).performItemClick(null, 0, 0); // the "+" cell
		Social.pickFromAlbum(activity, folder.newFile("cheers.png"));

		activity.findViewById(R.id.bt_share_invite).performClick();
		Social.until(() -> activity.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Besides the toast, success is recorded as a boolean in the "share_manger" preferences;
		// mode 0 is Context.MODE_PRIVATE.
		assertTrue(activity.getSharedPreferences("share_manger", 0).getBoolean("add_share_suc", false));
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("page_index", 1);
		params.put("page_size", 5);
		ShareDetail newest = ((ShareList) ApiHelper.request(activity, params, ApiUrls.SHARE_LIST, ShareList.class).getObject()).getList().get(0);
		assertEquals("老友相聚干杯", newest.share_content);
		// No theme is picked by hand here: the share's theme name comes from the invite passed in
		// the intent.
		assertEquals("老友聚会", newest.theme_name);
		assertTrue(newest.share_image_url1.length() > 0);
	}

	@Test
	public void emptyTextIsRefused() {
		// No login and no text: the refusal is read right after the click, so it comes before any
		// request.
		AddShareInviteActivity activity = Social.start(AddShareInviteActivity.class, new Intent().putExtra("invite_id", "6"));
		activity.findViewById(R.id.bt_share_invite).performClick();
		assertEquals("请填写内容哦", ShadowToast.getTextOfLatestToast());
	}
}
