/*
 * Shows the user's coupons in a pull-to-refresh list. When the is_coupon extra is not set, it is
 * in selection mode and lets the user pick a coupon for an order, returning it as the activity
 * result. requestCoupons fetches the list on a background thread and posts a Message to
 * refreshHandler. The message's what field holds the coupon count or a negative error code, and
 * arg1 holds the action that started the request. The handler merges the data through
 * updateCoupons and switches between the list, the empty view and error handling. A dialog adds a
 * coupon by serial number or opens the QR scanner, and addCouponBySn reports to callbackHandler,
 * which reloads the list on success.
 */
package com.raltebex.client.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltebex.client.adapter.CouponAdapter;
import com.raltebex.client.bean.CouponList;
import com.raltebex.client.bean.CouponList.Coupon;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.view.CustomDialog;
import com.raltebex.client.view.PullToRefreshListView;
import com.raltebex.client.zxing.CaptureActivity;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class UserCouponActivity extends BaseActivity implements OnClickListener {

	/**
	 * Message.what set when the server replies with err_code 9001; the list handler then opens the
	 * login screen, but only while isActive is true.
	 */
	private static final int ERROR_CODE_LOGIN_REQUIRED = -9001;

	/**
	 * Message.what for any other unsuccessful server reply; the handler shows the reply's err_msg
	 * as a toast.
	 */
	private static final int ERROR_CODE_SERVER = -4;

	/**
	 * RESULT_EMPTY means zero coupons to the list handler, but a failed add to callbackHandler.
	 */
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_EMPTY = 0;
	private static final int RESULT_EXCEPTION = -1;

	/**
	 * True when the is_coupon extra is set. It hides the not-use button, queries
	 * USABLE_COUPON_LIST instead of MY_COUPON_LIST, sends no orderinfo and registers no item click
	 * listener.
	 */
	boolean isCouponMode;
	private PullToRefreshListView listView;
	private View footerView;
	private TextView footerMoreText;
	private ProgressBar footerProgress;
	private CouponAdapter couponAdapter;
	/**
	 * Count of coupons received. It is replaced on actions 1, 2 and 4 and increased on action 3,
	 * and the next page number is derived from it.
	 */
	private int loadedCount;

	/**
	 * Replaced by refreshList on every resume; the scroll and refresh listeners read this field
	 * when they fire, so they always post to the newest handler.
	 */
	private Handler refreshHandler;

	private List<Coupon> coupons = new ArrayList<Coupon>();
	/**
	 * Reused by every list request: it is cleared, refilled, then read by the background thread.
	 */
	private TreeMap<String, Object> requestParams;

	private String mineOrderId;
	private TextView errorText;
	private ImageView errorIcon;
	private View errorLayout;
	private ImageView leftImage;
	private TextView titleText;
	private ImageView rightImage;
	private LoadingDialog loadingDialog;
	private Button notUseButton;
	private TextView couponRuleText;
	private String orderInfo = "";
	/**
	 * Stays 0 when no couponId extra is present; passed to CouponAdapter.
	 */
	private int couponId;// from activity

	/**
	 * Cleared in onPause so that a login-required reply arriving while hidden does not start the
	 * login screen.
	 */
	private boolean isActive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		if (isCouponMode) {
			// Logs a page view whose name depends on the mode, with the ozsru value attached only
			// when it is present.
			if (com.raltebex.client.comm.AppContext.getContext().isOzsruMissing())
				com.a.a.AppTrack.countViewWithTitle("UseDiscountCouponPage", "使用优惠券页", null);
			else
				com.a.a.AppTrack.countViewWithTitle("UseDiscountCouponPage", "使用优惠券页", "ozsru=" + com.raltebex.client.comm.AppContext.getContext().getOzsru());
		} else {
			if (com.raltebex.client.comm.AppContext.getContext().isOzsruMissing())
				com.a.a.AppTrack.countViewWithTitle("MyDiscountCouponPage", "我的优惠券页", null);
			else
				com.a.a.AppTrack.countViewWithTitle("MyDiscountCouponPage", "我的优惠券页", "ozsru=" + com.raltebex.client.comm.AppContext.getContext().getOzsru());
		}
		// Closes any tip popup left over before the pause, then reloads from page 1 with action 2.
		dismissPopup(tipPopup);
		refreshList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	private void initViews() {
		couponRuleText = (TextView) findViewById(R.id.coupon_rule);
		errorLayout = findViewById(R.id.error_layout);
		errorIcon = (ImageView) findViewById(R.id.ic_error);
		errorText = (TextView) findViewById(R.id.error_text_view);
		notUseButton = (Button) findViewById(R.id.but_coupon_notuse);
		titleText = (TextView) findViewById(R.id.titile_text);
		titleText.setText(R.string.coupon_mine);
		leftImage = (ImageView) findViewById(R.id.titile_left_imageview);
		rightImage = (ImageView) findViewById(R.id.titile_right_imageview);
		rightImage.setBackgroundResource(R.drawable.ic_coupon_add);
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
		couponRuleText.setOnClickListener(this);
		notUseButton.setOnClickListener(this);
		// Runs after the views are found, because it changes the title and the not-use button.
		parseIntentExtras();
	}

	public void parseIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mineOrderId = extras.getString("mine_order");
			orderInfo = extras.getString("orderinfo");
			couponId = extras.getInt("couponId");
			isCouponMode = extras.getBoolean("is_coupon", false);
		}
		if (isCouponMode)
			notUseButton.setVisibility(View.GONE);
		else
			titleText.setText("使用优惠券");
	}

	private void initData() {
		// An exception while building the list is printed and swallowed, so the activity stays
		// open with whatever parts were set up.
		try {
			initList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InflateParams")
	private void initList() {
		couponAdapter = new CouponAdapter(this, coupons, isCouponMode, couponId);

		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		footerMoreText = (TextView) footerView.findViewById(R.id.listView_foot_more);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listView_foot_progress);
		listView = (PullToRefreshListView) findViewById(R.id.lv_coupon);
		// Added before setAdapter, as older ListView versions require; it shows the load-more
		// state.
		listView.addFooterView(footerView);
		listView.setAdapter(couponAdapter);
		if (!isCouponMode) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Position 0 and the footer are ignored, and rows are looked up with position
					// - 1. For example, a tap at position 3 uses the icon tagged "i2".
					if (position != 0 && view != footerView) {
						Coupon coupon = null;
						// The Coupon is stored as the tag of a TextView: either the clicked view
						// itself or its coupon_type_content child.
						if (view instanceof TextView) {
							coupon = (Coupon) view.getTag();
						} else {
							TextView tv = (TextView) view.findViewById(R.id.coupon_type_content);
							if (tv != null)
								coupon = (Coupon) tv.getTag();
						}
						if (coupon != null) {
							final String cannot_reasons = coupon.cannot_reasons;
							if (listView.findViewWithTag("i" + (position - 1)) instanceof ImageView) {

								ImageView img = (ImageView) listView.findViewWithTag("i" + (position - 1));
								// A usable coupon in state 0 gets the selected icon. If it is not
								// usable, or if its state is 1, tapping the icon shows
								// cannot_reasons in a popup.
								if (coupon.state == 0) {
									if (coupon.isCanUse != 0) {
										img.setBackgroundResource(R.drawable.ic_coupon_select);
									} else {
										img.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View arg0) {
												showCouponPopup(arg0, cannot_reasons);
											}
										});
									}
								} else if (coupon.state == 1) {
									img.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											showCouponPopup(arg0, cannot_reasons);
										}
									});
								}
							}
							// Only state 0 with isCanUse exactly 1 is returned to the caller;
							// other nonzero isCanUse values change the icon but do not finish.
							if (coupon.state == 0 && coupon.isCanUse == 1) {
								Intent intent = new Intent();
								intent.putExtra("coupon", coupon);
								intent.putExtra("is_usecoupon", true);
								setResult(RESULT_OK, intent);
								finishActivity(UserCouponActivity.this);
							}
						}
					}
				}
			});
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh view still tracks the scroll state.
				listView.onScrollStateChanged(view, scrollState);
				if (coupons.isEmpty())
					return;
				boolean scollEnd = false;
				try {
					// The end is reached when the footer is the last visible row;
					// getPositionForView errors are ignored and count as not at the end.
					if (view.getPositionForView(footerView) == view.getLastVisiblePosition())
						scollEnd = true;
				} catch (Exception e) {
				}
				// Tag states used here: 1 allows loading (the handler sets it after an exception),
				// 2 means loading, 3 means full.
				int lvDataState = StringUtils.parseTagState(listView.getTag());
				if (scollEnd && lvDataState == 1) {
					listView.setTag(Integer.valueOf(2));
					footerMoreText.setText(R.string.load_ing);
					footerProgress.setVisibility(View.VISIBLE);
					// Derived from pages of 10; with 20 coupons loaded it gives 3.
					int pageIndex = loadedCount / 10 + 1;
					requestCoupons(pageIndex, refreshHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Action 4 marks a pull refresh, so the handler calls onRefreshComplete.
				requestCoupons(1, refreshHandler, 4);
			}
		});
	}

	private void refreshList() {
		// lv and listView refer to the same list; the footer widgets are captured so the handler
		// can update them.
		refreshHandler = createListHandler(listView, couponAdapter, footerMoreText, footerProgress, 10);
		requestCoupons(1, refreshHandler, 2);
	}

	@SuppressLint("HandlerLeak")
	private Handler createListHandler(final PullToRefreshListView lv, final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				listView.setVisibility(View.VISIBLE);
				// A positive count reveals the rule link and, in selection mode, the not-use
				// button.
				if (msg.what > 0) {
					couponRuleText.setVisibility(View.VISIBLE);
					if (!isCouponMode)
						notUseButton.setVisibility(View.VISIBLE);
				}
				// Covers counts including 0: the data is merged, the list is marked full and the
				// footer says so.
				if (msg.what >= RESULT_EMPTY) {
					updateCoupons(msg.what, msg.obj, msg.arg2, msg.arg1);
					lv.setTag(Integer.valueOf(3));
					adapter.notifyDataSetChanged();
					more.setText(R.string.load_full);
				} else if (msg.what == RESULT_EXCEPTION) {
					// After an exception, tag 1 lets scrolling to the footer retry.
					lv.setTag(Integer.valueOf(1));
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(UserCouponActivity.this);
				}
				progress.setVisibility(View.GONE);
				// Action 2 stamps the refresh label with the current time; action 4 closes the
				// pull header. Both scroll back to the top.
				if (msg.arg1 == 2) {
					lv.setRefreshLabel(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
				// Runs for every message, so error codes also switch to the empty view when no
				// coupons are held.
				if (adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					notUseButton.setVisibility(View.GONE);
					errorIcon.setImageResource(R.drawable.ic_comm_empty);
					errorText.setText(R.string.coupon_empty);
				} else {
					if (!isCouponMode)
						notUseButton.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				if (msg.what == ERROR_CODE_LOGIN_REQUIRED) {
					// 请求app server错误 转发至登录界面
					String obj = (String) msg.obj;
					if (isActive)
						startActivityAnimated(UserCouponActivity.this, UserLoginActivity.class);
				} else if (msg.what == ERROR_CODE_SERVER) {
					// app server错误 提示错误信息
					DialogHelper.showToast(UserCouponActivity.this, msg.obj.toString());
				}
			}
		};
	}

	private void updateCoupons(int what, Object obj, int objtype, int actiontype) {
		// Actions 1, 2 and 4 replace the list, with what as the new count. Action 3 appends, so 10
		// held plus 5 received gives loadedCount 15.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			List<Coupon> vList = (List<Coupon>) obj;
			loadedCount = what;
			coupons.clear();
			coupons.addAll(vList);
			break;
		case 3:
			List<Coupon> sList = (List<Coupon>) obj;
			loadedCount += what;
			if (coupons.size() > 0) {
				coupons.addAll(sList);
			} else {
				coupons.addAll(sList);
			}
			break;
		}
	}

	private void requestCoupons(final int pageIndex, final Handler handler, final int action) {
		if (requestParams == null)
			requestParams = new TreeMap<String, Object>();
		else
			requestParams.clear();
		if (!isCouponMode)
			requestParams.put("orderinfo", orderInfo);
		new Thread() {
			public void run() {
				Result result;
				Message msg = Message.obtain();
				try {
					if (!isCouponMode) {
						result = ApiHelper.request(UserCouponActivity.this, requestParams, ApiUrls.MY_COUPON_LIST, CouponList.class);
					} else {
						result = ApiHelper.request(UserCouponActivity.this, requestParams, ApiUrls.USABLE_COUPON_LIST, CouponList.class);
					}

					// success == 1 with a null coupon list is sent as 0 and an empty list, so the
					// handler shows the empty view.
					if (result != null && result.getSuccess() == 1) {
						CouponList coupon = (CouponList) result.getObject();
						if (coupon != null) {
							if (coupon.couponRetPojoList != null) {
								msg.what = coupon.couponRetPojoList.size();
								msg.obj = coupon.couponRetPojoList;
							} else {
								msg.what = 0;
								msg.obj = new ArrayList<Coupon>();
							}
						}
					} else {
						// err_code 9001 is mapped to the login-required code; every other failure
						// is mapped to ERROR_CODE_SERVER.
						if (result.getErr_code() == 9001) {
							msg.what = ERROR_CODE_LOGIN_REQUIRED;
							msg.obj = result.getErr_msg();
						} else {
							msg.what = ERROR_CODE_SERVER;
							msg.obj = result.getErr_msg();
						}
					}

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = RESULT_EXCEPTION;
					msg.obj = e;
				}
				// The action travels in arg1 so the handler knows whether to replace, append or
				// close the refresh header.
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishActivity(UserCouponActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_rule:
			Bundle bundle = new Bundle();
			bundle.putString("web_url", ApiUrls.COUPON_RULE_URL);
			bundle.putBoolean("isShowBottom", false);
			startActivityWithBundle(UserCouponActivity.this, WebViewActivity.class, bundle);
			break;
		case R.id.but_coupon_notuse:
			Intent intent = new Intent();
			// The not-use choice is returned with an empty coupon string and is_usecoupon false.
			intent.putExtra("coupon", "");
			intent.putExtra("is_usecoupon", false);
			setResult(RESULT_OK, intent);
			finishActivity(UserCouponActivity.this);
			break;
		case R.id.titile_left_imageview:
			finishActivity(UserCouponActivity.this);
			break;
		case R.id.titile_right_imageview:
			showAddCouponDialog();
			break;
		default:
			break;
		}
	}

	private void showAddCouponDialog() {
		final CustomDialog addDialog = new CustomDialog(this, R.style.customDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.view_add_coupon_dialog, null);
		addDialog.setContentView(view);
		// The dialog closes only through its cancel, confirm or QR buttons.
		addDialog.setCanceledOnTouchOutside(false);
		final EditText et_coupon_sn = (EditText) view.findViewById(R.id.et_coupon_sn);
		view.findViewById(R.id.bt_cancle).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addDialog.dismiss();
			}
		});
		view.findViewById(R.id.bt_sure).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed, so an entry of only spaces is rejected with a hint toast.
				if (StringUtils.isEmpty(et_coupon_sn.getText().toString().trim())) {
					DialogHelper.showToastRes(UserCouponActivity.this, R.string.coupon_empty_hint);
				} else {
					addDialog.dismiss();
					addCouponBySn(et_coupon_sn.getText().toString().trim());
				}
			}
		});
		view.findViewById(R.id.iv_qr_code).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addDialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("fromActivity", "coupon");
				startActivityWithBundle(UserCouponActivity.this, CaptureActivity.class, bundle);
			}
		});
		addDialog.show();
	}

	private void addCouponBySn(final String sn) {
		final TreeMap<String, Object> addParams = new TreeMap<String, Object>();
		// Shown before the thread starts; callbackHandler dismisses it whatever the outcome.
		loadingDialog.show();
		new Thread() {
			public void run() {
				Result result;
				Message msg = callbackHandler.obtainMessage();
				try {
					addParams.put("sn", sn);
					result = ApiHelper.request(UserCouponActivity.this, addParams, ApiUrls.ADD_COUPON, null);
					// Failure becomes RESULT_EMPTY, with err_msg attached only when it is
					// non-empty, so the handler may show nothing.
					if (result.getSuccess() == 1) {
						msg.what = RESULT_SUCCESS;
					} else {
						msg.what = RESULT_EMPTY;
						if (!StringUtils.isEmpty(result.getErr_msg()))
							msg.obj = result.getErr_msg();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				callbackHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Built when the activity is constructed on the main thread, so its callbacks run on the UI
	 * thread.
	 */
	private Handler callbackHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
			switch (msg.what) {
			case RESULT_EXCEPTION:
				((AppException) msg.obj).makeToast(UserCouponActivity.this);
				break;
			case RESULT_EMPTY:
				if (msg.obj != null)
					DialogHelper.showToast(UserCouponActivity.this, msg.obj.toString());
				break;
			case RESULT_SUCCESS:
				DialogHelper.showToastRes(UserCouponActivity.this, R.string.add_success);
				// After a successful add, the list reloads from page 1 with action 2.
				requestCoupons(1, refreshHandler, 2);
				break;
			}
			// Returning false also lets the Handler's own handleMessage run.
			return false;
		}
	});

	@SuppressLint("NewApi")
	private void showCouponPopup(View view, String content) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_coupon_window, null);
		TextView tv_popcoupon_content = (TextView) contentView.findViewById(R.id.tv_popcoupon_content);
		if (!StringUtils.isEmpty(content))
			tv_popcoupon_content.setText(content);
		// Focusable, so the popup takes input while it is shown.
		tipPopup = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		tipPopup.setTouchable(true);
		tipPopup.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// A background drawable lets the PopupWindow close on outside touches and the back key.
		tipPopup.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Placed to the right of the icon and raised by half its height; an icon at (100, 500)
		// that is 40 wide and 60 high puts the popup at (140, 470).
		tipPopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth(), location[1] - view.getHeight()
				/ 2);
		// The text shakes 40 pixels left and back over 300 ms.
		ObjectAnimator anim = ObjectAnimator.ofFloat(tv_popcoupon_content, "translationX", 0f, -40f, 0f);
		anim.setDuration(300);
		anim.start();
	}

	/**
	 * Holds the last tip popup so that onResume can close it.
	 */
	PopupWindow tipPopup;

	private void dismissPopup(PopupWindow popupWindow) {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

}
