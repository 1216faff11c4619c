/*
 * Shows one shared post with its images, like list and paged comments, and lets the viewer like
 * it, comment or reply, open profiles, share it, or delete it. Each network call runs on a new
 * background thread that fills a Message and posts it to mainHandler, which updates views on the
 * main thread. Comment-list replies carry the load mode (0 refresh, 1 load more) in arg1 and the
 * outcome in what; all other replies carry the outcome code in arg1. Detail binding sets
 * commentCount, zanPeople and the image pager, while list loads drive currentPage, comments and
 * commentTotal. Leaving through back returns the latest comment total, like total and like state
 * to the caller.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.adapter.SharePicsAdapter;
import com.raltebex.client.adapter.CommentInviteAdapter;
import com.raltebex.client.adapter.ZanPeopleAdapter;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.ShareDetail;
import com.raltebex.client.bean.ShareInviteCommentList;
import com.raltebex.client.bean.ZanPeopleBean;
import com.raltebex.client.bean.ZanResultBean;
import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.CircleImageView;
import com.raltebex.client.view.CustomDialog;
import com.raltebex.client.view.JDKViewPager;
import com.raltebex.client.view.PullToRefreshListViewSimple;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 
 * @descripion 分享详情
 * 
 */
public class ShareShineDetailActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshListViewSimple.OnLoadListener, PullToRefreshListViewSimple.OnRefreshListener {

	// 返回数据MSG
	private static final int MSG_TOAST = 2000;

	/**
	 * Outcome codes sent in Message.arg1 (or what, for comment lists); none is 0 or 1, so they
	 * never clash with the refresh and load-more modes that the comment list puts in arg1.
	 */
	private static final int MSG_LOAD_ERROR = 2;
	private static final int MSG_EXCEPTION = 3;
	private static final int MSG_LOAD_DETAIL = 4;
	private static final int MSG_LOAD_LIST_OK = 5;
	/**
	 * Page length for comment requests; a refresh that returns fewer than this many comments turns
	 * off load-more.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * ACTION_ZAN and ACTION_COMMENT are request types for requestInBackground, not reply codes;
	 * the handler sees MSG_ZAN_DONE or MSG_COMMENT_DONE instead.
	 */
	private static final int ACTION_ZAN = 6;
	private static final int MSG_ZAN_DONE = 7;
	private static final int ACTION_COMMENT = 8;
	private static final int MSG_COMMENT_DONE = 9;
	private static final int MSG_REPORT_DONE = 11;
	private static final int MSG_DELETE_DONE = 12;
	/**
	 * Result code sent back with the comment total, like total and like state when leaving by the
	 * back arrow or back key.
	 */
	private static final int RESULT_CODE_BACK = 13;
	private static final int MSG_NEED_LOGIN = 14;
	
	/**
	 * These four fields belong to this activity instance, so each detail screen keeps its own
	 * values. -1 means the total has not been loaded yet.
	 */
	private int currentPage = 1;//当前评论列表页
	
	private int zanTotal = -1;
	private int commentTotal = -1;
	/**
	 * Like state from the last detail load (0 not liked, 1 liked, going by the icons
	 * bindShareDetail picks); returned to the caller as recordzanstate.
	 */
	private int zanState = 0;
	private PullToRefreshListViewSimple commentListView;
	private CommentInviteAdapter commentAdapter;
	
	private CircleImageView userAvatar;//用户头像
	private TextView userNameText, shareTimeText, contentText;//用户名字、分享时间、分享内容
	private TextView zanText;//赞
	private LinearLayout indicatorLayout;
	private ImageView[] indicatorImages;
	private TextView commentCountText;
	private JDKViewPager imagePager;
	private ImageView shareDetailImage;
	private GridView zanPeopleGrid;
	private ImageView backImage;
	private TextView titleText;
	private CustomDialog bottomDialog;// 底部弹出对话框
	private Button replyButton, reportButton, extraButton, cancelButton;
	private TextView rightText;
	private EditText commentEdit;
	private ImageView clearButton;
	private Button commitButton;
	private TextView replyTagText;
	
	private ZanPeopleAdapter zanPeopleAdapter;
	private View zanEmptyView;
	
	/**
	 * Id of the comment last tapped in the list; it becomes replyId only when the user picks reply
	 * in the bottom dialog.
	 */
	private int replyCommentId;
	private DisplayImageOptions headDisplayOptions;
	private SharePicsAdapter picsAdapter;
	private InputMethodManager inputMethodManager;
	
	private List<ZanPeopleBean> zanPeople = new ArrayList<ZanPeopleBean>();	
	private List<ShareInviteCommentList.ShareInviteComment> comments = new ArrayList<ShareInviteCommentList.ShareInviteComment>();
		
	private int commentCount;
	private View noCommentView;
	private int shareId, currentShareId;//跳转传值过来的shareId、解析详情后的详情数据里面的shareId
	/**
	 * reply_id sent with a new comment; 0 means a top-level comment, and it is reset to 0 after a
	 * successful post or when the input is cleared.
	 */
	private int replyId = 0;
	private String replyUserName = null;
	private ShareDetail shareDetail;
	private LoadingDialog loadingDialog;
	private ArrayList<ImageView> pagerImages = new ArrayList<ImageView>();
	/**
	 * Index of the image now shown, kept within 0 to pagerImages.size()-1 by the modulo in
	 * onPageSelected.
	 */
	private int pagerPosition = 0;
	
	@SuppressLint("HandlerLeak")
	private Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply ends any loading dialog first, since only the comment action shows one
			// and its reply can land in any case below.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			List<ShareInviteCommentList.ShareInviteComment> temp = null;
			// Cases 0 and 1 handle comment-list replies, where msg.what tells success from
			// failure; every later case handles a reply whose outcome code is in arg1.
			switch (msg.arg1) {
			case 0:// 刷新
				commentListView.onRefreshFinished();
				if (msg.what == MSG_LOAD_LIST_OK
						&& msg.obj != null) {
					commentListView.setVisibility(View.VISIBLE);
					temp = (List<ShareInviteCommentList.ShareInviteComment>) msg.obj;
					if (temp != null) {
						// For example a refresh returning 7 comments is below PAGE_SIZE 10, so no
						// further page is requested; a full page of 10 leaves load-more on.
						if (temp.size() < PAGE_SIZE) {
							commentListView.setLoadEnable(false);
						}
						// A refresh replaces the whole list with page 1, so comments left from
						// earlier pages are dropped.
						comments.clear();
						comments.addAll(temp);
					}
					commentCountText.setText("全部" + commentCount + "条评论");
					// commentCount was set on the background thread from the list's total just
					// before this message was sent, so commentTotal now matches the server.
					commentTotal = commentCount;
					if(commentCount == 0){
						noCommentView.setVisibility(View.VISIBLE);
					}else{
						noCommentView.setVisibility(View.GONE);
					}
					 
				} else if (msg.what == MSG_LOAD_LIST_OK && msg.obj == null) {
					commentListView.setVisibility(View.GONE);
					commentCountText.setText("全部" + commentCount + "条评论");
				} else if (msg.what == MSG_LOAD_ERROR && msg.obj != null) {
					commentListView.setVisibility(View.GONE);
					Toast.makeText(ShareShineDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				} 
				// The list view is told how many items this page brought, 0 when the request
				// failed or returned none.
				if(temp == null || temp.size() == 0){
					commentListView.setResultSize(0);
				}else{
					commentListView.setResultSize(temp.size());
				}
				
				commentAdapter.setComments(comments);
				commentAdapter.notifyDataSetChanged();
				break;
			case 1:// 加载更多
				commentListView.onLoadComplete();
				if (msg.what == MSG_LOAD_LIST_OK
						&& msg.obj != null) {
					commentListView.setVisibility(View.VISIBLE);
					temp = (List<ShareInviteCommentList.ShareInviteComment>) msg.obj;
					if (temp != null) {
						comments.addAll(temp);
					}
					// currentPage moves forward only after a page arrives, so a failed load-more
					// retries the same page: with page 2 loaded, onLoad asks for 3, and only
					// success makes currentPage 3.
					currentPage++;
					commentCountText.setText("全部" + commentCount + "条评论");
				} else if (msg.what == MSG_LOAD_ERROR && msg.obj != null) {
					Toast.makeText(ShareShineDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				if(temp == null || temp.size() == 0){
					commentListView.setResultSize(0);
				}else{
					commentListView.setResultSize(temp.size());
				}
				commentAdapter.setComments(comments);
				commentAdapter.notifyDataSetChanged();
				break;
			case MSG_LOAD_LIST_OK:
				// Detail succeeded and shareDetail was stored by the worker thread; bind it to the
				// header views.
				bindShareDetail();
				break;
			case MSG_ZAN_DONE:
				// The server's new like type: 1 shows liked, any other value shows unliked; the
				// detail is then reloaded so the like list, count and icon follow the server.
				int zanresult = (int) msg.obj;
				Toast.makeText(ShareShineDetailActivity.this, zanresult == 1 ? "已赞" : "已取消赞",
						Toast.LENGTH_SHORT).show();
				startRequest( MSG_LOAD_DETAIL);
				break;
			case MSG_LOAD_ERROR:
				if (msg.obj != null) {
					Toast.makeText(ShareShineDetailActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
				// For error code 6603 on a request, the screen waits half a second on the main
				// thread so the toast can start, then closes.
				if(msg.arg2 == 6603){
					try{
						Thread.sleep(500);
					}catch(InterruptedException e2){
						e2.printStackTrace();
					}
					ShareShineDetailActivity.this.finish();
				}
				break;
			case MSG_EXCEPTION:
				AppException e = (AppException) msg.obj;
				e.makeToast(ShareShineDetailActivity.this);
				break;
			case MSG_COMMENT_DONE:
				commentEdit.setText("");
				replyTagText.setText("");
				replyId = 0;
				replyUserName = null;
				Toast.makeText(ShareShineDetailActivity.this, "评论提交成功",
						Toast.LENGTH_SHORT).show();
				// After posting, the list restarts at page 1 so the new comment appears in a fresh
				// refresh.
				currentPage = 1;
				requestCommentPage( 0, currentPage);
				break;
			case MSG_REPORT_DONE:
				Toast.makeText(ShareShineDetailActivity.this, "举报成功",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_DELETE_DONE:
				// Result code 12 tells the caller the post was deleted before this screen closes.
				setResult(12);
				Toast.makeText(ShareShineDetailActivity.this, R.string.delete_success,
						Toast.LENGTH_SHORT).show();
				finishActivity(ShareShineDetailActivity.this);
				break;
			case MSG_NEED_LOGIN:
				startActivity(new Intent(ShareShineDetailActivity.this,
						UserLoginActivity.class));
				DialogHelper.animateNextPage(ShareShineDetailActivity.this);
				break;
			case MSG_TOAST:
				if(msg.obj != null){
					Toast.makeText(ShareShineDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData starts the requests before initViews builds the views; this works because
		// replies arrive through mainHandler on the main thread, which cannot handle them until
		// onCreate has returned.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_detail);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		initData();
		initViews();
	}
	
	private AppContext appContext;

	private void initViews() {
		appContext = (AppContext) getApplication();
		// The post header is a separate layout added as the list's header view, so it scrolls with
		// the comments.
		View headView = View.inflate(this, R.layout.head_share_detail, null);
		userAvatar = (CircleImageView) headView.findViewById(R.id.iv_userpic);
		userNameText = (TextView) headView.findViewById(R.id.tv_username);
		shareTimeText = (TextView) headView.findViewById(R.id.tv_sharetime);
		contentText = (TextView) headView.findViewById(R.id.tv_content);
		imagePager = (JDKViewPager) headView.findViewById(R.id.ViewPages);
		indicatorLayout = (LinearLayout) headView.findViewById(R.id.viewGroup);
		shareDetailImage = (ImageView) headView.findViewById(R.id.iv_share_detail);
		zanText = (TextView) headView.findViewById(R.id.tv_zan);
		zanPeopleGrid = (GridView) headView.findViewById(R.id.gv_people);
		zanPeopleBottomImage = (ImageView) headView.findViewById(R.id.iv_gv_people_bottom);
		commentCountText = (TextView) headView.findViewById(R.id.tv_comment_count);
		zanEmptyView = headView.findViewById(R.id.v_zhanwei);
		noCommentView = headView.findViewById(R.id.v_line7);
		backImage = (ImageView) findViewById(R.id.titile_left_imageview);
		backImage.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.titile_right_text);
		titleText = (TextView) findViewById(R.id.titile_text);
		commentEdit = (EditText) findViewById(R.id.et_comment);
		// Comment text passes through the input filter from StringUtils before it reaches the
		// field.
		commentEdit.setFilters(new InputFilter[]{StringUtils.createInputFilter()});
		clearButton = (ImageView) findViewById(R.id.ib_clear);
		replyTagText = (TextView) findViewById(R.id.tv_huifutag);
		commitButton = (Button) findViewById(R.id.bt_commit);
		commentListView = (PullToRefreshListViewSimple) findViewById(R.id.share_comments_listview);
		rightText.setOnClickListener(this);
		userAvatar.setOnClickListener(this);
		userNameText.setOnClickListener(this);
		shareDetailImage.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		zanText.setOnClickListener(this);
		
		titleText.setText("新鲜事");
		picsAdapter = new SharePicsAdapter(this, pagerImages);
		imagePager.setAdapter(picsAdapter);
		imagePager.setOnPageChangeListener(new SharePicsChangeListener());
		
		zanPeopleAdapter = new ZanPeopleAdapter(this, zanPeople);
		zanPeopleGrid.setAdapter(zanPeopleAdapter);
		
		zanPeopleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Opens the profile card of the liker at this grid position, passing the zan id as
				// a string extra.
				bundle.putString("invite_user_id", ""+zanPeople.get(position).getZan_id());
				Intent intent = new Intent(ShareShineDetailActivity.this, InviterCardingActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				DialogHelper.animateNextPage(ShareShineDetailActivity.this);
			}
		});
		
		commentListView.addHeaderView(headView);
		commentListView.setOnRefreshListener(this);
		commentListView.setOnLoadListener(this);
		commentAdapter = new CommentInviteAdapter(this, comments);
		commentListView.setAdapter(commentAdapter);
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header view added below, so taps on the post itself are
				// ignored here.
				if(position != 0){
					ShareInviteCommentList.ShareInviteComment curComment = null;//当前item的评论对象
					// The comment object is stored as a tag either on the item view itself when it
					// is a TextView or on its user-name child; the item is ignored if neither
					// holds one.
					if(view instanceof TextView){
						curComment = (ShareInviteCommentList.ShareInviteComment) view.getTag();
					}else{
						TextView  tt = (TextView) view.findViewById(R.id.tv_user_name);
						if(tt != null){
							curComment = (ShareInviteCommentList.ShareInviteComment) tt.getTag();
						}
					}
					if(curComment != null){
						// A logged-in user gets the reply/report dialog for this comment,
						// remembered in replyUserName and replyCommentId; otherwise the login
						// screen opens.
						if(appContext.isUserValid()){
							replyUserName = curComment.user_name;
							replyCommentId = curComment.comment_id;
							showReplyDialog();
						}else{
							startActivity(new Intent(ShareShineDetailActivity.this,
									UserLoginActivity.class));
							DialogHelper.animateNextPage(ShareShineDetailActivity.this);
						}
					}
				}
			}

		});
	}

	@Override
	public void onLoad() {
		// Asks for the page after the last one loaded, in load-more mode (1); currentPage is
		// advanced only when that page arrives.
		requestCommentPage(1, currentPage + 1);
	}

	@Override
	public void onRefresh() {
		// Refresh resets to page 1 in refresh mode (0), which replaces the list.
		currentPage = 1;
		requestCommentPage(0, currentPage);
	}

	private void initData() {
		// Post id from the launching intent; 0 when the extra is missing.
		shareId = getIntent().getIntExtra("share_id", 0);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Detail and first comment page are requested at once on separate threads and may come
		// back in either order.
		startRequest(MSG_LOAD_DETAIL);
		currentPage = 1;
		requestCommentPage( 0, currentPage);
	}

	private void startRequest(int LoadType) {
		// Page 0 is passed because the non-list request types never send a page index.
		requestCommentPage(LoadType, 0);
	}

	private void requestCommentPage(final int LoadType, final int pageIndex) {
		// Every request gets reportType 3, which the worker never reads.
		requestInBackground(LoadType, pageIndex, 3);
	}
	
	/***
	 * @param LoadType  加载类型：判断传入不同的类型，为了区分是请求数据还是点赞动作还是评论
	 * @param pageIndex 页码: 当前的页码
	 * @param reportType 未使用
	 */
	private void requestInBackground(final int LoadType, final int pageIndex, final int reportType) {
		// With no network only a toast is shown and no thread or message is created.
		if (NetUtil.isNetworkAvailable(this)) {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				// The blocking loading dialog is shown only for posting a comment; list, detail
				// and like requests run without it.
				if(LoadType == ACTION_COMMENT ){
					loadingDialog.show();
				}
			}
			new Thread() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					Result result;
					try {
						String url;
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						switch (LoadType) {
						case MSG_LOAD_DETAIL:
							url = ApiUrls.SHARE_DETAIL;
							params.put("share_id", shareId);
							result = ApiHelper.request(
									ShareShineDetailActivity.this, params, url,
									ShareDetail.class);
							// Success is result code 1; on failure the error code goes in arg2 so
							// the handler can close the screen for code 6603.
							if(result.getSuccess()==1){
								shareDetail = (ShareDetail) result.getObject();
								if (shareDetail != null) {
									msg.arg1 = MSG_LOAD_LIST_OK;
								} 
							}else{
								msg.arg1 = MSG_LOAD_ERROR;
								msg.arg2 = result.getErr_code();
								msg.obj = result.getErr_msg();
							}
							
							break;
						case ACTION_ZAN:							
							url = ApiUrls.ZAN;
							params.put("type", 0);
							params.put("type_id", shareId);
							result = ApiHelper.request(
									ShareShineDetailActivity.this, params,
									url, ZanResultBean.class);
							if(result.getSuccess()==1){
								ZanResultBean temp = null;
								temp = (ZanResultBean) result.getObject();
								msg.obj = temp.getType();
								msg.arg1 = MSG_ZAN_DONE;
							}else{
								// Error 9001 sends the user to the login screen instead of showing
								// the error.
								if(result.getErr_code() == 9001){
									msg.arg1 = MSG_NEED_LOGIN;
									msg.obj = result.getErr_msg();
								}else{
									msg.arg1 = MSG_LOAD_ERROR;
									msg.obj = result.getErr_msg();
								}
							}
							break;
						case ACTION_COMMENT:
							url = ApiUrls.COMMENT_ADD;	
							params.put("type", 0);
							params.put("type_id", shareId);
							// Comment text is trimmed here as well as in the empty check made
							// before this request is started.
							params.put("content",commentEdit.getText().toString().trim());
							params.put("reply_id", replyId);
							result = ApiHelper.request(
									ShareShineDetailActivity.this, params,
									url, null);
							if(result.getSuccess()==1){
								msg.arg1 = MSG_COMMENT_DONE;
							}else{
								if(result.getErr_code() == 9001){
									msg.arg1 = MSG_NEED_LOGIN;
									msg.obj = result.getErr_msg();
								}else{
									msg.arg1 = MSG_LOAD_ERROR;
									msg.obj = result.getErr_msg();
								}
							}
							break;
						default:
							// Any other load type, in practice 0 or 1, fetches a comment page; the
							// load type is echoed back in arg1 so the handler knows to replace or
							// append.
							url = ApiUrls.COMMENT_LIST;
							params.put("type", 0);
							params.put("type_id", shareId);
							params.put("page_index", pageIndex);
							params.put("page_size", PAGE_SIZE);
							result = ApiHelper.request(
									ShareShineDetailActivity.this, params,
									url, ShareInviteCommentList.class);
							if (result.getSuccess() == 1) {
								ShareInviteCommentList temp = null;
								temp = (ShareInviteCommentList) result
										.getObject();
								// commentCount is written here on the worker thread and read by
								// the handler once this message is delivered.
								commentCount = temp.total;
								List<ShareInviteCommentList.ShareInviteComment> list = temp
										.getList();

								msg.obj = list;
								msg.arg1 = LoadType;
								msg.what = MSG_LOAD_LIST_OK;
							} else {
								msg.arg1 = LoadType;
								msg.what = MSG_LOAD_ERROR;
								msg.obj = result.getErr_msg();
							}
							break;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.arg1 = MSG_EXCEPTION;
					}
					mainHandler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(this,
					R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}

	private void bindShareDetail() {
		// The right title text becomes delete only when the signed-in user wrote this post;
		// tapping it calls reportShare.
		if(shareDetail.share_user_id == appContext.getUserInfo().user_id){
			rightText.setText(R.string.delete);
		}
		headDisplayOptions = ImageLoaderHelper.buildOptions(R.drawable.ic_user_def, true);
		ImageLoaderHelper.display(shareDetail.getShare_user_image(), userAvatar, headDisplayOptions);
		zanPeople = shareDetail.getZan_list();
		zanState = shareDetail.zan_state;
		if(zanPeople != null){
			zanTotal = zanPeople.size();
			// The empty-like spacer shows only when the like list is present but empty.
			if(zanPeople.size() <= 0){
				zanEmptyView.setVisibility(View.VISIBLE);
			}else{
				zanEmptyView.setVisibility(View.GONE);
			}
			zanPeopleAdapter.setPeople(zanPeople);
			if(zanPeople.size() > 8){
				zanPeopleGrid.setVisibility(View.VISIBLE);
				zanPeopleBottomImage.setVisibility(View.VISIBLE);
				// The grid takes 8 likers per row at 50dp each: for example 17 likers give
				// (17-1)/8+1 = 3 rows, so 150dp.
				int heightmultip = (zanPeople.size()-1)/8+1;
				ViewGroup.LayoutParams lp = zanPeopleGrid.getLayoutParams();
				lp.height = DialogHelper.dipToPx(this, 50*heightmultip);
			}else if(zanPeople.size() <= 0){
				zanPeopleGrid.setVisibility(View.GONE);
				zanPeopleBottomImage.setVisibility(View.GONE);
			}else{
				zanPeopleGrid.setVisibility(View.VISIBLE);
				zanPeopleBottomImage.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams lp = zanPeopleGrid.getLayoutParams();
				lp.height = DialogHelper.dipToPx(this, 50);
			}
		}
		zanPeopleAdapter.notifyDataSetChanged();
		userNameText.setText(shareDetail.getShare_user_name());
		shareTimeText.setText(StringUtils.formatTime(shareDetail.getShare_time()));
		String str;
		if(!TextUtils.isEmpty(shareDetail.getTheme_name())){
			// When the post has a theme it is shown as #theme# in red before the content, both as
			// HTML font colors parsed by Html.fromHtml.
			str = "<font color='#e83321'>#"+ shareDetail.getTheme_name() +"# </font><font color= '#3b3b3b'>" + shareDetail.getShare_content()+"</font>";
		}else{
			str =  "<font color= '#3b3b3b'>"+ shareDetail.getShare_content() +"</font>";
		}
		contentText.setText(Html.fromHtml(str));
		// Like icon follows zan_state: 0 draws the unliked icon, 1 the liked one, any other value
		// leaves the icon as it was.
		if(shareDetail.zan_state == 0){
			Drawable ic_back = getResources().getDrawable(R.drawable.ic_unfinished_zan);
			ic_back.setBounds(0, 0, ic_back.getMinimumWidth(), ic_back.getMinimumHeight());
			zanText.setCompoundDrawables(ic_back, null, null, null);
		}else if(shareDetail.zan_state == 1){
			Drawable ic_back = getResources().getDrawable(R.drawable.ic_finished_zan);
			ic_back.setBounds(0, 0, ic_back.getMinimumWidth(), ic_back.getMinimumHeight());
			zanText.setCompoundDrawables(ic_back, null, null, null);
		}
		currentShareId = shareDetail.share_id;
		// commentCount is also set from the detail, so it can be shown before or without a
		// comment-list reply.
		commentCount = shareDetail.getComment_count();
		bindImages();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.titile_left_imageview:
			intent = new Intent();
			// Values still -1 mean the comment total or like list was never loaded.
			intent.putExtra("recordcommentstotal", commentTotal);
			intent.putExtra("recordzantotal", zanTotal);
			intent.putExtra("recordzanstate", zanState);
			setResult(RESULT_CODE_BACK, intent);
			finishActivity(this);
			break;
		// The avatar case falls through, so tapping the avatar or the name both open the author's
		// profile card.
		case R.id.iv_userpic:
			
		case R.id.tv_username:
			if(!StringUtils.isEmpty(String.valueOf(shareDetail.getShare_user_id()))){
				Bundle bundle = new Bundle();
				bundle.putString("invite_user_id", ""+shareDetail.getShare_user_id());
				Intent intent2 = new Intent(this, InviterCardingActivity.class);
				intent2.putExtras(bundle);
				startActivity(intent2);
				DialogHelper.animateNextPage(this);
			}
			
			break;
		case R.id.ib_clear:
			commentEdit.setText("");
			// Clearing also cancels any pending reply, so the next comment is top-level.
			commentEdit.setHint("发表你的评论吧");
			replyTagText.setText("");
			replyId = 0;
			replyUserName = null;
			break;
		case R.id.bt_commit:
			if(TextUtils.isEmpty(commentEdit.getText().toString().trim())){
				Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				if (appContext.isUserValid()) {
					startRequest(ACTION_COMMENT);
				} else {
					startActivity(new Intent(this,
							UserLoginActivity.class));
					DialogHelper.animateNextPage(this);
				}
			}
			// The keyboard is hidden whether or not the comment was sent.
			inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
			break;
		case R.id.titile_right_text:
			// Sends this post's id to the delete endpoint in reportShare.
			reportShare(shareId);
			break;
		case R.id.iv_share_detail:
			if (appContext.isUserValid()) {
				Bundle b1 = new Bundle();
				if(shareDetail != null){
					b1.putString("title", shareDetail.theme_name);
					b1.putString("content", shareDetail.theme_name);
					b1.putString("image_path", shareDetail.share_image_url1);
					// Share link is built from the base URL and the post id; nothing is shared
					// until the detail has loaded.
					b1.putString("web_url", ApiUrls.BASE_URL+"/share/view/"+shareDetail.share_id);
					Bitmap b = null;
					DialogHelper.showShareDialogWithAction(this, b1, b, 0,shareDetail.share_id);
				}
				
			}else{
				startActivity(new Intent(this,
						UserLoginActivity.class));
				DialogHelper.animateNextPage(this);
			}
			break;
		case R.id.tv_zan:
			if (appContext.isUserValid()) {
				startRequest( ACTION_ZAN);
			}else{
				startActivity(new Intent(this,
						UserLoginActivity.class));
				DialogHelper.animateNextPage(this);
			}
			break;
		case R.id.dialog_button1:
			bottomDialog.dismiss();
			commentEdit.requestFocus();
			commentEdit.setText("");
			commentEdit.setHint("");
			// Turns the tapped comment into the reply target; the next commit sends its id as
			// reply_id and the tag shows the name being replied to.
			replyId = replyCommentId;
			replyTagText.setText("回复"+replyUserName+":");
			 
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.dialog_button2:
			bottomDialog.dismiss();
			// Opens report reasons for the tapped comment id, with 2 passed as the first argument.
			DialogHelper.loadReportReasons(this, 2, replyCommentId);
			break;
		case R.id.dialog_button_cancel:
			bottomDialog.dismiss();
			break;

		default:
			break;
		}
	}
	
    public void showReplyDialog() {
    	
        // Builds a new bottom dialog on each call with reply, report and cancel; the third button
        // is hidden and all three visible buttons route to this activity's onClick.
        ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(this);
        bottomDialog = new CustomDialog(this, R.style.customDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.view_common_dialog_bottom, null);
        replyButton = (Button) view.findViewById(R.id.dialog_button1);
        reportButton = (Button) view.findViewById(R.id.dialog_button2);
        extraButton = (Button) view.findViewById(R.id.dialog_button3);
        cancelButton = (Button) view.findViewById(R.id.dialog_button_cancel);
        replyButton.setBackgroundResource(R.drawable.common_button_red_select);
        reportButton.setBackgroundResource(R.drawable.common_button_grey_select);
        cancelButton.setBackgroundResource(R.drawable.common_button_grey_select);
        replyButton.setTextColor(Color.WHITE);
        cancelButton.setTextColor(Color.BLACK);
        replyButton.setText("回复");
        reportButton.setText("举报");
        extraButton.setVisibility(View.GONE);
        cancelButton.setText("取消");
        replyButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        bottomDialog.setContentView(view);
        bottomDialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
        // The dialog spans the screen width and full height, so the content view covers the screen
        // and a touch on it outside the buttons closes the dialog.
        bottomDialog.getWindow().setLayout(screenInfo.getScreenWidth(),
                ViewGroup.LayoutParams.MATCH_PARENT);
        bottomDialog.show();
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View arg0, MotionEvent arg1) {
                            	if (bottomDialog != null && bottomDialog.isShowing()) {
                                    bottomDialog.dismiss();
                                    return true;
                                }
                                return false;
                            }
        });
    }
	
	 
	ImageView zanPeopleBottomImage;
	/**
	 * Rebuilds the pager and its dot indicators from up to four image URLs; with no first URL a
	 * single placeholder is shown instead, and later URLs are skipped when empty.
	 */
	private void bindImages() {
		 pagerImages.clear();
		 indicatorLayout.removeAllViews();
		 if(TextUtils.isEmpty(shareDetail.getShare_image_url1())){
			 showPlaceholderImage();
		 }else{
			 ArrayList<String> picurls = new ArrayList<String>();
			 picurls.add(shareDetail.getShare_image_url1());
			 if(!TextUtils.isEmpty(shareDetail.getShare_image_url2())){
				 picurls.add(shareDetail.getShare_image_url2());
				}
				if(!TextUtils.isEmpty(shareDetail.getShare_image_url3())){
				 picurls.add(shareDetail.getShare_image_url3());
				}
				if(!TextUtils.isEmpty(shareDetail.getShare_image_url4())){
				 picurls.add(shareDetail.getShare_image_url4());
				}
			 // Full-size URLs are made once for the list and shared by every image's tap handler,
			 // so each tap opens the browser at its own index.
			 final ArrayList<String> bigpicurls2 =  toBigPictureUrls(picurls);
			 for(int i = 0; i < picurls.size(); i++){
				 final int picnum = i;
				 ImageView imageView = new ImageView(this);
				 imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				 imageView.setLayoutParams(new WindowManager.LayoutParams(1024, 1024));
				 imageView.setOnClickListener(new View.OnClickListener(){
					 @Override
					 public void onClick(View v) {
						 Bundle bundle = new Bundle();
						 bundle.putInt("defimage_id", R.drawable.ic_shar_detail_def);
						 bundle.putInt("num", picnum);
						 bundle.putStringArrayList("picurls", bigpicurls2);
						 startActivityWithBundle(ShareShineDetailActivity.this, BrowserInterPicActivity.class, bundle);
					   }
				 });
				 
				 String imageURL = picurls.get(i);
				 ImageLoaderHelper.display(imageURL, imageView, ImageLoaderHelper.buildOptions(R.drawable.ic_shar_detail_def, true));
				 pagerImages.add(imageView);
			 }

			 indicatorImages = new ImageView[pagerImages.size()];
			 for (int i = 0; i < pagerImages.size(); i++) {
				 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
				 params.setMargins(10, 10, 10, 10);
				 ImageView imageView = new ImageView(this);
				 imageView.setLayoutParams(params);
				 imageView.setPadding(10, 0, 10, 0);
				 indicatorImages[i] = imageView;
				 // Dots get a background only when there are two or more images, so one image
				 // shows no visible indicator.
				 if (pagerImages.size() > 1) {
					 if (i == 0) {
						 indicatorImages[i].setBackgroundResource(R.drawable.page_indicator_focused);
					 } else {
						 indicatorImages[i].setBackgroundResource(R.drawable.page_indicator);
					 }
				 }

				 indicatorLayout.addView(indicatorImages[i]);
			 }
			 picsAdapter.setData(pagerImages);
			 picsAdapter.notifyDataSetChanged();
		 }
	}
	
	// 去掉扩展名前的最后一个字符，得到大图地址
	private ArrayList<String> toBigPictureUrls(ArrayList<String> picurls){
		// Example: for pic1s.jpg the last dot is at index 5, part1 is pic1 and part2 is .jpg,
		// giving pic1.jpg. Each URL needs a dot with at least one character before it, or
		// substring throws StringIndexOutOfBoundsException.
		ArrayList<String> bigpicurls = new ArrayList<String>();
		for (int i = 0; i < picurls.size(); i++) {
			String picurl = picurls.get(i);
			int lastspotposition = picurl.lastIndexOf(".");
			String part1 = picurl.substring(0, lastspotposition-1);
			String part2 = picurl.substring(lastspotposition);
			bigpicurls.add(part1.concat(part2));
		}
		return bigpicurls;
	}
	
	private void showPlaceholderImage(){
		// Replaces any earlier images with the one default drawable.
		pagerImages.clear();
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new WindowManager.LayoutParams(1024, 1024));
		imageView.setImageResource(R.drawable.ic_shar_detail_def);
		pagerImages.add(imageView);
		picsAdapter.notifyDataSetChanged();
	}
	
	private void reportShare(final int share_id){
		if(NetUtil.isNetworkAvailable(this)){
			new Thread(){
				@Override
				public void run() {
					Result result;
					// The message is obtained from mainHandler, so the reply goes to the same
					// handler cases as other requests.
					Message msg = mainHandler.obtainMessage();
					String url = ApiUrls.SHARE_DELETE;
					TreeMap<String, Object> params = new TreeMap<String, Object>();
					params.put("share_id", share_id);
					try{
						result = ApiHelper.request(getApplicationContext(), params, url, null);
						if(result.getSuccess() == 1){
							// On success the handler sets result 12 and closes the screen; on
							// failure an empty or blank error message leaves obj null, so no toast
							// is shown.
							msg.arg1 = MSG_DELETE_DONE;
						}else{
							msg.arg1 = MSG_LOAD_ERROR;
							if(!TextUtils.isEmpty(result.getErr_msg().trim())){
								msg.obj = result.getErr_msg();
							}
						}
					}catch(AppException e2){
						msg.arg1 = MSG_EXCEPTION;
						msg.obj = e2;
						e2.printStackTrace();
					}
					mainHandler.sendMessage(msg);
				}
			}.start();
		}else{
			Toast.makeText(this, R.string.network_not_connected, 0).show();
		}
	}
	

	public class SharePicsChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Example: with 3 images, position 4 maps to index 1, which becomes the only focused
			// dot.
			pagerPosition = position % pagerImages.size();
			// 设置图片滚动指示器背景

			for (int i = 0; i < pagerImages.size(); i++) {

				indicatorImages[pagerPosition]
						.setBackgroundResource(R.drawable.page_indicator_focused);

				if (pagerPosition != i) {
					indicatorImages[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler autoScrollHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Any message sent here moves the pager forward by one page.
			imagePager.setCurrentItem(imagePager.getCurrentItem() + 1);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Same result as the back arrow: totals and like state, still -1 where never loaded,
		// returned with result code 13.
		intent.putExtra("recordcommentstotal", commentTotal);
		intent.putExtra("recordzantotal", zanTotal);
		intent.putExtra("recordzanstate", zanState);
		setResult(RESULT_CODE_BACK, intent);
		finishActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records a page view tagged with the current login id on each resume.
		AppTrack.countViewWithTitle("ShareDetailPage", "分享详情页", "ozsru="+appContext.getLoginId());
	}
}
