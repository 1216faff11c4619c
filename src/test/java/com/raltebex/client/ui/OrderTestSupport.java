package com.raltebex.client.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.raltebex.api.request.CartListRequest;
import com.raltebex.client.TestApp;
import com.raltebex.client.TestServer;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.request.AddToCartApi;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.bean.HistoryAddressInfo;
import com.raltebex.client.bean.OrderDetails;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.ShoppingCart;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.TreeMap;
import java.util.concurrent.Callable;

/** Shared steps of the order-screen tests: log a seed user in, wait for answers, read the server's view of an order. */
final class OrderTestSupport {

	private OrderTestSupport() {
	}

	static AppContext app() {
		return TestApp.app();
	}

	/** Logs seed user 1 (13800000001) in, as the login screen does. */
	static User login() throws Exception {
		return login("13800000001", "123456");
	}

	static User login(String name, String password) throws Exception {
		TestServer.start();
		return TestApp.login(name, password);
	}

	/** Idles the main looper until done (requests run on real threads). */
	static void pump(Callable<Boolean> done) throws Exception {
		TestApp.idleUntil(done);
	}

	/** Waits for a showing dialog that holds the view viewId and returns it. */
	static Dialog dialogWith(final int viewId) throws Exception {
		pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(viewId) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The logged-in user's addresses as the server now has them. */
	static java.util.List<HistoryAddressInfo.AddressInfo> serverAddresses() throws Exception {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("page_index", 1);
		params.put("page_size", 10);
		Result result = ApiHelper.request(app(), params, ApiUrls.ADDRESS_LIST, HistoryAddressInfo.class);
		return ((HistoryAddressInfo) result.getObject()).shoppingAddressList;
	}

	/** The order as the server now has it. */
	static OrderDetails serverOrder(String orderId) throws Exception {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("order_id", orderId);
		Result result = ApiHelper.request(app(), params, ApiUrls.ORDER_DETAILS, OrderDetails.class);
		return (OrderDetails) result.getObject();
	}

	/** Runs a Volley request of the app and returns its RootResult (or "code message" on failure). */
	static Object load(ApiRequest<JSONObject> request, Class<?> clazz) throws Exception {
		final Object[] answer = new Object[1];
		new RootResultLoader<Object>(request).load(new ResultCallback<Object>() {
			@Override
			public void deliverSuccess(RootResult<Object> result) {
				answer[0] = result;
			}

			@Override
			public void deliverFailure(int code, String error) {
				answer[0] = code + " " + error;
			}
		}, (Class<Object>) clazz);
		pump(() -> answer[0] != null);
		return answer[0];
	}

	/** The logged-in user's server cart of shop 1, after one more unit of goods 1001. */
	@SuppressWarnings("unchecked")
	static ShoppingCart cartOfShopOne() throws Exception {
		load(new AddToCartApi("1", 1, 1001), ShoppingCart.class);
		return ((RootResult<ShoppingCart>) load(new CartListRequest("1"), ShoppingCart.class)).mData;
	}

	/** Places a new order of shop 1 through the checkout screen (status 0) and returns its id. */
	static String placeOrder() throws Exception {
		Intent intent = new Intent().putExtra("orderinfo", cartOfShopOne());
		final ConfirmOrderActivity checkout = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
		pump(() -> ((android.widget.TextView) checkout.findViewById(com.lordebex.raltebex.R.id.tv_totalcount)).length() > 0);
		checkout.findViewById(com.lordebex.raltebex.R.id.tv_submitbutton).performClick();
		pump(() -> shadowOf(checkout).peekNextStartedActivity() != null);
		return shadowOf(checkout).getNextStartedActivity().getStringExtra("order_id");
	}
}
