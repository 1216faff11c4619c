/*
 * Drives the share composer through Robolectric against TestServer: each test opens
 * AddShareActivity, fills it through its own widgets and publishes. The two posting tests pick a
 * theme in the dialog and attach an empty temporary file as the photo. They then wait for the
 * activity to finish, read the first page of the share list through the API and check its first
 * entry. The third test shows that text alone is refused, checked right after the click with no
 * waiting. The server is started once for the class, and the acting user comes from Social.login.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A themed share with a photo: theme dialog, album pick, upload, publish. */
@RunWith(TestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths: the theme names must fit the dialog
public class AddShareActivityTest {

	/**
	 * Gives each test fresh files to hand to the album pick; JUnit deletes them after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void server() {
		// Started once for the whole class, before any activity sends a request.
		TestServer.start();
	}

	@Test
	public void postsAThemedShareWithAPhoto() throws Exception {
		Social.login("13800000102");
		final AddShareActivity activity = Social.start(AddShareActivity.class, null);
		activity.findViewById(R.id.share_theme).performClick();
		// The dialog's list fills asynchronously; waiting for four child views means every row is
		// laid out, so getChildAt(3) below is not null.
		Social.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_cancelorder_reason) != null
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_cancelorder_reason)).getChildCount() == 4);
		Dialog themes = ShadowDialog.getLatestDialog();
		// every theme row is laid out, so the last one can be picked (the others are unchecked by their tags)
		((ListView) themes.findViewById(R.id.lv_cancelorder_reason)).getChildAt(3).findViewById(R.id.rb_resaon).performClick();
		themes.findViewById(R.id.dialog_button_ok).performClick();
		// The chosen theme name is shown wrapped in '#' marks, while the server stores it bare.
		assertEquals("#晒约会#", Social.text(activity, R.id.share_theme));

		((EditText) activity.findViewById(R.id.et_share)).setText("新开的精酿酒吧");
		((GridView) activity.findViewById(R.id.gv_share)).performItemClick(null, 0, 0); // the "+" cell
		// The picked file is empty; the last assertion only asks that the upload yielded a
		// non-empty image URL.
		Social.pickFromAlbum(activity, folder.newFile("beer.png"));

		activity.findViewById(R.id.share_your_goodthings).performClick();
		// Publishing runs off the main thread; the activity finishing is the signal that the share
		// was accepted.
		Social.until(() -> activity.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The check goes to the API, not the UI: a TreeMap of paging parameters asks for page 1 of
		// size 5, and item 0 is taken as the newest, so this relies on the list putting newest
		// first.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("page_index", 1);
		params.put("page_size", 5);
		ShareDetail newest = ((ShareList) ApiHelper.request(activity, params, ApiUrls.SHARE_LIST, ShareList.class).getObject()).getList().get(0);
		assertEquals("新开的精酿酒吧", newest.share_content);
		assertEquals("晒约会", newest.theme_name);
		assertTrue(newest.share_image_url1.length() > 0);
	}

	@Test
	public void thePreselectedFirstThemeIsPosted() throws Exception {
		// Same flow as the test above, except that no row is clicked before OK.
		Social.login("13800000102");
		final AddShareActivity activity = Social.start(AddShareActivity.class, null);
		activity.findViewById(R.id.share_theme).performClick();
		Social.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_cancelorder_reason) != null
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_cancelorder_reason)).getChildCount() == 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick(); // the first row is checked already
		assertEquals("#晒美酒#", Social.text(activity, R.id.share_theme));

		((EditText) activity.findViewById(R.id.et_share)).setText("默认话题");
		((GridView) activity.findViewById(R.id.gv_share)).performItemClick(null, 0, 0);
		Social.pickFromAlbum(activity, folder.newFile("wine.png"));
		activity.findViewById(R.id.share_your_goodthings).performClick();
		Social.until(() -> activity.isFinishing());
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("page_index", 1);
		params.put("page_size", 5);
		ShareDetail newest = ((ShareList) ApiHelper.request(activity, params, ApiUrls.SHARE_LIST, ShareList.class).getObject()).getList().get(0);
		assertEquals("默认话题", newest.share_content);
		assertEquals("晒美酒", newest.theme_name);
	}

	@Test
	public void aShareNeedsAPhoto() throws Exception {
		// No login here: the photo check comes before anything is sent, which is why the toast can
		// be read at once.
		AddShareActivity activity = Social.start(AddShareActivity.class, null);
		((EditText) activity.findViewById(R.id.et_share)).setText("只有文字");
		activity.findViewById(R.id.share_your_goodthings).performClick();
		assertEquals("请选择你要分享的图片", ShadowToast.getTextOfLatestToast());
	}
}
