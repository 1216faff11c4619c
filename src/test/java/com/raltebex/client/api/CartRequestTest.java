package com.raltebex.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raltebex.api.request.ClearCartRequest;
import com.raltebex.api.request.CartListRequest;
import com.raltebex.client.TestApp;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.request.AddToCartApi;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.bean.BuyProduct;
import com.raltebex.client.bean.ShoppingCart;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;


/** The Volley stack (ApiRequest -> RootResultLoader) against the stand-in server: the cart. */
@RunWith(TestRunner.class)
public class CartRequestTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Before
	public void login() throws Exception {
		TestApp.login("13800000002", "abcdef");
		// No result class is given here, so only mSuccess is checked.
		assertEquals(1, load(new ClearCartRequest(), null).mSuccess);
	}

	@Test
	public void addAndRemoveGoodsThenReadTheTotalBack() throws Exception {
		// 1005 is added twice and 1001 once, then one 1005 is removed, leaving one of each: two
		// lines in the cart.
		load(new AddToCartApi("1", 1, 1005), ShoppingCart.class);
		load(new AddToCartApi("1", 1, 1005), ShoppingCart.class);
		load(new AddToCartApi("1", 1, 1001), ShoppingCart.class);
		RootResult<ShoppingCart> removed = load(new AddToCartApi("1", 0, 1005), ShoppingCart.class);
		assertEquals(1, removed.mSuccess);

		ShoppingCart cart = load(new CartListRequest("1"), ShoppingCart.class).mData;
		assertEquals(1, cart.shoppingCartShop.shop_id);
		assertEquals(20.0, cart.shoppingCartShop.minimum, 0.001);
		double total = 0;
		// The total is worked out on the client as buy_no times the parsed goods_price string.
		// With one of each it comes to 4.5 + 899.0 = 903.5.
		for (BuyProduct p : cart.buyProductList) {
			total += p.buy_no * Double.parseDouble(p.goods_price);
		}
		assertEquals(2, cart.buyProductList.size());
		assertEquals(4.5 + 899.0, total, 0.001);
	}

	@Test
	public void aBusyShopRefusesGoods() throws Exception {
		// Shop "2" is expected to refuse with error code "9112", which is compared as a string.
		RootResult<ShoppingCart> refused = load(new AddToCartApi("2", 1, 2001), ShoppingCart.class);
		assertEquals(0, refused.mSuccess);
		assertEquals("9112", refused.mErrorCode);
	}

	/** Runs the request through RootResultLoader, idling the main looper until the answer is delivered. */
	private static <T> RootResult<T> load(ApiRequest<JSONObject> request, Class<T> clazz) throws Exception {
		// The one-slot array lets the anonymous callback hand back its answer. It holds a
		// RootResult on success or a "code error" string on failure, so the type tells the two
		// apart.
		final Object[] answer = new Object[1];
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
		// This waits at most 400 rounds of 10 ms plus idling; the answer is only delivered once
		// the main looper runs its posted callback.
		for (int i = 0; i < 400 && answer[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no answer", answer[0]);
		if (!(answer[0] instanceof RootResult)) {
			throw new AssertionError("request failed: " + answer[0]);
		}
		@SuppressWarnings("unchecked")
		RootResult<T> result = (RootResult<T>) answer[0];
		return result;
	}
}
