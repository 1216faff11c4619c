/*
 * Shows one order's details, fetched by the order id in the launching intent, and lets the user
 * act on the order: cancel, complain, pay, confirm receipt, rate, call the shop and share after a
 * prompt. Each request runs on a new plain thread that fills a Message and posts it to
 * refreshHandler, which runs on the main thread, hides the loading views and dispatches on
 * msg.what. A successful load stores the result in orderDetails and calls bindOrderDetails, which
 * sets visibility and labels by status and pay_methods and refills the three adapter lists. Pay
 * and receipt dialogs from DialogHelper answer through payHandler instead. onResume reloads each
 * time the screen returns and, if a dial was started here, first reports that call.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.AppTrack;
import com.raltebex.api.request.CheckComplaintRequest;
import com.raltebex.client.adapter.OrderActAdapter;
import com.raltebex.client.adapter.OrderGoodsAdapter;
import com.raltebex.client.adapter.OrderStateAdapter;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.bean.OrderDetails;
import com.raltebex.client.bean.RemarkList;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.ShareHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.fragment.MainOrderFragment;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.prefs.PrefsHelper;
import com.raltebex.client.view.CustomDialog;
import com.lordebex.raltebex.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

	private static final int MSG_PAY_CANCELED = 2;
	/**
	 * Public what codes handled by refreshHandler: MSG_URGE_ORDER expects an OrderDetails in obj,
	 * MSG_COMMENT_SUBMITTED a Bundle with "star" and "message", and MSG_CONFIRM_RECEIPT needs no
	 * obj.
	 */
	public static final int MSG_URGE_ORDER = 4;
	public static final int MSG_COMMENT_SUBMITTED = 5;
	public static final int MSG_CONFIRM_RECEIPT = 6;
	/**
	 * Handled by refreshHandler like the codes above; MSG_SHOW_ERROR toasts obj as text, and
	 * MSG_CANCEL_ORDER_OK switches the screen to the cancelled look and reloads.
	 */
	protected static final int MSG_CANCEL_ORDER_OK = 1001;
	/**
	 * Shared by all three request threads: success carries the parsed OrderDetails, fail carries
	 * the server message only when it is non-empty, with the error code in arg1, and exception
	 * carries the AppException.
	 */
	private static final int MSG_LOAD_SUCCESS = 1;
	private static final int MSG_LOAD_FAIL = 0;
	private static final int MSG_EXCEPTION = -1;
	protected static final int MSG_SHOW_ERROR = 1002;
	boolean isRefreshMsg = false;

	private RelativeLayout loadDataLayout;

	private RelativeLayout payWayLayout;

	/**
	 * Has the same value 3 as MSG_REFRESH_LIST, so a message sent with either name lands in the
	 * MSG_REFRESH_LIST case.
	 */
	private static final int MSG_RESET_LIST = 3;

	private TextView titleRightText;
	private ListView orderStateListView;

	private ListView goodsListView;
	private ListView actListView;

	private TextView orderIdText;
	private TextView addressText;
	private TextView shopNameText;
	private TextView lgsPriceText;
	private TextView totalPriceText;
	private TextView phoneText;

	private TextView receiveNameText;
	private RelativeLayout couponLayout;

	private TextView couponContentText;
	private TextView couponPriceText;
	private View deliveryLine;
	private TextView cancelSuccessText;

	private TextView phoneCancelText;

	private LinearLayout commentLayout;
	private EditText commentEdit;
	private TextView starText;
	private RatingBar ratingBar;

	private LinearLayout completeCommentLayout;
	private View commentLine;
	private TextView commentStarText;
	private TextView commentContentText;

	private LinearLayout uncompletePayLayout;
	private Button orderStateButton;

	private TextView changePayText;

	private TextView payWayText;
	private TextView remarkText;
	private TextView receiptText;
	private TextView couponInfoText;

	private LoadingDialog loadingDialog;
	private RelativeLayout orderHintLayout;
	private RelativeLayout receiptInfoLayout;

	private RelativeLayout giveCouponLayout;

	private View receiptLine;

	private View giveCouponLine;
	/**
	 * An empty id makes loadOrderDetails return at once; several paths later call Integer.parseInt
	 * on it, so a real id must be numeric text.
	 */
	private String orderId = "";
	String tag;
	RemarkList remarkList;

	private String fromActivity;
	/**
	 * Stays -1 until the first successful bind; MSG_REFRESH_LIST reads -1 as nothing loaded yet
	 * and then only stops the spinner.
	 */
	private int orderStatus = -1;

	/**
	 * Set by a number button in showCallDialog and read in onResume, which reports the call once
	 * and clears the flag.
	 */
	private boolean dialedPhone = false;
	private String dialedMobile;
	/**
	 * Taken when the dial intent starts; onResume sends the elapsed time from here to its own run
	 * as continuous_time.
	 */
	private long dialTimeMillis;
	private OrderDetails orderDetails;
	private CustomDialog shareDialog;
	/**
	 * Armed by the intent extra, by the pay path in payHandler and by confirmed receipt;
	 * bindOrderDetails shows the dialog only when armed and both server flags are 1, and
	 * showRedPacketDialog disarms it.
	 */
	private boolean showRedPacket = false;
	private ResultCallback complainCallback;

	/**
	 * Only the layout and views are set up here; the first load starts in onResume, which always
	 * follows onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		initViews();
	}

	/**
	 * Reads the extras "order_id", "fromactivity" and "is_order_showdialog", finds the views,
	 * wires listeners and binds the adapters to the field lists; no request starts here.
	 */
	@SuppressLint("InlinedApi")
	private void initViews() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderId = bundle.getString("order_id");
			fromActivity = bundle.getString("fromactivity");
			showRedPacket = bundle.getBoolean("is_order_showdialog", false);
		}
		loadingDialog = new LoadingDialog(this);
		// Not cancellable by the user; refreshHandler dismisses it at the start of every message
		// it handles.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);

		loadDataLayout = (RelativeLayout) findViewById(R.id.load_data_layout);
		// Stays visible until refreshHandler handles its first message, which hides it and shows
		// the refresh layout.
		loadDataLayout.setVisibility(View.VISIBLE);

		couponInfoText = (TextView) findViewById(R.id.tv_givecoupon_info);
		giveCouponLine = (View) findViewById(R.id.v_givecoupon);
		payWayLayout = (RelativeLayout) findViewById(R.id.rl_pay_way);
		// 绑定标题栏返回控件并设置事件监听
		findViewById(R.id.titile_left_imageview).setOnClickListener(this);
		// 绑定标题栏标题控件并显示模块名称
		((TextView) findViewById(R.id.titile_text)).setText(R.string.order_details);
		titleRightText = (TextView) findViewById(R.id.titile_right_text);
		titleRightText.setOnClickListener(this);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.order_details_RefreshLayout);
		refreshLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
			android.R.color.holo_green_light);
		refreshLayout.setOnRefreshListener(new RefreshListener());

		orderHintLayout = (RelativeLayout) findViewById(R.id.rl_order_hint);
		orderHintLayout.setVisibility(View.VISIBLE);
		orderStateButton = (Button) findViewById(R.id.bt_order_state);
		orderStateButton.setOnClickListener(this);
		changePayText = (TextView) findViewById(R.id.order_change_pay);
		changePayText.setOnClickListener(this);
		orderStateListView = (ListView) findViewById(R.id.order_complete_lv_order_state);
		goodsListView = (ListView) findViewById(R.id.order_complete_lv_goods);
		actListView = (ListView) findViewById(R.id.order_complete_lv_act);
		// 屏蔽列表自身的滑动
		preventListScroll(orderStateListView);
		preventListScroll(goodsListView);
		preventListScroll(actListView);
		cancelSuccessText = (TextView) findViewById(R.id.tv_cancel_success);
		phoneCancelText = (TextView) findViewById(R.id.tv_phone_cancel);
		orderIdText = (TextView) findViewById(R.id.order_complete_order_id);
		addressText = (TextView) findViewById(R.id.order_complete_address);
		remarkText = (TextView) findViewById(R.id.tv_remark_info);
		receiptText = (TextView) findViewById(R.id.tv_receipt_info);
		phoneText = (TextView) findViewById(R.id.order_complete_phone);
		receiveNameText = (TextView) findViewById(R.id.order_complete_receive_name);
		shopNameText = (TextView) findViewById(R.id.order_complete_shop_name);
		lgsPriceText = (TextView) findViewById(R.id.order_complete_lgs_price);
		totalPriceText = (TextView) findViewById(R.id.order_complete_total_price);
		giveCouponLayout = (RelativeLayout) findViewById(R.id.rl_givecoupon);

		receiptInfoLayout = (RelativeLayout) findViewById(R.id.rl_receipt_info);
		receiptLine = (View) findViewById(R.id.v_receipt_info);
		couponLayout = (RelativeLayout) findViewById(R.id.order_coupon);
		couponContentText = (TextView) findViewById(R.id.order_coupon_content);
		couponPriceText = (TextView) findViewById(R.id.order_coupon_price);
		uncompletePayLayout = (LinearLayout) findViewById(R.id.order_uncomplete_pay);
		commentLayout = (LinearLayout) findViewById(R.id.ll_order_comment);
		completeCommentLayout = (LinearLayout) findViewById(R.id.order_complete_comment);
		commentStarText = (TextView) findViewById(R.id.order_complete_comment_star);
		commentLine = (View) findViewById(R.id.order_complete_comment_line);
		commentContentText = (TextView) findViewById(R.id.order_complete_comment_content);
		deliveryLine = (View) findViewById(R.id.line_delivery);
		findViewById(R.id.bt_comment).setOnClickListener(this);
		commentEdit = (EditText) findViewById(R.id.et_comment);
		commentEdit.setFilters(new InputFilter[] { StringUtils.getInputFilter() });
		payWayText = (TextView) findViewById(R.id.tv_diffpayway);
		starText = (TextView) findViewById(R.id.order_star);
		ratingBar = (RatingBar) findViewById(R.id.order_ratingBar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean arg2) {
				// Shows the rating as a float through the shop_star format string each time the
				// bar changes, e.g. 4.0 for four stars.
				starText.setText(getResources().getString(R.string.shop_star, ratingBar.getRating()));
			}
		});
		// The adapters keep the field lists by reference, so the code clears and refills those
		// lists in place and notifies. OrderStateAdapter also gets refreshHandler.
		orderLogAdapter = new OrderStateAdapter(this, orderStateList, refreshHandler);
		goodsAdapter = new OrderGoodsAdapter(this, goodsList);
		actAdapter = new OrderActAdapter(this, actList);
		orderStateListView.setAdapter(orderLogAdapter);
		goodsListView.setAdapter(goodsAdapter);
		actListView.setAdapter(actAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The call is reported before the reload so it uses the shop id from the details already
		// held.
		if (dialedPhone && orderDetails != null) {
			reportCall(orderId, orderDetails.shoppingCartShop.shop_id);
			dialedPhone = false; // once per call, as the orders tab and the shop page do
		}
		
		// Runs on every resume, including the first one after onCreate, so returning from payment,
		// a complaint or the dialer shows the current order state.
		loadOrderDetails(orderId);

		// Page-view tracking; signed-in users also get their login id attached.
		if (appContext.isAnonymous()) {
			AppTrack.countViewWithTitle("OrderDetailPage","订单详情页",null);
		} else {
			AppTrack.countViewWithTitle("OrderDetailPage", "订单详情页", "ozsru=" + appContext.getLoginId());
		}
	}

	/**
	 * Same as the title back button: opened from "MainOrderFragment" only this screen closes;
	 * otherwise the order-placing screens held by AppManager close too and the main handler gets
	 * message 0.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if ("MainOrderFragment".equals(fromActivity)) {
			finishActivity(this);
		} else {
			AppManager.getAppManager().finishActivity(ConfirmOrderActivity.class);
			AppManager.getAppManager().finishActivity(MyGoodListActivity.class);
			AppManager.getAppManager().finishActivity(GoodsDetailsActivity.class);
			AppManager.getAppManager().finishActivity(StoreSearchActivity.class);
			finishActivity(this);
			if (appContext.getMainHandler() != null) {
				appContext.getMainHandler().sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Opens the complaint flow. Error code 9015 leads to HaveBeenComplaints with the server
	 * message; any other code leads to ComplainReasonActivity. mErrorCode must be numeric text, or
	 * parseInt throws. Failures show the error toast for their code, and the method always returns
	 * false.
	 */
	private boolean queryComplainCheck(final String str_order_id) {
		// The check request goes through RootResultLoader; the callback below decides the next
		// screen from the error code in the result.
		ApiRequest<JSONObject> api = new CheckComplaintRequest(str_order_id);
		RootResultLoader warpperApi = new RootResultLoader<>(api);
		complainCallback = new ResultCallback<RemarkList>() {

			@Override
			public void deliverSuccess(RootResult data) {
				if (Integer.parseInt(data.mErrorCode) != 9015) {
					Bundle bundle = new Bundle();
					bundle.putCharSequence("orderid", str_order_id);
					startActivityWithBundle(OrderDetailsActivity.this, ComplainReasonActivity.class, bundle);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("msg", data.mErrorMsg);
	
					startActivityWithBundle(OrderDetailsActivity.this, HaveBeenComplaints.class, bundle);
				}
			}

			@Override
			public void deliverFailure(int errorCode, String errorMsg) {
				AppException.http(errorCode).makeToast(OrderDetailsActivity.this);
			}
		};
		// The callback is kept in a field as well as passed to load, so the activity holds it
		// while the request runs.
		warpperApi.load(complainCallback, null);
		return false;
	}

	@Override
	public void onClick(View v) {
		// All clickable views share this one dispatch by view id.
		switch (v.getId()) {
		case R.id.titile_left_imageview:
			if ("MainOrderFragment".equals(fromActivity)) {
				finishActivity(this);
			} else {
				AppManager.getAppManager().finishActivity(ConfirmOrderActivity.class);
				AppManager.getAppManager().finishActivity(MyGoodListActivity.class);
				AppManager.getAppManager().finishActivity(GoodsDetailsActivity.class);
				AppManager.getAppManager().finishActivity(StoreSearchActivity.class);
				finishActivity(this);
				if (appContext.getMainHandler() != null) {
					appContext.getMainHandler().sendEmptyMessage(0);
				}
			}
			break;
		case R.id.bt_comment:
			if (orderDetails != null && orderDetails.shoppingCartShop != null) {
				// The rating is cast to int, which truncates: 3.5 stars sends 3, and 0.5 sends 0,
				// which submitComment turns away with a toast.
				submitComment(orderId, (int) ratingBar.getRating(), commentEdit.getText().toString().trim(),
						orderDetails.shoppingCartShop.shop_id);
			}
			break;
		case R.id.bt_order_state:
			// The button's action is chosen by comparing its current label with string resources,
			// so it depends on the label set last by bindOrderDetails or the cancel handler.
			// Online pay and cash pay both open DialogHelper.checkReceiveStatus, with type 1 and
			// 2, and its outcome comes back on payHandler.
			if (getResources().getString(R.string.order_pay_online).equals(orderStateButton.getText().toString())) {
				if (!StringUtils.isEmpty(orderId)) {
					DialogHelper.checkReceiveStatus(this, orderId, 1, payHandler, 1);
				}
			} else if (getResources().getString(R.string.order_phone_cancel).equals(orderStateButton.getText().toString())) {
				showCallDialog(this, orderDetails.shoppingCartShop.shop_mobile, orderDetails.shoppingCartShop.shop_mobile1);
			} else if (getResources().getString(R.string.order_pay_cash).equals(orderStateButton.getText().toString())) {
				DialogHelper.checkReceiveStatus(this, orderId, 2, payHandler, 1);
			}
			break;
		case R.id.order_change_pay:
			if (!StringUtils.isEmpty(orderId)) {
				DialogHelper.checkReceiveStatus(this, orderId, 1, payHandler, 1);
			}
			break;
		case R.id.titile_right_text:
			// The right title text is either the cancel label (status 0) or the complaint label;
			// cancel shows the loading dialog and asks DialogHelper for cancel reasons with "5"
			// and the order id parsed as an int.
			if (getString(R.string.order_cancel).equals(titleRightText.getText().toString().trim())) {
				loadingDialog.show();
				DialogHelper.loadCancelReasons(this, "5", refreshHandler, Integer.parseInt(orderId));
			} else {
				queryComplainCheck(orderId);
			}
			break;
		default:
			break;
		}
	}

	private SwipeRefreshLayout refreshLayout;

	private OrderStateAdapter orderLogAdapter;
	private OrderGoodsAdapter goodsAdapter;
	private OrderActAdapter actAdapter;
	/**
	 * Owned here and shared by reference with the adapters; they are only cleared and refilled,
	 * never replaced, and only on the main thread.
	 */
	private List<OrderDetails.OrderState> orderStateList = new ArrayList<>();
	private List<OrderDetails.OrderGoods> goodsList = new ArrayList<>();
	private List<OrderDetails.OrderAct> actList = new ArrayList<>();
	private static final int MSG_REFRESH_LIST = 3;
	private static final int STATE_ONE = 1;

	/**
	 * 加载订单详情数据
	 */
	private void loadOrderDetails(final String order_id) {
		// With no id nothing is posted, so on the first load the loading layout stays up.
		if (StringUtils.isEmpty(order_id)) {
			return;
		}
		// Offline only toasts and stops the spinner; no message is sent, so refreshHandler does
		// not hide the loading layout.
		if (!NetUtil.isNetworkAvailable(this)) {
			DialogHelper.showToastRes(this, R.string.network_not_connected);
			refreshLayout.setRefreshing(false);
		} else {
			final TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("order_id", order_id);
			new Thread() {
				public void run() {
					// The message is taken from refreshHandler's pool on the worker thread and
					// sent at the end, so handling happens on the main thread.
					Message msg = refreshHandler.obtainMessage();
					try {
						Result result = ApiHelper.request(OrderDetailsActivity.this, params, ApiUrls.ORDER_DETAILS,
								OrderDetails.class);
						// A result counts as success only when getSuccess is 1; any other value
						// becomes MSG_LOAD_FAIL with the error code in arg1.
						if (result.getSuccess() == 1) {
							msg.what = MSG_LOAD_SUCCESS;
							msg.obj = result.getObject();
						} else {
							msg.what = MSG_LOAD_FAIL;
							if (!StringUtils.isEmpty(result.getErr_msg())) {
								msg.obj = result.getErr_msg();
							}
							msg.arg1 = result.getErr_code();
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = MSG_EXCEPTION;
						msg.obj = e;
					}
					refreshHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 提交评论
	 * 
	 * @param orderid
	 */
	private void submitComment(final String orderid, final int star, final String message, final String shop_id) {
		// A rating of 0 sends nothing and asks the user to pick stars first.
		if (star == 0) {
			DialogHelper.showToast(this, "亲，给个评分呗");
			return;
		}
		if (!NetUtil.isNetworkAvailable(this)) {
			DialogHelper.showToastRes(this, R.string.network_not_connected);
		} else {
			// The loading dialog shows only when a request really starts; refreshHandler dismisses
			// it whatever the outcome.
			loadingDialog.show();
			new Thread() {
				public void run() {
					Message msg = refreshHandler.obtainMessage();
					try {
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("order_id", orderid);
						params.put("star", star);
						params.put("message", message);
						params.put("shop_id", shop_id);
						// A null result class means no body is parsed; only the success flag and
						// error fields are read.
						Result result = ApiHelper.request(OrderDetailsActivity.this, params, ApiUrls.ORDER_COMMENT, null);
						if (result.getSuccess() == 1) {
							msg.what = MSG_COMMENT_SUBMITTED;
							// The star goes back as a float so the handler can format it with one
							// decimal, e.g. 4 becomes "4.0分".
							Bundle b1 = new Bundle();
							b1.putFloat("star", star);
							b1.putString("message", message);
							msg.obj = b1;
						} else {
							msg.what = MSG_LOAD_FAIL;
							if (!StringUtils.isEmpty(result.getErr_msg())) {
								msg.obj = result.getErr_msg();
							}
							msg.arg1 = result.getErr_code();
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = MSG_EXCEPTION;
						msg.obj = e;
					}
					refreshHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 记录拨打电话
	 * 
	 * @param order_id
	 * @param shop_id
	 */
	private void reportCall(final String order_id, final String shop_id) {
		// Skipped without a network. The result is ignored and errors are only logged.
		if (NetUtil.isNetworkAvailable(this)) {
			// Runs on its own thread with nothing posted back, so the screen does not wait for it.
			new Thread() {
				public void run() {
					TreeMap<String, Object> params = new TreeMap<String, Object>();
					params.put("order_id", order_id);
					params.put("shop_id", shop_id);
					params.put("shop_mobile", dialedMobile);
					// The duration spans from the dial tap to when this thread runs, shortly after
					// the screen resumes.
					params.put("continuous_time", StringUtils.formatDuration(dialTimeMillis, System.currentTimeMillis()));
					try {
						ApiHelper.request(OrderDetailsActivity.this, params, ApiUrls.ORDER_CALL_RECORD, null);
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * 确认收货
	 * 
	 * @param order_id
	 */
	private void confirmReceipt(final String order_id) {
		// Unlike submitComment, no loading dialog is shown; the result still comes back through
		// refreshHandler.
		if (!NetUtil.isNetworkAvailable(this)) {
			DialogHelper.showToastRes(this, R.string.network_not_connected);
		} else {
			final TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("order_id", order_id);
			new Thread() {
				public void run() {
					Message msg = refreshHandler.obtainMessage();
					try {
						Result result = ApiHelper.request(OrderDetailsActivity.this, params, ApiUrls.ORDER_CONFIRM_RECEIPT, null);
						if (result.getSuccess() == 1) {
							msg.what = MSG_CONFIRM_RECEIPT;
						} else {
							msg.what = MSG_LOAD_FAIL;
							if (!StringUtils.isEmpty(result.getErr_msg())) {
								msg.obj = result.getErr_msg();
							}
							msg.arg1 = result.getErr_code();
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = MSG_EXCEPTION;
						msg.obj = e;
					}
					refreshHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Created during field setup on the main thread, so its callback runs there. Code 1 goes to
	 * payment, code 2 confirms receipt and code 3 only closes the dialog; in each case the
	 * DialogResult's errorMessage field carries the order id.
	 */
	private Handler payHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null && msg.obj instanceof DialogHelper.DialogResult && OrderDetailsActivity.this != null && !isFinishing()) {
					((DialogHelper.DialogResult) msg.obj).dialog.dismiss();
					// Arms the red-packet prompt; after PayOrderActivity returns, onResume reloads
					// and bindOrderDetails may show it.
					showRedPacket = true;
					// Stores the paying order id and origin 2 in prefs before PayOrderActivity
					// opens.
					PrefsHelper.putString(OrderDetailsActivity.this, "payingOrderId", ((DialogHelper.DialogResult) msg.obj).errorMessage);
					PrefsHelper.putInt(OrderDetailsActivity.this, "payingOrderFrom", 2);
					Bundle bundle = new Bundle();
					bundle.putString("order_id", ((DialogHelper.DialogResult) msg.obj).errorMessage);
					startActivityWithBundle(OrderDetailsActivity.this, PayOrderActivity.class, bundle);
				}
				break;
			case 2:
				if (msg.obj != null && msg.obj instanceof DialogHelper.DialogResult && OrderDetailsActivity.this != null && !isFinishing()) {
					((DialogHelper.DialogResult) msg.obj).dialog.dismiss();
				}
				// The order id for the receipt request comes from the dialog result, not from the
				// orderId field.
				confirmReceipt(((DialogHelper.DialogResult) msg.obj).errorMessage);
				break;
			case 3:
				if (msg.obj != null && msg.obj instanceof DialogHelper.DialogResult && OrderDetailsActivity.this != null && !isFinishing()) {
					((DialogHelper.DialogResult) msg.obj).dialog.dismiss();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 处理界面信息
	 */
	private Handler refreshHandler = new Handler(new Handler.Callback() {
		// Runs every outcome message on the main thread; each case updates views and lists and
		// several end with a reload.
		@Override
		public boolean handleMessage(Message msg) {
			// Done for every code, so even a failure reveals the content area and ends the
			// first-load state.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadDataLayout.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case MSG_EXCEPTION:
				refreshLayout.setRefreshing(false);
				if (msg.obj != null) {
					((AppException) msg.obj).makeToast(OrderDetailsActivity.this);
				}
				break;
			case MSG_LOAD_FAIL:
				refreshLayout.setRefreshing(false);
				if (msg.obj != null) {
					DialogHelper.showToast(OrderDetailsActivity.this, msg.obj.toString());
				}
				break;
			// Updates the view to the cancelled look at once, then reloads so bindOrderDetails
			// applies the server state. The order is removed from MainOrderFragment's unfinished
			// list only when MainActivity is still open.
			case MSG_CANCEL_ORDER_OK:
				if (!StringUtils.isEmpty(orderId)) {
					if (AppManager.getAppManager().getActivity(MainActivity.class) != null) {
						if (MainOrderFragment.instance != null) {
							MainOrderFragment.instance.removeNotFinishedOrder(Integer.parseInt(orderId));
						}
					}
					orderStateList.clear();
					orderLogAdapter.notifyDataSetChanged();
					cancelSuccessText.setVisibility(View.VISIBLE);
					phoneCancelText.setVisibility(View.VISIBLE);
					changePayText.setVisibility(View.GONE);
					orderStateButton.setText(R.string.order_phone_cancel);
					titleRightText.setVisibility(View.GONE);
					orderHintLayout.setVisibility(View.GONE);

					loadOrderDetails(orderId);
				}
				break;
			case MSG_SHOW_ERROR:
				if (msg.obj != null) {
					DialogHelper.showToast(OrderDetailsActivity.this, msg.obj.toString());
				}
				break;
			case MSG_LOAD_SUCCESS:
				// Ends the pull-to-refresh spinner once data arrives, whether the load was pulled
				// or not.
				if(refreshLayout.isRefreshing()){
					refreshLayout.setRefreshing(false);
				}
				if (msg.obj != null) {
					orderDetails = (OrderDetails) msg.obj;
					bindOrderDetails();
				}
				break;
			// Clears all three lists; if an order was bound before it reloads, otherwise it only
			// stops the spinner after 3000 ms.
			case MSG_REFRESH_LIST:
				orderStateList.clear();
				orderLogAdapter.notifyDataSetChanged();
				goodsList.clear();
				if(goodsAdapter!=null){
					goodsAdapter.notifyDataSetChanged();
				}
				actList.clear();
				actAdapter.notifyDataSetChanged();
				if(orderStatus != -1){
					loadOrderDetails(orderId);
				}else{
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							refreshLayout.setRefreshing(false);
						}
					}, 3000);
				}
				break;
			case MSG_URGE_ORDER:
				if (msg.obj != null) {
					// This local shadows the field inside the block only; the tracking check below
					// reads the field.
					OrderDetails orderDetails = (OrderDetails) msg.obj;
					showCallDialog(OrderDetailsActivity.this, orderDetails.shoppingCartShop.shop_mobile,
							orderDetails.shoppingCartShop.shop_mobile1);
				}
				if (orderDetails != null && orderDetails.shoppingCartShop != null) {
					if (appContext.isAnonymous()) {
						AppTrack.countClickWithTitle("OrderDetailPage", "订单详情页", orderDetails.shoppingCartShop.shop_name + ":"
							+ orderDetails.shoppingCartShop.shop_id + "被催单了", null);
					} else {
						AppTrack.countClickWithTitle("OrderDetailPage", "订单详情页", orderDetails.shoppingCartShop.shop_name + ":"
							+ orderDetails.shoppingCartShop.shop_id + "被催单了", "ozsru=" + appContext.getLoginId());
					}
				}
				break;
			// Shows the submitted rating and text from the Bundle at once, then reloads to refresh
			// the state log.
			case MSG_COMMENT_SUBMITTED:
				orderStateList.clear();
				orderLogAdapter.notifyDataSetChanged();
				commentLayout.setVisibility(View.GONE);
				completeCommentLayout.setVisibility(View.VISIBLE);
				if (msg.obj != null) {
					Bundle bundle = (Bundle) msg.obj;
					// Pattern "0.0" always keeps one decimal: 5.0f prints as "5.0".
					DecimalFormat df = new DecimalFormat("0.0");
					commentStarText.setText(df.format(bundle.getFloat("star"))
							+ "分");
					if (!StringUtils.isEmpty(bundle.getString("message"))) {
						commentLine.setVisibility(View.VISIBLE);
						commentContentText.setText(bundle.getString("message"));
					} else {
						commentLine.setVisibility(View.GONE);
						// With an empty message both the divider and the text view are hidden.
						commentContentText.setVisibility(View.GONE);
					}
				}
				loadOrderDetails(orderId);
				break;
			case MSG_CONFIRM_RECEIPT:
				if (!StringUtils.isEmpty(orderId)) {
					// Arms the red-packet prompt so the reload below can show it once the server
					// flags allow.
					showRedPacket = true;
					if (AppManager.getAppManager().getActivity(MainActivity.class) != null) {
						if (MainOrderFragment.instance != null) {
							MainOrderFragment.instance.removeNotFinishedOrder(Integer.parseInt(orderId));
						}
					}
					orderStateList.clear();
					orderLogAdapter.notifyDataSetChanged();

					// Swaps the pay panel for the comment form before the reload confirms the new
					// status.
					commentLayout.setVisibility(View.VISIBLE);
					uncompletePayLayout.setVisibility(View.GONE);

					loadOrderDetails(orderId);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 控制弹出电话列表
	 * 
	 * @param context
	 *            当前Activity对象
	 * @param mobile
	 * @param mobile1
	 */
	private void showCallDialog(final Activity context, String mobile, String mobile1) {
		// When the activity is finishing no dialog opens and a toast shows instead.
		if (!isFinishing()) {
			final CustomDialog phone_dialog = new CustomDialog(context, R.style.customDialogStyle);
			int index = 0;
			ActivityDisplayInfo screenInfo = null;
			// With no number at all only a toast shows; otherwise the dialog opens.
			if (StringUtils.isEmpty(mobile) && StringUtils.isEmpty(mobile1)) {
				DialogHelper.showToast(context, "该店铺没有电话");
			} else {
				if (index == 0) {
					screenInfo = new ActivityDisplayInfo(context);
				}
				View view = LayoutInflater.from(context).inflate(R.layout.view_phone_dialog_bottom, null);
				phone_dialog.setContentView(view);
				phone_dialog.setCanceledOnTouchOutside(true);
				Button button1 = (Button) view.findViewById(R.id.dialog_button1);
				View line = (View) view.findViewById(R.id.line1);
				Button button2 = (Button) view.findViewById(R.id.dialog_button2);
				// Two numbers fill both buttons in order; with one number button1 and its divider
				// are hidden and button2 shows whichever number is non-empty.
				if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(mobile1)) {
					button1.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
					button1.setText(mobile);
					button2.setText(mobile1);
				} else {
					button1.setVisibility(View.GONE);
					line.setVisibility(View.GONE);
					if (!StringUtils.isEmpty(mobile)) {
						button2.setText(mobile);
					} else {
						button2.setText(mobile1);
					}
				}
				button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						phone_dialog.dismiss();
						// Records the dial so onResume can report it once the user returns from
						// the dialer.
						dialedPhone = true;
						dialTimeMillis = System.currentTimeMillis();
						dialedMobile = ((Button) v).getText().toString().trim();
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						Intent phone_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ((Button) v).getText().toString().trim()));
						context.startActivity(phone_intent);
					}
				});
				button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						phone_dialog.dismiss();
						dialedPhone = true;
						dialedMobile = ((Button) v).getText().toString().trim();
						dialTimeMillis = System.currentTimeMillis();
						Intent phone_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ((Button) v).getText().toString().trim()));
						context.startActivity(phone_intent);
					}
				});
				view.findViewById(R.id.dialog_button_cancle).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						phone_dialog.dismiss();
					}
				});
				phone_dialog.show();
				// Window width is the screen width and -1 is MATCH_PARENT for the height.
				phone_dialog.getWindow().setLayout(screenInfo.getScreenWidth(), -1);
				phone_dialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
				// A touch on the dialog's root view closes the dialog and consumes the event.
				view.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (phone_dialog != null && phone_dialog.isShowing()) {
							phone_dialog.dismiss();
							return true;
						}
						return false;
					}
				});
			}
		} else {
			DialogHelper.showToast(this, "操作过于频繁");
		}
	}

	/**
	 * Consumes ACTION_MOVE so the list never scrolls or drags itself; down and up return false, so
	 * item taps still work.
	 */
	private void preventListScroll(ListView listview){
		listview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					return true;
				}
				return false;
			}
		});
	}
	private void bindOrderDetails() {
		// Kept for MSG_REFRESH_LIST, which reloads only after a status has been bound.
		orderStatus = orderDetails.status;
		// The red-packet prompt needs both server flags equal to 1 and the local flag armed.
		if (orderDetails.is_display == 1 && orderDetails.is_showdialog == 1) {
			if (showRedPacket) {
				showRedPacketDialog();
			}
		}
		// Status sets the title action and panels: 0 offers cancel, 1 and 2 complain, 3 is
		// cancelled, 4 and 5 show the comment form, 6 hides all panels, 7 shows the finished
		// comment and 8 only complains. Views are only shown or hidden, never reset, so a value
		// outside 0 to 8 keeps what the last bind left.
		if (orderDetails.status == 0) {
			titleRightText.setVisibility(View.VISIBLE);
			titleRightText.setText(R.string.order_cancel);
			completeCommentLayout.setVisibility(View.GONE);
			// pay_methods 2 and 3 get the cash label and 1 the online label; the button's click
			// branch depends on this label.
			if (orderDetails.pay_methods == 2 || orderDetails.pay_methods == 3) {// 货到付款
				orderStateButton.setText(R.string.order_pay_cash);
			} else if (orderDetails.pay_methods == 1) {
				orderStateButton.setText(R.string.order_pay_online);
			}
		} else if (orderDetails.status == 1 || orderDetails.status == 2) {
			titleRightText.setVisibility(View.VISIBLE);
			titleRightText.setText(R.string.complain);
			if (orderDetails.pay_methods == 2 || orderDetails.pay_methods == 3) {// 货到付款
				orderStateButton.setText(R.string.order_pay_cash);
			} else if (orderDetails.pay_methods == 1) {// 在线支付
				orderStateButton.setText(R.string.order_pay_online);
			}
		} else if (orderDetails.status == 3) {
			cancelSuccessText.setVisibility(View.VISIBLE);
			phoneCancelText.setVisibility(View.VISIBLE);
			changePayText.setVisibility(View.GONE);
			titleRightText.setVisibility(View.GONE);
			orderStateButton.setText(R.string.order_phone_cancel);
		} else if (orderDetails.status == 4) {
			titleRightText.setVisibility(View.VISIBLE);
			titleRightText.setText(R.string.complain);
			commentLayout.setVisibility(View.VISIBLE);
			completeCommentLayout.setVisibility(View.GONE);
			uncompletePayLayout.setVisibility(View.GONE);
		} else if (orderDetails.status == 5) {
			titleRightText.setVisibility(View.VISIBLE);
			titleRightText.setText(R.string.complain);
			commentLayout.setVisibility(View.VISIBLE);
			completeCommentLayout.setVisibility(View.GONE);
			uncompletePayLayout.setVisibility(View.GONE);
		} else if (orderDetails.status == 6) {
			titleRightText.setVisibility(View.GONE);
			completeCommentLayout.setVisibility(View.GONE);
			uncompletePayLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
		} else if (orderDetails.status == 7) {
			titleRightText.setVisibility(View.VISIBLE);
			titleRightText.setText(R.string.complain);
			completeCommentLayout.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
			uncompletePayLayout.setVisibility(View.GONE);
		} else if (orderDetails.status == 8) {
			titleRightText.setVisibility(View.VISIBLE);
			titleRightText.setText(R.string.complain);
			completeCommentLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			uncompletePayLayout.setVisibility(View.GONE);
		}
		// The change-pay link shows for pay methods 2 and 3 only when the shop takes online pay;
		// INVISIBLE keeps its space in the layout.
		if (orderDetails.pay_methods == 2 && orderDetails.shoppingCartShop != null && orderDetails.shoppingCartShop.is_online_pay == 1) {// 现金支付
			changePayText.setVisibility(View.VISIBLE);
		} else if (orderDetails.pay_methods == 3 && orderDetails.shoppingCartShop != null && orderDetails.shoppingCartShop.is_online_pay == 1) {// 刷卡支付
			changePayText.setVisibility(View.VISIBLE);
		} else {
			changePayText.setVisibility(View.INVISIBLE);
		}
		// A paid amount of exactly "0" overrides the labels above: e.g. status 0 with pay_methods
		// 1 and paid_amount "0" shows the cash label, so a tap runs checkReceiveStatus with type
		// 2.
		if ("0".equals(orderDetails.paid_amount)) {
			orderStateButton.setText(R.string.order_pay_cash);
			changePayText.setVisibility(View.INVISIBLE);
		}

		orderIdText.setText(getString(R.string.order_id, orderDetails.order_sn));
		if (orderDetails.shoppingAddress != null) {
			addressText.setText(getString(R.string.receive_address, orderDetails.shoppingAddress.address + " "
					+ orderDetails.shoppingAddress.street));
		}
		if (1 == orderDetails.pay_methods) {
			payWayText.setText("在线支付-微信支付");// 支付方式
		} else if (2 == orderDetails.pay_methods) {
			payWayText.setText("现金支付");// 支付方式
		} else if (3 == orderDetails.pay_methods) {
			payWayText.setText("刷卡支付");// 支付方式
		} else {
			// Any pay method other than 1 to 3 hides the whole pay-method row.
			payWayLayout.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(orderDetails.order_remark)) {
			remarkText.setText(orderDetails.order_remark.trim());
		} else {
			remarkText.setText("无");
		}
		if (!StringUtils.isEmpty(orderDetails.invoice_top)) {
			receiptText.setText(orderDetails.invoice_top.trim());
		} else {
			receiptInfoLayout.setVisibility(View.GONE);
			receiptLine.setVisibility(View.GONE);
		}
		// The returned coupon shows as name(sn) only when both fields are non-empty; otherwise its
		// row and divider hide.
		if (orderDetails.back_coupon != null && !StringUtils.isEmpty(orderDetails.back_coupon.coupon_name) && !StringUtils.isEmpty(orderDetails.back_coupon.sn)) {
			giveCouponLayout.setVisibility(View.VISIBLE);
			couponInfoText.setText(orderDetails.back_coupon.coupon_name + "(" + orderDetails.back_coupon.sn + ")");
		} else {
			giveCouponLine.setVisibility(View.GONE);
			giveCouponLayout.setVisibility(View.GONE);
		}
		if (orderDetails.shoppingCartShop != null && !StringUtils.isEmpty(orderDetails.shoppingCartShop.shop_name)) {
			shopNameText.setText(getString(R.string.order_shop, orderDetails.shoppingCartShop.shop_name));
		}

		if (!StringUtils.isEmpty(orderDetails.paid_amount)) {
			// paid_amount must parse as a double, or parseDouble throws.
			totalPriceText.setText(getString(R.string.order_total_price, StringUtils.formatPrice(Double.parseDouble(orderDetails.paid_amount))));
			SpannableStringBuilder total_price_style = new SpannableStringBuilder(totalPriceText.getText().toString().trim());
			// Colours the first 5 characters of the total line, so the text must be at least 5
			// characters long.
			total_price_style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comm_mainbody)), 0, 5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			totalPriceText.setText(total_price_style);
		}
		if (orderDetails.shoppingAddress != null && !StringUtils.isEmpty(orderDetails.shoppingAddress.mobile)) {
			phoneText.setVisibility(View.VISIBLE);
			phoneText.setText(getString(R.string.order_phone, orderDetails.shoppingAddress.mobile));
		} else {
			phoneText.setVisibility(View.GONE);
		}
		if (orderDetails.shoppingAddress != null && !StringUtils.isEmpty(orderDetails.shoppingAddress.consignee)) {
			receiveNameText.setVisibility(View.VISIBLE);
			receiveNameText.setText(orderDetails.shoppingAddress.consignee);
		} else {
			receiveNameText.setVisibility(View.GONE);
		}

		if (orderDetails.shoppingAddress != null) {
			receiveNameText.setText(orderDetails.shoppingAddress.consignee);
		}

		if (!StringUtils.isEmpty(orderDetails.lgs_price)) {
			lgsPriceText.setText(getString(R.string.fee, StringUtils.formatPrice(Double.parseDouble(orderDetails.lgs_price))));
		}
		// The lists are emptied before refilling so repeated loads do not stack duplicate rows;
		// orderLogList, buyProductList and activityList must all be non-null.
		if (orderStateList.size() > 0) {
			orderStateList.clear();
		}
		if (goodsList.size() > 0) {
			goodsList.clear();
		}
		if (actList.size() > 0) {
			actList.clear();
			actAdapter.notifyDataSetChanged();
		}
		orderStateList.addAll(orderDetails.orderLogList);
		// The state adapter also gets the whole details object along with its list.
		orderLogAdapter.setOrderDetails(orderDetails);
		orderLogAdapter.notifyDataSetChanged();
		goodsList.addAll(orderDetails.buyProductList);
		goodsAdapter.notifyDataSetChanged();
		Log.v("BaseActivity", "orderDetails.activityList-->>" + orderDetails.activityList);
		// The activity list is hidden when the order has no activities.
		if (orderDetails.activityList.size() > 0) {
			actListView.setVisibility(View.VISIBLE);
			actList.addAll(orderDetails.activityList);
			actAdapter.notifyDataSetChanged();
		} else {
			actListView.setVisibility(View.GONE);
		}

		// A coupon with name and price hides the delivery divider and shows its row unless the
		// trimmed price is "0", e.g. "5" shows a reduction of the formatted 5. Missing name or
		// price shows the divider instead, and no coupon hides both.
		if (orderDetails.coupon != null) {
			if (!StringUtils.isEmpty(orderDetails.coupon.coupon_name) && !StringUtils.isEmpty(orderDetails.coupon.coupon_price)) {
				deliveryLine.setVisibility(View.GONE);
				couponLayout.setVisibility(View.VISIBLE);
				if (!"0".equals(orderDetails.coupon.coupon_price.trim())) {
					couponContentText.setText(orderDetails.coupon.coupon_name + "(" + orderDetails.coupon.sn + ")");
					couponPriceText.setText(getString(R.string.fee_reduce, StringUtils.formatPrice(Double.parseDouble(orderDetails.coupon.coupon_price))));
				} else {
					couponLayout.setVisibility(View.GONE);
				}
			} else {
				deliveryLine.setVisibility(View.VISIBLE);
				couponLayout.setVisibility(View.GONE);
			}
		} else {
			deliveryLine.setVisibility(View.GONE);
			couponLayout.setVisibility(View.GONE);
		}

	}

	private void showRedPacketDialog() {
		// Disarmed before showing, so later reloads do not show it again until something arms it.
		showRedPacket = false;
		View view = LayoutInflater.from(this).inflate(R.layout.view_judge_dialog, null);
		final CustomDialog dialog = new CustomDialog(this, R.style.customDialogStyle);
		if (dialog != null) {
			// Not cancellable; only its two buttons close it, and the send button opens the share
			// dialog.
			dialog.setCancelable(false);
			dialog.setContentView(view);
			ImageView iv_order_hongbao = (ImageView) view.findViewById(R.id.iv_order_hongbao);
			iv_order_hongbao.setVisibility(View.VISIBLE);
			TextView content = (TextView) view.findViewById(R.id.dialog_line1);
			Button dialog_button_cancle = (Button) view.findViewById(R.id.dialog_button_cancle);
			Button dialog_button_ok = (Button) view.findViewById(R.id.dialog_button_ok);
			content.setText("送你一些红包，发给朋友们抢吧！");
			dialog_button_cancle.setText("稍后再说");
			dialog_button_ok.setText("马上发");
			dialog_button_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog_button_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showShareDialog();
				}
			});
			dialog.show();
		}
	}

	/**
	 * The dialog object is reused but its content is inflated again each time. Each entry closes
	 * it and shares the order's title, description, image and a bundled bitmap, with share_channel
	 * 1 to 4 added to redirect_url to tell the entries apart.
	 */
	private void showShareDialog() {
		ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(this);
		if (shareDialog == null) {
			shareDialog = new CustomDialog(this, R.style.customDialogStyle);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.view_common_dialog2, null);
		LinearLayout ll_share3 = (LinearLayout) view.findViewById(R.id.ll_share3);
		LinearLayout ll_share4 = (LinearLayout) view.findViewById(R.id.ll_share4);
		Button but_cancel_invite = (Button) view.findViewById(R.id.but_cancel_invite);
		view.findViewById(R.id.but_button1).setVisibility(View.GONE);
		shareDialog.setContentView(view);
		view.findViewById(R.id.ll_share1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				ShareHelper.getInstance(OrderDetailsActivity.this).shareToWeixin(orderDetails.share_title, orderDetails.share_desc,
						orderDetails.image_url, BitmapFactory.decodeResource(getResources(), R.drawable.ic_bouns),
						orderDetails.redirect_url + "&share_channel=1");
			}
		});
		view.findViewById(R.id.ll_share2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				ShareHelper.getInstance(OrderDetailsActivity.this).shareToWeixinCircle(orderDetails.share_title, orderDetails.share_desc,
						orderDetails.image_url, BitmapFactory.decodeResource(getResources(), R.drawable.ic_bouns),
						orderDetails.redirect_url + "&share_channel=2");
			}
		});
		// Entry 3 gets its listener only when appContext reports the share app installed.
		if(!appContext.isShareAppInstalled()){
			ll_share3.setVisibility(View.GONE);
		}else{
			ll_share3.setVisibility(View.VISIBLE);
			ll_share3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
					// Entry 3 joins title and description into one text and passes an image url in
					// which the regex turns every "1." into "2.", e.g. "a1.png" becomes "a2.png".
					ShareHelper.getInstance(OrderDetailsActivity.this).shareToSina(orderDetails.share_title + orderDetails.share_desc,
							orderDetails.image_url.replaceAll("1\\.", "2\\."), BitmapFactory.decodeResource(getResources(), R.drawable.ic_bouns),
							orderDetails.redirect_url + "&share_channel=3");
				}
			});
		}
		ll_share4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				ShareHelper.getInstance(OrderDetailsActivity.this).shareToQQ(orderDetails.share_title, orderDetails.share_desc, orderDetails.image_url,
						BitmapFactory.decodeResource(getResources(), R.drawable.ic_bouns), orderDetails.redirect_url + "&share_channel=4");
			}
		});
		but_cancel_invite.setBackgroundResource(R.drawable.bg_red_white_corn);
		but_cancel_invite.setTextColor(getResources().getColor(R.color.red));
		but_cancel_invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
		// These run last, after the install check, so the dialog shows entries 1 and 2 and the
		// cancel button.
		ll_share3.setVisibility(View.GONE);
		ll_share4.setVisibility(View.GONE);
		shareDialog.show();
		// Full screen width with MATCH_PARENT height, as in showCallDialog.
		shareDialog.getWindow().setLayout(screenInfo.getScreenWidth(), -1);
		shareDialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Adds nothing beyond the base class handling.
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * Pull-to-refresh: reloads only for an order that is bound and not in a final status; other
	 * cases just stop the spinner after 3000 ms.
	 */
	private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			if(orderDetails != null){
				// Statuses 3, 6, 7 and 8 get no request; the spinner stops by itself after 3
				// seconds.
				if(orderDetails.status == 3 || orderDetails.status == 6 || orderDetails.status == 7 || orderDetails.status == 8){
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							refreshLayout.setRefreshing(false);
						}
					}, 3000);
				}else{
					orderStateList.clear();
					orderLogAdapter.notifyDataSetChanged();
					// MSG_REFRESH_LIST clears all lists and, since a status is bound here,
					// reloads.
					refreshHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				}
			}else{
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				}, 3000);
			}
		}
		
	}
}
