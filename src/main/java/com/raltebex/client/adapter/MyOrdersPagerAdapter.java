/*
 * Drives a two-page ViewPager of a user's orders: page 0 lists unfinished orders and page 1
 * finished ones, each in a pull-to-refresh list with a load-more footer. loadOrders fetches each
 * page's orders one page at a time on a background thread. It posts the reply to a per-page
 * Handler from getLvHandler, which merges it into the page's backing list through handleLvData and
 * stores the paging state in the list's tag. The two inner BaseAdapters draw those lists and wire
 * row buttons that cancel, confirm receipt, pay, review or share an order. Cancel and receipt
 * results come back through their own Handlers, which drop the order from the local list and
 * reload the finished page. The context is cast to MyOrdersActivity and BaseActivity throughout,
 * so it must be such an activity.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.bean.MyFinishedOrderList;
import com.raltebex.client.bean.MyNotFinishedOrderList;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiResult;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.ScreenInfo;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ShareHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.comm.UIUtil;
import com.raltebex.client.net.NetUtil;
import com.raltebex.client.ui.BaseActivity;
import com.raltebex.client.ui.MyOrdersActivity;
import com.raltebex.client.ui.OrderCompleteDetailsActivity;
import com.raltebex.client.ui.OrderDetailsActivity;
import com.raltebex.client.ui.PayOrderActivity;
import com.raltebex.client.ui.UserLoginActivity;
import com.raltebex.client.ui.WebViewActivity;
import com.raltebex.client.view.JKDCommonDialog;
import com.raltebex.client.view.PullToRefreshListView;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class MyOrdersPagerAdapter extends PagerAdapter {
	/**
	 * Number of orders asked for per request; a reply of exactly this size is what lets the footer
	 * offer another page.
	 */
	private static final int PAGESIZE = 10;
	/**
	 * Message what codes that loadOrders posts to the list handlers; LOGIN_FAILED is also matched
	 * in cancelhandler.
	 */
	private static final int GETLIST_SUECCSS = 1;
	private static final int LOGIN_FAILED = -1;
	private static final int GETLIST_FAIL = -2;
	private static final int GETLIST_ERROR = -3;

	private Context context;
	private PullToRefreshListView pull_listview1;
	private PullToRefreshListView pull_listview2;
	private View lv_footer1;
	private View lv_footer2;
	private TextView lv_foot_more1;
	private TextView lv_foot_more2;
	private ProgressBar lv_foot_progress1;
	private ProgressBar lv_foot_progress2;
	/**
	 * Built in initFrameListViewData when page 0 is first instantiated; loadOrders posts
	 * unfinished-order replies here.
	 */
	private Handler notFinishedHandler;
	private Handler finishedHandler;
	private List<MyNotFinishedOrderList.OrderListItem> notfinishedlist;
	private List<MyFinishedOrderList.OrderListItem> finishedlist;
	/**
	 * Unfinished orders loaded so far: reset on a full reload, increased on load-more, and used to
	 * compute the next page index.
	 */
	private int notFinishedCount;
	private int finishedCount;
	private NotFinishOrdersAdapter listadapter1;
	private FinishedOrdersAdapter listadapter2;
	/**
	 * Host handler that shows or hides a loading dialog on CANCEL_LOADING_BEGIN and
	 * CANCEL_LOADING_OVER; it is null with the one-argument constructor, and every send is skipped
	 * in that case.
	 */
	private Handler loadDialogHandler;
	/**
	 * True while the hurry-order phone dialog is debounced; safeHandler clears it half a second
	 * after the tap.
	 */
	private boolean waiting = false;
	/**
	 * Loading-dialog codes sent to loadDialogHandler.
	 */
	private static final int CANCEL_LOADING_BEGIN = 101;
	private static final int CANCEL_LOADING_OVER = 102;
	/**
	 * Outcome codes of the receipt-confirmation call, which submitOfflineReceive sends to
	 * receiveOfflineHandler; cancelhandler matches the first two as well.
	 */
	private static final int CANCEL_ORDER_SUCCESS = 1001;
	private static final int CANCEL_ORDER_ERROR = 1002;
	private static final int EXCEPTION = 1003;
	/**
	 * Receives the outcome of the cancel flow started through DialogHelper.loadCancelReasons, and
	 * first asks the host to hide the loading dialog whatever the outcome.
	 */
	private Handler cancelhandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (loadDialogHandler != null) {
				Message loading_msg = Message.obtain();
				loading_msg.what = CANCEL_LOADING_OVER;
				loadDialogHandler.sendMessage(loading_msg);
			}
			switch (msg.what) {
			case LOGIN_FAILED:
				((AppException) msg.obj).makeToast(context);
				break;
			case CANCEL_ORDER_SUCCESS:
				Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT).show();
				((MyOrdersActivity) context).setOnlinePayOrderId(0);
				Bundle bundle = new Bundle();
				// The cancelled order's id arrives in arg2 of the message; the same id is then
				// used to drop that order from the unfinished list.
				bundle.putString("order_id", String.valueOf(msg.arg2));
				((BaseActivity) context).startActivityWithBundle(
						(BaseActivity) context, OrderCompleteDetailsActivity.class,
						bundle);
				RefreshWithCancel(msg.arg2);
				break;
			case CANCEL_ORDER_ERROR:
				Toast.makeText(context, "取消订单失败", Toast.LENGTH_SHORT).show();
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which for a plain
			// Handler does nothing.
			return false;
		}
	});

	/**
	 * Builds the adapter without a loading-dialog handler, so the cancel and receipt flows show no
	 * loading dialog.
	 */
	public MyOrdersPagerAdapter(Context context) {
		this.context = context;
		notfinishedlist = new ArrayList<MyNotFinishedOrderList.OrderListItem>();
		finishedlist = new ArrayList<MyFinishedOrderList.OrderListItem>();
	}

	public MyOrdersPagerAdapter(Context context, Handler loadHandler) {
		this.context = context;
		notfinishedlist = new ArrayList<MyNotFinishedOrderList.OrderListItem>();
		finishedlist = new ArrayList<MyFinishedOrderList.OrderListItem>();
		loadDialogHandler = loadHandler;
	}

	/**
	 * Removes the order with this id from the unfinished list, if it is there, and reloads the
	 * first finished page as a pull refresh (action 2) so the order shows up on that side. An id
	 * not in the list changes nothing. Both pages must already be instantiated, because
	 * listadapter1 and finishedHandler are used.
	 */
	public void RefreshWithCancel(int orderid) {
		int num = -1;
		// Linear search that stops at the first match, so only one entry is removed even if ids
		// repeat.
		for (int i = 0; i < notfinishedlist.size(); i++) {
			if (notfinishedlist.get(i).order_id == orderid) {
				num = i;
				break;
			}
		}
		if (num != -1) {
			notfinishedlist.remove(num);
			// The row disappears at once, before the finished page's reload returns.
			listadapter1.notifyDataSetChanged();
			loadOrders(1, finishedHandler, 2, 1);
		}
	}

	/**
	 * Reloads page 1 of both lists with action 2, replacing their contents, since a payment can
	 * move an order from one list to the other.
	 */
	public void RefreshWithPay() {
		loadOrders(1, notFinishedHandler, 2, 0);
		loadOrders(1, finishedHandler, 2, 1);
	}

	/**
	 * Marks the finished order with this id as status 7, which FinishedOrdersAdapter shows as
	 * reviewed with its button hidden; no network call is made.
	 */
	public void RefreshWithComment(int orderid) {
		int num = -1;
		for (int i = 0; i < finishedlist.size(); i++) {
			if (finishedlist.get(i).order_id == orderid) {
				num = i;
				break;
			}
		}
		if (num != -1) {
			finishedlist.get(num).order_status = 7;
			listadapter2.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Two fixed pages: position 0 holds unfinished orders, position 1 finished ones.
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Each call inflates a fresh page, then stores its list, footer, footer text and spinner
		// in the fields for that position before wiring them up; any other position gives a page
		// with nothing bound.
		View view = View.inflate(context, R.layout.item_myorders_viewpager,
				null);
		if (position == 0) {
			pull_listview1 = (PullToRefreshListView) view
					.findViewById(R.id.lv);
			lv_footer1 = View.inflate(context, R.layout.listview_footer,
					null);
			lv_foot_more1 = (TextView) lv_footer1
					.findViewById(R.id.listView_foot_more);
			lv_foot_progress1 = (ProgressBar) lv_footer1
					.findViewById(R.id.listView_foot_progress);
			// The footer is added before initOrderList sets the adapter, an order older ListView
			// versions require.
			pull_listview1.addFooterView(lv_footer1);
			initFrameListView(position, pull_listview1, lv_footer1,
					lv_foot_more1, lv_foot_progress1);
		} else if (position == 1) {
			pull_listview2 = (PullToRefreshListView) view
					.findViewById(R.id.lv);
			lv_footer2 = View.inflate(context, R.layout.listview_footer,
					null);
			lv_foot_more2 = (TextView) lv_footer2
					.findViewById(R.id.listView_foot_more);
			lv_foot_progress2 = (ProgressBar) lv_footer2
					.findViewById(R.id.listView_foot_progress);
			pull_listview2.addFooterView(lv_footer2);
			initFrameListView(position, pull_listview2, lv_footer2,
					lv_foot_more2, lv_foot_progress2);
		}

		((ViewPager) container).addView(view, -1, -1);
		return view;
	}

	/**
	 * initOrderList runs first because it creates the adapter that initFrameListViewData then
	 * passes to getLvHandler; reversing the order would hand getLvHandler a null adapter. Any
	 * exception is printed and swallowed, which leaves the page without a first load.
	 */
	private void initFrameListView(int position,
			PullToRefreshListView pull_listview, View lv_footer,
			TextView lv_foot_more, ProgressBar lv_foot_progress) {
		try {
			initOrderList(position, pull_listview, lv_footer, lv_foot_more,
					lv_foot_progress);
			initFrameListViewData(position, pull_listview, lv_footer,
					lv_foot_more, lv_foot_progress);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives the list its adapter, a row-click listener, a scroll listener that triggers load-more
	 * and a pull-refresh listener; the position decides which backing list, adapter and handler
	 * are used.
	 */
	private void initOrderList(final int position,
			final PullToRefreshListView pull_listview, final View lv_footer,
			final TextView lv_foot_more, final ProgressBar lv_foot_progress) {
		if (position == 0) {
			listadapter1 = new NotFinishOrdersAdapter();
			pull_listview.setAdapter(listadapter1);
			pull_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The row's order is the tag that getView sets on tv_shopname; the
							// footer has no such view, so tapping it yields null.
							MyNotFinishedOrderList.OrderListItem item = null;
							if (view instanceof TextView) {
								item = (MyNotFinishedOrderList.OrderListItem) view
										.getTag();
							} else {
								TextView tv = (TextView) view
										.findViewById(R.id.tv_shopname);
								if (tv != null) {
									item = (MyNotFinishedOrderList.OrderListItem) tv
											.getTag();
								}
							}

							// A null item means the footer was tapped; only when the footer shows
							// the history-order text (everything loaded, or empty) does the tap
							// open a web page with its bottom bar shown.
							if (item == null) {
								if (context.getString(R.string.history_order)
										.equals(lv_foot_more1.getText()
												.toString())) {
									((MyOrdersActivity) context)
											.setOnlinePayOrderId(0);
									Bundle b = new Bundle();
									b.putString("web_url",
											"http://m.orders.example/call_order");
									b.putBoolean("isShowBottom", true);
									((BaseActivity) context).startActivityWithBundle(
											(BaseActivity) context,
											WebViewActivity.class, b);
								}
							} else {
								((MyOrdersActivity) context)
										.setOnlinePayOrderId(0);
								Bundle b = new Bundle();
								// Maps the order's pay method to the details screen's pay_type:
								// methods 2 and 3 give 0, method 1 gives 1, and any other value
								// puts no pay_type.
								if (item.pay_methods == 2
										|| item.pay_methods == 3) {
									b.putInt("pay_type", 0);
								} else if (item.pay_methods == 1) {
									b.putInt("pay_type", 1);
								}
								b.putString("order_id",
										new StringBuilder(String
												.valueOf(item.order_id))
												.toString());
								// Tells the details screen that it was opened from the orders
								// list.
								b.putString("fromactivity",
										"MyOrdersActivity");
								((BaseActivity) context).startActivityWithBundle(
										(BaseActivity) context,
										OrderDetailsActivity.class, b);
							}
						}
					});
		} else if (position == 1) {
			listadapter2 = new FinishedOrdersAdapter();
			pull_listview.setAdapter(listadapter2);
			pull_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Same tag lookup as page 0, but a finished row opens the
							// completed-order details screen.
							MyFinishedOrderList.OrderListItem item = null;
							if (view instanceof TextView) {
								item = (MyFinishedOrderList.OrderListItem) view
										.getTag();
							} else {
								TextView tv = (TextView) view
										.findViewById(R.id.tv_shopname);
								if (tv != null) {
									item = (MyFinishedOrderList.OrderListItem) tv
											.getTag();
								}
							}

							if (item == null) {
								if (context.getString(R.string.history_order)
										.equals(lv_foot_more2.getText()
												.toString())) {
									((MyOrdersActivity) context)
											.setOnlinePayOrderId(0);
									Bundle b = new Bundle();
									b.putString("web_url",
											"http://m.orders.example/call_order");
									b.putBoolean("isShowBottom", true);
									((BaseActivity) context).startActivityWithBundle(
											(BaseActivity) context,
											WebViewActivity.class, b);
								}
							} else {
								((MyOrdersActivity) context)
										.setOnlinePayOrderId(0);
								Bundle b = new Bundle();
								b.putString("order_id",
										new StringBuilder(String
												.valueOf(item.order_id))
												.toString());
								((BaseActivity) context).startActivityWithBundle(
										(BaseActivity) context,
										OrderCompleteDetailsActivity.class, b);
							}
						}
					});
		}
		pull_listview
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Forwarded first so the pull-to-refresh header keeps tracking the scroll
						// state even when no load-more starts.
						pull_listview.onScrollStateChanged(view, scrollState);
						// There is nothing to page through while this page's backing list is
						// empty.
						if ((position == 0 && notfinishedlist.isEmpty())
								|| (position == 1 && finishedlist.isEmpty())) {
							return;
						}
						boolean scollEnd = false;
						try {
							// The list counts as scrolled to its end when the footer is the last
							// visible row; if the footer's position cannot be found, the exception
							// is ignored and no load starts.
							if (view.getPositionForView(lv_footer) == view
									.getLastVisiblePosition()) {
								scollEnd = true;
							}
						} catch (Exception e) {
						}
						// Besides tag 2, tags 3 (all loaded) and 4 (empty), set by getLvHandler,
						// also block load-more here.
						int lvDataState = StringUtils.toInt(pull_listview
								.getTag());
						// 1: ready to load more, 2: loading
						if (scollEnd
								&& lvDataState == 1) {
							// Setting the tag to 2 before the request starts keeps later scroll
							// events from starting a second load.
							pull_listview
									.setTag(2);
							lv_foot_more.setText(R.string.load_ing);
							lv_foot_progress.setVisibility(View.VISIBLE);
							if (position == 0) {
								// The next page follows from the number loaded so far; for
								// example, 20 loaded with PAGESIZE 10 gives page 20/10+1 = 3.
								// Action 3 makes handleLvData append rather than replace.
								int pageIndex = notFinishedCount / PAGESIZE + 1;
								loadOrders(pageIndex, notFinishedHandler,
										3,
										position);
							} else if (position == 1) {
								int pageIndex = finishedCount / PAGESIZE + 1;
								loadOrders(pageIndex, finishedHandler,
										3,
										position);
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						pull_listview.onScroll(view, firstVisibleItem,
								visibleItemCount, totalItemCount);
					}
				});
		pull_listview
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull refresh reloads page 1 with action 2, which replaces the list and
						// closes the header.
						if (position == 0) {
							loadOrders(1, notFinishedHandler,
									2, position);
						} else if (position == 1) {
							loadOrders(1, finishedHandler,
									2, position);
						}
					}
				});
	}

	/**
	 * Builds the page's result handler around its list, adapter and footer, then fetches page 1
	 * only while the backing list is empty, so a re-created page keeps the orders it already
	 * loaded.
	 */
	private void initFrameListViewData(int position,
			PullToRefreshListView pull_listview, View lv_footer,
			TextView lv_foot_more, ProgressBar lv_foot_progress) {
		if (position == 0) {
			notFinishedHandler = getLvHandler(pull_listview, listadapter1,
					lv_foot_more, lv_foot_progress, PAGESIZE, position);
			if (notfinishedlist.isEmpty()) {
				loadOrders(1, notFinishedHandler, 2,
						position);
			}
		} else if (position == 1) {
			finishedHandler = getLvHandler(pull_listview, listadapter2,
					lv_foot_more, lv_foot_progress, PAGESIZE, position);
			if (finishedlist.isEmpty()) {
				loadOrders(1, finishedHandler, 2,
						position);
			}
		}
	}

	/**
	 * Fetches one page of orders on a new thread and posts one Message to the handler. In it, what
	 * is the outcome code and obj is the item list, the error text or the AppException. arg1 is
	 * the action passed in, and arg2 is the server's total on success.
	 */
	private void loadOrders(final int pageIndex, final Handler handler,
			final int action, final int position) {
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				// TreeMap keeps the parameter keys sorted by name.
				TreeMap<String, Object> params = new TreeMap();
				params.put("page_index", pageIndex);
				params.put("page_size", PAGESIZE);
				// The server filters with order_status 0 for page 0 and 1 for page 1, against the
				// same endpoint.
				params.put("order_status", (position == 0) ? 0 : 1);
				Result result = null;
				try {
					if (position == 0) {
						result = ApiResult.getResult(context, params,
								"http://api.orders.example/jkd1/order/my_order.htm",
								MyNotFinishedOrderList.class);
					} else if (position == 1) {
						result = ApiResult.getResult(context, params,
								"http://api.orders.example/jkd1/order/my_order.htm",
								MyFinishedOrderList.class);
					}
					if (result.getSuccess() == 1) {
						if (position == 0) {
							MyNotFinishedOrderList orderlist = (MyNotFinishedOrderList) result
									.getObject();
							if (orderlist != null) {
								msg.what = GETLIST_SUECCSS;
								msg.obj = orderlist.orderList;
								msg.arg2 = orderlist.total;
							}
						} else if (position == 1) {
							MyFinishedOrderList orderlist = (MyFinishedOrderList) result
									.getObject();
							if (orderlist != null) {
								msg.what = GETLIST_SUECCSS;
								msg.obj = orderlist.orderList;
								msg.arg2 = orderlist.total;
							}
						}
					} else {
						// Error code 9001 is reported as LOGIN_FAILED; any other failed reply is
						// reported as GETLIST_FAIL with the server's message.
						if (result.getErr_code() == 9001) {
							msg.what = LOGIN_FAILED;
							msg.obj = result.getErr_msg();
						} else {
							msg.what = GETLIST_FAIL;
							msg.obj = result.getErr_msg();
						}

					}
				} catch (AppException e) {
					msg.what = GETLIST_ERROR;
					msg.obj = e;
				}
				// The action travels in arg1 so the handler can tell a replace (2) from an append
				// (3).
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Creates a handler bound to one page's list, adapter and footer. On success it merges the
	 * data and sets the footer text and paging tag; on failure it re-arms loading with tag 1 and
	 * shows the error.
	 */
	@SuppressLint("HandlerLeak")
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize, final int position) {
		return new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == GETLIST_SUECCSS) {
					handleLvData(msg.what, msg.obj, msg.arg1, position);
					adapter.notifyDataSetChanged();
					if (position == 0) {
						// Worked example with a total of 25 in arg2 and pages of 10: after page 1
						// the list holds 10 and the reply had 10 items, so the tag becomes 1 with
						// the load-more text. After page 3 the list holds 25, so the tag becomes 3
						// with the history-order text. A short page while the total is still
						// higher also ends paging.
						if (msg.arg2 <= notfinishedlist.size()) {
							lv.setTag(3);
							more.setText(R.string.history_order);
						} else if (msg.arg2 > notfinishedlist.size()) {
							if (((List<?>) msg.obj).size() == pageSize) {
								lv.setTag(1);
								more.setText(R.string.load_more);
							} else {
								lv.setTag(3);
								more.setText(R.string.history_order);
							}
						}
					} else if (position == 1) {
						if (msg.arg2 <= finishedlist.size()) {
							lv.setTag(3);
							more.setText(R.string.history_order);
						} else if (msg.arg2 > finishedlist.size()) {
							if (((List<?>) msg.obj).size() == pageSize) {
								lv.setTag(1);
								more.setText(R.string.load_more);
							} else {
								lv.setTag(3);
								more.setText(R.string.history_order);
							}
						}
					}
				} else if (msg.what == GETLIST_FAIL) {
					// Tag 1 lets the next scroll to the end retry the same page.
					lv.setTag(1);
					more.setText(R.string.load_error);
					Toast.makeText(context, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == GETLIST_ERROR) {
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(context);
				}
				// Checked after every outcome: an empty adapter gets tag 4 and the history-order
				// text, overriding any tag set above.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.history_order);
				}
				progress.setVisibility(View.GONE);
				// arg1 is the action given to loadOrders: 2 is a pull refresh and 3 is
				// load-more. Only 2 and 4 close the pull header and jump back to the top.
				if (msg.arg1 == 2) {
					// The refresh header shows the update label followed by the current local
					// time.
					lv.onRefreshComplete(context
							.getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);// 下拉刷新 返回顶部
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);// 下拉刷新 返回顶部
				}
				// LOGIN_FAILED matches none of the branches above, so the tag is left as it was;
				// only page 0 opens the login screen, so a login failure on both pages opens it
				// once.
				if (msg.what == LOGIN_FAILED && position == 0) {
					context.startActivity(new Intent(context,
							UserLoginActivity.class));
					UIUtil.setGoActivityAnim((BaseActivity) context);
				}
			}
		};
	}

	/**
	 * Merges a reply into the page's backing list according to the action. Actions 1, 2 and 4
	 * replace the list and reset the loaded count to the reply's size; action 3 appends and adds
	 * to the count. For example, a count of 10 plus an appended reply of 10 gives 20, so the next
	 * page is 20/10+1 = 3.
	 */
	private void handleLvData(int what, Object obj, int actiontype, int position) {
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			if (position == 0) {
				@SuppressWarnings("unchecked")
				List<MyNotFinishedOrderList.OrderListItem> vList = (List<MyNotFinishedOrderList.OrderListItem>) obj;
				notFinishedCount = vList.size();
				notfinishedlist.clear();// 先清除原有数据
				notfinishedlist.addAll(vList);
			} else if (position == 1) {
				@SuppressWarnings("unchecked")
				List<MyFinishedOrderList.OrderListItem> vList = (List<MyFinishedOrderList.OrderListItem>) obj;
				finishedCount = vList.size();
				finishedlist.clear();// 先清除原有数据
				finishedlist.addAll(vList);
			}
			break;
		case 3:
			if (position == 0) {
				@SuppressWarnings("unchecked")
				List<MyNotFinishedOrderList.OrderListItem> sList = (List<MyNotFinishedOrderList.OrderListItem>) obj;
				notFinishedCount += sList.size();
				// Both branches add the whole reply after the existing items.
				if (notfinishedlist.size() > 0) {
					for (MyNotFinishedOrderList.OrderListItem vf : sList) {
						notfinishedlist.add(vf);
					}
				} else {
					notfinishedlist.addAll(sList);
				}
			} else if (position == 1) {
				@SuppressWarnings("unchecked")
				List<MyFinishedOrderList.OrderListItem> sList = (List<MyFinishedOrderList.OrderListItem>) obj;
				finishedCount += sList.size();
				if (finishedlist.size() > 0) {
					for (MyFinishedOrderList.OrderListItem vf : sList) {
						finishedlist.add(vf);
					}
				} else {
					finishedlist.addAll(sList);
				}
			}
			break;
		}
	}

	/**
	 * Receives results from DialogHelper.checkReceiveStatus. what 1 dismisses the dialog and opens
	 * payment for the order id carried as text in err_msg. what 2 dismisses it and confirms
	 * receipt on the server, and what 3 only dismisses it. The dialog is dismissed only while the
	 * activity is not finishing.
	 */
	private Handler gotoPayHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null
						&& msg.obj instanceof UIUtil.DialogAndStringBean
						&& context != null
						&& !((BaseActivity) context).isFinishing()) {
					((UIUtil.DialogAndStringBean) msg.obj).dialog.dismiss();
					((MyOrdersActivity) context)
							.setOnlinePayOrderId(Integer
									.parseInt(((UIUtil.DialogAndStringBean) msg.obj).err_msg));
					Bundle bundle = new Bundle();
					bundle.putInt("order_id", Integer
							.parseInt(((UIUtil.DialogAndStringBean) msg.obj).err_msg));
					((BaseActivity) context).startActivityWithBundle(
							((BaseActivity) context),
							PayOrderActivity.class, bundle);
				}
				break;
			case 2:
				if (msg.obj != null
						&& msg.obj instanceof UIUtil.DialogAndStringBean
						&& context != null
						&& !((BaseActivity) context).isFinishing()) {
					((UIUtil.DialogAndStringBean) msg.obj).dialog.dismiss();
				}
				submitOfflineReceive(((UIUtil.DialogAndStringBean) msg.obj).err_msg);
				break;
			case 3:
				if (msg.obj != null
						&& msg.obj instanceof UIUtil.DialogAndStringBean
						&& context != null
						&& !((BaseActivity) context).isFinishing()) {
					((UIUtil.DialogAndStringBean) msg.obj).dialog.dismiss();
				}
				break;
			}
			return false;
		}
	});

	/**
	 * Confirms receipt of the order on the server. Without a network connection it only shows a
	 * toast; otherwise it asks the host to show the loading dialog and posts the outcome to
	 * receiveOfflineHandler from a new thread.
	 */
	private void submitOfflineReceive(final String str_order_id) {
		if (!NetUtil.isNetworkConnected(context)) {
			DialogHelper.showToastRes(context, R.string.network_not_connected);
			return;
		}
		if (loadDialogHandler != null) {
			Message loading_msg = loadDialogHandler.obtainMessage();
			loading_msg.what = CANCEL_LOADING_BEGIN;
			loadDialogHandler.sendMessage(loading_msg);
		}
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				TreeMap<String, Object> params = new TreeMap<String, Object>();
				params.put("order_id", str_order_id);
				try {
					Result result = ApiResult.getResult(
							context,
							params,
							"http://api.orders.example/jkd1/order/confirm_gain.htm",
							null);
					if (result.getSuccess() == 1) {
						msg.what = CANCEL_ORDER_SUCCESS;
						// On success arg1 carries the order id parsed from the string, which
						// receiveOfflineHandler uses to open and remove the order; on failure arg1
						// carries the server's error code.
						msg.arg1 = Integer.parseInt(str_order_id);
					} else {
						msg.what = CANCEL_ORDER_ERROR;
						if (!StringUtils.isEmpty(result.getErr_msg())) {
							msg.obj = result.getErr_msg();
						}
						msg.arg1 = result.getErr_code();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = EXCEPTION;
					msg.obj = e;
				}
				receiveOfflineHandler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Handles the receipt outcome on the main thread. It first asks the host to hide the loading
	 * dialog, then shows the error. On success it instead opens the order details with a dialog
	 * flag and removes the order from the unfinished list.
	 */
	private Handler receiveOfflineHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (loadDialogHandler != null) {
				Message loading_msg = Message.obtain();
				loading_msg.what = CANCEL_LOADING_OVER;
				loadDialogHandler.sendMessage(loading_msg);
			}
			switch (msg.what) {
			case EXCEPTION:
				((AppException) msg.obj).makeToast(context);
				break;
			case CANCEL_ORDER_SUCCESS:
				((MyOrdersActivity) context).setOnlinePayOrderId(0);
				Bundle b = new Bundle();
				b.putString("order_id", String.valueOf(msg.arg1));
				b.putString("fromactivity", "MyOrdersActivity");
				b.putBoolean("is_order_showdialog", true);
				((BaseActivity) context).startActivityWithBundle(
						((BaseActivity) context),
						OrderDetailsActivity.class, b);
				RefreshWithCancel(msg.arg1);
				break;
			case CANCEL_ORDER_ERROR:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			return false;
		}
	});

	/**
	 * Draws notfinishedlist. getItem and getItemId return placeholders, so row clicks find the
	 * order through the tv_shopname tag instead.
	 */
	class NotFinishOrdersAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notfinishedlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through a ViewHolder kept as the view's tag, so each bind sets
			// every shown field and listener again.
			final MyNotFinishedOrderList.OrderListItem orderitem = notfinishedlist
					.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_myorders_listview, null);
				holder = new ViewHolder();
				holder.tv_createtime = (TextView) convertView
						.findViewById(R.id.tv_createtime);
				holder.tv_shopname = (TextView) convertView
						.findViewById(R.id.tv_shopname);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.tv_pro1name = (TextView) convertView
						.findViewById(R.id.tv_pro1name);
				holder.tv_pro1count = (TextView) convertView
						.findViewById(R.id.tv_pro1count);
				holder.tv_pro1price = (TextView) convertView
						.findViewById(R.id.tv_pro1price);
				holder.rl_pro2 = (LinearLayout) convertView
						.findViewById(R.id.rl_pro2);
				holder.tv_pro2name = (TextView) convertView
						.findViewById(R.id.tv_pro2name);
				holder.tv_pro2count = (TextView) convertView
						.findViewById(R.id.tv_pro2count);
				holder.tv_pro2price = (TextView) convertView
						.findViewById(R.id.tv_pro2price);
				holder.tv_totalprice = (TextView) convertView
						.findViewById(R.id.tv_totalprice);
				holder.tv_totalcount = (TextView) convertView
						.findViewById(R.id.tv_totalcount);
				holder.tv_bigbutton = (TextView) convertView
						.findViewById(R.id.tv_bigbutton);
				holder.tv_cuidan = (TextView) convertView
						.findViewById(R.id.tv_cuidan);
				holder.tv_cancelorder = (TextView) convertView
						.findViewById(R.id.tv_cancelorder);
				holder.ll_bouns = (LinearLayout) convertView
						.findViewById(R.id.ll_bouns);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_createtime.setText(StringUtils
					.formatTime(orderitem.create_time));
			holder.tv_shopname.setText(orderitem.shop_name);
			// Stored here so the page's item-click listener can recover this row's order.
			holder.tv_shopname.setTag(orderitem);
			holder.ll_bouns.setVisibility(View.GONE);
			// Listeners are rebound on every bind so that each one captures this row's order
			// rather than a recycled row's.
			holder.tv_cuidan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored until safeHandler clears waiting 500 ms later, so a quick
					// double tap opens only one phone dialog.
					if (!waiting) {
						waiting = true;
						((MyOrdersActivity) context).showPhoneDialog(
								orderitem.mobile, orderitem.mobile1,
								orderitem.shop_id, orderitem.order_id);
						safeHandler.sendEmptyMessageDelayed(0, 500);

					}
				}
			});
			holder.tv_cancelorder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The loading dialog is shown before the cancel reasons load, and
					// cancelhandler hides it when the outcome arrives.
					if (loadDialogHandler != null) {
						Message loading_msg = loadDialogHandler.obtainMessage();
						loading_msg.what = CANCEL_LOADING_BEGIN;
						loadDialogHandler.sendMessage(loading_msg);
					}
					DialogHelper.loadCancelReasons(context, "5", cancelhandler,
							orderitem.order_id);
				}
			});

			// Status 0 (awaiting the merchant) allows cancelling; statuses 1 and 2 (shipped) hide
			// the cancel button.
			if (orderitem.order_status == 0) {
				holder.tv_status.setText("待商户确认");
				holder.tv_status.setTextColor(context.getResources().getColor(
						R.color.text_yellow_color_ff8000));
				holder.tv_cancelorder.setVisibility(View.VISIBLE);
			} else if (orderitem.order_status == 1
					|| orderitem.order_status == 2) {
				holder.tv_status.setText("店主已发货");
				holder.tv_status.setTextColor(context.getResources().getColor(
						R.color.text_green_color_3b9363));
				holder.tv_cancelorder.setVisibility(View.GONE);
			}

			// Picks the big button by pay method. Method 1 with a paid amount of "0", "0.0" or
			// "0.00", and methods 2 and 3, confirm receipt as already paid (type 2). Method 1
			// otherwise leads to payment (type 1). Any other method gets an empty button with no
			// listener.
			switch (orderitem.pay_methods) {
			case 1:
				if ("0".equals(orderitem.paid_amount.trim())
						|| "0.0".equals(orderitem.paid_amount.trim())
						|| "0.00".equals(orderitem.paid_amount.trim())) {
					holder.tv_bigbutton.setText("货已收到，付款完成");
					holder.tv_bigbutton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogHelper.checkReceiveStatus(((BaseActivity) context),
									new StringBuilder(String
											.valueOf(orderitem.order_id))
											.toString(), 2, gotoPayHandler, 1);
						}
					});
					// This break leaves the switch, so the pay-now setup below is skipped.
					break;
				}
				holder.tv_bigbutton.setText("货已收到，去支付");
				holder.tv_bigbutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogHelper.checkReceiveStatus(((BaseActivity) context),
								new StringBuilder(String
										.valueOf(orderitem.order_id))
										.toString(), 1, gotoPayHandler, 1);
					}
				});
				break;
			case 2:
			case 3:
				holder.tv_bigbutton.setText("货已收到，付款完成");
				holder.tv_bigbutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogHelper.checkReceiveStatus(((BaseActivity) context),
								new StringBuilder(String
										.valueOf(orderitem.order_id))
										.toString(), 2, gotoPayHandler, 1);
					}
				});
				break;
			default:
				holder.tv_bigbutton.setText("");
				holder.tv_bigbutton.setOnClickListener(null);
				break;
			}

			int totalcount = 0;
			// Only the first two products get their own rows. Each line price is the unit price
			// times the quantity, e.g. "12.5" × 2 = 25.0, formatted by StringUtils.roundNoZero.
			// With no products the count shows 0.
			if (orderitem.orderProductList != null
					&& orderitem.orderProductList.size() > 0) {
				holder.tv_pro1name.setText(orderitem.orderProductList.get(0).pro_name);
				holder.tv_pro1count
						.setText("X" + orderitem.orderProductList.get(0).buy_no);
				float singleprice1 = Float
						.parseFloat(orderitem.orderProductList.get(0).pro_price);
				float totalprice1 = singleprice1
						* orderitem.orderProductList.get(0).buy_no;
				String s1 = StringUtils.roundNoZero(totalprice1);
				holder.tv_pro1price.setText("￥" + s1);
				if (orderitem.orderProductList.size() == 1) {
					holder.rl_pro2.setVisibility(View.GONE);
				} else {
					holder.rl_pro2.setVisibility(View.VISIBLE);
					holder.tv_pro2name.setText(orderitem.orderProductList.get(1).pro_name);
					holder.tv_pro2count
							.setText("X" + orderitem.orderProductList.get(1).buy_no);
					float singleprice2 = Float
							.parseFloat(orderitem.orderProductList.get(1).pro_price);
					float totalprice2 = singleprice2
							* orderitem.orderProductList.get(1).buy_no;
					String s2 = StringUtils.roundNoZero(totalprice2);
					holder.tv_pro2price.setText("￥" + s2);
				}
				// The count covers every product, not just the two shown; for example, quantities
				// 1, 2 and 4 show "7件".
				for (MyNotFinishedOrderList.OrderProductListItem item : orderitem.orderProductList) {
					totalcount += item.buy_no;
				}
			}
			holder.tv_totalcount.setText(new StringBuilder(String
					.valueOf(totalcount)).append("件").toString());
			holder.tv_totalprice.setText(new StringBuilder(String
					.valueOf(orderitem.paid_amount)).append("元").toString());
			return convertView;
		}
	}

	/**
	 * Draws finishedlist with the same row layout: the cancel button is hidden, the hurry button
	 * is made invisible, and the big button depends on the order status.
	 */
	class FinishedOrdersAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return finishedlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyFinishedOrderList.OrderListItem orderitem = finishedlist
					.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_myorders_listview, null);
				holder = new ViewHolder();
				holder.tv_createtime = (TextView) convertView
						.findViewById(R.id.tv_createtime);
				holder.tv_shopname = (TextView) convertView
						.findViewById(R.id.tv_shopname);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.tv_pro1name = (TextView) convertView
						.findViewById(R.id.tv_pro1name);
				holder.tv_pro1count = (TextView) convertView
						.findViewById(R.id.tv_pro1count);
				holder.tv_pro1price = (TextView) convertView
						.findViewById(R.id.tv_pro1price);
				holder.rl_pro2 = (LinearLayout) convertView
						.findViewById(R.id.rl_pro2);
				holder.tv_pro2name = (TextView) convertView
						.findViewById(R.id.tv_pro2name);
				holder.tv_pro2count = (TextView) convertView
						.findViewById(R.id.tv_pro2count);
				holder.tv_pro2price = (TextView) convertView
						.findViewById(R.id.tv_pro2price);
				holder.tv_totalprice = (TextView) convertView
						.findViewById(R.id.tv_totalprice);
				holder.tv_totalcount = (TextView) convertView
						.findViewById(R.id.tv_totalcount);
				holder.tv_bigbutton = (TextView) convertView
						.findViewById(R.id.tv_bigbutton);
				holder.rl_bigbutton = (RelativeLayout) convertView
						.findViewById(R.id.rl_bigbutton);
				holder.tv_cuidan = (TextView) convertView
						.findViewById(R.id.tv_cuidan);
				holder.tv_cancelorder = (TextView) convertView
						.findViewById(R.id.tv_cancelorder);
				holder.ll_bouns = (LinearLayout) convertView
						.findViewById(R.id.ll_bouns);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_shopname.setTag(orderitem);
			holder.tv_createtime.setText(StringUtils
					.formatTime(orderitem.create_time));
			holder.tv_shopname.setText(orderitem.shop_name);
			holder.tv_cancelorder.setVisibility(View.GONE);
			holder.tv_cuidan.setVisibility(View.INVISIBLE);

			// Statuses 3 and 8 show as cancelled, 4 and 5 as awaiting review with a review button,
			// and 7 as reviewed; any other status hides the button.
			if (orderitem.order_status == 3 || orderitem.order_status == 8) {
				holder.tv_status.setText("已取消");
				holder.tv_status.setTextColor(context.getResources().getColor(
						R.color.text_grey_color_8f8f8f));
				holder.rl_bigbutton.setVisibility(View.GONE);
			} else if (orderitem.order_status == 4
					|| orderitem.order_status == 5) {
				holder.tv_status.setText("待评价");
				holder.tv_status.setTextColor(context.getResources().getColor(
						R.color.text_yellow_color_ff8000));
				holder.rl_bigbutton.setVisibility(View.VISIBLE);
				holder.tv_bigbutton.setText("去评价");
				holder.tv_bigbutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MyOrdersActivity) context).setOnlinePayOrderId(0);
						Bundle bundle = new Bundle();
						bundle.putString("order_id", ""
								+ orderitem.order_id);
						((BaseActivity) context).startActivityWithBundle(
								((BaseActivity) context),
								OrderCompleteDetailsActivity.class, bundle);
					}
				});
			} else if (orderitem.order_status == 7) {
					holder.tv_status.setText("已评价");
					holder.tv_status.setTextColor(context.getResources().getColor(
							R.color.text_grey_color_8f8f8f));
					holder.rl_bigbutton.setVisibility(View.GONE);
			} else {
				// 其他的按钮不可见
				holder.rl_bigbutton.setVisibility(View.GONE);
			}

			// The first product is read with no check here, so each finished order is expected to
			// carry at least one product.
			holder.tv_pro1name.setText(orderitem.orderProductList.get(0).pro_name);
			holder.tv_pro1count
					.setText("X" + orderitem.orderProductList.get(0).buy_no);
			float singleprice1 = Float
					.parseFloat(orderitem.orderProductList.get(0).pro_price);
			float totalprice1 = singleprice1
					* orderitem.orderProductList.get(0).buy_no;
			String s1 = StringUtils.roundNoZero(totalprice1);
			holder.tv_pro1price.setText("￥" + s1);

			if (orderitem.orderProductList.size() == 1) {
				holder.rl_pro2.setVisibility(View.GONE);
			} else {
				holder.rl_pro2.setVisibility(View.VISIBLE);
				holder.tv_pro2name.setText(orderitem.orderProductList.get(1).pro_name);
				holder.tv_pro2count
						.setText("X" + orderitem.orderProductList.get(1).buy_no);
				float singleprice2 = Float
						.parseFloat(orderitem.orderProductList.get(1).pro_price);
				float totalprice2 = singleprice2
						* orderitem.orderProductList.get(1).buy_no;
				String s2 = StringUtils.roundNoZero(totalprice2);
				holder.tv_pro2price.setText("￥" + s2);
			}

			holder.tv_totalprice.setText(new StringBuilder(String
					.valueOf(orderitem.paid_amount)).append("元").toString());

			int totalcount = 0;
			for (MyFinishedOrderList.OrderProductListItem item : orderitem.orderProductList) {
				totalcount += item.buy_no;
			}
			holder.tv_totalcount.setText(new StringBuilder(String
					.valueOf(totalcount)).append("件").toString());
			// is_display 1 shows the bonus share entry, which opens showShareDialog for this
			// order.
			if(orderitem.is_display == 1){
				holder.ll_bouns.setVisibility(View.VISIBLE);
			}else{
				holder.ll_bouns.setVisibility(View.GONE);
			}
			
			holder.ll_bouns.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showShareDialog(orderitem);
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds one row's views. rl_bigbutton is only looked up by FinishedOrdersAdapter, so it stays
	 * null in holders built by NotFinishOrdersAdapter.
	 */
	class ViewHolder {
		TextView tv_createtime;
		TextView tv_shopname;
		TextView tv_status;
		TextView tv_pro1name;
		TextView tv_pro1count;
		TextView tv_pro1price;
		LinearLayout rl_pro2;
		TextView tv_pro2name;
		TextView tv_pro2count;
		TextView tv_pro2price;
		TextView tv_totalprice;
		TextView tv_totalcount;
		TextView tv_bigbutton;
		RelativeLayout rl_bigbutton;
		TextView tv_cuidan;
		TextView tv_cancelorder;
		LinearLayout ll_bouns;
	}

	/**
	 * Clears the hurry-button debounce; the message is sent 500 ms after the tap.
	 */
	private Handler safeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			waiting = false;
			return false;
		}
	});

	/**
	 * 分享要点
	 */
	@SuppressLint("InflateParams")
	private void showShareDialog(final MyFinishedOrderList.OrderListItem orderDetails) {
		// One dialog is reused across calls, but its content is inflated anew each time so the
		// listeners capture the order passed in.
		ScreenInfo screenInfo = new ScreenInfo((BaseActivity) context);
		if (share_dialog == null) {
			share_dialog = new JKDCommonDialog(context, R.style.customDialogStyle);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.view_common_dialog2, null);
		RelativeLayout rl_dialog_common = (RelativeLayout) view.findViewById(R.id.rl_dialog_common);
		Button but_cancel_invite = (Button) view.findViewById(R.id.but_cancel_invite);
		LinearLayout ll_share3 = (LinearLayout)view.findViewById(R.id.ll_share3);
		LinearLayout ll_share4 = (LinearLayout)view.findViewById(R.id.ll_share4);
		// The empty click listener makes the dialog panel consume its own touches, so only touches
		// outside it reach the root view's listener that dismisses the dialog.
		rl_dialog_common.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		view.findViewById(R.id.but_button1).setVisibility(View.GONE);
		share_dialog.setContentView(view);
	    view.findViewById(R.id.ll_share1).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            share_dialog.dismiss();
	            // Each target gets the order's title, description, image URL, a fallback bitmap
	            // and the redirect URL with a share_channel suffix: 1 for shareToWeixin, 2 for
	            // shareToWeixinCircle, 3 for shareToSina and 4 for shareToQZone.
	            ShareHelper.getInstance((BaseActivity)context).shareToWeixin(orderDetails.share_title, orderDetails.share_desc, 
		              orderDetails.image_url, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_bouns), orderDetails.redirect_url+"&share_channel=1");
	        }
	    });
	    
	    view.findViewById(R.id.ll_share2).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            share_dialog.dismiss();
	            ShareHelper.getInstance((BaseActivity)context).shareToWeixinCircle(orderDetails.share_title, orderDetails.share_desc, 
		              orderDetails.image_url, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_bouns), orderDetails.redirect_url+"&share_channel=2");
	        }
	    });
	    
	    ll_share3.setOnClickListener(new View.OnClickListener(){
	    	@Override
			public void onClick(View v) {
	    		share_dialog.dismiss();
	    		// This target joins the title and description into one text, and every "1." in the
	    		// image URL is replaced with "2.".
	    		ShareHelper.getInstance((BaseActivity) context).shareToSina(
						orderDetails.share_title + orderDetails.share_desc,
						orderDetails.image_url.replaceAll("1\\.", "2\\."),
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_bouns), orderDetails.redirect_url+"&share_channel=3");
			}
	    });
	    
	    ll_share4.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            share_dialog.dismiss();
	            ShareHelper.getInstance((BaseActivity)context).shareToQZone(orderDetails.share_title, orderDetails.share_desc, orderDetails.image_url, 
	            		BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_bouns), orderDetails.redirect_url+"&share_channel=4");
	        }
	    });
	    // The third and fourth targets are hidden, so only the first two can be chosen.
	    ll_share3.setVisibility(View.GONE);
	    ll_share4.setVisibility(View.GONE);
		but_cancel_invite.setBackgroundResource(R.drawable.bg_red_white_corn);
		but_cancel_invite.setTextColor(context.getResources().getColor(R.color.red));
		but_cancel_invite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				share_dialog.dismiss();
			}
		});
		share_dialog.show();
		// The window is sized after show() to the screen width and full height.
		share_dialog.getWindow().setLayout(screenInfo.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
		share_dialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
		view.setFocusableInTouchMode(true);
		// Any touch that reaches the root view dismisses the dialog while it is showing.
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (share_dialog != null && share_dialog.isShowing()) {
					share_dialog.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Created on the first share and reused afterwards.
	 */
	private JKDCommonDialog share_dialog;
}
