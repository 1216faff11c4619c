/*
 * Covers checkout from a real server cart: before each test the user logs in, an item is added to
 * shop "1"'s cart, and the cart is read back into the ShoppingCart passed as "orderinfo". load
 * runs an API request through RootResultLoader and waits for its callback, so one helper both sets
 * up carts and changes them mid-test. The tests place an order, add a remark, pick a coupon and
 * meet the two refusals of a stale cart. They also check the floating address guide that
 * FloatingViewManager shows over the screen. Results of child screens are handed back by hand with
 * receiveResult.
 */
package com.raltebex.client.ui;

import static com.raltebex.client.ui.OrderTestSupport.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.api.request.ClearCartRequest;
import com.raltebex.api.request.CartListRequest;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.request.AddToCartApi;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.bean.BuyProduct;
import com.raltebex.client.bean.CouponList;
import com.raltebex.client.bean.ShoppingCart;
import com.raltebex.client.comm.FloatingViewManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Checkout, opened as the shop's cart bar opens it (the server cart as "orderinfo"): totals shown, order placed. */
@RunWith(TestRunner.class)
public class ConfirmOrderActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private ShoppingCart cart;

	@Before
	public void cartOfShopOne() throws Exception {
		OrderTestSupport.login();
		// The add's reply is ignored; adding first means the cart listed next holds at least this
		// item.
		load(new AddToCartApi("1", 1, 1001), ShoppingCart.class);
		cart = load(new CartListRequest("1"), ShoppingCart.class).mData;
	}

	private static <T> RootResult<T> load(ApiRequest<JSONObject> request, Class<T> clazz) throws Exception {
		final Object[] answer = new Object[1];
		// Success stores the RootResult and failure stores a "code error" string in the same slot,
		// so pump can wait for either.
		new RootResultLoader<T>(request).load(new ResultCallback<T>() {
			@Override
			public void deliverSuccess(RootResult<T> result) {
				answer[0] = result;
			}

			@Override
			public void deliverFailure(int code, String error) {
				answer[0] = code + " " + error;
			}
		}, clazz);
		pump(() -> answer[0] != null);
		@SuppressWarnings("unchecked")
		RootResult<T> result = (RootResult<T>) answer[0];
		return result;
	}

	private ConfirmOrderActivity open() throws Exception {
		Intent intent = new Intent().putExtra("orderinfo", cart);
		final ConfirmOrderActivity activity = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
		// An empty unit count means the screen has not yet filled in its totals.
		pump(() -> text(activity, R.id.tv_totalcount).length() > 0);
		return activity;
	}

	private static String text(ConfirmOrderActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void placesTheOrder() throws Exception {
		final ConfirmOrderActivity activity = open();
		// The expected count sums buy_no over all lines: lines of 1 and 2 units would read "3件商品".
		int units = 0;
		for (BuyProduct p : cart.buyProductList) {
			units += p.buy_no;
		}
		assertEquals(units + "件商品", text(activity, R.id.tv_totalcount));
		assertTrue(text(activity, R.id.tv_address_second).contains("建国路88号"));
		assertTrue(text(activity, R.id.tv_totalprice).startsWith("¥"));

		// Submitting creates the order on the server and opens its details screen, tagged with the
		// screen it came from.
		activity.findViewById(R.id.tv_submitbutton).performClick();
		pump(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ConfirmOrderActivity", next.getStringExtra("fromactivity"));
		assertNotNull(OrderTestSupport.serverOrder(next.getStringExtra("order_id")));
		// The new order is stored with status 0.
		assertEquals(0, OrderTestSupport.serverOrder(next.getStringExtra("order_id")).status);
	}

	@Test
	public void aRemarkTagIsAdded() throws Exception {
		ConfirmOrderActivity activity = open();
		activity.findViewById(R.id.rl_beizhu).performClick();
		Intent toRemark = shadowOf(activity).getNextStartedActivity();
		final AddRemarkActivity remark = Robolectric.buildActivity(AddRemarkActivity.class, toRemark).setup().get();
		final ViewGroup tags = (ViewGroup) remark.findViewById(R.id.autowarp_tap_info);
		pump(() -> tags.getChildCount() > 0);
		String tag = ((TextView) tags.getChildAt(0)).getText().toString();
		tags.getChildAt(0).performClick();
		remark.findViewById(R.id.titile_right_text).performClick();
		assertTrue(remark.isFinishing());
		// Robolectric does not pass results between separately built activities, so the remark's
		// result code and intent are delivered to checkout here.
		shadowOf(activity).receiveResult(toRemark, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
		// The picked tag's text becomes the remark shown on checkout.
		assertEquals(tag, text(activity, R.id.tv_beizhu));
	}

	@Test
	public void aCouponIsPicked() throws Exception {
		final ConfirmOrderActivity activity = open();
		activity.findViewById(R.id.rl_youhuiquan).performClick();
		pump(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent toCoupons = shadowOf(activity).getNextStartedActivity();
		final UserCouponActivity coupons = Robolectric.buildActivity(UserCouponActivity.class, toCoupons).setup().get();
		final ListView list = (ListView) coupons.findViewById(R.id.lv_coupon);
		pump(() -> UserCouponActivityTest.rows(list).getCount() > 0);
		int pick = -1;
		for (int i = 0; i < UserCouponActivityTest.rows(list).getCount(); i++) {
			CouponList.Coupon c = (CouponList.Coupon) UserCouponActivityTest.rows(list).getItem(i);
			// Only usable coupons (state 0, isCanUse 1) count; the first is taken, and a later one
			// replaces it only when its name differs from the coupon checkout already shows. With
			// usable A, B, C and A shown, pick ends on C; with only A usable, it stays on A.
			if (c.state == 0 && c.isCanUse == 1 && (pick < 0 || !c.coupon_name.equals(text(activity, R.id.tv_youhuiquanname)))) {
				pick = i;
			}
		}
		CouponList.Coupon chosen = (CouponList.Coupon) UserCouponActivityTest.rows(list).getItem(pick);
		View row = UserCouponActivityTest.rows(list).getView(pick, null, list);
		// The click position is pick + 1 while the id is pick, so the list's position runs one
		// ahead of the index into rows(list).
		list.performItemClick(row, pick + 1, pick);
		assertTrue(coupons.isFinishing());
		// As with the remark, the coupon screen's result is delivered by hand, and the shown name
		// is then awaited, not read at once.
		shadowOf(activity).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		final String name = chosen.coupon_name;
		pump(() -> name.equals(text(activity, R.id.tv_youhuiquanname)));
		assertEquals(name, text(activity, R.id.tv_youhuiquanname));
	}

	/** Submits, waits for the server's refusal and taps the dialog's button. */
	private static String refusedAndAcknowledged(final ConfirmOrderActivity activity) throws Exception {
		activity.findViewById(R.id.tv_submitbutton).performClick();
		// dialogWith finds the dialog holding bt_ok; its tip is the refusal as the user sees it.
		android.app.Dialog dialog = OrderTestSupport.dialogWith(R.id.bt_ok);
		String tip = ((TextView) dialog.findViewById(R.id.tv_resulttip)).getText().toString();
		dialog.findViewById(R.id.bt_ok).performClick();
		// Acknowledging the refusal closes checkout; each caller then checks where the user was
		// sent.
		pump(() -> activity.isFinishing());
		return tip;
	}

	@Test
	public void aGoneCartSendsHome() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup(); // checkout is reached from the main screen, which takes the main handler
		ConfirmOrderActivity activity = open();
		load(new ClearCartRequest(), Object.class); // the cart is emptied elsewhere meanwhile (9932)
		assertEquals("购物车是空的，去逛逛吧", refusedAndAcknowledged(activity));
		assertTrue(activity.isFinishing());
		// An emptied cart sends the user on to MainActivity.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aChangedCartClosesCheckout() throws Exception {
		ConfirmOrderActivity activity = open();
		load(new AddToCartApi("1", 1, 1001), ShoppingCart.class); // the server cart differs from the one shown (9934)
		assertEquals("购物车已变化，请重新结算", refusedAndAcknowledged(activity));
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity()); // back to the cart, not home
	}

	@Test
	public void aSecondGuideShowDoesNotCrash() throws Exception {
		ConfirmOrderActivity activity = open();
		// Two separately inflated guide views are shown back to back through the one shared
		// manager, with no wait between them.
		View first = LayoutInflater.from(activity).inflate(R.layout.activity_addaddr_guid, null);
		View second = LayoutInflater.from(activity).inflate(R.layout.activity_addaddr_guid, null);
		FloatingViewManager.getInstance().show(activity, first);
		FloatingViewManager.getInstance().show(activity, second);
		// A second of looper time lets any delayed work run; the second view must end up attached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(second.getParent());
	}

	@Test
	public void closingTheScreenTakesDownItsAddressGuide() throws Exception {
		// Built through a controller this time so the lifecycle can later be driven to destroy.
		ActivityController<ConfirmOrderActivity> screen = Robolectric.buildActivity(ConfirmOrderActivity.class,
				new Intent().putExtra("orderinfo", cart)).setup();
		pump(() -> text(screen.get(), R.id.tv_totalcount).length() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The manager is a singleton; after a second of idle time its private "view" field holds
		// the guide this screen showed.
		View guide = ReflectionHelpers.getField(FloatingViewManager.getInstance(), "view");
		assertNotNull(guide.getParent());

		// Destroying the screen must detach the guide and clear the manager's context, so the
		// singleton keeps no hold on the destroyed activity.
		screen.pause().stop().destroy();
		assertNull(guide.getParent());
		assertNull(ReflectionHelpers.getField(FloatingViewManager.getInstance(), "context"));
	}
}
