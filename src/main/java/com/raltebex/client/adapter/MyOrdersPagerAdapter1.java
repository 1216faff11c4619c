/*
 * Drives a two-page pager of order lists: page 0 shows unfinished orders and page 1 finished ones.
 * Each page gets a pull-to-refresh list, its own adapter, and a main-thread Handler from
 * createLoadHandler. fetchOrders calls the API on a background thread and posts the result to that
 * Handler, which uses applyOrderData to replace or append rows and then recomputes page counts and
 * list tags. Row buttons go through DialogHelper to payHandler and cancelOrderHandler; cancelOrder
 * posts to detailsHandler, which opens detail screens and removes the row. parentHandler, when
 * given, receives show and hide loading messages.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raltebex.client.bean.MyFinishedOrderList;
import com.raltebex.client.bean.MyNotFinishedOrderList;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ShareHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.fragment.MainOrderFragment;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.prefs.PrefsHelper;
import com.raltebex.client.ui.OrderCompleteDetailsActivity;
import com.raltebex.client.ui.OrderDetailsActivity;
import com.raltebex.client.ui.PayOrderActivity;
import com.raltebex.client.ui.UserLoginActivity;
import com.raltebex.client.ui.WebViewActivity;
import com.raltebex.client.view.CustomDialog;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MyOrdersPagerAdapter1 extends PagerAdapter {
	
	/**
	 * Created on the first showShareDialog call and reused after that; each call replaces its
	 * content view.
	 */
	private CustomDialog detailsDialog;
	
	/**
	 * Negative result codes keep fetchOrders' error values apart from TYPE_FIRST. This one is used
	 * when the server returns err_code 9001, and on page 0 it opens the login screen.
	 */
	private final static int RESULT_APP_ERROR = -1;
	
	/**
	 * Set when the server reports failure; the load handler then rolls back the page counter and
	 * toasts the server message.
	 */
	private final static int RESULT_FAILURE = -2;
	
	/**
	 * Set when the request throws AppException; the handler rolls back the page counter without a
	 * toast.
	 */
	private final static int RESULT_EXCEPTION = -3;
	
	/**
	 * Put in msg.what for a successful load. applyOrderData also accepts it as a replace action,
	 * together with 2 and 4.
	 */
	private final static int TYPE_FIRST = 1;
	
	/**
	 * Sent as page_size in each request and used as the divisor for the page counts.
	 */
	private static final int PAGE_SIZE = 10;
	
	/**
	 * Cancel outcomes that cancelOrder posts to detailsHandler; cancelOrderHandler switches on the
	 * same values.
	 */
	private static final int MSG_CANCEL_OK = 1001;
	
	private static final int MSG_CANCEL_FAIL = 1002;
	
	private static final int MSG_CANCEL_ERROR = 1003;

	/**
	 * Sent to parentHandler to show or hide a loading indicator around cancel requests.
	 */
	private static final int MSG_SHOW_LOADING = 101;
	
	private static final int MSG_HIDE_LOADING = 102;
	
	private MainOrderFragment orderFragment;
	
	/**
	 * Overwritten by every instantiateItem call, so it holds the list of whichever page was
	 * created last.
	 */
	private ListView listView;
	
	/**
	 * Backing rows for page 0. They are changed on the main thread only, through the load handler
	 * or removeNotFinishedOrder.
	 */
	private List<MyNotFinishedOrderList.OrderListItem> notFinishedOrders;
	
	private List<MyFinishedOrderList.OrderListItem> finishedOrders;
	
	private NotFinishedOrderAdapter notFinishedAdapter;

	private FinishedOrderAdapter finishedAdapter;

	private Handler notFinishedHandler;

	private Handler finishedHandler;
	
	private PullToRefreshListView notFinishedList;

	private PullToRefreshListView finishedList;
	
	/**
	 * Running count of rows received: reset by a replace action and increased by an append action.
	 */
	private int notFinishedSize;
	
	private int finishedSize;
	
	/**
	 * Server total from msg.arg2. The page count derived from it limits load-more on scroll.
	 */
	private int notFinishedTotal;

	private int notFinishedPageCount;
	
	private int finishedTotalCount;
	
	private int finishedPageCount;
	
	/**
	 * true--被催单过，不允许催单
	 */
	private boolean urgeBusy = false;
	
	/**
	 * Last page requested, 1-based. It is incremented before a load-more request and decremented
	 * again if that request fails.
	 */
	private int notFinishedPage = 1;
	
	private int finishedPage = 1;

	/**
	 * Optional. It is null when the one-argument constructor is used, and then every loading
	 * message is skipped.
	 */
	private Handler parentHandler;
	
	/**
	 * The application context cast to AppContext. It is used to start activities, read resources
	 * and check the login state.
	 */
	private AppContext appContext;
	
	
	/**
	 * The fragment must already be attached, because getActivity() is dereferenced here to get the
	 * application context.
	 */
	public MyOrdersPagerAdapter1(MainOrderFragment orderFragment) {
		this.orderFragment = orderFragment;
		notFinishedOrders = new ArrayList<MyNotFinishedOrderList.OrderListItem>();
		finishedOrders = new ArrayList<MyFinishedOrderList.OrderListItem>();
		appContext = (AppContext)orderFragment.getActivity().getApplicationContext();
	}
	
	/**
	 * Same as the other constructor, but also keeps parentHandler so cancel requests can show and
	 * hide loading.
	 */
	public MyOrdersPagerAdapter1(MainOrderFragment orderFragment,Handler parentHandler) {
		this.orderFragment = orderFragment;
		notFinishedOrders = new ArrayList<MyNotFinishedOrderList.OrderListItem>();
		finishedOrders = new ArrayList<MyFinishedOrderList.OrderListItem>();
		this.parentHandler = parentHandler;
		appContext = (AppContext)orderFragment.getActivity().getApplicationContext();
	}
	
	/**
	 * Removes the first row whose order_id matches and redraws page 0, then reloads page 1 of the
	 * finished list with action 2, which replaces its contents. If no row matches, nothing
	 * happens. Both pages must already have been instantiated, since notFinishedAdapter and
	 * finishedHandler are dereferenced.
	 */
	public void removeNotFinishedOrder(int orderid){
		int num = -1;
		for (int i = 0; i < notFinishedOrders.size(); i++) {
			if (notFinishedOrders.get(i).order_id == orderid) {
				num = i; 
				break;
			}
		}
		if(num != -1){
			notFinishedOrders.remove(num);
			notFinishedAdapter.notifyDataSetChanged();
			fetchOrders(1, finishedHandler, 2, TYPE_FIRST);
		}
	}
	
	/**
	 * Reloads the first page of both lists with the replace action. The last argument selects the
	 * page: 0 for unfinished, and TYPE_FIRST, whose value is 1, for finished.
	 */
	public void reloadOrders(){
		fetchOrders(1, notFinishedHandler, 2, 0);
		fetchOrders(1, finishedHandler, 2, TYPE_FIRST);
	}
	
	/**
	 * Sets order_status to 7 on the first finished row with this id and redraws that list without
	 * contacting the server. Unknown ids are ignored.
	 */
	public void markFinishedOrderStatus(int orderid){
		int num = -1;
		for (int i = 0; i < finishedOrders.size(); i++) {
			if (finishedOrders.get(i).order_id == orderid) {
				num = i; 
				break;
			}
		}
		if(num != -1){
			finishedOrders.get(num).order_status = 7;
			finishedAdapter.notifyDataSetChanged();
		}
	}
	


	@Override
	public int getCount() {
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
		// Both pages inflate the same layout. The position decides which list field and which
		// adapter the inflated list is wired to.
		View view = View.inflate(orderFragment.getActivity(), R.layout.item_myorders_viewpager, null);
		
		// The adapter must be set before setupPullList, because initPageHandler passes it to
		// createLoadHandler. A position other than 0 or 1 adds an unwired view.
		if(position == 0){
			notFinishedList = (PullToRefreshListView)view.findViewById(R.id.lv);
			listView = notFinishedList.getRefreshableView();
			notFinishedAdapter = new NotFinishedOrderAdapter();
			listView.setAdapter(notFinishedAdapter);
			setupPullList(position, notFinishedList);
		}else if(position == 1){
			finishedList = (PullToRefreshListView)view.findViewById(R.id.lv);
			listView = finishedList.getRefreshableView();
			finishedAdapter = new FinishedOrderAdapter();
			listView.setAdapter(finishedAdapter);
			setupPullList(position, finishedList);
		}
		
		((ViewPager)container).addView(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		return view;
	}
	
	/**
	 * The footer text is set to history_order here, and item clicks compare against that text to
	 * decide whether to open the history page. Listeners are bound before initPageHandler, which
	 * may start the first fetch. Any exception is printed and swallowed, which can leave the page
	 * without a handler.
	 */
	private void setupPullList(int position,PullToRefreshListView lv) {
		try {
			lv.addFooterView();// 添加FooterView
			lv.setFooterViewTextRes(R.string.history_order);
			lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			lv.setScrollingWhileRefreshingEnabled(false);
			bindListeners(position, lv);
			initPageHandler(position, lv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListeners(final int _position, final PullToRefreshListView pull_listview) {

		// 添加滚动到底部的监听
		pull_listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Tags the list with 2 on reaching the bottom. The load handler later sets 1, 3 or
				// 4.
				pull_listview.setTag(2);
				if(_position == 0){
					// For a total of 23 the page count is 3. After page 1, page 2 is requested
					// with action 3, which appends. Once the page equals the count, scrolling to
					// the bottom does nothing.
					if (notFinishedPage < notFinishedPageCount) {
						notFinishedList.setFooterViewLoading();// 设置正在加载更多
						notFinishedPage++;
						fetchOrders(notFinishedPage, notFinishedHandler, 3,_position);
					}
				}else if(_position == 1){
					if (finishedPage < finishedPageCount) {
						finishedList.setFooterViewLoading();// 设置正在加载更多
						finishedPage++;
						fetchOrders(finishedPage, finishedHandler, 3,_position);
					}
				}
			}
		});

		// 添加选中项的监听
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows carry their order item as the tag of tv_shopname. A clicked plain TextView
				// is read through its own tag. A null item means the footer was clicked.
				if(_position == 0){
					MyNotFinishedOrderList.OrderListItem item = null;
					if(view instanceof TextView){
						item = (MyNotFinishedOrderList.OrderListItem)view.getTag();
					}else{
						TextView tv = (TextView) view.findViewById(R.id.tv_shopname);
						if(tv != null){
							item = (MyNotFinishedOrderList.OrderListItem)tv.getTag();
						}
					}
					if(item == null){
						// The history page opens only while the footer still shows the
						// history_order text. During load-more the footer shows the loading state,
						// so clicks then do nothing.
						if(orderFragment.getActivity().getString(R.string.history_order).equals(notFinishedList.getFooterViewTextStr().toString())){
							Bundle bundle = new Bundle();
							bundle.putString("web_url", ApiUrls.HISTORY_ORDER_URL);
							bundle.putBoolean("isShowBottom", true);
							appContext.startActivityWithExtras(orderFragment.getActivity(),WebViewActivity.class,bundle);
						}
					}else{
						// isWap 1 opens the web order page, built from order_id and shop_id. isWap
						// 0 opens native details. The two checks are independent, so any other
						// value opens nothing.
						if(item.isWap == 1){
							Bundle bundle = new Bundle();
							bundle.putString("web_url", ApiUrls.WAP_ORDER_URL+item.order_id+"/" + item.shop_id);
							bundle.putBoolean("isShowBottom", true);
							appContext.startActivityWithExtras(orderFragment.getActivity(),WebViewActivity.class,bundle);
						}
						if(item.isWap == 0){
							Bundle bundle = new Bundle();
							// pay_methods 2 or 3 maps to pay_type 0, and 1 maps to pay_type 1. Any
							// other value leaves pay_type out of the bundle.
							if (item.pay_methods == 2||item.pay_methods == 3) {
								bundle.putInt("pay_type", 0);
							} else if (item.pay_methods == 1) {
								bundle.putInt("pay_type", 1);
							}
							bundle.putString("order_id", item.order_id + "");
							bundle.putString("fromactivity","MainOrderFragment");
							appContext.startActivityWithExtras(orderFragment.getActivity(),OrderDetailsActivity.class, bundle);
						}
					}
				}else if(_position == 1){				
					// Mirrors the page 0 branch, but native details open
					// OrderCompleteDetailsActivity with only the order id.
					MyFinishedOrderList.OrderListItem item = null;
					if(view instanceof TextView){
						item = (MyFinishedOrderList.OrderListItem)view.getTag();
					}else{
						TextView tv = (TextView) view.findViewById(R.id.tv_shopname);
						if(tv != null){
							item = (MyFinishedOrderList.OrderListItem)tv.getTag();
						}
					}
					if(item == null){
						if(orderFragment.getActivity().getString(R.string.history_order).equals(finishedList.getFooterViewTextStr().toString())){
							Bundle bundle = new Bundle();
							bundle.putString("web_url", ApiUrls.HISTORY_ORDER_URL);
							bundle.putBoolean("isShowBottom", true);
							appContext.startActivityWithExtras(orderFragment.getActivity(),WebViewActivity.class,bundle);
						}
					}else{
						if(item.isWap == 1){
							Bundle bundle = new Bundle();
							bundle.putString("web_url", ApiUrls.WAP_ORDER_URL+item.order_id+"/" + item.shop_id);
							bundle.putBoolean("isShowBottom", true);
							appContext.startActivityWithExtras(orderFragment.getActivity(),WebViewActivity.class,bundle);
						}
						if(item.isWap == 0){
							Bundle bundle = new Bundle();
							bundle.putString("order_id", item.order_id + "");
							appContext.startActivityWithExtras(orderFragment.getActivity(), OrderCompleteDetailsActivity.class,bundle);
						}
					}
				}
			}
		});
		
		//初始化下拉刷新list选项的监听
		pull_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {//当用户下拉时会触发这个函数
				// Pulling down resets the page to 1 and requests it with action 2, so the list is
				// replaced rather than appended to.
				if(_position == 0){
					notFinishedPage = 1;
					fetchOrders(notFinishedPage,notFinishedHandler, 2,_position);
				}else if(_position == 1){
					finishedPage = 1;
					fetchOrders(finishedPage,finishedHandler, 2,_position);
				}
			}
		});
	}
	
	/**
	 * A new handler is created each time the page is instantiated. A first fetch happens only when
	 * the list is empty, so recreating a page that already holds data does not reload it.
	 */
	private void initPageHandler(int position,PullToRefreshListView pull_listview){
		if(position == 0){
			notFinishedHandler = createLoadHandler(pull_listview,notFinishedAdapter,PAGE_SIZE,position);
			if (notFinishedOrders.isEmpty()) {
				fetchOrders(1,notFinishedHandler, 2,position);
			}
		}else if(position == 1){
			finishedHandler = createLoadHandler(pull_listview,finishedAdapter,PAGE_SIZE,position);
			if (finishedOrders.isEmpty()) {
				fetchOrders(1,finishedHandler, 2,position);
			}
		}
	}
	
	/**
	 * Runs the request on a new thread and reports back through the given handler with what =
	 * result code, obj = row list or error, arg1 = action (2 replace, 3 append) and arg2 = server
	 * total. The handler passed in must be non-null.
	 */
	private void fetchOrders(final int pageIndex, final Handler handler,final int action,final int position) {
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				Result result = null;
				// A TreeMap keeps the parameter keys sorted when ApiHelper builds the request.
				TreeMap<String, Object> params = new TreeMap<String, Object>();
				params.put("page_index", pageIndex);
				params.put("page_size", PAGE_SIZE);
				params.put("order_status", position == 0 ?0:1);//0 待完成  1 已完成订单
				try {
					if(position == 0){
						result = ApiHelper.request(orderFragment.getActivity(), params, ApiUrls.NOT_FINISHED_ORDERS_URL,MyNotFinishedOrderList.class);
					}else if(position == 1){
						result = ApiHelper.request(orderFragment.getActivity(), params, ApiUrls.FINISHED_ORDERS_URL,MyFinishedOrderList.class);
					}
					// If the call succeeds but getObject() is null, msg.what stays 0. The load
					// handler then skips every result branch and only runs the empty-list check
					// and refresh completion.
					if (result.getSuccess() == 1) {
						if(position == 0){
							MyNotFinishedOrderList orderlist = (MyNotFinishedOrderList)result.getObject();
							if(orderlist != null){
								msg.what = TYPE_FIRST;
								msg.obj = orderlist.orderList;
								msg.arg2 = orderlist.total;//for the total items number
							}
						}else if(position == 1){
							MyFinishedOrderList orderlist = (MyFinishedOrderList)result.getObject();
							if(orderlist != null){
								msg.what = TYPE_FIRST;
								msg.obj = orderlist.orderList;
								msg.arg2 = orderlist.total;//for the total items number
							}
						}
					} else if(result.getErr_code() == 9001){
						msg.what = RESULT_APP_ERROR;
						msg.obj = result.getErr_msg();
					} else {
						msg.what = RESULT_FAILURE;
						msg.obj = result.getErr_msg();
					}
				} catch (AppException e) {
					msg.what = RESULT_EXCEPTION;
					msg.obj = e;
				}
				// The action is attached after the try block, so it reaches the handler for every
				// outcome.
				msg.arg1 = action;//operate type
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Passed to DialogHelper.loadCancelReasons. It hides the loading indicator first on every
	 * message. On success it reads the order id from arg2, opens the complete-details screen and
	 * removes the row.
	 */
	private Handler cancelOrderHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(parentHandler != null){
				Message loading_msg = Message.obtain();
				loading_msg.what = MSG_HIDE_LOADING;
				parentHandler.sendMessage(loading_msg);
			}
			switch (msg.what) {
			case MSG_CANCEL_OK:
				Toast.makeText(orderFragment.getActivity(), "取消订单成功", Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putString("order_id", String.valueOf(msg.arg2));
				appContext.startActivityWithExtras(orderFragment.getActivity(),OrderCompleteDetailsActivity.class,bundle);
				removeNotFinishedOrder(msg.arg2);
				break;
			case MSG_CANCEL_FAIL:
				Toast.makeText(orderFragment.getActivity(), "取消订单失败", Toast.LENGTH_SHORT).show();
				break;
			case RESULT_APP_ERROR:
				((AppException)msg.obj).makeToast(orderFragment.getActivity());
				break;
			}
			return false;
		}
	});
	
	/**
	 * Receives cancelOrder's results, with the order id in arg1 on success. It opens
	 * OrderDetailsActivity with is_order_showdialog set, then removeNotFinishedOrder drops the row
	 * and reloads the finished list.
	 */
	private Handler detailsHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(parentHandler != null){
				Message loading_msg = Message.obtain();
				loading_msg.what = MSG_HIDE_LOADING;
				parentHandler.sendMessage(loading_msg);
			}
			switch (msg.what) {
			case MSG_CANCEL_OK:
				Bundle bundle = new Bundle();
				bundle.putString("order_id", String.valueOf(msg.arg1));
				bundle.putString("fromactivity", "MyOrdersActivity");
				bundle.putBoolean("is_order_showdialog", true);
				appContext.startActivityWithExtras(orderFragment.getActivity(),OrderDetailsActivity.class,bundle);
				removeNotFinishedOrder(msg.arg1);
				break;
			case MSG_CANCEL_FAIL:
				// obj is set only when the server sent a non-empty message; arg1 then holds the
				// error code.
				Toast.makeText(orderFragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MSG_CANCEL_ERROR:
				((AppException)msg.obj).makeToast(orderFragment.getActivity());
				break;
			}
			return false;
		}
	});

	/**
	 * The order id string comes from payHandler and is parsed to an int on success. With no
	 * network, it only shows a toast, and no loading message or request is sent.
	 */
	private void cancelOrder(final String str_order_id) {
		if (!NetUtil.isNetworkAvailable(orderFragment.getActivity())) {
			DialogHelper.showToastRes(orderFragment.getActivity(), R.string.network_not_connected);
		} else {
			if(parentHandler != null){
				Message loading_msg = parentHandler.obtainMessage();
				loading_msg.what = MSG_SHOW_LOADING;
				parentHandler.sendMessage(loading_msg);
			}
			new Thread() {
				public void run() {
					Message msg = Message.obtain();
					Result result = null;
					TreeMap<String, Object> params = new TreeMap<String, Object>();
					params.put("order_id",str_order_id);
					try {
						result = ApiHelper.request(orderFragment.getActivity(), params, ApiUrls.CANCEL_ORDER_URL, null);
						if (result.getSuccess() == 1) {
							msg.what = MSG_CANCEL_OK;
							msg.arg1 = Integer.parseInt(str_order_id);
						} else {
							msg.what = MSG_CANCEL_FAIL;
							if(!StringUtils.isEmpty(result.getErr_msg())){
								msg.obj = result.getErr_msg();
							}
							msg.arg1 = result.getErr_code();
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = MSG_CANCEL_ERROR;
						msg.obj = e;
					}
					detailsHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * The handler is bound to the looper of the thread that creates it, which is the main thread
	 * when called from instantiateItem. pageSize is compared with the size of the returned page to
	 * tell a full page from a partial one.
	 */
	@SuppressLint("HandlerLeak")
	private Handler createLoadHandler(final PullToRefreshListView lv,final BaseAdapter adapter, final int pageSize,final int position) {
		return new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == TYPE_FIRST) {
					// Every successful load resets the fragment's static currentPosition to -1.
					MainOrderFragment.currentPosition = -1;
					applyOrderData(msg.what, msg.obj, msg.arg1,position);
					// 通知程序数据集已经改变，刷新UI
					adapter.notifyDataSetChanged();
					if(position == 0){
						notFinishedTotal = msg.arg2;
						// Ceiling division: a total of 23 gives 3 pages, 20 gives 2, and 0 gives
						// 0, which stops load-more.
						notFinishedPageCount = notFinishedTotal % PAGE_SIZE != 0 ? notFinishedTotal / PAGE_SIZE + 1 : notFinishedTotal / PAGE_SIZE;
						notFinishedList.setFooterViewTextRes(R.string.history_order);
						// Tag 3 is set when every order the server counts is now held. For a total
						// of 23, pages of 10, 10 and 3 leave 20 after page two (full page, tag 1)
						// and 23 after page three (tag 3). If neither branch matches, the tag stays.
						if (msg.arg2 == notFinishedOrders.size()) {
							// 数据全部加载完毕
							lv.setTag(3);
						}else if (msg.arg2 > notFinishedOrders.size() && ((List<?>) msg.obj).size() == pageSize) {
							// 表明有滚动值增加，并且新增数据达到请求数
							lv.setTag(1);
						}
					}else if(position == 1){
						finishedTotalCount = msg.arg2;
						finishedPageCount = finishedTotalCount % PAGE_SIZE != 0 ? finishedTotalCount / PAGE_SIZE + 1 : finishedTotalCount / PAGE_SIZE;
						finishedList.setFooterViewTextRes(R.string.history_order);
						if (msg.arg2 == finishedOrders.size()) {
							// 数据全部加载完毕
							lv.setTag(3);
						}else if (msg.arg2 > finishedOrders.size() && ((List<?>) msg.obj).size() == pageSize) {
							// 表明有滚动值增加，并且新增数据达到请求数
							lv.setTag(1);
						}
					}
				} else if (msg.what == RESULT_FAILURE) {
					// The page is rolled back so the next scroll retries the same page. Page 1 is
					// never decremented below 1.
					if(position == 0){
						if (notFinishedPage != 1) {
							notFinishedPage--;
						}
					}else if(position == 1){
						if (finishedPage != 1) {
							finishedPage--;
						}
					}
					lv.setTag(1);
					Toast.makeText(orderFragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();	
				} else if (msg.what == RESULT_EXCEPTION) {
					if(position == 0){
						if (notFinishedPage != 1) {
							notFinishedPage--;
						}
					}else if(position == 1){
						if (finishedPage != 1) {
							finishedPage--;
						}
					}
					lv.setTag(1);
				}
				// An empty adapter gets tag 4 after any message, overriding the tag set above.
				if (adapter.getCount() == 0) {
					// 无数据
					lv.setTag(4);
				}
				// Only replace actions (2 or 4) end the pull-to-refresh animation; load-more (3)
				// does not call it.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete();
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
				}
				// Unlike failure and exception, this path leaves the page counter unchanged. Only
				// page 0 opens the login screen, with request code 100.
				if(msg.what == RESULT_APP_ERROR){
					if(position == 0){
						orderFragment.getActivity().startActivityForResult(new Intent(orderFragment.getActivity(), UserLoginActivity.class), 100);
						DialogHelper.animateNextPage(orderFragment.getActivity());
					}
				}
			}
		};
	}
	
	/**
	 * Actions 1, 2 and 4 replace the list; action 3 appends. Any other action changes nothing. For
	 * example, 10 rows plus an append of 10 gives 20 rows and a size of 20.
	 */
	private void applyOrderData(int what, Object obj, int actiontype,int position) {
		switch (actiontype) {
		case TYPE_FIRST:
		case 2:
		case 4:
			if(position == 0){
				List<MyNotFinishedOrderList.OrderListItem> vList = (List<MyNotFinishedOrderList.OrderListItem>) obj;
				notFinishedSize = vList.size();
				notFinishedOrders.clear();
				notFinishedOrders.addAll(vList);
			}else if(position == 1){
				List<MyFinishedOrderList.OrderListItem> vList = (List<MyFinishedOrderList.OrderListItem>) obj;
				finishedSize = vList.size();
				finishedOrders.clear();
				finishedOrders.addAll(vList);
			}
			break;
		case 3:
			if(position == 0){
				List<MyNotFinishedOrderList.OrderListItem> sList = (List<MyNotFinishedOrderList.OrderListItem>) obj;
				notFinishedSize += sList.size();
				// Both branches append the new rows in order at the end of the list.
				if (notFinishedOrders.size() > 0) {
					for (MyNotFinishedOrderList.OrderListItem vf : sList)
						notFinishedOrders.add(vf);
				} else {
					notFinishedOrders.addAll(sList);
				}
			}else if(position == 1){
				List<MyFinishedOrderList.OrderListItem> sList = (List<MyFinishedOrderList.OrderListItem>) obj;
				finishedSize += sList.size();
				if (finishedOrders.size() > 0) {
					for (MyFinishedOrderList.OrderListItem vf : sList)
						finishedOrders.add(vf);
				} else {
					finishedOrders.addAll(sList);
				}
			}
			break;
		}
	}
	
	/**
	 * Clears urgeBusy. An urge click posts this 500 ms later, so further taps within that window
	 * are ignored.
	 */
	private Handler urgeResetHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			urgeBusy = false;
			return false;
		}
	});
	
	
	/**
	 * notFinishedOrders适配器
	 *
	 */
	class NotFinishedOrderAdapter extends BaseAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every visibility and listener is set again on each bind.
			// Otherwise a reused row would keep the previous order's state.
			final MyNotFinishedOrderList.OrderListItem orderitem = notFinishedOrders.get(position);
			OrderViewHolder holder = null;
			if(convertView == null){
				convertView = View.inflate(orderFragment.getActivity(), R.layout.item_myorders_listview, null);
				holder = new OrderViewHolder();
				holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_createtime);
				holder.tvShopName = (TextView) convertView.findViewById(R.id.tv_shopname);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tvPro1Name = (TextView) convertView.findViewById(R.id.tv_pro1name);
				holder.tvPro1Count = (TextView) convertView.findViewById(R.id.tv_pro1count);
				holder.tvPro1Price = (TextView) convertView.findViewById(R.id.tv_pro1price);
				holder.llPro2 = (LinearLayout) convertView.findViewById(R.id.rl_pro2);
				holder.tvPro2Name = (TextView) convertView.findViewById(R.id.tv_pro2name);
				holder.tvPro2Count = (TextView) convertView.findViewById(R.id.tv_pro2count);
				holder.tvPro2Price = (TextView) convertView.findViewById(R.id.tv_pro2price);
				holder.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_totalprice);
				holder.tvTotalCount = (TextView) convertView.findViewById(R.id.tv_totalcount);
				holder.tvBigButton = (TextView) convertView.findViewById(R.id.tv_bigbutton);
				holder.rlBigButton = (RelativeLayout)convertView.findViewById(R.id.rl_bigbutton);
				holder.tvUrge = (TextView)convertView.findViewById(R.id.tv_cuidan);
				holder.tvCancelOrder = (TextView)convertView.findViewById(R.id.tv_cancelorder);
				holder.llBonus = (LinearLayout)convertView.findViewById(R.id.ll_bouns);
				convertView.setTag(holder);
			}else{
				holder = (OrderViewHolder) convertView.getTag();
			}
			holder.tvCreateTime.setText(StringUtils.formatTime(orderitem.create_time));
			holder.tvShopName.setText(orderitem.shop_name);
			holder.tvShopName.setTag(orderitem);//用于处理点击Item进入不同的订单类型
			holder.llBonus.setVisibility(View.GONE);//未完成订单不显示分享红包
			if(orderitem.isShowUrgesButton == 1){
				holder.tvUrge.setVisibility(View.VISIBLE);
			}else{
				holder.tvUrge.setVisibility(View.GONE);
			}
			if(orderitem.isShowCancelButton==1){
				holder.tvCancelOrder.setVisibility(View.VISIBLE);
			}else{
				holder.tvCancelOrder.setVisibility(View.GONE);
			}
			// Shows the phone dialog for the shop and schedules the reset. The click is logged
			// with the shop name and id, plus the login id only when a user id is present.
			holder.tvUrge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!urgeBusy){
						urgeBusy = true;
						orderFragment.showPhoneDialog(orderitem.mobile, orderitem.mobile1,orderitem.shop_id,orderitem.order_id);
						urgeResetHandler.sendEmptyMessageDelayed(0, 500);
						if(orderitem !=null){
							if(appContext.isUserIdNull()){
								AppTrack.countClickWithTitle("OrderListPage", "订单列表页", orderitem.shop_name+":"+orderitem.shop_id+"被催单了", null);
							}else{
								AppTrack.countClickWithTitle("OrderListPage", "订单列表页", orderitem.shop_name+":"+orderitem.shop_id+"被催单了", "ozsru="+appContext.getLoginId());
							}	
						}
					}
				}
			});
			// Shows loading, then asks DialogHelper for cancel reasons. The result comes back to
			// cancelOrderHandler with this order id.
			holder.tvCancelOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (parentHandler != null) {
						Message loading_msg = parentHandler.obtainMessage();
						loading_msg.what = MSG_SHOW_LOADING;
						parentHandler.sendMessage(loading_msg);
					}
					DialogHelper.loadCancelReasons(orderFragment.getActivity(), "5", cancelOrderHandler, orderitem.order_id);
				}
			});
			holder.tvStatus.setText(orderitem.stateName);
			// Color.parseColor throws IllegalArgumentException if stateColor is not a recognised
			// color string.
			holder.tvStatus.setTextColor(Color.parseColor(orderitem.stateColor));
			if(orderitem.isShowState == 1){
				holder.tvStatus.setVisibility(View.VISIBLE);
			}else{
				holder.tvStatus.setVisibility(View.GONE);
			}
			holder.tvBigButton.setText(orderitem.operName);
			if(orderitem.isShowOperButton == 1){
				holder.rlBigButton.setVisibility(View.VISIBLE);
			}else{
				holder.rlBigButton.setVisibility(View.GONE);
			}
			// Clears the previous listener, so a recycled row whose operType matches no branch
			// below has no click action.
			holder.tvBigButton.setOnClickListener(null);
			// For operType 1, DialogHelper replies to payHandler. pay_methods 1 with a paid_amount
			// of "0", "0.0" or "0.00" after trim passes 2, any other amount passes 1, and
			// pay_methods 2 or 3 pass 2. For example, " 0.00 " passes 2 but "0.000" passes 1.
			if(orderitem.operType == 1){
				if (orderitem.pay_methods == 1) {
					if ("0".equals(orderitem.paid_amount.trim())|| "0.0".equals(orderitem.paid_amount.trim())|| "0.00".equals(orderitem.paid_amount.trim())) {
						holder.tvBigButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogHelper.checkReceiveStatus(orderFragment.getActivity(),orderitem.order_id + "",2,payHandler, 0);
							}
						});
					} else {
						holder.tvBigButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogHelper.checkReceiveStatus(orderFragment.getActivity(),orderitem.order_id + "",1,payHandler, 0);
							}
						});
					}
				}
				if (orderitem.pay_methods == 2||orderitem.pay_methods == 3) {
					holder.tvBigButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogHelper.checkReceiveStatus(orderFragment.getActivity(),orderitem.order_id + "",2,payHandler, 0);
						}
					});
				}
			}else if(orderitem.operType == 3){			
				holder.tvBigButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("web_url", ApiUrls.WAP_ORDER_URL+orderitem.order_id+"/" + orderitem.shop_id);
						bundle.putBoolean("isShowBottom", true);
						appContext.startActivityWithExtras(orderFragment.getActivity(),WebViewActivity.class,bundle);
					}
				});
			}
			// Only the first two products get their own lines, but the count sums buy_no over all
			// of them. When the list is null or empty, the product views are not touched and the
			// count shows 0.
			int totalcount = 0;
			if(orderitem.orderProductList != null && orderitem.orderProductList.size()>0){
				holder.tvPro1Name.setText(orderitem.orderProductList.get(0).pro_name);
				holder.tvPro1Count.setText(appContext.getResources().getString(R.string.x)+orderitem.orderProductList.get(0).buy_no);
				// The line price is the parsed unit price times the quantity. For example, "12.5"
				// times 2 gives 25.0 before formatting.
				float singleprice = Float.parseFloat(orderitem.orderProductList.get(0).pro_price);
				float totalprice = singleprice * orderitem.orderProductList.get(0).buy_no;
				String str_totalprice = StringUtils.formatPrice(totalprice);
				holder.tvPro1Price.setText(appContext.getResources().getString(R.string.moneySymbol)+str_totalprice);
			
				if(orderitem.orderProductList.size() == 1){
					holder.llPro2.setVisibility(View.GONE);
				}else{
					holder.llPro2.setVisibility(View.VISIBLE);
					holder.tvPro2Name.setText(orderitem.orderProductList.get(1).pro_name);
					holder.tvPro2Count.setText(appContext.getResources().getString(R.string.x)+orderitem.orderProductList.get(1).buy_no);
					float singleprice2 = Float.parseFloat(orderitem.orderProductList.get(1).pro_price);
					float totalprice2 = singleprice2 * orderitem.orderProductList.get(1).buy_no;
					String str_totalprice2 = StringUtils.formatPrice(totalprice2);
					holder.tvPro2Price.setText(appContext.getResources().getString(R.string.moneySymbol)+str_totalprice2);
				}
				
				for (MyNotFinishedOrderList.OrderProductListItem item : orderitem.orderProductList) {
					totalcount+=item.buy_no;
				}
			}
			holder.tvTotalCount.setText(totalcount + "件");
			holder.tvTotalPrice.setText(orderitem.paid_amount + "元");
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return notFinishedOrders.size();
		}
	}
	
	
	/**
	 * finishedOrders适配器
	 *
	 */
	class FinishedOrderAdapter extends BaseAdapter{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyFinishedOrderList.OrderListItem orderitem = finishedOrders.get(position);
			OrderViewHolder holder = null;
			if(convertView == null){
				convertView = View.inflate(orderFragment.getActivity(),R.layout.item_myorders_listview, null);
				holder = new OrderViewHolder();
				holder.tvCreateTime = (TextView)convertView.findViewById(R.id.tv_createtime);
				holder.tvShopName = (TextView)convertView.findViewById(R.id.tv_shopname);
				holder.tvStatus = (TextView)convertView.findViewById(R.id.tv_status);
				holder.tvPro1Name = (TextView)convertView.findViewById(R.id.tv_pro1name);
				holder.tvPro1Count = (TextView)convertView.findViewById(R.id.tv_pro1count);
				holder.tvPro1Price = (TextView)convertView.findViewById(R.id.tv_pro1price);
				holder.llPro2 = (LinearLayout)convertView.findViewById(R.id.rl_pro2);
				holder.tvPro2Name = (TextView)convertView.findViewById(R.id.tv_pro2name);
				holder.tvPro2Count = (TextView)convertView.findViewById(R.id.tv_pro2count);
				holder.tvPro2Price = (TextView)convertView.findViewById(R.id.tv_pro2price);
				holder.tvTotalPrice = (TextView)convertView.findViewById(R.id.tv_totalprice);
				holder.tvTotalCount = (TextView)convertView.findViewById(R.id.tv_totalcount);
				holder.tvBigButton = (TextView)convertView.findViewById(R.id.tv_bigbutton);
				holder.rlBigButton = (RelativeLayout)convertView.findViewById(R.id.rl_bigbutton);
				holder.tvUrge = (TextView)convertView.findViewById(R.id.tv_cuidan);
				holder.tvCancelOrder = (TextView)convertView.findViewById(R.id.tv_cancelorder);
				holder.llBonus = (LinearLayout)convertView.findViewById(R.id.ll_bouns);
				convertView.setTag(holder);
			}else{
				holder = (OrderViewHolder) convertView.getTag();
			}
			// The tag is set first, so item clicks on page 1 resolve to this order.
			holder.tvShopName.setTag(orderitem);//用于处理点击Item进入不同的订单类型
			holder.tvCreateTime.setText(StringUtils.formatTime(orderitem.create_time));
			holder.tvShopName.setText(orderitem.shop_name);
			holder.tvCancelOrder.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the urge button's space in the row layout.
			holder.tvUrge.setVisibility(View.INVISIBLE);
			holder.tvStatus.setText(orderitem.stateName);
			holder.tvStatus.setTextColor(Color.parseColor(orderitem.stateColor));
			if(orderitem.isShowState == 1){
				holder.tvStatus.setVisibility(View.VISIBLE);
			}else{
				holder.tvStatus.setVisibility(View.GONE);
			}
			holder.tvBigButton.setText(orderitem.operName);
			if(orderitem.isShowOperButton == 1){
				holder.rlBigButton.setVisibility(View.VISIBLE);
			}else{
				holder.rlBigButton.setVisibility(View.GONE);
			}
			holder.tvBigButton.setOnClickListener(null);
			if(orderitem.operType == 2){
				holder.tvBigButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("order_id", orderitem.order_id + "");
						appContext.startActivityWithExtras(orderFragment.getActivity(), OrderCompleteDetailsActivity.class,bundle);
					}
				});
			}else if(orderitem.operType == 3){
				holder.tvBigButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("web_url", ApiUrls.WAP_ORDER_URL+orderitem.order_id+"/" + orderitem.shop_id);
						bundle.putBoolean("isShowBottom", true);
						appContext.startActivityWithExtras(orderFragment.getActivity(),WebViewActivity.class,bundle);
					}
				});
			}
			// The first product is read without a size check, so every finished order must have at
			// least one product.
			holder.tvPro1Name.setText(orderitem.orderProductList.get(0).pro_name);
			holder.tvPro1Count.setText(appContext.getResources().getString(R.string.x)+orderitem.orderProductList.get(0).buy_no);
			float singleprice = Float.parseFloat(orderitem.orderProductList.get(0).pro_price);
			float totalprice = singleprice * orderitem.orderProductList.get(0).buy_no;
			String str_totalprice = StringUtils.formatPrice(totalprice);
			holder.tvPro1Price.setText(appContext.getResources().getString(R.string.moneySymbol)+str_totalprice);
		
			if(orderitem.orderProductList.size() == 1){
				holder.llPro2.setVisibility(View.GONE);
			}else{
				holder.llPro2.setVisibility(View.VISIBLE);
				holder.tvPro2Name.setText(orderitem.orderProductList.get(1).pro_name);
				holder.tvPro2Count.setText(appContext.getResources().getString(R.string.x)+orderitem.orderProductList.get(1).buy_no);
				float singleprice2 = Float.parseFloat(orderitem.orderProductList.get(1).pro_price);
				float totalprice2 = singleprice2 * orderitem.orderProductList.get(1).buy_no;
				String str_totalprice2 = StringUtils.formatPrice(totalprice2);
				holder.tvPro2Price.setText(appContext.getResources().getString(R.string.moneySymbol)+str_totalprice2);
			}
			int totalcount = 0;
			for (MyFinishedOrderList.OrderProductListItem item : orderitem.orderProductList) {
				totalcount+=item.buy_no;
			}
			holder.tvTotalCount.setText(totalcount + "件");
			holder.tvTotalPrice.setText(orderitem.paid_amount + "元");
			
			// The share area shows only when is_display is 1. Clicking it opens the share dialog
			// for this order.
			if(orderitem.is_display == 1){
				holder.llBonus.setVisibility(View.VISIBLE);
			}else{
				holder.llBonus.setVisibility(View.GONE);
			}
			holder.llBonus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showShareDialog(orderitem);
				}
			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return finishedOrders.size();
		}
	}
	
	/**
	 * 订单ViewHolder
	 *
	 */
	class OrderViewHolder{
		/**
		 * Views are looked up once per inflated row and kept as the row's tag, so recycled rows
		 * skip findViewById.
		 */
		TextView tvCreateTime;
		TextView tvShopName;
		TextView tvStatus;
		TextView tvPro1Name;
		TextView tvPro1Count;
		TextView tvPro1Price;
		LinearLayout llPro2;
		TextView tvPro2Name;
		TextView tvPro2Count;
		TextView tvPro2Price;
		TextView tvTotalPrice;
		TextView tvTotalCount;
		TextView tvBigButton;
		RelativeLayout rlBigButton;
		TextView tvUrge;
		TextView tvCancelOrder;
		LinearLayout llBonus;
	}


	/**
	 * What 1 opens payment, what 2 cancels the order and what 3 only closes the dialog. In each
	 * case DialogResult.errorMessage carries the order id.
	 */
	private Handler payHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null&& msg.obj instanceof DialogHelper.DialogResult
					&& orderFragment.getActivity() != null && !orderFragment.getActivity().isFinishing()) {
					((DialogHelper.DialogResult) msg.obj).dialog.dismiss();
					
					// The id and the origin value 1 are saved to preferences before
					// PayOrderActivity is opened with the same id.
					PrefsHelper.putString(appContext, "payingOrderId", ((DialogHelper.DialogResult) msg.obj).errorMessage);
					PrefsHelper.putInt(appContext, "payingOrderFrom", 1);
					
					Bundle bundle = new Bundle();
					bundle.putString("order_id", ((DialogHelper.DialogResult) msg.obj).errorMessage);
					appContext.startActivityWithExtras(orderFragment.getActivity(), PayOrderActivity.class,bundle);
				}
				break;
			case 2:
				if (msg.obj != null&& msg.obj instanceof DialogHelper.DialogResult
						&& orderFragment.getActivity() != null && !orderFragment.getActivity().isFinishing()) {
						((DialogHelper.DialogResult) msg.obj).dialog.dismiss();
				}
				// Runs whether or not the dialog guard above passed, and sends the order id string
				// to cancelOrder.
				cancelOrder(((DialogHelper.DialogResult) msg.obj).errorMessage);
				break;
			case 3:
				if (msg.obj != null&& msg.obj instanceof DialogHelper.DialogResult
						&& orderFragment.getActivity() != null && !orderFragment.getActivity().isFinishing()) {
						((DialogHelper.DialogResult) msg.obj).dialog.dismiss();
				}
				break;
			}
			return false;
		}
	});
	
	/**
	 * Builds the share sheet for a finished order. Each channel appends its own share_channel
	 * number to redirect_url with "&", so redirect_url is expected to already contain a query
	 * string.
	 */
	@SuppressLint("InflateParams")
	private void showShareDialog(final MyFinishedOrderList.OrderListItem orderDetails){
		ActivityDisplayInfo activityDisplayInfo = new ActivityDisplayInfo(orderFragment.getActivity());
		if(detailsDialog == null){
			detailsDialog = new CustomDialog(orderFragment.getActivity(), R.style.customDialogStyle);
		}
		View showdialogView = LayoutInflater.from(orderFragment.getActivity()).inflate(R.layout.view_common_dialog2, null);
		RelativeLayout rl_dialog_common = (RelativeLayout)showdialogView.findViewById(R.id.rl_dialog_common);
		Button but_cancel_invite = (Button)showdialogView.findViewById(R.id.but_cancel_invite);
		LinearLayout ll_share3 = (LinearLayout)showdialogView.findViewById(R.id.ll_share3);
		LinearLayout ll_share4 = (LinearLayout)showdialogView.findViewById(R.id.ll_share4);
		
		// The empty listener makes the content area clickable and consumes its touches, so only
		// touches outside it reach the dismissing touch listener below.
		rl_dialog_common.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		showdialogView.findViewById(R.id.but_button1).setVisibility(View.GONE);
		detailsDialog.setContentView(showdialogView);
		showdialogView.findViewById(R.id.ll_share1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailsDialog.dismiss();
				Bitmap bmp=BitmapFactory.decodeResource (orderFragment.getActivity().getResources(),R.drawable.ic_bouns);
				ShareHelper.getInstance(orderFragment.getActivity()).shareToWeixin(orderDetails.share_title,orderDetails.share_desc, orderDetails.image_url, bmp,orderDetails.redirect_url+ "&share_channel=1");
			}
		});
		showdialogView.findViewById(R.id.ll_share2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailsDialog.dismiss();
				Bitmap bmp=BitmapFactory.decodeResource (orderFragment.getActivity().getResources(),R.drawable.ic_bouns);
				ShareHelper.getInstance(orderFragment.getActivity()).shareToWeixinCircle(orderDetails.share_title,orderDetails.share_desc, orderDetails.image_url, bmp,orderDetails.redirect_url+ "&share_channel=2");
			}
		});
		ll_share3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailsDialog.dismiss();
				Bitmap bmp=BitmapFactory.decodeResource (orderFragment.getActivity().getResources(),R.drawable.ic_bouns);
				// The title and description are joined, and every "1." in image_url is replaced
				// with "2." (the dot is escaped in the regex). For example, "a_1.jpg" becomes
				// "a_2.jpg".
				ShareHelper.getInstance(orderFragment.getActivity()).shareToSina(orderDetails.share_title+ orderDetails.share_desc, orderDetails.image_url.replaceAll("1\\.", "2\\."), bmp,orderDetails.redirect_url + "&share_channel=3");
			}
		});
		ll_share4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailsDialog.dismiss();
				Bitmap bmp=BitmapFactory.decodeResource (orderFragment.getActivity().getResources(),R.drawable.ic_bouns);
				ShareHelper.getInstance(orderFragment.getActivity()).shareToQZone(orderDetails.share_title,orderDetails.share_desc, orderDetails.image_url, bmp,orderDetails.redirect_url+ "&share_channel=4");
			}
		});
		// Share options 3 and 4 are hidden, so only the first two channels are shown.
		ll_share3.setVisibility(View.GONE);
		ll_share4.setVisibility(View.GONE);
		
		but_cancel_invite.setBackgroundResource(R.drawable.bg_red_white_corn);
		but_cancel_invite.setTextColor(orderFragment.getActivity().getResources().getColor(R.color.red));
		but_cancel_invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailsDialog.dismiss();
			}
		});
		detailsDialog.show();
		// The window size and animation are set after show(), so they apply to the created window:
		// full screen width and matching height.
		detailsDialog.getWindow().setLayout(activityDisplayInfo.getScreenWidth(),ViewGroup.LayoutParams.MATCH_PARENT);
		detailsDialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
		
		showdialogView.setFocusableInTouchMode(true);
		// A touch that reaches the root view itself dismisses the dialog and reports the event as
		// consumed. When the dialog is already closed, the touch is passed on.
		showdialogView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean returnvalue = false;
				if(detailsDialog != null && detailsDialog.isShowing()){
					detailsDialog.dismiss();
					returnvalue = true;
				}
				return returnvalue;
			}
		});		
	}
	
	
}
