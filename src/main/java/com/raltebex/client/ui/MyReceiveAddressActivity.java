/*
 * Shows the user's saved delivery addresses in a list with pull-to-refresh, load-more paging and
 * swipe-to-dismiss, and opens the add-address screen. onRefresh and onLoadMore call loadAddresses,
 * which fetches a page on a worker thread and sends the outcome as a Message to messageHandler.
 * The handler runs on the main thread and updates addressList, which historyAdapter also holds,
 * along with the list view's refresh and load state. msg.what picks the branch (0 refresh, 1 load
 * more, ACTION_DELETE) and msg.arg1 carries the outcome code; pageIndex records the last page
 * loaded.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.adapter.AddressAdapter;
import com.raltebex.client.bean.HistoryAddressInfo;
import com.raltebex.client.bean.HistoryAddressInfo.AddressInfo;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.gesture.EmptySwipeListener;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.SwipeAndPullListView;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MyReceiveAddressActivity extends BaseActivity implements
		View.OnClickListener, SwipeAndPullListView.OnLoadListener,
		SwipeAndPullListView.OnLoadListener2 {

	/**
	 * Outcome codes carried in msg.arg1: loadAddresses sets RESULT_LIST, ERROR_MESSAGE,
	 * ERROR_EXCEPTION and STATE_NO_DATA, and the refresh and load-more branches of messageHandler
	 * both read them.
	 */
	public static final int ERROR_EXCEPTION = 2;
	public static final int STATE_THREE = 3;
	public static final int RESULT_LIST = 4;
	public static final int ERROR_MESSAGE = 5;
	public static final int STATE_SIX = 6;
	protected static final int STATE_NO_DATA = 7;
	/**
	 * These four codes are read only in the ACTION_DELETE branch of messageHandler, where
	 * ACTION_DELETE (13) is matched against msg.what, not arg1.
	 */
	protected static final int ACTION_RELOAD = 9;
	protected static final int ERROR_MESSAGE_DELETE = 10;
	protected static final int ERROR_EXCEPTION_DELETE = 11;
	protected static final int STATE_NO_MORE = 12;
	protected static final int ACTION_DELETE = 13;
	private static final int MSG_LIST_RESULT = 4;
	private static final int MSG_ERROR_TOAST = 5;
	private static final int MSG_EXCEPTION = 2;

	/**
	 * Server err_code copied directly into msg.arg1; it differs from every small code above, so
	 * each handler branch can tell a login failure apart.
	 */
	private static final int ERR_CODE_NEED_LOGIN = 9001;
	// 历史地址
	private HistoryAddressInfo historyInfo;
	private ImageView backImageView;
	private TextView titleView;
	private RelativeLayout addAddressLayout;
	private RelativeLayout historyLayout;
	private SwipeAndPullListView historyListView;
	private AddressAdapter historyAdapter;
	/**
	 * Same list instance handed to historyAdapter in initViews; the handler edits it in place and
	 * then calls notifyDataSetChanged, so it must not be reassigned.
	 */
	private List<AddressInfo> addressList = new ArrayList<AddressInfo>();
	/**
	 * 1-based page number. Refresh resets it to 1 and each successful load more adds 1.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manager);
		initViews();
		onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 each time the screen returns to the foreground, so an address added in
		// AddAddressInfoActivity shows up without a manual pull.
		onRefresh();

		// The page view is counted either way; the login id is attached only when a user is signed
		// in.
		if (appContext.isNotLogin()) {
			AppTrack.countViewWithTitle("AddressListPage", "收货地址列表页", null);
		} else {
			AppTrack.countViewWithTitle("AddressListPage", "收货地址列表页",
					"ozsru=" + appContext.getLoginId());
		}
	}

	private void initViews() {
		backImageView = (ImageView) findViewById(R.id.titile_left_imageview);
		backImageView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.titile_text);
		titleView.setText("收货地址管理");
		addAddressLayout = (RelativeLayout) findViewById(R.id.change_rl_add_address);
		addAddressLayout.setOnClickListener(this);
		
		historyLayout = (RelativeLayout) findViewById(R.id.history_layout);
		// Kept hidden until a refresh returns a non-empty list; messageHandler shows or hides it
		// from then on.
		historyLayout.setVisibility(View.GONE);
		historyListView = (SwipeAndPullListView) findViewById(R.id.change_history_address_info);
		historyAdapter = new AddressAdapter(this, addressList,
				R.layout.list_historyaddress_item, historyListView, String
						.valueOf(0),
				"", "MyReceiveAddressActivity");
		historyListView.setAdapter(historyAdapter);

		// Refresh and load-more callbacks both land on this activity, and swipe events go to
		// swipeListener below.
		historyListView.setSwipeListViewListener(swipeListener);
		historyListView.setOnRefreshListener(this);
		historyListView.setOnLoadListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_rl_add_address:
			Intent intent = new Intent(MyReceiveAddressActivity.this,
					AddAddressInfoActivity.class);
			// Extras tell AddAddressInfoActivity which mode to open in and which screen started
			// it.
			intent.putExtra("fromModel", "AddAddr");
			intent.putExtra("from", "MyReceiveAddressActivity");
			startActivity(intent);
			DialogHelper.animateNextPage(this);
			break;

		case R.id.titile_left_imageview:
			finishActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishActivity(this);
	}

	/**
	 * Built on the main thread with the no-argument constructor, so it uses the main looper and
	 * may touch views; worker threads only build a Message and send it here.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			List<AddressInfo> result = null;
			String errorMsg = "";
			switch (msg.what) {
			case 0:// 刷新地址列表
				// Ends the pull-to-refresh indicator before arg1 is checked, so it stops whatever
				// the outcome.
				historyListView.onRefreshComplete();
				if (msg.arg1 == RESULT_LIST) {
					result = (List<AddressInfo>) msg.obj;
					// A refresh replaces rather than appends: with 10 rows on screen and 3
					// returned, 3 remain. A null or empty page clears the data and hides the whole
					// section.
					if (result != null && !result.isEmpty()) {
						addressList.clear();
						addressList.addAll(result);
						historyListView.setResultSize(result.size());
						historyAdapter.notifyDataSetChanged();
						historyLayout.setVisibility(View.VISIBLE);
					} else {
						addressList.clear();
						historyLayout.setVisibility(View.GONE);
					}
				} else if (msg.arg1 == ERR_CODE_NEED_LOGIN) {
					errorMsg = (String) msg.obj;
					Toast.makeText(MyReceiveAddressActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == ERROR_MESSAGE) {
					errorMsg = (String) msg.obj;
					Toast.makeText(MyReceiveAddressActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == ERROR_EXCEPTION) {
					((AppException) msg.obj)
							.makeToast(MyReceiveAddressActivity.this);
				} else if (msg.arg1 == STATE_NO_DATA) { // 无地址数据
					// A successful reply with no body turns off further load-more for this list.
					historyListView.setLoadEnable(false);
				}
				break;

			case 1: // 加载更多地址
				historyListView.onLoadComplete();
				if (msg.arg1 == RESULT_LIST) {
					// The counter advances on any successful reply, even an empty one: with
					// pageIndex 1, load more requests page 2 and, on reply, pageIndex becomes 2,
					// so the next request is page 3.
					pageIndex++;
					result = (List<AddressInfo>) msg.obj;
					if (result != null && !result.isEmpty()) {
						// Appends so earlier pages stay; an empty page reports size 0 to the list
						// view and redraws.
						addressList.addAll(result);
						historyListView.setResultSize(result.size());
						historyAdapter.notifyDataSetChanged();
					} else {
						historyListView.setResultSize(0);
						historyAdapter.notifyDataSetChanged();
					}
				} else if (msg.arg1 == ERR_CODE_NEED_LOGIN) {
					errorMsg = (String) msg.obj;
					Toast.makeText(MyReceiveAddressActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == ERROR_MESSAGE) {
					errorMsg = (String) msg.obj;
					Toast.makeText(MyReceiveAddressActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == ERROR_EXCEPTION) {
					((AppException) msg.obj)
							.makeToast(MyReceiveAddressActivity.this);
				} else if (msg.arg1 == STATE_NO_DATA) {
					historyListView.setLoadEnable(false);
				}
				break;

			case ACTION_DELETE:
				// ACTION_RELOAD refreshes from page 1 instead of editing addressList locally.
				if (msg.arg1 == ACTION_RELOAD) {
					onRefresh();
				} else if (msg.arg1 == ERR_CODE_NEED_LOGIN) {
					errorMsg = (String) msg.obj;
					Toast.makeText(MyReceiveAddressActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == ERROR_MESSAGE_DELETE) {
					errorMsg = (String) msg.obj;
					Toast.makeText(MyReceiveAddressActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == ERROR_EXCEPTION_DELETE) {
					((AppException) msg.obj)
							.makeToast(MyReceiveAddressActivity.this);
				} else if (msg.arg1 == STATE_NO_MORE) {
					// 到底了
					historyListView.setLoadEnable(false);
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Fetches one page of 10 addresses off the main thread and posts the outcome to
	 * messageHandler, with msg.what set to state (0 refresh, 1 load more) and msg.arg1 carrying
	 * the result code. With no network it shows a toast, ends the refresh or load and posts
	 * nothing.
	 */
	private void loadAddresses(final int state, final int pageIndex) {
		// Checked on the calling thread before any work starts, so the offline path can update the
		// list view directly.
		boolean available = NetUtil.isNetworkAvailable(this);
		if (available) {
			new Thread() {
				public void run() {
					Message msg = Message.obtain();
					// msg.what echoes state so the handler knows whether to end a refresh or a
					// load.
					msg.what = state;
					try {
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("page_index", pageIndex);
						// Page size is fixed at 10 for both refresh and load more.
						params.put("page_size", 10);
						Result result = ApiHelper.request(
								MyReceiveAddressActivity.this, params,
								ApiUrls.ADDRESS_LIST, HistoryAddressInfo.class);
						if (result.getSuccess() == 1) {
							historyInfo = (HistoryAddressInfo) result
									.getObject();
							// A null payload becomes STATE_NO_DATA; otherwise shoppingAddressList
							// is passed on, and the handler accepts a null or empty list as well.
							if (historyInfo != null) {
								msg.arg1 = RESULT_LIST;
								msg.obj = historyInfo.shoppingAddressList;
							} else {
								msg.arg1 = STATE_NO_DATA;
							}
						} else {
							// A login error keeps the server code in arg1, and any other failure
							// maps to ERROR_MESSAGE; both carry the server text in obj.
							if (result.getErr_code() == ERR_CODE_NEED_LOGIN) {
								msg.arg1 = ERR_CODE_NEED_LOGIN;
								msg.obj = result.getErr_msg();
							} else {
								msg.obj = result.getErr_msg();
								msg.arg1 = ERROR_MESSAGE;
							}
						}
					} catch (AppException e) {
						e.printStackTrace();
						// The exception itself travels in obj so the handler can call makeToast on
						// the main thread.
						msg.obj = e;
						msg.arg1 = ERROR_EXCEPTION;
					}
					// Reached on every path of the try, so the handler always gets the chance to
					// end the indicator.
					messageHandler.sendMessage(msg);
				};
			}.start();
		} else {
			Toast.makeText(this, R.string.network_not_connected,
					Toast.LENGTH_SHORT).show();
			// Offline, no message is sent, so the matching indicator must be ended here.
			if (state == 0) {
				historyListView.onRefreshComplete();
			} else {
				historyListView.onLoadComplete();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Resets paging before the request so a later load more asks for page 2.
		pageIndex = 1;
		loadAddresses(0, pageIndex);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last one loaded; pageIndex itself changes only when the
		// reply arrives in messageHandler.
		loadAddresses(1, pageIndex + 1);
	}

	// 左右滑动
	EmptySwipeListener swipeListener = new EmptySwipeListener() {

		// Most callbacks here only forward to EmptySwipeListener; onClosed and onDismissed carry
		// the behaviour.
		@Override
		public void onOpened(int position, boolean toRight) {
			super.onOpened(position, toRight);
		}

		@Override
		public void onClosing(int position, boolean fromRight) {
			super.onClosing(position, fromRight);
		}

		@Override
		public void onStartOpen() {
			super.onStartOpen();
		}

		@Override
		public void onMove(int position, float x) {
			super.onMove(position, x);
		}

		@Override
		public void onActionChanged(int position, int action,
				boolean right) {
			super.onActionChanged(position, action, right);
		}

		@Override
		public void onMoveTo(int position, boolean right) {
			super.onMoveTo(position, right);
		}

		@Override
		public void onStartClose(int position) {
			super.onStartClose(position);
		}

		@Override
		public void onClosed(int position) {
			// A row that finishes closing is handed to the list view's dismiss.
			historyListView.dismiss(position);
		}

		@Override
		public void onDismissed(int[] reverseSortedPositions) {
			// If the positions are in descending order, removing them in that order keeps the
			// lower indices valid, e.g. removing 5 before 2 leaves index 2 unchanged.
			for (int position : reverseSortedPositions) {
				historyAdapter.removeAddress(position);
			}
		}

		@Override
		public int getSwipeType(int position) {
			return super.getSwipeType(position);
		}
	};

}
