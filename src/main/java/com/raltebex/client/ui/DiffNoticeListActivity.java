/*
 * Shows a paged list of notices of one type in a swipe-and-pull list and opens the screen each
 * notice points to. onCreate reads type_id and title from the extras, wires NoticeAdapter to
 * noticeList and loads page 1. Pull-to-refresh resets pageIndex to 1 and load-more advances it,
 * both through loadNotices, which fetches ten notices on a worker thread. Results return to
 * handler with what set to MSG_REFRESH or MSG_LOAD_MORE and a status in arg1, and fetched pages
 * are merged into noticeList only there, on the main thread. Closing a swiped row routes by the
 * notice's url or type, and invite types fetch details before opening.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.adapter.NoticeAdapter;
import com.raltebex.client.bean.DiffNoticeList;
import com.raltebex.client.bean.InviteDetail;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.gesture.EmptySwipeListener;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.SwipeAndPullListView;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 通知列表页面界面
 * 根据type_id进行区分
 *
 ****/
public class DiffNoticeListActivity extends BaseActivity implements View.OnClickListener, SwipeAndPullListView.OnLoadListener,
		SwipeAndPullListView.OnRefreshListener {

	// view
	private SwipeAndPullListView listView;

	private TextView titleText;

	private ImageView backImage;

	// data
	private InviteDetail inviteDetail;
	private NoticeAdapter noticeAdapter;
	/**
	 * Page most recently requested; starts at 1, is raised before a load-more request and lowered
	 * back when that request fails.
	 */
	private int pageIndex = 1;
	/**
	 * Passed to NoticeAdapter at creation; the handler updates it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<DiffNoticeList.Notice> noticeList = new ArrayList<DiffNoticeList.Notice>();
	String typeId = "";
	String title = "通知中心";

	// message
	private static final int MSG_REFRESH = 0;
	/**
	 * MSG_REFRESH and MSG_LOAD_MORE go in Message.what, while arg1 holds a status: 0 for data, 1
	 * for a server or network message, MSG_LOAD_ERROR_CODE for an AppException and
	 * LOGIN_ERROR_CODE when the server returns that code.
	 */
	private static final int MSG_LOAD_MORE = 1;

	// error code
	private static final int MSG_LOAD_ERROR_CODE = 2;
	private static final int LOGIN_ERROR_CODE = 9001;

	// handler message
	protected static final int MSG_OPEN_DETAIL = 4;
	protected static final int MSG_SHOW_TOAST = 5;
	protected static final int MSG_ERROR = 6;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_difflist_notice);

		// show title
		titleText = (TextView) findViewById(R.id.titile_text);

		// show back button
		backImage = (ImageView) findViewById(R.id.titile_left_imageview);
		backImage.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getString returns null for a missing key, so extras without type_id or title
			// replace these defaults with null.
			typeId = bundle.getString("type_id");
			title = bundle.getString("title");
		}
		titleText.setText(title);

		// initial list
		EmptySwipeListener swipeListViewListener = new EmptySwipeListener() {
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
			public void onActionChanged(int position, int action, boolean right) {
				super.onActionChanged(position, action, right);
			}

			@Override
			public void onMoveTo(int position, boolean right) {
				super.onMoveTo(position, right);
			}

			@Override
			public void onStartClose(int position) {
				super.onStartClose(position);

				// list position includes the header row
				int index = position - 1;
				// A notice with a url always opens in WebViewActivity whatever its type; only
				// notices without one are routed by type.
				if (!StringUtils.isEmpty(noticeList.get(index).url)) {
					Intent intent = new Intent(DiffNoticeListActivity.this, WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("web_url", noticeList.get(index).url);
					bundle.putString("title", noticeList.get(index).title);
					intent.putExtras(bundle);
					startActivity(intent);
					DialogHelper.animateNextPage(DiffNoticeListActivity.this);
				} else {
					// is part of invite
					if ((noticeList.get(index).type == 2) || (noticeList.get(index).type == 3)) {
						// Invite notices need a network fetch first; the invite screen opens
						// later, from the handler on MSG_OPEN_DETAIL.
						openInviteDetail(index, noticeList.get(index).type_id);

					}

					else if ((noticeList.get(index).type == 1) || (noticeList.get(index).type == 7) || (noticeList.get(index).type == 8)) {
						Intent intent = new Intent(DiffNoticeListActivity.this, ShareShineDetailActivity.class);
						intent.putExtra("share_id", noticeList.get(index).type_id);
						startActivity(intent);
						DialogHelper.animateNextPage(DiffNoticeListActivity.this);
					}

					else if ((noticeList.get(index).type == 5) || (noticeList.get(index).type == 6)) {
						Intent intent = new Intent(DiffNoticeListActivity.this, ShareShineDetailActivity.class);
						intent.putExtra("share_id", noticeList.get(index).type_id);
						startActivity(intent);
						DialogHelper.animateNextPage(DiffNoticeListActivity.this);
					}
					// 订单
					else if (noticeList.get(index).type == 9) {
						Intent intent = new Intent(DiffNoticeListActivity.this, OrderDetailsActivity.class);
						// Order notices pass type_id as a String, while the other targets receive
						// it unconverted.
						intent.putExtra("order_id", String.valueOf(noticeList.get(index).type_id));
						startActivity(intent);
						DialogHelper.animateNextPage(DiffNoticeListActivity.this);
					}
					// 优惠券
					else if (noticeList.get(index).type == 10) {
						Intent intent = new Intent(DiffNoticeListActivity.this, UserCouponActivity.class);
						intent.putExtra("is_coupon", true);
						intent.putExtra("share_id", noticeList.get(index).type_id);
						startActivity(intent);
						DialogHelper.animateNextPage(DiffNoticeListActivity.this);
					}
					// 信用
					if (noticeList.get(index).type == 11) {
						// Credit notices ignore type_id and open the fixed credit page with
						// isShowBottom set to false.
						Bundle b_credit = new Bundle();
						b_credit.putString("web_url", ApiUrls.CREDIT_URL);
						b_credit.putBoolean("isShowBottom", false);
						appContext.openActivity(DiffNoticeListActivity.this, WebViewActivity.class, b_credit);
					}
				}

			}

			@Override
			public void onClosed(int position) {
				// Only animates the row back; navigation has already run in onStartClose.
				listView.closeAnimate(position);
			}

			@Override
			public int getSwipeType(int position) {
				return super.getSwipeType(position);
			}

			@Override
			public void onDismissed(int[] reverseSortedPositions) {
				// Items are removed in the given order; with descending positions such as [5, 2],
				// removing 5 first leaves index 2 pointing at the same item.
				for (int position : reverseSortedPositions) {
					noticeAdapter.removeItem(position);
				}
			}
		};

		// load view
		listView = (SwipeAndPullListView) findViewById(R.id.swipeListView);

		// generate adapter&set adapter
		noticeAdapter = new NoticeAdapter(this, noticeList, R.layout.list_notice_item, listView);
		listView.setAdapter(noticeAdapter);
		// The activity is both refresh and load listener, so a pull calls the overridden
		// refreshList and a load request calls loadNextPage.
		listView.setSwipeListViewListener(swipeListViewListener);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		loadFirstPage();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (appContext.isGuest()) {
			com.a.a.AppTrack.countViewWithTitle("NotificationListPage","通知列表页",null);
		} else {
			com.a.a.AppTrack.countViewWithTitle("NotificationListPage","通知列表页","ozsru="+ appContext.getLoginId());
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * The invite id travels back via arg1 and the list position via arg2; the handler opens the
	 * invite by that id, not by reading noticeList or the fetched InviteDetail.
	 */
	private void openInviteDetail(final int position, final int inviteId) {
		if (NetUtil.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {

					Message msg = Message.obtain();
					try {
						TreeMap<String, Object> map = new TreeMap<String, Object>();
						map.put("invite_id", inviteId);
						Result result = ApiHelper.request(DiffNoticeListActivity.this, map, ApiUrls.INVITE_DETAIL_URL, InviteDetail.class);
						if (result.getSuccess() == 1) {
							inviteDetail = (InviteDetail) result.getObject();
							if (inviteDetail != null) {
								msg.what = MSG_OPEN_DETAIL;
								msg.arg1 = inviteId;
								msg.arg2 = position;
								msg.obj = inviteDetail;
							} else {
								// A success with no parsed object returns without sending any
								// message, so the tap has no visible effect.
								return;
							}
						} else {
							msg.what = MSG_SHOW_TOAST;
							msg.obj = result.getErr_msg();
						}

					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = MSG_ERROR;

					}

					handler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}

	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REFRESH:

					// The refresh indicator is stopped first for every status, so a failed refresh
					// still ends the pull animation.
					listView.onRefreshComplete();
					if (msg.arg1 == 0) {
						List<DiffNoticeList.Notice> result = (List<DiffNoticeList.Notice>) msg.obj;
						// An empty first page clears the data and hides the whole list view rather
						// than showing an empty list.
						if ((result == null) || result.isEmpty()) {
							noticeList.clear();
							listView.setVisibility(View.GONE);

						} else {
							noticeList.clear();
							noticeList.addAll(result);
							listView.setResultSize(result.size());
							noticeAdapter.notifyDataSetChanged();

						}
					} else if (msg.arg1 == LOGIN_ERROR_CODE) {
						String errorMsg1 = (String) msg.obj;
						Toast.makeText(DiffNoticeListActivity.this, errorMsg1, Toast.LENGTH_SHORT).show();
					} else if (msg.arg1 == 1) {
						String errorMsg2 = (String) msg.obj;
						Toast.makeText(DiffNoticeListActivity.this, errorMsg2, Toast.LENGTH_SHORT).show();
					} else if (msg.arg1 == MSG_LOAD_ERROR_CODE) {
						AppException exception = (AppException) msg.obj;
						exception.makeToast(DiffNoticeListActivity.this);
					}

					break;
				case MSG_LOAD_MORE:

					listView.onLoadComplete();
					// Any failed load-more undoes the increment from loadNextPage so the next
					// attempt asks for the same page: a failed request for page 3 sets pageIndex
					// back to 2. The pageIndex > 1 guard keeps it from dropping below 1.
					if (msg.arg1 != 0 && pageIndex > 1) {
						pageIndex--;
					}
					if (msg.arg1 == 0) {
						List<DiffNoticeList.Notice> result = (List<DiffNoticeList.Notice>) msg.obj;
						if ((result == null) || result.isEmpty()) {

							// An empty page keeps the existing rows and passes 0 to setResultSize.
							listView.setResultSize(0);
							noticeAdapter.notifyDataSetChanged();
						} else {

							noticeList.addAll(result);
							listView.setResultSize(result.size());
							noticeAdapter.notifyDataSetChanged();

						}
					} else if (msg.arg1 == LOGIN_ERROR_CODE) {
						String errorMsg1 = (String) msg.obj;
						Toast.makeText(DiffNoticeListActivity.this, errorMsg1, Toast.LENGTH_SHORT).show();
					} else if (msg.arg1 == 1) {
						String errorMsg2 = (String) msg.obj;
						Toast.makeText(DiffNoticeListActivity.this, errorMsg2, Toast.LENGTH_SHORT).show();
					} else if (msg.arg1 == MSG_LOAD_ERROR_CODE) {
						AppException exception = (AppException) msg.obj;
						exception.makeToast(DiffNoticeListActivity.this);
					}

					break;
				case MSG_OPEN_DETAIL:
					Intent intent = new Intent(DiffNoticeListActivity.this, InviteDetailActivity.class);
					intent.putExtra("invite_id", msg.arg1);
					startActivity(intent);
					DialogHelper.animateNextPage(DiffNoticeListActivity.this);

					break;
				case MSG_SHOW_TOAST:
					Toast.makeText(DiffNoticeListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case MSG_ERROR:
					Toast.makeText(DiffNoticeListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					AppException exception = (AppException) msg.obj;
					exception.makeToast(DiffNoticeListActivity.this);
					break;
			}
		}
	};

	private void loadFirstPage() {
		loadNotices(MSG_REFRESH, pageIndex);
	}

	@Override
	public void loadNextPage() {
		pageIndex++;
		loadNotices(MSG_LOAD_MORE, pageIndex);
	}

	@Override
	public void refreshList() {
		pageIndex = 1;
		loadNotices(MSG_REFRESH, pageIndex);
	}

	/**
	 * The pageIndex parameter shadows the field, so each thread requests the page that was current
	 * when it started even if the field changes meanwhile.
	 */
	private void loadNotices(final int state, final int pageIndex) {
		if (NetUtil.isNetworkAvailable(this)) {
			new Thread() {

				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = state;
					try {

						TreeMap<String, Object> map = new TreeMap<String, Object>();
						map.put("type_id", typeId);
						map.put("page_index", pageIndex);
						map.put("page_size", 10);
						// This local also shadows the field noticeList, so the worker thread never
						// touches the adapter's list.
						DiffNoticeList noticeList = new DiffNoticeList();
						Result result = ApiHelper.request(DiffNoticeListActivity.this, map, ApiUrls.NOTICE_LIST_URL, DiffNoticeList.class);
						if (result.getSuccess() == 1) {
							noticeList = (DiffNoticeList) result.getObject();
							// If success brings no object, arg1 keeps the 0 that Message.obtain
							// gives it and obj stays null, which the handler treats as an empty
							// page.
							if (noticeList != null) {
								msg.arg1 = 0;
								msg.obj = noticeList.list;
							}
						} else {
							if (result.getErr_code() == LOGIN_ERROR_CODE) {
								msg.arg1 = LOGIN_ERROR_CODE;
								msg.obj = result.getErr_msg();
							} else {
								msg.obj = result.getErr_msg();
								msg.arg1 = 1;

							}

						}

					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.arg1 = MSG_LOAD_ERROR_CODE;

					}
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			// Offline, no thread is started; a status-1 message with the network text takes the
			// same handler path, so a refresh still ends its indicator and a load-more rolls
			// pageIndex back.
			handler.sendMessage(handler.obtainMessage(state, 1, 0, getString(R.string.network_not_connected)));
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titile_left_imageview:
				finishActivity(this);
				break;
			default:
				break;
		}
	}

}
