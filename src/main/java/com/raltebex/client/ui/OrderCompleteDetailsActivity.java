/*
 * Shows one order's details and lets the user rate a finished order or open a complaint about it.
 * initViews reads the order id from the intent extras, wires the views and three list adapters,
 * then loadOrderDetails fetches the order on a background thread; submitComment posts a rating the
 * same way. Both workers report through the single handler, which always clears the loading UI and
 * then either binds the result through bindOrderDetails, shows a just-posted comment and reloads,
 * or shows an error toast. The complaint button goes through queryComplaintState, whose callback
 * picks the next screen from the response code, while onClick and the refresh listener act only
 * once the handler has stored orderDetails.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.api.request.CheckComplaintRequest;
import com.raltebex.client.adapter.OrderActAdapter;
import com.raltebex.client.adapter.OrderGoodsAdapter;
import com.raltebex.client.adapter.OrderStateAdapter;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.bean.OrderDetails;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.fragment.MainOrderFragment;
import com.raltebex.client.network.NetUtil;
import com.lordebex.raltebex.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class OrderCompleteDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView orderStateListView, goodsListView, activityListView;
	private TextView orderIdText, addressText, shopNameText,
			logisticsPriceText;
	private TextView totalPriceText, phoneText,receiverNameText, commentStarText,
			commentContentText,couponContentText,couponPriceText,payWayText;
	private TextView starText;
	private EditText commentEdit;
	private RatingBar ratingBar;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout commentLayout, commentSection;
	private View commentLine,deliveryLine;
	/**
	 * These three lists back the adapters. bindOrderDetails clears and refills them in place, so
	 * the adapters keep pointing at the same list objects.
	 */
	private List<OrderDetails.OrderState> orderStateList = new ArrayList<OrderDetails.OrderState>();
	private List<OrderDetails.OrderGoods> goodsList = new ArrayList<OrderDetails.OrderGoods>();
	private List<OrderDetails.OrderAct> activityList = new ArrayList<OrderDetails.OrderAct>();
	private OrderStateAdapter orderStateAdapter;
	private OrderGoodsAdapter goodsAdapter;
	private OrderActAdapter activityAdapter;
	/**
	 * Empty until initViews reads the "order_id" extra. loadOrderDetails returns without a request
	 * when StringUtils.isEmpty reports it empty.
	 */
	private String orderId = "";
	/**
	 * Null until the handler gets a MSG_LOAD_OK with a non-null result. Until then the comment
	 * button does nothing and a pull-to-refresh only stops its spinner after three seconds.
	 */
	private OrderDetails orderDetails;
	private RelativeLayout loadLayout,couponLayout;
	private LoadingDialog loadingDialog;
	private TextView remarkText,receiptInfoText,giveCouponInfoText;
	private RelativeLayout payWayLayout,receiptLayout,giveCouponLayout;
	private View receiptInfoLine,giveCouponLine;
	/**
	 * Values for msg.what. The handler's switch tells the four outcomes apart by these distinct
	 * numbers, so a new code needs a new value.
	 */
	public final static int  MSG_COMMENT_OK = 2;
	private static final int MSG_LOAD_OK = 1;
	private static final int MSG_ERROR_TOAST = 0;
	private static final int MSG_EXCEPTION = -1;
	/**
	 * Replaced on each complaint query. The loader is handed this object to report back to.
	 */
	private ResultCallback complaintCallback;
	/**
	 * Built in a field initializer with no Looper argument, so it is bound to the thread that
	 * creates the activity. That is why the worker threads send results here instead of touching
	 * views. Returning false also lets the Handler run its own handleMessage, which does nothing
	 * for a plain Handler.
	 */
	private Handler handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			// Every message, success or failure, first takes down the dialog, the full-screen
			// loading layout and the refresh spinner, so no path leaves them showing.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadLayout.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
			switch (msg.what) {
			case MSG_LOAD_OK:
				// A null result keeps whatever details were bound before.
				if (msg.obj != null) {
					orderDetails = (OrderDetails) msg.obj;
					bindOrderDetails();
				}
				break;
			case MSG_COMMENT_OK:

				// Clears the old state steps right away. The reload below refills them through
				// bindOrderDetails once fresh details arrive.
				orderStateList.clear();
				orderStateAdapter.notifyDataSetChanged();
				commentLayout.setVisibility(View.GONE);
				commentSection.setVisibility(View.VISIBLE);
				// The Bundle built by submitComment lets the posted star and text show at once,
				// before the reload returns.
				if (msg.obj != null) {
					Bundle b = (Bundle) msg.obj;
					commentStarText.setText(getResources().getString(
							R.string.shop_star, b.getFloat("star")));
					commentContentText.setText(b.getString("message"));
				}

				loadOrderDetails(orderId, true);
				// The order list on the main screen is told about the order only when MainActivity
				// is still open and the fragment instance exists. It gets the order id as an int.
				if (AppManager.getAppManager().getActivity(MainActivity.class) != null
						&& MainOrderFragment.instance != null) {
					MainOrderFragment.instance.markFinishedOrderStatus(Integer
							.parseInt(orderId));
				}
				break;
			case MSG_EXCEPTION:
				if (msg.obj != null) {
					((AppException) msg.obj)
							.makeToast(OrderCompleteDetailsActivity.this);
				}
				break;
			case MSG_ERROR_TOAST:
				// With no server message, obj stays null and no toast appears. arg1 carries the
				// error code but nothing here reads it.
				if (msg.obj != null) {
					DialogHelper.showToast(OrderCompleteDetailsActivity.this,
							msg.obj.toString());
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_complete_details);
		
		initViews();
	}
	@SuppressLint("InlinedApi")
	private void initViews() {
		
		// With no extras, orderId stays empty, no request is made, and the loading layout stays
		// visible.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			orderId = b.getString("order_id");
		}
		loadingDialog = new LoadingDialog(this);
		// The dialog cannot be dismissed by the user. Only the handler closes it.
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadLayout = (RelativeLayout) findViewById(R.id.load_data_layout);
		loadLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.titile_left_imageview).setOnClickListener(this);
		((TextView) findViewById(R.id.titile_text))
				.setText(R.string.order_details);
		findViewById(R.id.titile_right_text).setOnClickListener(this);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.order_complete_RefreshLayout);
		refreshLayout.setColorScheme(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		refreshLayout.setOnRefreshListener(new RefreshListener());
		orderStateListView = (ListView) findViewById(R.id.order_complete_lv_order_state);
		goodsListView = (ListView) findViewById(R.id.order_complete_lv_goods);
		activityListView = (ListView) findViewById(R.id.order_complete_lv_act);
		// 发票信息
		receiptInfoLine = findViewById(R.id.v_receipt_info);
		// 优惠赠送
		giveCouponLine = findViewById(R.id.v_givecoupon);
		// Move events on all three lists are consumed, so none of them scrolls on its own inside
		// the page.
		setTouchMoveIntercept(orderStateListView);
		setTouchMoveIntercept(goodsListView);
		setTouchMoveIntercept(activityListView);
		orderIdText = (TextView) findViewById(R.id.order_complete_order_id);
		//收货地址
		addressText = (TextView) findViewById(R.id.order_complete_address);
		//收货人电话
		phoneText=(TextView)findViewById(R.id.order_complete_phone);
		//收货人姓名
		receiverNameText=(TextView)findViewById(R.id.order_complete_receive_name);
		//店铺名称
		shopNameText = (TextView) findViewById(R.id.order_complete_shop_name);
		//配送费
		logisticsPriceText = (TextView) findViewById(R.id.order_complete_lgs_price);
		//应付总额
		totalPriceText = (TextView) findViewById(R.id.order_complete_total_price);
		commentEdit = (EditText) findViewById(R.id.et_comment);
		commentEdit.setFilters(new InputFilter[] { StringUtils.createInputFilter() });
		starText = (TextView) findViewById(R.id.order_star);
		ratingBar = (RatingBar) findViewById(R.id.order_ratingBar);
		// Mirrors the bar's current rating into starText through the shop_star format string each
		// time the rating changes.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				starText.setText(getResources().getString(R.string.shop_star,
						ratingBar.getRating()));
			}
		});
		//优惠劵布局
		couponLayout=(RelativeLayout)findViewById(R.id.order_coupon);
		//优惠劵名称
		couponContentText=(TextView)findViewById(R.id.order_coupon_content);
		//优惠劵金额
		couponPriceText=(TextView)findViewById(R.id.order_coupon_price);
		
		commentLayout = (LinearLayout) findViewById(R.id.ll_order_comment);
		commentSection = (LinearLayout) findViewById(R.id.order_complete_comment);
		commentLine = findViewById(R.id.order_complete_comment_line);
		commentStarText = (TextView) findViewById(R.id.order_complete_comment_star);
		commentContentText = (TextView) findViewById(R.id.order_complete_comment_content);
		//优惠劵分割线
		deliveryLine=findViewById(R.id.line_delivery);
		findViewById(R.id.titile_right_text).setOnClickListener(this);
		findViewById(R.id.bt_comment).setOnClickListener(this);
		//支付方式
		payWayText=(TextView)findViewById(R.id.tv_diffpayway);
		//订单备注
		remarkText=(TextView)findViewById(R.id.tv_remark_info);
		//发票信息
		receiptInfoText=(TextView)findViewById(R.id.tv_receipt_info);
		//优惠赠送
		giveCouponInfoText=(TextView)findViewById(R.id.tv_givecoupon_info);
		//支付方式布局
		payWayLayout=(RelativeLayout)findViewById(R.id.rl_pay_way);
		//发票信息布局
		receiptLayout=(RelativeLayout)findViewById(R.id.rl_receipt_info);
		//优惠赠送布局
		giveCouponLayout=(RelativeLayout)findViewById(R.id.rl_givecoupon);
		
		// Only the state adapter is also given the handler.
		orderStateAdapter = new OrderStateAdapter(this, orderStateList,
				handler);
		goodsAdapter = new OrderGoodsAdapter(this, goodsList);
		activityAdapter = new OrderActAdapter(this, activityList);
		orderStateListView.setAdapter(orderStateAdapter);
		goodsListView.setAdapter(goodsAdapter);
		activityListView.setAdapter(activityAdapter);

		// The first load starts here, after every view and adapter the handler and
		// bindOrderDetails use has been assigned.
		loadOrderDetails(orderId, true);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_left_imageview:
			finishActivity(this);
			break;
		case R.id.titile_right_text:
			queryComplaintState(orderId);			
			break;
		case R.id.bt_comment:
			// The rating is cast to int before sending, so 3.5 stars goes out as 3. Anything below
			// one star becomes 0, and submitComment rejects that with a toast. The shop id comes
			// from the loaded details, so nothing is sent before they arrive.
			if (orderDetails != null) {

				if (orderDetails.shoppingCartShop != null) {
					submitComment(orderId, (int) ratingBar.getRating(),
							commentEdit.getText().toString().trim(),
							orderDetails.shoppingCartShop.shop_id);
				}
			}

			break;
		default:
			break;
		}
	}
	/**
	 * Builds a complaint-check request for the order, wraps it in RootResultLoader and starts it.
	 * The next screen is chosen entirely inside the callback, and the boolean returned here is
	 * always false.
	 */
	private boolean queryComplaintState(final String str_order_id){
		  ApiRequest<JSONObject> api = new CheckComplaintRequest(str_order_id);
			RootResultLoader<?> warpperApi = new RootResultLoader<>(api);
			complaintCallback = new ResultCallback() {

				@Override
				public void deliverSuccess(RootResult data) {
					
					// 9015: 该订单已被投诉
					if (Integer.parseInt(data.mErrorCode)!= 9015) {
						// For any code other than 9015, the complaint form opens with the order id
						// under the key "orderid".
						Bundle b = new Bundle();
						b.putCharSequence("orderid", str_order_id);
						startActivityWithBundle(OrderCompleteDetailsActivity.this,ComplainReasonActivity.class,b);
					} else{
						
						// The server's message is forwarded so the already-complained screen can
						// show it.
						Bundle b = new Bundle();
						b.putString("msg", data.mErrorMsg);
						startActivityWithBundle(OrderCompleteDetailsActivity.this,HaveBeenComplaints.class,b);
					}
				}

				// Failures show the error toast for their code.
				@Override
				public void deliverFailure(int errorCode, String errorMsg) {
					AppException.http(errorCode).makeToast(OrderCompleteDetailsActivity.this);
				}
			};
			warpperApi.load(complaintCallback, null);
		
	    return false;
			
	}
	/**
	 * Checks run in this order: empty id first, then network state. Either one returns before any
	 * thread starts or any message goes to the handler.
	 */
	private void loadOrderDetails(final String order_id, boolean isRefresh) {
		if (StringUtils.isEmpty(order_id)) {
			return;
		}
		if (!NetUtil.isNetworkAvailable(this)) {
			DialogHelper.showToastRes(this, R.string.network_not_connected);
			return;
		}
		// Each request gets its own map, which keeps keys such as star or shop_id from a
		// previous request out of this one.
		final TreeMap<String, Object> params = new TreeMap<String, Object>();
		// ApiHelper.request returns its Result directly, so it runs on a plain thread. Only the
		// filled Message crosses back to the UI thread.
		new Thread() {
			public void run() {
				// Every branch below fills this one pooled Message, and exactly one sendMessage
				// follows. The handler therefore always gets a single outcome.
				Message msg = handler.obtainMessage();
				try {
					params.put("order_id", order_id);
					Result result = ApiHelper
							.request(OrderCompleteDetailsActivity.this,
									params, ApiUrls.ORDER_DETAIL,
									OrderDetails.class);
					// A success value of 1 carries the parsed OrderDetails. Any other value
					// becomes an error toast with the optional server message, plus the error code
					// in arg1.
					if (result.getSuccess() == 1) {
						msg.what = MSG_LOAD_OK;
						msg.obj = result.getObject();
					} else {
						msg.what = MSG_ERROR_TOAST;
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
				handler.sendMessage(msg);
			}
		}.start();

	}

	private void submitComment(final String orderid, final int star,
			final String message, final String shop_id) {
		// A zero rating is refused before the network check, so it toasts even when offline.
		if (star == 0) {
			DialogHelper.showToast(this, "亲，给个评分呗");
			return;
		}
		if (!NetUtil.isNetworkAvailable(this)) {
			DialogHelper.showToastRes(this, R.string.network_not_connected);
			return;
		}
		// A fresh map for the same reason as in loadOrderDetails, so an order_id-only detail
		// request leaves nothing behind here.
		final TreeMap<String, Object> params = new TreeMap<String, Object>();
		// Shown before the thread starts. The handler dismisses it whichever message arrives.
		loadingDialog.show();
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					params.put("order_id", orderid);
					params.put("star", star);
					params.put("message", message);
					params.put("shop_id", shop_id);
					Result result = ApiHelper.request(
							OrderCompleteDetailsActivity.this, params,
							ApiUrls.ORDER_COMMENT, null);
					if (result.getSuccess() == 1) {
						msg.what = MSG_COMMENT_OK;
						Bundle b = new Bundle();
						// Stored with putFloat because the handler reads it back with getFloat. A
						// key with a different type would read back as the default.
						b.putFloat("star", star);
						b.putString("message", message);
						msg.obj = b;
					} else {
						msg.what = MSG_ERROR_TOAST;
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
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Returns true only for ACTION_MOVE, which swallows drags while down and up events still reach
	 * the list. Taps on rows keep working, but the list never scrolls itself.
	 */
	private void setTouchMoveIntercept(ListView listview) {
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
	}

	/**
	 * Reads orderDetails, which the handler has just set. Status 6, 7 and 8 relabel the title's
	 * right text as a complaint action, 3 hides it, and 4 or 5 also show the comment entry form.
	 * Other statuses keep the layout's own label.
	 */
	@SuppressWarnings("deprecation")
	private void bindOrderDetails() {
		if (orderDetails.status==8||orderDetails.status==7||orderDetails.status==6) {
			((TextView)findViewById(R.id.titile_right_text)).setText(R.string.complain);
		}else if (orderDetails.status==3) {
			((TextView)findViewById(R.id.titile_right_text)).setVisibility(View.GONE);
		}

		if (orderDetails.status == 4||orderDetails.status==5) {
			commentLayout.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.titile_right_text)).setText(R.string.complain);
		} else {
			commentLayout.setVisibility(View.GONE);
		}
		// The comment section shows only when a comment map exists with a non-empty star. The star
		// string is parsed and given one decimal, so "4" is shown as 4.0 with the 分 suffix.
		if (orderDetails.orderCommentMap != null) {
			if (!StringUtils.isEmpty(orderDetails.orderCommentMap.star)) {
				
				DecimalFormat df = new DecimalFormat("0.0");//格式化小数                                      
				commentSection.setVisibility(View.VISIBLE);
				commentStarText.setText((df.format(Float.parseFloat(orderDetails.orderCommentMap.star)))+"分");
				if (!StringUtils.isEmpty(orderDetails.orderCommentMap.message)) {
					commentLine.setVisibility(View.VISIBLE);
					commentContentText
							.setText(orderDetails.orderCommentMap.message);
				}else {
					// With no comment text, both the divider and the content text are hidden.
					commentLine.setVisibility(View.GONE);
					commentContentText.setVisibility(View.GONE);
				}
			} else {
				commentSection.setVisibility(View.GONE);
			}
		} else {
			commentSection.setVisibility(View.GONE);
		}
		
		orderIdText.setText(getString(R.string.order_id,orderDetails.order_sn));
		if (orderDetails.shoppingAddress!=null) {
			// Address and street are joined directly, with no separator, before being put into the
			// receive_address format.
			addressText.setText(getString(R.string.receive_address,orderDetails.shoppingAddress.address
					+ orderDetails.shoppingAddress.street));
		}
		//支付方式
		if (1==orderDetails.pay_methods) {
			payWayText.setText("在线支付-微信支付");
		}else if (2==orderDetails.pay_methods) {
			payWayText.setText("现金支付");
		}else if (3==orderDetails.pay_methods) {
			payWayText.setText("刷卡支付");
		}else {
			payWayLayout.setVisibility(View.GONE);
		}
		//订单备注
		if (!StringUtils.isEmpty(orderDetails.order_remark)) {
			remarkText.setText(orderDetails.order_remark);
		}else {
			remarkText.setText("无");
		}
		//发票信息
		if (!StringUtils.isEmpty(orderDetails.invoice_top)) {
			
			receiptInfoText.setText(orderDetails.invoice_top);
		}else {
			receiptInfoLine.setVisibility(View.GONE);
			receiptLayout.setVisibility(View.GONE);
		}
		//赠送优惠劵信息
		
		if (orderDetails.back_coupon!=null&&!StringUtils.isEmpty(orderDetails.back_coupon.coupon_name)
				&&!StringUtils.isEmpty(orderDetails.back_coupon.sn)) {
			giveCouponLayout.setVisibility(View.VISIBLE);
			giveCouponInfoText.setText(orderDetails.back_coupon.coupon_name+"("+orderDetails.back_coupon.sn+")");
		}else {
			giveCouponLine.setVisibility(View.GONE);
			giveCouponLayout.setVisibility(View.GONE);
		}
		if (orderDetails.shoppingCartShop != null&&!StringUtils.isEmpty(orderDetails.shoppingCartShop.shop_name)) {
			shopNameText.setText(getString(R.string.order_shop,orderDetails.shoppingCartShop.shop_name));
		}
		//应付总额
		if (!StringUtils.isEmpty(orderDetails.paid_amount)) {
			// paid_amount is parsed as a double and formatted into order_total_price. The span
			// below then colours characters 0 to 4 of that text, so the formatted text must have
			// at least five characters, because setSpan rejects an end past the length.
			totalPriceText.setText(getString(R.string.order_total_price,StringUtils.formatPrice(Double.parseDouble(orderDetails.paid_amount))));
			SpannableStringBuilder total_price_style=new SpannableStringBuilder(totalPriceText.getText().toString().trim());
			total_price_style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comm_mainbody)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			totalPriceText.setText(total_price_style);
		}
		if (orderDetails.shoppingAddress!=null&&!StringUtils.isEmpty(orderDetails.shoppingAddress.mobile)) {
			phoneText.setVisibility(View.VISIBLE);
			phoneText.setText(orderDetails.shoppingAddress.mobile);
		}else {
			phoneText.setVisibility(View.GONE);
		}
		if (orderDetails.shoppingAddress!=null&&!StringUtils.isEmpty(orderDetails.shoppingAddress.consignee)) {
			receiverNameText.setVisibility(View.VISIBLE);
			receiverNameText.setText(orderDetails.shoppingAddress.consignee);
		}else {
			receiverNameText.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(orderDetails.lgs_price)) {
			logisticsPriceText.setText(getString(R.string.fee,StringUtils.formatPrice(Double.parseDouble(orderDetails.lgs_price))));
		}
		// The lists are emptied before refilling so a reload replaces rows rather than appending
		// them. The activity adapter is notified at once because its list may stay empty.
		if (orderStateList.size() > 0) {
			orderStateList.clear();
		}
		if (goodsList.size() > 0) {
			goodsList.clear();
		}
		if (activityList.size() > 0) {
			activityList.clear();
			activityAdapter.notifyDataSetChanged();
		}
		// addAll needs orderLogList and buyProductList to be non-null. The state adapter gets the
		// whole details object as well as the log rows.
		orderStateList.addAll(orderDetails.orderLogList);
		orderStateAdapter.setOrderDetails(orderDetails);
		orderStateAdapter.notifyDataSetChanged();

		goodsList.addAll(orderDetails.buyProductList);
		goodsAdapter.notifyDataSetChanged();
		// An empty activity list hides its ListView instead of leaving a blank area.
		if (orderDetails.activityList.size() > 0) {
			activityListView.setVisibility(View.VISIBLE);
			activityList.addAll(orderDetails.activityList);
			activityAdapter.notifyDataSetChanged();
		} else {
			activityListView.setVisibility(View.GONE);
		}
		
		// The coupon row shows only when both name and price are non-empty. A price of "5" fills
		// in "name(sn)" and the fee_reduce amount. A price of exactly "0" after trimming keeps the
		// row visible but leaves its texts as they were.
		if (orderDetails.coupon!=null) {
			if (!StringUtils.isEmpty(orderDetails.coupon.coupon_name)&&!StringUtils.isEmpty(orderDetails.coupon.coupon_price)) 
			{
				couponLayout.setVisibility(View.VISIBLE);
				deliveryLine.setVisibility(View.VISIBLE);
				if (!"0".equals(orderDetails.coupon.coupon_price.trim())) {
					couponContentText.setText(orderDetails.coupon.coupon_name+"("+orderDetails.coupon.sn+")");
					couponPriceText.setText(getString(R.string.fee_reduce,StringUtils.formatPrice(Double.parseDouble(orderDetails.coupon.coupon_price))));
				}else {
					deliveryLine.setVisibility(View.VISIBLE);
					couponLayout.setVisibility(View.VISIBLE);
				}
			}else {
				deliveryLine.setVisibility(View.GONE);
				couponLayout.setVisibility(View.GONE);
			}
		}else {
			deliveryLine.setVisibility(View.GONE);
			couponLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only an order with status 4 is really reloaded on pull. Any other status, or no details yet,
	 * just stops the spinner after 3000 ms without a request.
	 */
	private class RefreshListener implements
			SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			if (orderDetails != null) {
				if (orderDetails.status == 4) {
					loadOrderDetails(orderId, false);
				} else {
					// onRefresh runs on the UI thread, so this new Handler posts the spinner reset
					// back to that thread.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							refreshLayout.setRefreshing(false);
						}
					}, 3000);
				}
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				}, 3000);
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the superclass runs here. Nothing on this screen reacts to a returned result.
		super.onActivityResult(requestCode, resultCode, data);

	}
	 /**
	   * 页面统计
	   */
	  @Override
	  protected void onResume() {
	    super.onResume();
	    // The same page view, OrderDetailPage, is counted either way. The "ozsru=" parameter built
	    // from getTrackParam is added only when isOzsruMissing is false; otherwise null is passed
	    // in its place.
	    if (com.raltebex.client.comm.AppContext.getContext().isOzsruMissing()) {

	      com.a.a.AppTrack.countViewWithTitle("OrderDetailPage","订单详情页",null);
	    }else {
	      com.a.a.AppTrack.countViewWithTitle("OrderDetailPage","订单详情页","ozsru="+com.raltebex.client.comm.AppContext.getContext().getTrackParam());
	    }
	  }
}
