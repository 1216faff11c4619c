/*
 * Shows the signed-in user's shares as a paged pull-to-refresh list, with liking, deleting and
 * opening a share's detail page. loadPage fetches pages on a background thread and posts them to
 * the handler from createLoadHandler; applyListResult merges them into the shared shares list,
 * which ShareAdapter renders by reference. The list view's tag acts as a load-state flag: 1 means
 * more pages exist, 2 loading, 3 complete, 4 empty. Like and delete calls post to messageHandler,
 * which updates rows in place. pendingPosition and needRefresh link the detail, login and add
 * screens to onActivityResult and onResume.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.adapter.GalleryImageAdapter;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.ShareDetail;
import com.raltebex.client.bean.ShareList;
import com.raltebex.client.bean.ZanResultBean;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.CircleImageView;
import com.raltebex.client.view.JKDGallery;
import com.raltebex.client.view.PullToRefreshListView;
import com.raltebex.client.view.PullToRefreshListViewSimple.OnRefreshListener;
import com.lordebex.raltebex.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * 
 * 功能说明: 我的分享列表；
 */
public class MineShareActivity extends BaseActivity implements OnClickListener {
	private TextView titleText;
	private ImageView rightImageView;
	private ImageView leftImageView;
	/**
	 * Pull-to-refresh list; its tag holds the load-state flag read by the scroll listener and
	 * written by the load handler.
	 */
	private PullToRefreshListView listView;

	private View footerView;
	private TextView footerMoreText;
	private ProgressBar footerProgress;
	/**
	 * Built over the same shares object, so changes to shares show after notifyDataSetChanged.
	 */
	private ShareAdapter shareAdapter;

	/**
	 * Rows requested per page; it is also used to compute the next page index and to decide
	 * whether more pages may exist.
	 */
	private static final int pageSize = 5; // 每页的数量

	/**
	 * The login-required reply code. messageHandler reads it from arg1; the list handler reads it
	 * from what.
	 */
	private static final int msgNeedLogin = 2;
	private static final int msgError = 8; // 调用API失败
	private static final int msgException = 9; // 异常
	/**
	 * Action code passed to toggleZan; only this value makes a like request, and any other sends
	 * an empty message.
	 */
	private static final int actionZan = 6; // 点赞、取消点赞
	private static final int msgZanSuccess = 7; // 点赞、取消点赞成功
	private static final int msgListLoaded = 3;
	private static final int msgListFailed = 4;

	/**
	 * Request code for the detail page, matched in onActivityResult.
	 */
	private static final int requestShareDetail = 10;

	/**
	 * Both a messageHandler arg1 code and the result code the detail page returns when it has
	 * deleted the share.
	 */
	private static final int msgDeleteSuccess = 12;

	/**
	 * Result code from the detail page when like state or counts changed there.
	 */
	private static final int resultZanChanged = 13;
	/**
	 * Backing rows for the adapter; they are only replaced or appended through applyListResult and
	 * removed after deletes.
	 */
	private ArrayList<ShareDetail> shares = new ArrayList<ShareDetail>();
	private LoadingDialog loadingDialog;
	private View emptyView; // 空列表时显示
	private ImageView emptyImage;
	private TextView emptyText;
	private Button emptyButton;
	/**
	 * Total rows received so far. It is reset by replacing loads and increased by appended pages,
	 * and it gives the next page index.
	 */
	private int loadedCount; // 已加载记录数
	/**
	 * Set when leaving for login or the add page, so the first page reloads on return.
	 */
	private boolean needRefresh = false; // 需要刷新
	/**
	 * Adapter position of the row whose detail page is open, or -1. It lets onActivityResult patch
	 * that row, and it stops onResume from reloading over it.
	 */
	private int pendingPosition = -1;

	/**
	 * Receives every list-page reply. It is created in loadFirstPage, after the listeners that
	 * read it are attached.
	 */
	private Handler listHandler; // 分享列表异步处理

	/**
	 * Only inflates the layout and hands off to initViews, which wires the views and starts the
	 * first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shareinvite_list);
		initViews();
	}

	/**
	 * The loading dialog cannot be dismissed by a touch outside it, so it stays up until a reply
	 * handler dismisses it.
	 */
	private void initViews() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		titleText = (TextView) findViewById(R.id.titile_text);
		titleText.setTextColor(Color.WHITE);
		rightImageView = (ImageView) findViewById(R.id.titile_right_imageview);
		// The right title button is hidden here, so its onClick branch is only reachable if
		// something shows it again.
		rightImageView.setVisibility(View.GONE);
		leftImageView = (ImageView) findViewById(R.id.titile_left_imageview);
		leftImageView.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.pull_listview);

		titleText.setText("新鲜事");
		rightImageView.setBackgroundResource(R.drawable.common_add);
		emptyView = findViewById(R.id.common_share_list);
		emptyImage = (ImageView) findViewById(R.id.iv_empty);
		emptyText = (TextView) findViewById(R.id.tv_hint);
		emptyButton = (Button) findViewById(R.id.bt_empty);
		emptyButton.setOnClickListener(this);

		// Runs after every view reference above is set, because the list setup and the first load
		// use them.
		initAll();
	}

	/**
	 * Setup must run before loadFirstPage because the load handler is built from the adapter and
	 * footer views made there. Any exception is only logged.
	 */
	private void initAll() {
		try {
			setupListView();
			loadFirstPage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 在第一次加载数据之前已经完成
	private void setupListView() {
		// 加载更多
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		footerMoreText = (TextView) footerView.findViewById(R.id.listView_foot_more);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listView_foot_progress);
		// The footer shows the load-more text and progress; reaching it while scrolling triggers
		// the next page.
		listView.addFooterView(footerView);
		// 装换适配器
		shareAdapter = new ShareAdapter(this, shares);
		listView.setAdapter(shareAdapter);

		// Replaces the list's scroll listener, so each event is forwarded back to the list to keep
		// its pull-to-refresh behaviour.
		listView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				listView.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (shares.isEmpty()) {
					return;
				}

				// 判断是否滚动到底部
				boolean scollEnd = false;
				try {
					// Scrolled to the end means the footer's position equals the last visible
					// position. Any exception counts as not at the end.
					if (view.getPositionForView(footerView) == view.getLastVisiblePosition()) {
						scollEnd = true;
					}

				} catch (Exception e) {
					scollEnd = false;
				}

				// Only flag 1 (more pages exist) starts a load, and switching to 2 at once blocks
				// repeated loads from further scroll events.
				int lvDataState = StringUtils.toInt(listView.getTag());
				if (scollEnd && lvDataState == 1) {
					listView.setTag(2);
					footerMoreText.setText(R.string.load_ing);
					footerProgress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = loadedCount / pageSize + 1;
					// Action 3 appends. For example, with 10 rows loaded and a page size of 5, 10
					// / 5 + 1 requests page 3.
					loadPage(pageIndex, listHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

		});

		// A pull reloads page 1 with action 2, which replaces the rows and ends the refresh
		// indicator in the handler.
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPage(1, listHandler, 2);
			}
		});
	}

	// 加载第一页数据
	private void loadFirstPage() {
		// Action 2 replaces the rows. The first page is fetched only when nothing is loaded yet.
		listHandler = this.createLoadHandler(listView, shareAdapter, footerMoreText, footerProgress, pageSize);
		if (shares.isEmpty()) {
			loadPage(1, listHandler, 2);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads only when login or the add page asked for it and no detail row is pending.
		// onActivityResult runs before onResume, so a pending row has already been patched by
		// then.
		if (needRefresh && pendingPosition == -1) {
			loadPage(1, listHandler, 2);
		}
		needRefresh = false;
		// Both flags are cleared on every resume, so a request to refresh applies only to the next
		// return.
		pendingPosition = -1;// 回到上层页面初始化
		AppTrack.countViewWithTitle("MyShareListPage", "我的分享列表页", "ozsru=" + appContext.getLoginId());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 点赞 */
	private void toggleZan(final int action, final int shareId, final int position) {
		// Without a network only a toast is shown; no request or message follows.
		if (NetUtil.isNetworkAvailable(this)) {
			if ((loadingDialog != null)&&(!loadingDialog.isShowing())) {
				loadingDialog.show();
			}
			// The request runs off the UI thread. The outcome goes to messageHandler, which was
			// created on the main thread and so updates views there.
			new Thread() {
				public void run() {
					Message msg = Message.obtain();
					try {
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						switch (action) {
						case actionZan:
							params.put("type", 0);
							params.put("type_id", shareId);
							Result result = ApiHelper.request(MineShareActivity.this, params, ApiUrls.SHARE_ZAN_URL, ZanResultBean.class);
							// Success carries the server's like result and the share id. Error
							// code 9001 means the user must log in. Any other failure carries the
							// server message.
							if (result.getSuccess() == 1) {
								ZanResultBean zanResultBean = (ZanResultBean) result.getObject();
								msg.obj = zanResultBean;
								msg.arg1 = msgZanSuccess;
								msg.arg2 = shareId;
							} else if (result.getErr_code() == 9001) {
								msg.arg1 = msgNeedLogin;
								msg.obj = result.getErr_msg();
							} else {
								msg.obj = result.getErr_msg();
								msg.arg1 = msgError;
							}
							break;
						default:
							break;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.arg1 = msgException;
					}
					// A message is sent on every path, including exceptions, so the dialog shown
					// above is always dismissed.
					messageHandler.sendMessage(msg);
				};
			}.start();
		} else {
			Toast.makeText(MineShareActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The dialog is dismissed first for every reply, including ones that fall to the default
	 * branch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This handler switches on arg1, not what. For a like, arg2 carries the share id
			// and obj the server result.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.arg1) {
			case msgZanSuccess:
				ZanResultBean zanresult = (ZanResultBean) msg.obj;
				Toast.makeText(MineShareActivity.this,(zanresult.getType() == 1) ? ("已赞") : ("已取消赞"),Toast.LENGTH_SHORT).show();
				// Finds the row by share id rather than by position, and copies the server's new
				// count and state into it.
				for (ShareDetail s : shares) {
					if (s.getShare_id() == msg.arg2) {
						s.setZan_count(zanresult.getCount());
						s.setZan_state(zanresult.getType());
						break;
					}
				}
				shareAdapter.notifyDataSetChanged();
				break;
			case msgNeedLogin:
				String errorMsg3 = (String) msg.obj;
				Toast.makeText(MineShareActivity.this, errorMsg3, Toast.LENGTH_SHORT).show();
				// Sets needRefresh so the list reloads on the next resume after login.
				startActivityAnimated(UserLoginActivity.class);
				needRefresh = true;
				pendingPosition = -1;
				break;
			case msgError:
				String errorMsg2 = (String) msg.obj;
				Toast.makeText(MineShareActivity.this, errorMsg2, Toast.LENGTH_SHORT).show();
				break;
			case msgException:
				((AppException) msg.obj).makeToast(MineShareActivity.this);
				break;
			case msgDeleteSuccess: {
				// arg2 is the deleted share's id, so a changed list does not shift the target.
				for (int i = 0; i < shares.size(); i++) {
					if (shares.get(i).getShare_id() == msg.arg2) {
						shares.remove(i);
						break;
					}
				}
				shareAdapter.setShares(shares);
				shareAdapter.notifyDataSetChanged();// 刷新页面
				Toast.makeText(MineShareActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// After the last row is deleted, the same empty-state prompt as for an empty first
				// load is shown.
				if (shares.size() == 0) {
					// 展示容错图片
					emptyView.setVisibility(View.VISIBLE);
					emptyButton.setVisibility(View.VISIBLE);
					emptyImage.setBackgroundResource(R.drawable.ic_empty_share_contribution);
					emptyText.setText(R.string.empty_share);
					emptyButton.setText(R.string.to_share);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		// The right button opens the add page only when logged in, and marks the list for reload.
		// Otherwise it opens the login page without that flag.
		switch (v.getId()) {
		// 返回
		case R.id.titile_left_imageview:
			finishActivity(MineShareActivity.this);
			break;
		case R.id.titile_right_imageview:
			if (appContext.isLogin()) {
				needRefresh = true;
				intent = new Intent(MineShareActivity.this, AddShareActivity.class);
				startActivity(intent);
				DialogHelper.animateNextPage(MineShareActivity.this);
				break;
			} else {
				startActivity(new Intent(MineShareActivity.this, UserLoginActivity.class));
				DialogHelper.animateNextPage(MineShareActivity.this);
				break;
			}
		case R.id.bt_empty:
			// The empty-state button opens the add page and asks for a reload on return.
			startActivityAnimated(this, AddShareActivity.class);
			needRefresh = true;
			break;
		default:
			break;
		}

	}

	/**
	 * The action code decides how rows are merged; the first argument is not read.
	 */
	private void applyListResult(int what, Object obj, int actiontype) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// request数据处理
		switch (actiontype) {
		// Actions 1, 2 and 4 replace all rows with the new page and reset loadedCount to its size.
		case 1:
		case 2:
		case 4:
			@SuppressWarnings("unchecked")
			List<ShareDetail> vList = (List<ShareDetail>) obj;
			// For example, a refresh returning 5 rows sets loadedCount to 5 whatever was loaded
			// before.
			loadedCount = vList.size();
			shares.clear();
			shares.addAll(vList);
			break;
		case 3:
			@SuppressWarnings("unchecked")
			List<ShareDetail> sList = (List<ShareDetail>) obj;
			loadedCount += sList.size();
			// Action 3 appends the page after the existing rows and adds its size to loadedCount.
			if (shares.size() > 0) {
				for (ShareDetail vf : sList) {
					shares.add(vf);
				}
			} else {
				shares.addAll(sList);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The handler gets the list widgets as parameters but reads shares and the empty views from
	 * the activity. It sets the load-state flag, the footer text and the empty state after each
	 * reply.
	 */
	@SuppressLint("HandlerLeak")
	private Handler createLoadHandler(final PullToRefreshListView lv, final BaseAdapter adapter, final TextView more, final ProgressBar progress, final int pageSize) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Error and login replies from loadPage carry the action in arg1 and skip
				// applyListResult. A success with a null list leaves what and arg1 at 0, so
				// applyListResult falls to its default and leaves the rows untouched.
				if (msg.what >= 0 && msg.what != msgNeedLogin && msg.what != msgListFailed) {
					// 数据处理
					applyListResult(msg.what, msg.obj, msg.arg1);

					// arg2 is the server's total. When the rows held equal it, everything is
					// loaded: flag 3 and the footer shows full.
					if (msg.arg2 == shares.size()) {
						// new data is same as existed data
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.arg2 > shares.size()) {
						// More rows are flagged as available only when this page came back full.
						// For example, with a total of 12 after the first 5 rows, 12 > 5 and a
						// 5-row page give flag 1.
						if (((List<?>) msg.obj).size() == pageSize) {
							// more data available
							lv.setTag(1);
							adapter.notifyDataSetChanged();
							more.setText(R.string.load_more);
						}
					}
				} else if (msg.what == -1) {
					// alert error msg
					lv.setTag(1);
					// After an exception the flag goes back to 1, so scrolling to the end can
					// retry the page.
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(MineShareActivity.this);
				}

				// 异步处理结果
				if (adapter.getCount() == 0) {
					// With no rows, whatever the reply, the flag becomes 4 and the empty prompt is
					// shown. Otherwise that prompt is hidden.
					lv.setTag(4);
					// 显示空列表提示
					MineShareActivity.this.emptyView.setVisibility(View.VISIBLE);
					emptyButton.setVisibility(View.VISIBLE);
					emptyImage.setBackgroundResource(R.drawable.ic_empty_share_contribution);
					emptyText.setText(R.string.empty_share);
					emptyButton.setText(R.string.to_share);
				} else {
					MineShareActivity.this.emptyView.setVisibility(View.GONE);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Action 2 ends the pull refresh with a timestamped label and action 4 ends it
				// plainly; both scroll back to the top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(MineShareActivity.this.getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.finishRefresh();
					lv.setSelection(0);
				}
				// Login and error replies are shown after the list state above has been updated.
				if (msg.what == msgNeedLogin) {
					String errorMsg1 = (String) msg.obj;
					Toast.makeText(MineShareActivity.this, errorMsg1, Toast.LENGTH_SHORT).show();
					startActivityAnimated(UserLoginActivity.class);
					needRefresh = true;
					pendingPosition = -1;

				} else if (msg.what == msgError) {
					String errorMsg2 = (String) msg.obj;
					Toast.makeText(MineShareActivity.this, errorMsg2, Toast.LENGTH_SHORT).show();
				}

			}
		};
	}

	/**
	 * 
	 * 功能说明：加载我的分享列表
	 */
	private void loadPage(final int pageIndex, final Handler handler, final int action) {
		// Without a network only a toast appears, and the handler gets no message for this call.
		if (NetUtil.isNetworkAvailable(this)) {
			// Each call fetches one page on its own thread. The reply always carries the action in
			// arg1, so the handler knows how to merge it.
			new Thread() {
				public void run() {
					Message msg = Message.obtain();
					TreeMap<String, Object> params = new TreeMap<String, Object>();
					params.put("page_index", pageIndex);
					params.put("page_size", pageSize);
					Result result;
					try {
						result = ApiHelper.request(MineShareActivity.this, params, ApiUrls.SHARE_LIST_URL, ShareList.class);
						if (result.getSuccess() == 1) {
							ShareList shareList = (ShareList) result.getObject();
							// A null list object leaves the message blank, and the handler then
							// treats it as a success with nothing to merge.
							if (shareList != null) {
								msg.what = msgListLoaded;
								msg.obj = shareList.getList();
								msg.arg1 = action;
								msg.arg2 = shareList.getTotal();
							}
						} else if (result.getErr_code() == 9001) {
							// Error code 9001 is the login-required reply, the same code toggleZan
							// and deleteShare check.
							msg.what = msgNeedLogin;
							msg.arg1 = action;
							msg.obj = result.getErr_msg();
						} else {
							msg.what = msgListFailed;
							msg.arg1 = action;
							msg.obj = result.getErr_msg();
						}

					} catch (AppException e) {
						e.printStackTrace();
						// -1 marks an exception; obj then holds the AppException, which the
						// handler shows as a toast.
						msg.what = -1;
						msg.arg1 = action;
						msg.obj = e;
					}
					// The message is sent on every path except an uncaught non-AppException.
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(MineShareActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only replies from the detail page started by a row click are handled.
		if (requestCode == requestShareDetail) {
			// 用户删除了该条新鲜事
			if (resultCode == msgDeleteSuccess) {
				// Removes the row by the position recorded when the detail page was opened, then
				// clears that record.
				if (pendingPosition != -1) {
					if (shares.size() != 0) {
						shares.remove(pendingPosition);
					}
					shareAdapter.setShares(shares);
					shareAdapter.notifyDataSetChanged();// 刷新页面
					pendingPosition = -1;
				}
			} else if (resultCode == resultZanChanged) {// 点赞取消点赞
				if (pendingPosition != -1) {
					// Each extra defaults to -1 when the detail page did not send it.
					int recordzantotal = data.getIntExtra("recordzantotal", -1);
					int recordcommentstotal = data.getIntExtra("recordcommentstotal", -1);
					int recordzanstate = data.getIntExtra("recordzanstate", -1);
					// -1 is the getIntExtra default, meaning the detail page sent no such value.
					// Each value is overwritten only when present.
					if (recordzantotal != -1 || recordcommentstotal != -1 || recordzanstate != -1) {
						if (recordzantotal != -1) {
							shares.get(pendingPosition).zan_count = recordzantotal;
						}
						if (recordcommentstotal != -1) {
							shares.get(pendingPosition).comment_count = recordcommentstotal;
						}
						if (recordzanstate != -1) {
							shares.get(pendingPosition).zan_state = recordzanstate;
						}
						shareAdapter.notifyDataSetChanged();
					}
					pendingPosition = -1;
				}
			}
		}
	}

	/*** 我的分享列表适配器 ***/
	class ShareAdapter extends BaseAdapter {

		/**
		 * Reused to inflate each row layout.
		 */
		private LayoutInflater inflater; // 视图容器
		/**
		 * Holds the same list object as the activity's shares, since both the constructor and
		 * setShares receive shares.
		 */
		private List<ShareDetail> shareList;// 新鲜事列表

		public List<ShareDetail> getShares() {
			return shareList;
		}

		/**
		 * The caller passes shares again, so the reference stays the same.
		 */
		public void setShares(List<ShareDetail> list) {
			shareList = list;
		}

		public ShareAdapter(Activity context, List<ShareDetail> list) {
			this.inflater = LayoutInflater.from(context);
			this.shareList = list;
		}

		@Override
		public int getCount() {
			return shareList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return shareList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Uses the row position as the id.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final ViewHolder holder;
			// Standard holder reuse: child views are looked up once per inflated row, and a
			// recycled row gets its holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_share_list, null);
				holder.avatarView = (CircleImageView) convertView.findViewById(R.id.ci_user_pic);
				holder.userNameText = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_create_time);
				holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
				holder.zanText = (TextView) convertView.findViewById(R.id.tv_zan);
				holder.commentText = (TextView) convertView.findViewById(R.id.tv_pinglun);
				holder.imageGallery = (JKDGallery) convertView.findViewById(R.id.gl_images);
				holder.pointsLayout = (LinearLayout) convertView.findViewById(R.id.viewGroup);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.rl_itemwhole);
				holder.picLayout = (RelativeLayout) convertView.findViewById(R.id.rl_part2left);
				holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete); // 删除
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows on this page are always the user's own, so the delete button is always shown.
			holder.deleteText.setVisibility(View.VISIBLE); // 显示删除按钮
			final ShareDetail share = shareList.get(position);
			// 头像
			if (!StringUtils.isEmpty(share.getShare_user_image())) {
				// Avatar, name and time are set only when present, so a recycled row can keep the
				// previous row's values.
				ImageLoaderHelper.display(share.getShare_user_image(), holder.avatarView);
			}
			// 用户昵称
			if (!StringUtils.isEmpty(share.getShare_user_name())) {
				holder.userNameText.setText(share.getShare_user_name());
			}
			// 创建时间
			if (!StringUtils.isEmpty(share.getShare_time())) {
				holder.timeText.setText(StringUtils.formatTime(share.getShare_time()));
			}
			// 内容相关设置
			String htmlText = "<font color='#e83321'>#" + share.getTheme_name() + "#</font> <font color= '#3b3b3b'>" + share.getShare_content() + "</font>";
			// For example, theme "Trip" and content "Hi" render as a red "#Trip#" followed by grey
			// "Hi".
			holder.contentText.setText(Html.fromHtml(htmlText));
			// 点赞总数
			if (!StringUtils.isEmpty(share.getZan_count() + "")) {
				holder.zanText.setText(share.getZan_count() + "");
			}
			// State 1 shows the filled like icon and anything else the empty one. Bounds must be
			// set because setCompoundDrawables does not size the drawable.
			if (1 == share.zan_state) {
				Drawable ic_back = getResources().getDrawable(R.drawable.ic_finished_zan);
				ic_back.setBounds(0, 0, ic_back.getMinimumWidth(), ic_back.getMinimumHeight());
				holder.zanText.setCompoundDrawables(ic_back, null, null, null);
			} else {
				Drawable ic_back = getResources().getDrawable(R.drawable.ic_unfinished_zan);
				ic_back.setBounds(0, 0, ic_back.getMinimumWidth(), ic_back.getMinimumHeight());
				holder.zanText.setCompoundDrawables(ic_back, null, null, null);
			}

			holder.zanText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (appContext.isLogin()) {
						// Listeners capture this row's position, so they act on the row at that
						// index when clicked.
						toggleZan(actionZan, shareList.get(position).getShare_id(), position);
					} else {
						startActivity(new Intent(MineShareActivity.this, UserLoginActivity.class));
					}

				}
			});
			// 删除
			holder.deleteText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The delete message is matched back to its row by share id in messageHandler.
					deleteShare(shareList.get(position).getShare_id(), position);
				}
			});

			// 评论总数
			if (!StringUtils.isEmpty(share.getComment_count() + "")) {
				holder.commentText.setText(share.getComment_count() + "");
			}

			// 整项的点击事件
			holder.itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MineShareActivity.this, ShareShineDetailActivity.class);
					intent.putExtra("share_id", shareList.get(position).getShare_id());
					startActivityForResult(intent, requestShareDetail);
					DialogHelper.animateNextPage(MineShareActivity.this);
					// The position is recorded so onActivityResult can update or remove this row
					// when the detail page returns.
					pendingPosition = position;
				}
			});

			// 图片晒单相关设置
			final ArrayList<String> picurls = new ArrayList<String>();
			// Images 2 to 4 are collected only when the first image URL is present, and blanks
			// among them are skipped.
			if (!TextUtils.isEmpty(share.share_image_url1)) {
				picurls.add(share.share_image_url1);
				// 不为空再加
				if (!TextUtils.isEmpty(share.getShare_image_url2())) {
					picurls.add(share.getShare_image_url2());
				}
				if (!TextUtils.isEmpty(share.getShare_image_url3())) {
					picurls.add(share.getShare_image_url3());
				}
				if (!TextUtils.isEmpty(share.getShare_image_url4())) {
					picurls.add(share.getShare_image_url4());
				}

			}

			// 1、先创建焦点
			holder.pointsLayout.removeAllViews();

			// One dot per image. Each dot is 20 by 20 pixels with 10-pixel margins.
			final ImageView[] SharePicsPoints = new ImageView[picurls.size()];
			for (int i = 0; i < picurls.size(); i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
				params.setMargins(10, 10, 10, 10);
				ImageView imageView = new ImageView(MineShareActivity.this);
				imageView.setLayoutParams(params);
				imageView.setPadding(10, 0, 10, 0);
				SharePicsPoints[i] = imageView;

				// 2、切换焦点
				if (picurls.size() > 1) {
					// With more than one image the first dot starts focused. A single dot gets no
					// background and is removed below.
					if (i == 0) {
						SharePicsPoints[i].setBackgroundResource(R.drawable.page_indicator_focused);
					} else {
						SharePicsPoints[i].setBackgroundResource(R.drawable.page_indicator);
					}
				}
				holder.pointsLayout.addView(SharePicsPoints[i]);
			}

			// Indicator dots are shown only for two or more images.
			if (picurls.size() <= 1) {
				holder.pointsLayout.removeAllViews();// 移除所有的焦点
			}

			// 图片列表相关设置
			holder.imageGallery.setAdapter(new GalleryImageAdapter(MineShareActivity.this, picurls));

			holder.imageGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (picurls == null || picurls.size() == 0) {
						return; // 不做任何操作
					}
					// The modulo maps the gallery position onto a dot. For example, with 3 images,
					// position 7 highlights dot 1.
					int previousSelectPosition = position % picurls.size();
					for (int i = 0; i < picurls.size(); i++) {
						SharePicsPoints[previousSelectPosition].setBackgroundResource(R.drawable.page_indicator_focused);
						if (previousSelectPosition != i) {
							SharePicsPoints[i].setBackgroundResource(R.drawable.page_indicator);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// 点击跳转方法
			holder.imageGallery.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
					Intent intent = new Intent(MineShareActivity.this, ShareShineDetailActivity.class);
					intent.putExtra("share_id", shareList.get(position).getShare_id());
					startActivityForResult(intent, requestShareDetail);
					// Opens the same detail page as a row click, recording the row's position, not
					// the tapped image's.
					pendingPosition = position;
					DialogHelper.animateNextPage(MineShareActivity.this);
				}
			});
			return convertView;
		}

		/**
		 * Caches one row's child views so getView does not look them up again for a recycled row.
		 */
		public class ViewHolder {
			/** 用户头像 */
			CircleImageView avatarView;
			/** 用户名称 */
			TextView userNameText;
			/** 日期 */
			TextView timeText;
			/** 内容 */
			TextView contentText;
			/** 点赞 */
			TextView zanText;
			/** 评论 */
			TextView commentText;
			/** 图集 */
			JKDGallery imageGallery;

			LinearLayout pointsLayout;// 图片指示点

			LinearLayout itemLayout;// 每项的大布局

			RelativeLayout picLayout;// 图片晒图部分的大布局

			TextView deleteText; // 删除分享
		}
	}

	/** 删除分享 */
	private void deleteShare(final int share_id, final int position) {
		// Without a network only a toast is shown.
		if (NetUtil.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					// The message is taken from messageHandler and sent back to it, so the result
					// is handled on the main thread.
					Message msg = messageHandler.obtainMessage();
					TreeMap<String, Object> params = new TreeMap<String, Object>();
					params.put("share_id", share_id);
					try {
						Result result = ApiHelper.request(getApplicationContext(), params, ApiUrls.SHARE_DELETE_URL, null);

						if (result.getSuccess() == 1) {

							msg.arg1 = msgDeleteSuccess;
							// The share id, not the position, goes back in arg2, and
							// messageHandler removes the matching row by it.
							msg.arg2 = share_id;

						} else if (result.getErr_code() == 9001) {
							msg.arg1 = msgNeedLogin;
							msg.obj = result.getErr_msg();
						} else {
							msg.arg1 = msgError;
							// The server message is attached only when it is not blank after
							// trimming.
							if (!TextUtils.isEmpty(result.getErr_msg().trim())) {
								msg.obj = result.getErr_msg();
							}

						}
					} catch (AppException e) {
						// The exception itself travels in obj and is shown by its own makeToast.
						msg.arg1 = msgException;
						msg.obj = e;
						e.printStackTrace();
					}
					messageHandler.sendMessage(msg);
				};
			}.start();
		} else {
			Toast.makeText(MineShareActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}

}
