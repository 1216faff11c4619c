package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.InviteDetail;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.view.WheelView;

import java.util.TreeMap;


import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing an invite: time from the wheels, address from InviteAddressActivity, photo upload, then the success page. */
@RunWith(TestRunner.class)
public class AddInviteActivityTest {

	/**
	 * Gives each test a fresh file to stand for the photo; the folder is removed afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void publishesAndOpensTheSuccessPage() throws Exception {
		Social.login("13800000101");
		ActivityController<AddInviteActivity> controller = Robolectric.buildActivity(AddInviteActivity.class).setup();
		final AddInviteActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.addinvite_main_edit)).setText("周末烧烤");

		activity.findViewById(R.id.addinvite_time).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView day = (WheelView) picker.findViewById(R.id.day);
		day.setCurrentItem(day.getCurrentItem() + 1); // tomorrow (the wheel offers this year only)
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(20);
		((WheelView) picker.findViewById(R.id.mins)).setCurrentItem(30);
		picker.findViewById(R.id.dialog_button_ok).performClick();
		// Only the time suffix is checked, because the day depends on today's date.
		assertTrue(Social.text(activity, R.id.addinvite_time).endsWith(" 20:30"));

		activity.findViewById(R.id.addinvite_address).performClick();
		assertEquals(InviteAddressActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// what InviteAddressActivity saves (its own test covers that), then back here
		activity.getSharedPreferences("addinvite_config", 0).edit().putString("store_address1", "北京市朝阳区")
				.putString("store_address2", "工体北路8号").putString("latitude", "39.93").putString("longitude", "116.45")
				.putInt("mCurrentProviceId", 110000).putInt("mCurrentCityId", 110100).putInt("mCurrentAreaId", 110105).commit();
		// The pause and resume cycle plays the return from the address screen, so the activity
		// picks up the written address.
		controller.pause().resume();

		activity.findViewById(R.id.tv_aa_pay).performClick();
		activity.findViewById(R.id.tv_four_person).performClick();
		((EditText) activity.findViewById(R.id.addinvite_content_edit)).setText("撸串喝啤酒");

		activity.findViewById(R.id.select_invateimage).performClick();
		Social.pickFromAlbum(activity, folder.newFile("photo.png"));

		activity.findViewById(R.id.but_save_invite).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick(); // confirm
		final Intent[] next = new Intent[1];
		// An array slot lets the lambda store the intent that it also tests for null.
		Social.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);

		assertEquals(InviteSuccessActivity.class.getName(), next[0].getComponent().getClassName());
		// The two stored address parts are expected joined with nothing between them.
		assertEquals("北京市朝阳区工体北路8号", next[0].getStringExtra("invite_address"));
		assertEquals("AA制", next[0].getStringExtra("paymentWay"));
		assertEquals(4, next[0].getIntExtra("personNum", 0));
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("invite_id", next[0].getIntExtra("invite_id", 0));
		// The invite is read back from the server by the id passed to the success page.
		InviteDetail detail = (InviteDetail) ApiHelper.request(activity, params, ApiUrls.INVITE_DETAIL_URL, InviteDetail.class).getObject();
		assertEquals("周末烧烤", detail.theme_name);
		assertTrue(detail.image_url.length() > 0);
	}

	@Test
	public void emptyThemeIsRefused() throws Exception {
		AddInviteActivity activity = Robolectric.buildActivity(AddInviteActivity.class).setup().get();
		activity.findViewById(R.id.but_save_invite).performClick();
		assertEquals("主题不能为空", ShadowToast.getTextOfLatestToast());
		// With no theme, the confirm dialog never appears.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
