/*
 * Shows a paged, pull-to-refresh feed of shares, each row with its author, time, themed text, like
 * and comment counts and an image gallery with dot indicators. Page requests run on background
 * threads and post to a load handler, which merges the results into the shared shares list through
 * updateShares. That handler also keeps a load state in the list view's tag (1 more pages, 2
 * loading, 3 all loaded, 4 empty), and the scroll listener reads it to decide whether reaching the
 * footer fetches the next page. Like taps go through requestZan and a second handler that writes
 * the returned count and state back to the matching share. Opening a share's detail page records
 * its row in pendingPosition so onActivityResult can remove or patch that row, and a login prompt
 * or a publish sets needRefreshOnResume so onResume reloads page 1.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * The activity handles the title bar clicks itself, while each list row gets its listeners from
 * the adapter.
 */
public class ShareShineListActivity extends BaseActivity implements View.OnClickListener {

	private LoadingDialog loadingDialog; // loading dialog
	private TextView titleView; // title text
	private PullToRefreshListView listView;
	private ImageView leftImageView;
	private View footerView;
	// 右上角添加内容
	private ImageView rightImageView;
	private TextView footerMoreText;
	private ProgressBar footerProgress;
	/**
	 * Page size sent to the server; it also turns loadedCount into the next page number and tells
	 * whether a returned page was full.
	 */
	private static final int PAGE_SIZE = 5;
	private ArrayList<ShareDetail> shares = new ArrayList<ShareDetail>();
	private ShareListAdapter adapter;
	/**
	 * Count of shares received since the last full reload: a reload sets it to that page's size
	 * and each load-more adds to it.
	 */
	private int loadedCount;
	// 【消息定义】
	private static final int MSG_LOGIN_REQUIRED = 2; // 请求登录
	private static final int MSG_ERROR = 8; // ERROR
	private static final int MSG_EXCEPTION = 9; // 异常
	private static final int ACTION_ZAN = 6; // 执行点赞操作
	private static final int MSG_ZAN_SUCCESS = 7; // 点赞成功
	
	/**
	 * These action codes travel in arg1 of list replies; the first load and pull-to-refresh use
	 * code 2, which updateShares treats like ACTION_RELOAD.
	 */
	private static final int ACTION_LOAD_MORE = 3;
	private static final int ACTION_RELOAD = 4;
	// 加载handler
	private Handler listHandler;
	/**
	 * Set when leaving for login or publishing so that onResume reloads page 1; every resume
	 * clears it.
	 */
	private boolean needRefreshOnResume = false;
	
	private static final int REQUEST_SHARE_DETAIL = 10; // 请求分享详情
	private static final int RESULT_DELETED = 12; // 详情页返回：已删除
	private static final int RESULT_UPDATED = 13; // 详情页返回：已更新
	/**
	 * Row index of the share whose detail page is open, or -1 when none is; onActivityResult uses
	 * it to remove or patch that row.
	 */
	private int pendingPosition = -1;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This handler switches on arg1, not what. For a zan result, arg2 carries the share
			// id that requestZan was given.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.arg1) {
			case MSG_ZAN_SUCCESS: // 点赞成功
				ZanResultBean zanresult = (ZanResultBean) msg.obj;
				Toast.makeText(ShareShineListActivity.this, zanresult.getType() == 1 ? "已赞" : "已取消赞", Toast.LENGTH_SHORT)
						.show();
				// arg2 is the share id captured when the zan was tapped, so the count and
				// state are written to the share with that id.
				for (ShareDetail s : shares) {
					if (s.getShare_id() == msg.arg2) {
						s.setZan_count(zanresult.getCount());
						s.setZan_state(zanresult.getType());
						break;
					}
				}
				// Redraws the rows so the new count and like icon show.
				adapter.notifyDataSetChanged();
				break;
			case MSG_LOGIN_REQUIRED: 
				String errorMsg3 = (String) msg.obj;
				Toast.makeText(ShareShineListActivity.this, errorMsg3, Toast.LENGTH_SHORT).show();
				// 跳转到登录界面进行登录
				startActivityAnimated(UserLoginActivity.class);
				// Makes onResume reload page 1 once the login page returns; clearing the pending
				// row keeps onResume's reload condition true.
				needRefreshOnResume = true;
				pendingPosition = -1;
				break;
			
			case RESULT_DELETED: // 删除成功
				shares.remove(msg.arg2);
				adapter.setShares(shares);
				adapter.notifyDataSetChanged();
				Toast.makeText(ShareShineListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				if (shares.size() == 0) {
				}
				break;
			case MSG_ERROR:
				String errorMsg2 = (String) msg.obj;
				Toast.makeText(ShareShineListActivity.this, errorMsg2, Toast.LENGTH_SHORT).show();
				break;
			case MSG_EXCEPTION:
				((AppException) msg.obj).makeToast(ShareShineListActivity.this);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shareinvite_list);
		initViews();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		titleView = (TextView) findViewById(R.id.titile_text);
		titleView.setTextColor(Color.WHITE);
		rightImageView=(ImageView)findViewById(R.id.titile_right_imageview);
		leftImageView = (ImageView) findViewById(R.id.titile_left_imageview);
		rightImageView.setOnClickListener(this);
		leftImageView.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		titleView.setText("新鲜事");
		rightImageView.setBackgroundResource(R.drawable.common_add);
		// Runs after the title views are bound; setupListView needs listView from above.
		init();
	}

	private void init() {
		// Any exception during list setup is printed and swallowed, so the screen stays open with
		// whatever was built.
		try {
			setupListView();
			initLoader();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupListView() {
		footerView = getLayoutInflater().inflate(R.layout.listview_footer,null);
		footerMoreText = (TextView) footerView.findViewById(R.id.listView_foot_more);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listView_foot_progress);
		// The footer row doubles as the end-of-list marker that the scroll listener looks for.
		listView.addFooterView(footerView);
		// The adapter holds the same list instance as the activity, so edits to shares show after
		// notifyDataSetChanged.
		adapter = new ShareListAdapter(this, shares);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarding keeps the pull-to-refresh view's own scroll handling working.
				listView.onScrollStateChanged(view, scrollState);
				if (shares.isEmpty()) // 列表为空时不加载更多
					return;
				boolean scollEnd = false;
				try {
					// The end counts as reached when the footer is the last visible row; if the
					// lookup throws, it counts as not reached.
					if (view.getPositionForView(footerView) == view
							.getLastVisiblePosition())
						scollEnd = true;
				} catch (Exception e) {
					scollEnd = false;
				}

				// Only state 1 (more pages left) starts a load, and setting state 2 first blocks
				// repeat requests while one is running.
				int lvDataState = StringUtils.toInt(listView.getTag());
				if (scollEnd && lvDataState == 1) {
					listView.setTag(2);
					footerMoreText.setText(R.string.load_ing);
					footerProgress.setVisibility(View.VISIBLE);
					// For example, loadedCount 10 with PAGE_SIZE 5 gives page 3; this relies on
					// every earlier page having come back full.
					int pageIndex = loadedCount / PAGE_SIZE + 1;
					requestShareList(pageIndex, listHandler, ACTION_LOAD_MORE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh asks for page 1 with action 2, which replaces the whole
						// list.
						requestShareList(1, listHandler, 2);
					}
				});
	}

	/**
	 * 初始化加载数据
	 */
	private void initLoader() {
		// listHandler must exist before any request, because the scroll and refresh listeners read
		// this field when they fire.
		listHandler = createLoadHandler(listView, adapter, footerMoreText,
				footerProgress, PAGE_SIZE);
		// 首次加载，需要到服务器端获取
		if (shares.isEmpty())
			requestShareList(1, listHandler, 2);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从登录或发布页面返回后重新加载数据
		if (needRefreshOnResume && pendingPosition == -1) {
			requestShareList(1, listHandler, 2);
		}
		// onActivityResult runs before onResume, so it still sees pendingPosition before this
		// clears it.
		needRefreshOnResume = false;
		pendingPosition = -1;
	}

	/**
	 * state selects the request to send, param2 is the share id, which is echoed back in arg2,
	 * and param3 is the row position.
	 */
	private void requestZan(final int state, final int param2, final int param3) {
		// 判断网络是否连接
		if (NetUtil.isNetworkAvailable(ShareShineListActivity.this)) {
			// 显示loading dialog
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			// The network call runs off the main thread, and its result returns through handler,
			// which closes the dialog.
			new Thread() {
				public void run() {
					// arg1 stays 0 unless a branch sets it; with a state other than ACTION_ZAN no
					// request is made and the empty message only closes the dialog.
					Message msg = Message.obtain();
					try {
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						switch (state) {
						case ACTION_ZAN:
							// Type 0 with the share id as type_id forms the like request; the
							// reply's type says whether the share ended up liked or unliked.
							params.put("type", 0);
							params.put("type_id", param2);

							Result result = ApiHelper.request(ShareShineListActivity.this, params, ApiUrls.ZAN, ZanResultBean.class);
							// 成功返回了，提示信息
							if (result.getSuccess() == 1) {
								// 获取点赞结果
								ZanResultBean zanResultBean = (ZanResultBean) result.getObject();
								msg.obj = zanResultBean;
								msg.arg1 = MSG_ZAN_SUCCESS;
								msg.arg2 = param2;
							}
							// 需要登录
							else if (result.getErr_code() == 9001) {
								msg.arg1 = MSG_LOGIN_REQUIRED;
								msg.obj = result.getErr_msg();
							}
							// 其他错误
							else {
								msg.obj = result.getErr_msg();
								msg.arg1 = MSG_ERROR;
							}
							break;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.arg1 = MSG_EXCEPTION;
					}
					// Sent in every outcome, so the dialog always closes.
					handler.sendMessage(msg);
				}
			}.start();

		} else {
			Toast.makeText(ShareShineListActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_left_imageview: // 返回
			finishActivity(this);
			break;
		case R.id.titile_right_imageview: // 发布新鲜事
			// Only logged-in users reach the publish page; the flag reloads page 1 on return so
			// the new share appears.
			if(appContext.isLogin()) {
				needRefreshOnResume = true;
				Intent intent = new Intent(this, AddShareActivity.class);
				startActivity(intent);
				DialogHelper.animateNextPage(this);
			} else {
				// Without a login the user goes to the login page first, and no reload is queued.
				startActivity(new Intent(this, UserLoginActivity.class));
				DialogHelper.animateNextPage(this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更新分享数据
	 * */
	@SuppressWarnings("unchecked")
	private void updateShares(int what /* 说明：忽略 */, Object obj, int actiontype) {
		// 关闭loading dialog
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		// Actions 1, 2 and ACTION_RELOAD replace the list and restart the count, while
		// ACTION_LOAD_MORE appends; any other code leaves the list as it is.
		switch (actiontype) {
		case 1:
		case 2:
		case ACTION_RELOAD:
			List<ShareDetail> vList = (List<ShareDetail>) obj;
			// For example, a refresh returning 5 items sets loadedCount to 5, so the next
			// load-more asks for page 2.
			loadedCount = vList.size();
			shares.clear();
			shares.addAll(vList);
			break;
		case ACTION_LOAD_MORE:
			List<ShareDetail> sList = (List<ShareDetail>) obj;
			loadedCount += sList.size();
			if (shares.size() > 0) {
				for (ShareDetail vf : sList) {
					shares.add(vf);
				}
			} else {
				shares.addAll(sList);
			}
			break;
		}
	}

	// 加载handler
	@SuppressLint("HandlerLeak")
	private Handler createLoadHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// Runs on the main thread for replies from requestShareList: what gives the outcome, arg1
		// the action and arg2 the server's total.
		return new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only replies with what 3 carry a list in obj, so only they update the list.
				if (msg.what == 3) {
					// 更新分享数据
					updateShares(msg.what, msg.obj, msg.arg1);
					// For example, with a total of 12, pages of 5, 5 and 2 bring the list to 12,
					// so the state becomes 3 and the footer says all loaded.
					if (msg.arg2 == shares.size()) {
						lv.setTag(3); // 数据全部加载完毕
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.arg2 > shares.size()) {
						if (((List<ShareDetail>) msg.obj).size() == pageSize) {
							lv.setTag(1); // 还有下一页
							adapter.notifyDataSetChanged();
							more.setText(R.string.load_more);
						}
					}
				} else if (msg.what == -1) {
					// 加载出错
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(ShareShineListActivity.this);
				} else if (msg.what == 4) {
					lv.setTag(1);
					more.setText(R.string.load_error);
				}
				// An empty adapter gets state 4, overriding the states set above; the scroll
				// listener also returns early while the list is empty.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
				}
				// 去除footer的progressbar显示
				progress.setVisibility(ProgressBar.GONE);
				// Only the refresh-type actions close the pull header and jump to the top, and
				// action 2 also shows the update time; a load-more keeps the scroll position.
				if (msg.arg1 == 2) { // 下拉刷新
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == ACTION_RELOAD) { // 重新加载
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
				// 处理状态码
				if (msg.what == MSG_LOGIN_REQUIRED) {
					String errorMsg1 = (String) msg.obj;
					Toast.makeText(ShareShineListActivity.this, errorMsg1, Toast.LENGTH_SHORT)
							.show();
					startActivityAnimated(UserLoginActivity.class);
					needRefreshOnResume = true;
					pendingPosition = -1;
				} else if (msg.what == 4) {
					String errorMsg2 = (String) msg.obj;
					Toast.makeText(ShareShineListActivity.this, errorMsg2, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}

	/**
	 * 获取分享列表
	 * 
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void requestShareList(final int pageIndex, final Handler handler,
			final int action) {
		if (NetUtil.isNetworkAvailable(ShareShineListActivity.this)) {
			// Each call starts its own thread; with no network only a toast shows and nothing
			// reaches the handler.
			new Thread() {
				public void run() {
					Message msg = Message.obtain();
					TreeMap<String, Object> params = new TreeMap<String, Object>();
					params.put("page_index", pageIndex);
					params.put("page_size", PAGE_SIZE);
					try {
						Result result = ApiHelper.request(ShareShineListActivity.this, params, ApiUrls.SHARE_LIST, ShareList.class);
						// 成功
						if (result.getSuccess() == 1) {
							// 分享数据
							ShareList shareList = (ShareList) result.getObject();
							// If the reply has no list object, what stays 0 and the handler runs
							// only its common steps.
							if (shareList != null) {
								msg.what = 3;
								msg.obj = shareList.getList();
								msg.arg1 = action;
								msg.arg2 = shareList.getTotal();
							}
						} else if (result.getErr_code() == 9001) {
							msg.what = MSG_LOGIN_REQUIRED; // 需要登录
							msg.obj = result.getErr_msg();
						} else {
							msg.what = 4;
							msg.obj = result.getErr_msg();
							msg.arg1 = action;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
						msg.arg1 = action;
					}
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(ShareShineListActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享列表
	 * */
	class ShareListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		/**
		 * Same list instance as the activity's shares unless setShares swaps it.
		 */
		private List<ShareDetail> shares;

		public List<ShareDetail> getShares() {
			return shares;
		}

		public void setShares(List<ShareDetail> list) {
			shares = list;
		}

		public ShareListAdapter(Activity context, List<ShareDetail> list) {
			this.inflater = LayoutInflater.from(context);
			this.shares = list;
		}

		@Override
		public int getCount() {
			return shares.size();
		}

		@Override
		public Object getItem(int position) {
			return shares.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not share ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Views are inflated once and then reused through the holder kept in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_share_list, null);
				holder.avatar = (CircleImageView) convertView.findViewById(R.id.ci_user_pic);
				holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.createTime = (TextView) convertView.findViewById(R.id.tv_create_time);
				holder.content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.zanCount = (TextView) convertView.findViewById(R.id.tv_zan);
				holder.commentCount = (TextView) convertView.findViewById(R.id.tv_pinglun);
				holder.imageGallery=(JKDGallery)convertView.findViewById(R.id.gl_images);
				holder.pointsContainer=(LinearLayout)convertView.findViewById(R.id.viewGroup);
				holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.rl_itemwhole);
				holder.deleteButton = (TextView)convertView.findViewById(R.id.tv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置数据
			final ShareDetail share = shares.get(position);
			if (!StringUtils.isEmpty(share.getShare_user_image())) {
				ImageLoaderHelper.display(share.getShare_user_image(),holder.avatar);
			}
			if (!StringUtils.isEmpty(share.getShare_user_name())) {
				holder.userName.setText(share.getShare_user_name());
			}
			if (!StringUtils.isEmpty(share.getShare_time())) {
				holder.createTime.setText(StringUtils.formatTime(share.getShare_time()));
			}
			
			// The theme name is wrapped in # marks in one colour, followed by the content in
			// another, and rendered as HTML.
			String str = "<font color='#e83321'>#"+ share.getTheme_name() + "#</font> <font color= '#3b3b3b'>"+ share.getShare_content()+ "</font>";   
			holder.content.setText(Html.fromHtml(str));  
			if (!StringUtils.isEmpty("" + share.getZan_count())) {
				holder.zanCount.setText("" + share.getZan_count());
			}
			// The filled icon shows only when zan_state is 1; the bounds must be set because
			// setCompoundDrawables draws with the drawable's own bounds.
			Drawable ic_back = getResources().getDrawable(R.drawable.ic_unfinished_zan);
			if (1 == share.zan_state) {
				ic_back = getResources().getDrawable(R.drawable.ic_finished_zan);
			}
			ic_back.setBounds(0, 0, ic_back.getMinimumWidth(),ic_back.getMinimumHeight());
			holder.zanCount.setCompoundDrawables(ic_back, null, null, null);

			holder.zanCount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logged-in users like through requestZan with this row's share id; others are
					// sent to login without a reload being queued.
					if(appContext.isLogin()){
						// 点赞
						requestZan(ACTION_ZAN, shares.get(position).getShare_id(), position);
					} else {
						startActivity(new Intent(ShareShineListActivity.this, UserLoginActivity.class));
					}
				}
			});
			if (!StringUtils.isEmpty("" + share.getComment_count())) {
				holder.commentCount.setText("" + share.getComment_count());
			}
			// Tapping the row opens the detail page for a result and records the row so
			// onActivityResult can update it.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShareShineListActivity.this, ShareShineDetailActivity.class);
					intent.putExtra("share_id", shares.get(position).getShare_id());
					startActivityForResult(intent, REQUEST_SHARE_DETAIL);
					DialogHelper.animateNextPage(ShareShineListActivity.this);
					pendingPosition = position;
				}
			});
			
			final ArrayList<String> picurls=new ArrayList<String>();
			// Images 2 to 4 are checked only when the first is set, so up to four URLs are
			// collected in order.
			if(!TextUtils.isEmpty(share.share_image_url1)){
				picurls.add(share.share_image_url1);
				if(!TextUtils.isEmpty(share.getShare_image_url2())){
					picurls.add(share.getShare_image_url2());
				}
				if(!TextUtils.isEmpty(share.getShare_image_url3())){
					picurls.add(share.getShare_image_url3());
				}
				if(!TextUtils.isEmpty(share.getShare_image_url4())){
					picurls.add(share.getShare_image_url4());
				}
			}
			
			/**
			 * 图片展示
			 */
			holder.pointsContainer.removeAllViews();

			// One dot per image; the container was emptied first because it is reused along with
			// the row.
			final ImageView[] SharePicsPoints= new ImageView[picurls.size()];
			for(int i=0;i<picurls.size();i++){
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(20,20);
				params.setMargins(10, 10, 10, 10);    
				ImageView imageview=new ImageView(ShareShineListActivity.this);
				imageview.setLayoutParams(params);
				imageview.setPadding(10, 0, 10, 0);
				SharePicsPoints[i]=imageview;
				// Dots get drawables only when there are two or more images, with the first shown
				// as selected.
				if(picurls.size()>1){
					if(i==0){
						SharePicsPoints[i].setBackgroundResource(R.drawable.page_indicator_focused);
					}else{
						SharePicsPoints[i].setBackgroundResource(R.drawable.page_indicator);
					}
				}
				holder.pointsContainer.addView(SharePicsPoints[i]);
			}
			// With one image or none, the dots are removed, so no indicator shows.
			if(picurls.size()<=1){
				holder.pointsContainer.removeAllViews();
			}
			// A new gallery adapter is set on each bind, so a reused row shows this share's
			// images.
			holder.imageGallery.setAdapter(new GalleryImageAdapter(ShareShineListActivity.this, picurls));
			holder.imageGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if (picurls == null || picurls.size() == 0)
						return;
					// The gallery position is folded into range: for example, position 4 with 3
					// images marks dot 1 and resets the other two.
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
			holder.imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position1, long id) {
					// Tapping an image opens the same detail page as tapping the row; position
					// here is the list row, not the image index position1.
					Intent intent = new Intent(ShareShineListActivity.this, ShareShineDetailActivity.class);
					intent.putExtra("share_id", shares.get(position).getShare_id());
					startActivityForResult(intent, REQUEST_SHARE_DETAIL);
					pendingPosition = position;
					DialogHelper.animateNextPage(ShareShineListActivity.this);
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's child views so getView avoids repeated findViewById calls.
		 */
		public class ViewHolder {
			CircleImageView avatar;
			TextView userName;
			TextView createTime;
			TextView content;
			TextView zanCount;
			TextView commentCount;
			JKDGallery imageGallery;
			LinearLayout pointsContainer;
			LinearLayout itemLayout;
			TextView deleteButton;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_SHARE_DETAIL) {
			// A deletion on the detail page drops the recorded row from the list.
			if (resultCode == RESULT_DELETED) {
				// 删除成功
				if (pendingPosition != -1) {
					shares.remove(pendingPosition);
					adapter.setShares(shares);
					adapter.notifyDataSetChanged();
					pendingPosition = -1;
				}
			} else if (resultCode == RESULT_UPDATED) {
				if (pendingPosition != -1) {
							// Each extra defaults to -1, meaning not sent, and only sent values
							// are copied: a like count of 6 with no other extras changes zan_count
							// alone.
							int recordzantotal=data.getIntExtra("recordzantotal", -1);
							int recordcommentstotal=data.getIntExtra("recordcommentstotal", -1);
							int recordzanstate=data.getIntExtra("recordzanstate", -1);
							if(recordzantotal!=-1||recordcommentstotal!=-1||recordzanstate!=-1){
								if(recordzantotal!=-1)
								shares.get(pendingPosition).zan_count=recordzantotal;
								if(recordcommentstotal!=-1)
								shares.get(pendingPosition).comment_count=recordcommentstotal;
								if(recordzanstate!=-1)
								shares.get(pendingPosition).zan_state=recordzanstate;
								adapter.notifyDataSetChanged();
								
							}
					// The row index is cleared whether or not any extra arrived.
					pendingPosition = -1;
				}
			}
		}
	}



}
