/*
 * Drives the pay screen for order 5001 against the test server, with the stub PayService deciding
 * whether a payment completes. Before each test, OrderTestSupport.login() logs seed user 1 in.
 * open() builds the activity and idles until the channel radio group has been filled from the
 * server's answer. The unpaid test checks the amount, the three channels and that the screen stays
 * open. The paid test registers an observer on ObserverHub, picks the channel whose label matches,
 * and expects one event for the order before the screen finishes.
 */
package com.raltebex.client.ui;

import static com.raltebex.client.ui.OrderTestSupport.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.observer.ObserverHub;
import com.raltebex.client.observer.TypedObserver;
import com.raltebex.client.observer.bean.PayResultObserverBean;
import com.raltebex.stub.pay.PayService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The pay screen of an accepted online order: the channels the server offers; unpaid keeps it open, paid is announced. */
@RunWith(TestRunner.class)
public class PayOrderActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Before
	public void login() throws Exception {
		OrderTestSupport.login();
	}

	/**
	 * Puts the static stub back to UNPAID after every test, so a PAID result set by one test does
	 * not carry over into the next.
	 */
	@After
	public void unpaid() {
		PayService.setResult(PayService.UNPAID);
	}

	private static PayOrderActivity open() throws Exception {
		Intent intent = new Intent().putExtra("order_id", "5001");
		final PayOrderActivity activity = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
		// Channels arrive asynchronously, and waiting on the child count makes the later checks
		// and clicks see a filled group.
		pump(() -> ((RadioGroup) activity.findViewById(R.id.rg_pay_channel)).getChildCount() > 0);
		return activity;
	}

	@Test
	public void anUnpaidPaymentKeepsTheScreen() throws Exception {
		PayOrderActivity activity = open();
		assertTrue(((TextView) activity.findViewById(R.id.tv_pay_amount)).getText().toString().startsWith("¥"));
		RadioGroup channels = (RadioGroup) activity.findViewById(R.id.rg_pay_channel);
		assertEquals(3, channels.getChildCount());
		activity.findViewById(R.id.bt_pay).performClick();
		// The toast is read right after the click, with no pump, under the stub's UNPAID result.
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aPaidPaymentIsAnnounced() throws Exception {
		final List<PayResultObserverBean> events = new ArrayList<PayResultObserverBean>();
		TypedObserver<PayResultObserverBean> observer = new TypedObserver<PayResultObserverBean>() {
			@Override
			public Class<PayResultObserverBean> getObservedType() {
				return PayResultObserverBean.class;
			}

			@Override
			public void onEvent(PayResultObserverBean event) {
				events.add(event);
			}
		};
		// Registered before the screen opens, so the event raised by the pay click is caught.
		ObserverHub.register(observer);
		PayService.setResult(PayService.PAID);
		PayOrderActivity activity = open();
		RadioGroup channels = (RadioGroup) activity.findViewById(R.id.rg_pay_channel);
		// Checks the radio button whose label contains the channel text; the assertions below
		// expect that channel to arrive as pay way 1.
		for (int i = 0; i < channels.getChildCount(); i++) {
			if (((RadioButton) channels.getChildAt(i)).getText().toString().contains("微信")) {
				channels.check(channels.getChildAt(i).getId());
			}
		}
		activity.findViewById(R.id.bt_pay).performClick();
		assertEquals(1, events.size());
		assertEquals("5001", events.get(0).mOrderId);
		assertEquals(1, events.get(0).mPayWay);
		assertTrue(activity.isFinishing());
		ObserverHub.unregister(observer);
	}
}
