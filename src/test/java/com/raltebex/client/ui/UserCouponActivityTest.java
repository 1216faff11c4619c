/*
 * Opens "My coupons" with `is_coupon` set, after `OrderTestSupport` has logged in a user. It waits
 * for the coupon list to load and notes its row count. It then adds a coupon by code through the
 * dialog that the title's right button opens. `pump` waits for exactly one more row, and the new
 * row's texts are then read back through `Social`'s row helpers.
 */
package com.raltebex.client.ui;

import static com.raltebex.client.ui.OrderTestSupport.dialogWith;
import static com.raltebex.client.ui.OrderTestSupport.pump;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** "My coupons" as the mine tab opens it (is_coupon): the user's coupons, and adding one by its code. */
@RunWith(TestRunner.class)
public class UserCouponActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Before
	public void login() throws Exception {
		OrderTestSupport.login();
	}

	/**
	 * Unwraps a header-wrapped adapter so that the counts and positions cover only coupon rows,
	 * without the header or footer views.
	 */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Test
	public void aCodeAddsACoupon() throws Exception {
		final UserCouponActivity activity = Robolectric
				.buildActivity(UserCouponActivity.class, new Intent().putExtra("is_coupon", true)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_coupon);
		// The count is taken only once the first load has shown rows, so the later "+1" is
		// measured from the loaded list.
		pump(() -> rows(list).getCount() > 0);
		final int before = rows(list).getCount();

		activity.findViewById(R.id.titile_right_imageview).performClick();
		// `dialogWith` yields the dialog that contains the coupon code field.
		Dialog dialog = dialogWith(R.id.et_coupon_sn);
		((EditText) dialog.findViewById(R.id.et_coupon_sn)).setText("RALTE2016");
		dialog.findViewById(R.id.bt_sure).performClick();
		// Waits until the list has exactly one row more than before; for example, 2 rows before
		// means 3 after.
		pump(() -> rows(list).getCount() == before + 1);
		assertEquals(before + 1, rows(list).getCount());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// the new row shows the coupon's kind, name, value and dates, not only its number
		View row = Social.row(list, Social.findContaining(list, R.id.sn, "RALTE2016"));
		assertEquals("抵用券 满30减3元", Social.text(row, R.id.coupon_type_content));
		assertEquals("3", Social.text(row, R.id.pro_name_money));
		assertEquals("有效期：2016.01.01 至 2099.12.31", Social.text(row, R.id.use_time));
	}
}
