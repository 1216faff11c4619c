/*
 * Robolectric tests that build coupon rows with CouponAdapter.getView and read which drawable
 * resource each row's mark and stamp were created from. They check that only a coupon the user may
 * use offers a selection mark, that the one whose id matches the id given to the adapter shows as
 * selected, and that spent coupons show a stamp instead.
 */
package com.raltebex.client.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.bean.CouponList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The coupon list of UserCouponActivity: which coupon can be picked for the order, and which is spent. */
@RunWith(TestRunner.class)
public class CouponAdapterTest {

	/**
	 * Only id, state and isCanUse vary between coupons; the fixed 2016 start and end times are
	 * what the validity-line assertion expects to see.
	 */
	private static CouponList.Coupon coupon(int id, int state, int isCanUse) {
		CouponList.Coupon c = new CouponList.Coupon();
		c.id = id;
		c.coupon_type = 1;
		c.coupon_name = "满50减10";
		c.coupon_price = "10";
		c.sn = "SN" + id;
		c.state = state;
		c.isCanUse = isCanUse;
		c.start_time = "2016-01-01 00:00:00";
		c.end_time = "2016-12-31 23:59:59";
		return c;
	}

	/**
	 * A null convertView makes the adapter inflate a fresh row on each call, so rows never share
	 * views between assertions.
	 */
	private static View row(CouponAdapter adapter, int position, Activity activity) {
		return adapter.getView(position, null, new FrameLayout(activity));
	}

	/**
	 * Reads the resource id the iv_coupon background was created from, so it only works when the
	 * adapter sets that background from a drawable resource.
	 */
	private static int markOf(View row) {
		return shadowOf(row.findViewById(R.id.iv_coupon).getBackground()).getCreatedFromResId();
	}

	@Test
	public void onlyUsableCouponsCanBeSelected() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<CouponList.Coupon> coupons = new ArrayList<CouponList.Coupon>();
		coupons.add(coupon(7, 0, 1));
		coupons.add(coupon(8, 0, 1));
		coupons.add(coupon(9, 0, 0));
		// The 7 matches the first coupon's id, so row 0 is expected to carry the selected mark and
		// row 1, also usable, the unselected one.
		CouponAdapter adapter = new CouponAdapter(activity, coupons, false, 7);

		assertEquals(R.drawable.ic_coupon_select, markOf(row(adapter, 0, activity)));
		assertEquals(R.drawable.ic_coupon_unselect, markOf(row(adapter, 1, activity)));
		// With isCanUse 0 the row gets the same mark as a spent coupon, even though its state is
		// 0.
		assertEquals(R.drawable.ic_coupon_qaq, markOf(row(adapter, 2, activity)));
		// The times are dropped and the dashes become dots, so "2016-01-01 00:00:00" is expected
		// as 2016.01.01.
		assertEquals("有效期：2016.01.01 至 2016.12.31",
				((android.widget.TextView) row(adapter, 0, activity).findViewById(R.id.use_time)).getText().toString());
	}

	@Test
	public void spentCouponsAreStampedAndNotSelectable() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<CouponList.Coupon> coupons = new ArrayList<CouponList.Coupon>();
		coupons.add(coupon(7, 5, 1));
		// State 4 is expected to show the out-of-date stamp rather than the used stamp that state
		// 5 gets.
		coupons.add(coupon(8, 4, 1));
		// Even when it is the selected id, a used coupon shows no selection mark.
		CouponAdapter adapter = new CouponAdapter(activity, coupons, false, 7);

		View used = row(adapter, 0, activity);
		assertEquals(R.drawable.ic_coupon_qaq, markOf(used));
		ImageView stamp = (ImageView) used.findViewById(R.id.iv_unuse);
		assertEquals(R.drawable.ic_useed, shadowOf(stamp.getDrawable()).getCreatedFromResId());

		ImageView expired = (ImageView) row(adapter, 1, activity).findViewById(R.id.iv_unuse);
		assertEquals(R.drawable.ic_overdate, shadowOf(expired.getDrawable()).getCreatedFromResId());
	}
}
