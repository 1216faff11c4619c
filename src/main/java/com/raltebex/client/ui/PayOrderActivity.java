/*
 * onCreate reads the order id, leaves the pay button disabled and starts loadPayInfo, which calls
 * the server on a background thread and posts the outcome as a message. The handler then fills in
 * the amount and one radio button per channel, opens the login screen for error code 9001, or
 * shows a toast. pay uses the checked button's id to find the channel and calls PayService. On
 * success it notifies ObserverHub and closes.
 */
package com.raltebex.client.ui;

import java.util.TreeMap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raltebex.client.bean.PayInfoBean;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.observer.ObserverHub;
import com.raltebex.client.observer.bean.PayResultObserverBean;
import com.raltebex.stub.pay.PayService;
import com.lordebex.raltebex.R;

/**
 * Pays an order online (extra "order_id"). Shows the amount and the pay channels the server
 * offers for the order; a paid order is announced to ObserverHub as a PayResultObserverBean.
 */
public class PayOrderActivity extends BaseActivity implements View.OnClickListener {

	/** Pay information of one order: PayInfoBean{paid_amount, payActivityList}. */
	public static final String PAY_INFO_URL = ApiUrls.HOST + "/jkd1/order/pay_info.htm";

	/**
	 * The kinds of message the loading thread sends to handler.
	 */
	private static final int MSG_INFO = 1;
	private static final int MSG_FAIL = 2;
	private static final int MSG_EXCEPTION = 3;

	private String orderId;
	private PayInfoBean payInfo;
	private TextView amountText;
	private RadioGroup channelGroup;
	private Button payButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		Bundle extras = getIntent().getExtras();
		// The order list of MyOrdersActivity passes the id as an int, the other callers as text.
		if (extras != null && extras.get("order_id") != null) {
			// String.valueOf turns either form into the same text.
			orderId = String.valueOf(extras.get("order_id"));
		}
		findViewById(R.id.titile_left_imageview).setOnClickListener(this);
		((TextView) findViewById(R.id.titile_text)).setText(R.string.pay_order_title);
		amountText = (TextView) findViewById(R.id.tv_pay_amount);
		channelGroup = (RadioGroup) findViewById(R.id.rg_pay_channel);
		payButton = (Button) findViewById(R.id.bt_pay);
		payButton.setOnClickListener(this);
		// The button stays disabled until showPayInfo has at least one channel, so it cannot be
		// pressed before the info has loaded.
		payButton.setEnabled(false);
		loadPayInfo();
	}

	private void loadPayInfo() {
		new Thread() {
			@Override
			public void run() {
				// The handler field is set when the activity is constructed, before this thread
				// starts, so it is ready here.
				Message msg = handler.obtainMessage();
				TreeMap<String, Object> params = new TreeMap<String, Object>();
				params.put("order_id", orderId);
				try {
					// A blocking network call, kept off the main thread.
					Result result = ApiHelper.request(PayOrderActivity.this, params, PAY_INFO_URL, PayInfoBean.class);
					if (result.getSuccess() == 1) {
						msg.what = MSG_INFO;
						msg.obj = result.getObject();
					} else {
						msg.what = MSG_FAIL;
						// The error code decides whether handler opens the login screen or shows a
						// toast.
						msg.arg1 = result.getErr_code();
						msg.obj = result.getErr_msg();
					}
				} catch (AppException e) {
					msg.what = MSG_EXCEPTION;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created on the thread that builds the activity, which is the main thread, so its callbacks
	 * can update views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INFO:
				showPayInfo((PayInfoBean) msg.obj);
				break;
			case MSG_FAIL:
				// Code 9001 opens the login screen. Other failures show the server's message as a
				// toast if there is one, and otherwise nothing.
				if (msg.arg1 == 9001) {
					startActivityAnimated(UserLoginActivity.class);
				} else if (msg.obj != null && !StringUtils.isEmpty(msg.obj.toString())) {
					DialogHelper.showToast(PayOrderActivity.this, msg.obj.toString());
				}
				break;
			case MSG_EXCEPTION:
				((AppException) msg.obj).makeToast(PayOrderActivity.this);
				break;
			}
			return true;
		}
	});

	private void showPayInfo(PayInfoBean info) {
		payInfo = info;
		if (info == null) {
			// payInfo stays null, so pay finds no info and does nothing.
			return;
		}
		amountText.setText(getString(R.string.fee, StringUtils.formatPrice(info.paid_amount)));
		channelGroup.removeAllViews();
		if (info.payActivityList != null) {
			for (int i = 0; i < info.payActivityList.size(); i++) {
				PayInfoBean.PaywayItem item = info.payActivityList.get(i);
				RadioButton radio = new RadioButton(this);
				// Ids start at 1, so pay finds the list index as id minus 1: the third channel has
				// id 3 and index 2.
				radio.setId(i + 1);
				radio.setText(item.pay_desc);
				radio.setTextColor(getResources().getColor(R.color.comm_mainbody));
				channelGroup.addView(radio);
			}
			if (info.payActivityList.size() > 0) {
				// Checks the first channel, so a channel is selected whenever the button is
				// enabled.
				channelGroup.check(1);
				payButton.setEnabled(true);
			}
		}
	}

	private void pay() {
		int checked = channelGroup.getCheckedRadioButtonId();
		// getCheckedRadioButtonId returns -1 when nothing is checked, which the check for less
		// than 1 catches.
		if (payInfo == null || payInfo.payActivityList == null || checked < 1) {
			return;
		}
		int channel = payInfo.payActivityList.get(checked - 1).pay_channel;
		// Only a PAID result notifies ObserverHub; channel 2 is reported as pay way 1, and every
		// other channel as 2.
		if (PayService.pay(orderId, channel) == PayService.PAID) {
			// PayResultObserverBean.mPayWay: 1 WeChat, anything else Alipay.
			ObserverHub.notifyObservers(new PayResultObserverBean(orderId, channel == 2 ? 1 : 2));
			DialogHelper.showToastRes(this, R.string.pay_success);
			finishActivity(this);
		} else {
			DialogHelper.showToastRes(this, R.string.pay_unpaid);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_left_imageview:
			finishActivity(this);
			break;
		case R.id.bt_pay:
			pay();
			break;
		}
	}
}
