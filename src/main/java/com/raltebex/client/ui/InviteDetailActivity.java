/*
 * Shows one invitation, loaded by the id passed in the intent, in a header above a pull-to-refresh
 * list of shares for that invitation. It also lets the user follow, join, share, open profiles and
 * view the image. Each network call runs on a new thread: it builds a TreeMap of parameters, calls
 * ApiHelper.request and posts a Message to a single Handler, which switches on arg1 and updates
 * the views on the main thread. Refresh replaces the share list and load-more appends to it,
 * paging with currentPage. Follow and join replies trigger a detail reload. Leaving returns the
 * current counts and states to the caller.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.adapter.InviteParticipantAdapter;
import com.raltebex.client.adapter.ShareInviteAdapter;
import com.raltebex.client.bean.InviteDetail;
import com.raltebex.client.bean.InviteDetailAttention;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.ShareInviteDetail;
import com.raltebex.client.bean.ShareInviteList;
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
import com.raltebex.client.view.PullToRefreshListViewSimple;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 约酒详情
 */
public class InviteDetailActivity extends BaseActivity implements android.view.View.OnClickListener, PullToRefreshListViewSimple.OnRefreshListener,
		PullToRefreshListViewSimple.OnLoadListener {
	/**
	 * The handler switches on arg1, not on these names directly: detail and follow replies use
	 * their load code plus 1, and report replies use plus 2. List replies carry 0 (refresh) or 1
	 * (load more) in arg1 and MSG_LIST_LOADED or MSG_ERROR in what. So LOAD_DETAIL + 1, which is
	 * 5, equals MSG_LIST_LOADED without clashing.
	 */
	private final static int MSG_LIST_LOADED = 0x5;
	private final static int MSG_ERROR = 0x2;
	private final static int MSG_EXCEPTION = 0x3;
	private final static int LOAD_DETAIL = 0x4;
	private final static int LOAD_ATTENTION = 0x7;
	private final static int MSG_ATTENTION_DONE = 0x8;
	/**
	 * Sent as page_size; a refresh that returns fewer rows than this turns load-more off.
	 */
	private final static int PAGE_SIZE = 10;
	private final static int LOAD_REPORT = 0x9;
	private final static int MSG_REPORT_DONE = 0xb;
	/**
	 * Used as the result code on both exit paths, back button and back press.
	 */
	private final static int RESULT_CODE = 13;
	private final static int MSG_JOIN_DONE = 0x10;
	/**
	 * Each instance of this screen keeps its own counter. initData and onRefresh reset it
	 * to 1 before asking for page 1.
	 */
	private int currentPage = 1;
	private RelativeLayout shareListLayout;
	/**
	 * Stays 0 if the intent has no invite_id extra.
	 */
	private int inviteId;
	/**
	 * Assigned on the worker thread before the detail message is posted; null until the first
	 * successful reply, which is why the click handlers check it.
	 */
	private InviteDetail inviteDetail;
	private InviteParticipantAdapter adapter2;
	private ShareInviteAdapter adapter3;
	private AppContext appContext3;
	private LoadingDialog loadingDialog;

	private CircleImageView userAvatar; // 邀约用户头像
	private ImageView sexIcon; // 邀约用户性别标识
	private TextView userNameView; // 邀约用户姓名
	private RelativeLayout attentionLayout; // 邀约用户关注区域
	private ImageView attentionIcon; // 当前邀约用户关注标识
	private TextView attentionText;
	
	private RelativeLayout joinLayout;
	private TextView joinButton; // 赴约按钮

	private TextView titleView; // 邀约主题
	private ImageView inviteImage; // 邀约图片

	private TextView timeView; // 时间
	private TextView placeView; // 地点
	private TextView payWayView; // 付款方式
	private TextView descView; // 详细描述
	private TextView peopleCountView; // 已有几人赴约
	private TextView followerCountView; // 关注
	private TextView personNumberView; // 邀约人数
	private GridView participantGrid;

	private PullToRefreshListViewSimple shareListView;
	private ImageView leftButton;
	private TextView titleText;
	private ImageView rightButton;

	private RelativeLayout line3Layout;

	private LinearLayout peopleLayout;
	/**
	 * Set by the follow reply on the worker thread; the handler treats 1 as now followed and 2 as
	 * now unfollowed, and any other value changes no icon.
	 */
	private int followerState = 0;
	/**
	 * Replaced by the server's participant list in fillDetail; the grid click reads positions from
	 * that same list.
	 */
	private List<InviteDetail.Partic> participants = new ArrayList<InviteDetail.Partic>();

	/**
	 * adapter3 is built on this list object, so refresh clears and refills it in place rather than
	 * replacing it.
	 */
	private List<ShareInviteDetail> shareList = new ArrayList<ShareInviteDetail>();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<ShareInviteDetail> temp = null;
			switch (msg.arg1) {
			case MSG_ERROR:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(InviteDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_EXCEPTION:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(InviteDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				((AppException) msg.obj).makeToast(InviteDetailActivity.this);
				break;
			// Successful detail reply (LOAD_DETAIL + 1 = 5); inviteDetail is already non-null
			// here.
			case LOAD_DETAIL + 1: {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				fillDetail();
				break;
			}
			// Refresh reply: what says whether obj is a page of shares or an error.
			case 0: // 下拉刷新
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				
				shareListView.onRefreshFinished();

				if (msg.what == MSG_LIST_LOADED && msg.obj != null) {
					temp = (List<ShareInviteDetail>) msg.obj;
					if (temp != null) {
						// Example: 7 rows with PAGE_SIZE 10 means no page 2, so load-more is
						// switched off.
						if (temp.size() < PAGE_SIZE) {
							shareListView.setLoadEnable(false);
						} 
						// Clearing before adding keeps a refresh from duplicating rows already on
						// screen.
						shareList.clear();
						shareList.addAll((List<ShareInviteDetail>) temp);
					}
				} else if (msg.what == MSG_ERROR && msg.obj != null) {
					Toast.makeText(InviteDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				
				// An error or empty reply reports size 0 to the list view.
				if (temp != null && temp.size() != 0) {
					shareListView.setResultSize(temp.size());
				} else {
					shareListView.setResultSize(0);
				}

				if (shareList.size() > 0) {
					shareListLayout.setVisibility(View.VISIBLE);
				} else {
					shareListLayout.setVisibility(View.GONE);
				}
				
				adapter3.setShareInvites(shareList);
				adapter3.notifyDataSetChanged();
				break;
			// Load-more reply: rows are appended, not replaced.
			case 1: // 加载更多
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				shareListView.onLoadComplete();
				if (msg.what != MSG_LIST_LOADED) {
					// On failure the page counter steps back, so with currentPage at 3 a failed
					// request leaves it at 2 and the next load-more asks for page 3 again.
					currentPage--;
				}
				if (msg.what == MSG_LIST_LOADED && msg.obj != null) {
					temp = (List<ShareInviteDetail>) msg.obj;
					if (temp != null) {
						shareList.addAll((List<ShareInviteDetail>) temp);
					}
				} else if (msg.what == MSG_ERROR && msg.obj != null) {
					Toast.makeText(InviteDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				
				if (temp != null && temp.size() != 0) {
					shareListView.setResultSize(temp.size());
				} else {
					shareListView.setResultSize(0);
				}

				if (shareList.size() > 0) {
					shareListLayout.setVisibility(View.VISIBLE);
				} else {
					shareListLayout.setVisibility(View.GONE);
				}
				
				adapter3.setShareInvites(shareList);
				adapter3.notifyDataSetChanged();
				break;
			// Reloads the detail so the join button and counts follow the server; that reply
			// dismisses the loading dialog still shown by joinInvite.
			case MSG_JOIN_DONE:
				loadData(LOAD_DETAIL);
				break;
			case MSG_ATTENTION_DONE:
				// The dialog shown for the follow request stays up until the detail reload below
				// answers.
				if (followerState == 1) {
					attentionIcon.setBackgroundResource(R.drawable.ic_cared_it);
					attentionText.setText("已关注");
					Toast.makeText(InviteDetailActivity.this, "已关注", Toast.LENGTH_SHORT).show();
				} else if (followerState == 2) {
					attentionIcon.setBackgroundResource(R.drawable.ic_care_it);
					attentionText.setText("  关  注");
					Toast.makeText(InviteDetailActivity.this, "已取消关注", Toast.LENGTH_SHORT).show();
				}
				loadData(LOAD_DETAIL);
				break;
			// Report reply: LOAD_REPORT + 2 is 0xb.
			case MSG_REPORT_DONE:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(InviteDetailActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views; initViews must run before
		// initData because requestData shows loadingDialog.
		setContentView(R.layout.activity_invite_detail_over);
		initViews();
		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// appContext3 is assigned in initData, which onCreate runs before the first resume; this
		// runs again on each return from a screen opened here.
		AppTrack.countViewWithTitle("InviteDetailPage", "约酒详情页", "ozsru=" + appContext3.getLoginId());
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/** 初始化界面控件 */
	private void initViews() {

		// One dialog is shared by every request; a request shows it and the matching reply cases
		// dismiss it.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);

		rightButton = (ImageView) findViewById(R.id.titile_right_imageview);
		rightButton.setImageResource(R.drawable.ic_share_invitedetail);
		rightButton.setOnClickListener(this);

		// Inflated without a parent and added as the list header below; the header's views are
		// found in headView, the title bar's views in the activity layout.
		View headView = View.inflate(this, R.layout.head_invite_detail_over, null);
		userAvatar = (CircleImageView) headView.findViewById(R.id.iv_userpic);
		userNameView = (TextView) headView.findViewById(R.id.tv_username);
		sexIcon = (ImageView) headView.findViewById(R.id.iv_usersex);
		
		joinButton = (TextView) headView.findViewById(R.id.but_act_join);
		joinButton.setOnClickListener(this);
		joinLayout = (RelativeLayout) headView.findViewById(R.id.rl_join);
		joinLayout.setOnClickListener(this);
		
		attentionLayout = (RelativeLayout) headView.findViewById(R.id.rl_attention);
		attentionIcon = (ImageView) headView.findViewById(R.id.iv_attentionlogo);
		attentionText = (TextView) headView.findViewById(R.id.tv_atten);

		titleView = (TextView) headView.findViewById(R.id.tv_invitetitle);
		inviteImage = (ImageView) headView.findViewById(R.id.iv_invitepic);

		timeView = (TextView) headView.findViewById(R.id.tv_invitetime);
		placeView = (TextView) headView.findViewById(R.id.tv_invitepplace);
		payWayView = (TextView) headView.findViewById(R.id.tv_invitepayway);
		descView = (TextView) headView.findViewById(R.id.tv_invitedetail);
		personNumberView = (TextView) headView.findViewById(R.id.tv_peoplenumber);
		
		peopleCountView = (TextView) headView.findViewById(R.id.tv_invitepeoplecount);
		followerCountView = (TextView) headView.findViewById(R.id.tv_consernpeoplecount);
		participantGrid = (GridView) headView.findViewById(R.id.gv_people);

		shareListView = (PullToRefreshListViewSimple) findViewById(R.id.share_invite_listview);
		leftButton = (ImageView) findViewById(R.id.titile_left_imageview);
		leftButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.titile_text);
		line3Layout = (RelativeLayout) headView.findViewById(R.id.rl_line3);
		peopleLayout = (LinearLayout) headView.findViewById(R.id.gv_people_layout);

		shareListLayout = (RelativeLayout) headView.findViewById(R.id.rl_line6);

		userAvatar.setOnClickListener(this);
		userNameView.setOnClickListener(this);

		attentionLayout.setOnClickListener(this);

		titleText.setText("约酒详情");
		
		// Starts on the empty participants list; fillDetail swaps in the server list.
		adapter2 = new InviteParticipantAdapter(this, participants);
		participantGrid.setAdapter(adapter2);
		participantGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// appContext3 is read only when a click happens, after initData has set it.
				if (appContext3.isUserValid()) {
					if (inviteDetail != null) {
						// position indexes partic_list, the same list given to adapter2 in
						// fillDetail, so rows and ids line up.
						int partic_id = inviteDetail.getPartic_list().get(position).partic_id;
						Bundle bundle = new Bundle();
						bundle.putString("invite_user_id", String.valueOf(partic_id));
						Intent intent = new Intent(InviteDetailActivity.this, InviterCardingActivity.class);
						intent.putExtras(bundle);
						InviteDetailActivity.this.startActivity(intent);
						DialogHelper.animateNextPage(InviteDetailActivity.this);
					}
				} else {
					InviteDetailActivity.this.startActivity(new Intent(InviteDetailActivity.this, UserLoginActivity.class));
					DialogHelper.animateNextPage(InviteDetailActivity.this);
					return;
				}
			}
		});

		shareListView.addHeaderView(headView);
		shareListView.setOnRefreshListener(this);
		shareListView.setOnLoadListener(this);
		adapter3 = new ShareInviteAdapter(this, shareList);
		shareListView.setAdapter(adapter3);
		shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header view added below, not a share row.
				if (position == 0) {
					return;
				}
				
				ShareInviteDetail inviteDetail = null;

				// The share is read from the tag on the row's user-name TextView rather than by
				// position, so header offsets do not matter.
				if (view instanceof TextView) {
					inviteDetail = (ShareInviteDetail) view.getTag();
				} else {
					TextView tv = (TextView) view.findViewById(R.id.tv_user_name);
					if (tv != null) {
						inviteDetail = (ShareInviteDetail) tv.getTag();
					}
				}

				if (inviteDetail == null) {
					return;
				}

				if (appContext3.isUserValid()) {
					if (inviteDetail != null) {
						Intent intent = new Intent(InviteDetailActivity.this, ShareShineDetailActivity.class);
						intent.putExtra("share_id", inviteDetail.share_id);
						InviteDetailActivity.this.startActivity(intent);
						DialogHelper.animateNextPage(InviteDetailActivity.this);
					}
				} else {
					InviteDetailActivity.this.startActivity(new Intent(InviteDetailActivity.this, UserLoginActivity.class));
					DialogHelper.animateNextPage(InviteDetailActivity.this);
					return;
				}
			}

		});

	}

	/** 初始化数据 */
	private void initData() {
		// appContext3 is needed by the click listeners and onResume, both of which run only after
		// this.
		inviteId = getIntent().getIntExtra("invite_id", 0);
		appContext3 = (AppContext) getApplication();
		loadData(LOAD_DETAIL);
		// The reset starts the counter at page 1.
		// The detail request and the page-1 request run on separate threads, so their replies can
		// arrive in either order.
		currentPage = 1;
		requestData(0, currentPage);
	}

	/**
	 * Expects inviteDetail to be non-null; it is called only from the handler's successful detail
	 * case.
	 */
	private void fillDetail() { 
		DisplayImageOptions useroption = ImageLoaderHelper.buildOptions(R.drawable.ic_user_def, true); 
		DisplayImageOptions inviteoption = ImageLoaderHelper.buildOptions(R.drawable.ic_invite_detail_def,
				true);
		ImageLoaderHelper.display(inviteDetail.getUser_image(), userAvatar, useroption);
		ImageLoaderHelper.display(inviteDetail.getImage_url(), inviteImage, inviteoption);
		inviteImage.setOnClickListener(this);
		// Reference to the server list; the grid click relies on this being the same list as
		// getPartic_list.
		participants = inviteDetail.getPartic_list();
		adapter2.setParticipants(participants);
		adapter2.notifyDataSetChanged();

		// 用户性别
		if (inviteDetail.getUser_sex() == 1) {
			sexIcon.setImageResource(R.drawable.ic_man);
		} else if (inviteDetail.getUser_sex() == 2) {
			sexIcon.setImageResource(R.drawable.ic_women);
		}

		// 用户姓名
		userNameView.setText(inviteDetail.getUser_name());

		String invite_people;
		String title = inviteDetail.getTheme_name();
		invite_people = "已有" + inviteDetail.getPartic_number() + "人赴约";
		// State 0 hides joining and marks the title as ended; state 1 shows a disabled join button
		// and marks the count as full; state 2 allows joining unless partic_state shows the user
		// already joined.
		if (inviteDetail.getState() == 0) {
			title += "<font color='#ff0000'>(已结束)</font>";
			joinLayout.setVisibility(View.GONE);
		} else if (inviteDetail.getState() == 1) {
			joinLayout.setVisibility(View.VISIBLE);
			invite_people += "<font color='#ff0000'>(已满)</font>";
			joinButton.setEnabled(false);
			joinButton.setText("赴约");
			joinLayout.setBackgroundResource(R.drawable.btn_press);
			joinLayout.setClickable(false);
		} else if (inviteDetail.getState() == 2) {
			joinLayout.setVisibility(View.VISIBLE);
			if (inviteDetail.getPartic_state() == 0) {
				joinButton.setText("赴约");
				joinLayout.setBackgroundResource(R.drawable.common_button_red_select);
				joinLayout.setClickable(true);
			} else {
				joinButton.setEnabled(false);
				joinButton.setText("已赴约");
				joinLayout.setBackgroundResource(R.drawable.btn_press);
				joinLayout.setClickable(false);
			}
		}

		// title may hold the red font tag added above, so it is parsed as HTML.
		titleView.setText(Html.fromHtml(title));

		// 时间
		timeView.setText(StringUtils.formatTime(inviteDetail.getStart_time(), true));

		// 地点
		String keshangyi;
		if (inviteDetail.getConfer() == 1) {
			keshangyi = " (可商议)";
		} else {
			keshangyi = "";
		}
		// The address and the optional negotiable note are coloured separately in one HTML string.
		String str = "<font color='#646464'>" + inviteDetail.getAddress() + "</font> <font color= '#eb4736'>" + keshangyi
				+ "</font>";
		placeView.setText(Html.fromHtml(str));
		
		// 邀约人数
		personNumberView.setText(inviteDetail.getPerson_number()+"人");

		// 付款方式
		String paytype = null;
		// A pay type outside 0 to 3 leaves paytype null, and the view then shows no text.
		switch (inviteDetail.getPay_type()) {
		case 0:
			paytype = "我付";
			break;
		case 1:
			paytype = "AA";
			break;
		case 2:
			paytype = "你付";
			break;
		case 3:
			paytype = "石头剪刀布";
			break;
		default:
			break;
		}
		payWayView.setText(paytype);

		// 详细描述
		descView.setText(inviteDetail.getInvite_desc());

		// 已有几人赴约
		peopleCountView.setText(Html.fromHtml(invite_people));
		
		// 设置关注状态
		if (inviteDetail.getFollower_state() == 0) {
			attentionIcon.setBackgroundResource(R.drawable.ic_care_it);
			attentionText.setText("  关  注");
		} else if (inviteDetail.getFollower_state() == 1) {
			attentionIcon.setBackgroundResource(R.drawable.ic_cared_it);
			attentionText.setText("已关注");
		}
		// 关注用户的数量
		followerCountView.setText("已有" + inviteDetail.getFollower_number() + "人关注");

		// 参与人头像列表
		if (inviteDetail.getPartic_list().size() > 8) {
			line3Layout.setVisibility(View.VISIBLE);
			peopleLayout.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = participantGrid.getLayoutParams();
			lp.height = DialogHelper.dipToPx(this, 100f);
		} else if (inviteDetail.getPartic_list().size() <= 0) {
			line3Layout.setVisibility(View.GONE);
			peopleLayout.setVisibility(View.GONE);
		} else {
			line3Layout.setVisibility(View.VISIBLE);
			peopleLayout.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = participantGrid.getLayoutParams();
			lp.height = DialogHelper.dipToPx(this, 50f);
		}
	}

	/**
	 * Non-list requests ignore the page, so 0 is passed.
	 */
	private void loadData(int LoadType) {
		requestData(LoadType, 0);
	}

	/**
	 * LoadType picks the request: LOAD_DETAIL, LOAD_ATTENTION and LOAD_REPORT have their own
	 * cases, and 0 or 1 fall to the share-list case with pageIndex. Without a network only a toast
	 * is shown, and no message reaches the handler.
	 */
	private void requestData(final int LoadType, final int pageIndex) {
		if (NetUtil.isNetworkAvailable(this)) {
			loadingDialog.show();
			Thread thread = new Thread() {

				@Override
				public void run() {
					Message msg = Message.obtain();
					try {
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						Result result = null;
						switch (LoadType) {
						case LOAD_DETAIL: {
							params.put("invite_id", inviteId);
							result = ApiHelper.request(InviteDetailActivity.this, params, ApiUrls.INVITE_DETAIL_URL, InviteDetail.class);
							// 成功
							if (result.getSuccess() == 1) {
								inviteDetail = (InviteDetail) result.getObject();
								if (inviteDetail != null) {
									// arg1 is 5 here; if the reply's object is null, arg1 is left
									// unset.
									msg.arg1 = LoadType + 1;
									msg.obj = inviteDetail;
								}
								// 失败
							} else {
								msg.arg1 = MSG_ERROR;
								msg.obj = result.getErr_msg();
							}
						}
							break;
						case LOAD_ATTENTION: {
							params.put("type", 0);
							params.put("type_id", inviteId);

							result = ApiHelper.request(InviteDetailActivity.this, params, ApiUrls.FOLLOW_URL, InviteDetailAttention.class);
							// 成功
							if (result.getSuccess() == 1) {
								InviteDetailAttention inviteDetailAttention = (InviteDetailAttention) result.getObject();
								// Stored for the handler, which reads it after this message
								// arrives.
								followerState = inviteDetailAttention.getFollower_state();
								msg.arg1 = LoadType + 1;
							} else {
								msg.arg1 = MSG_ERROR;
								msg.obj = result.getErr_msg();
							}
						}
							break;
						case LOAD_REPORT: {
							params.put("type", 3);
							params.put("type_id", inviteId);
							result = ApiHelper.request(InviteDetailActivity.this, params, ApiUrls.REPORT_URL, null);
							if (result.getSuccess() == 1) {
								// 成功
								msg.arg1 = LoadType + 2;
							} else {
								// 失败
								msg.arg1 = MSG_ERROR;
								msg.obj = result.getErr_msg();
							}
						}
							break;
						// Reached for LoadType 0 and 1, the refresh and load-more modes.
						default:
							params.put("invite_id", inviteId);
							params.put("page_index", pageIndex);
							params.put("page_size", PAGE_SIZE);
							result = ApiHelper.request(InviteDetailActivity.this, params, ApiUrls.SHARE_INVITE_LIST_URL, ShareInviteList.class);
							if (result.getSuccess() == 1) {
								ShareInviteList shareInviteList = (ShareInviteList) result.getObject();
								List<ShareInviteDetail> list = shareInviteList.getList();
								msg.obj = list;
								msg.arg1 = LoadType;
								// what carries the outcome because arg1 already holds the list
								// mode.
								msg.what = MSG_LIST_LOADED;

							} else {
								msg.arg1 = LoadType;
								msg.what = MSG_ERROR;
								msg.obj = result.getErr_msg();
							}
							break;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						// List modes keep their arg1 so the handler still finishes the refresh or
						// load-more animation and, on load-more, steps the page back.
						if (LoadType == 0 || LoadType == 1) {
							msg.arg1 = LoadType;
							msg.what = MSG_ERROR;
						} else {
							msg.arg1 = MSG_EXCEPTION;
						}
					}
					// Exactly one message is posted per request.
					handler.sendMessage(msg);
				}
			};
			thread.start();
		} else {
			Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_left_imageview: {
			Intent intent = new Intent();
			if (inviteDetail != null) {
				intent.putExtra("partic_num", inviteDetail.getPartic_number());
				intent.putExtra("follower_num", inviteDetail.getFollower_number());
				intent.putExtra("Follower_state", inviteDetail.getFollower_state());
				intent.putExtra("Partic_state", inviteDetail.getPartic_state());
			}
			// The caller receives the detail's counts and states; the extras are empty if the
			// detail never loaded.
			setResult(RESULT_CODE, intent);
			finishActivity(this);
		}
			break;
		case R.id.titile_right_imageview:
			if (appContext3.isUserValid()) {
				if (inviteDetail != null) {
					Bundle b1 = new Bundle();
					b1.putString("title", inviteDetail.theme_name);
					b1.putString("content", inviteDetail.theme_name);
					b1.putString("image_path", inviteDetail.image_url);
					String subUrl = ApiUrls.WEB_BASE_URL + "/invite/view/" + inviteDetail.invite_id;
					b1.putString("web_url", subUrl);
					Bitmap b = null;
					// Passes no bitmap; the dialog gets the title, image path and web link in b1.
					DialogHelper.showShareDialogWithAction(this, b1, b, 3, inviteDetail.invite_id);
				}
			} else {
				startActivity(new Intent(this, UserLoginActivity.class));
				DialogHelper.animateNextPage(this);
			}
			break;
		case R.id.iv_userpic:
			if (appContext3.isUserValid()) {
				if (inviteDetail != null) {
					Bundle bundle = new Bundle();
					bundle.putString("invite_user_id", String.valueOf(inviteDetail.getUser_id()));
					Intent intent = new Intent(this, InviterCardingActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else {
				startActivity(new Intent(this, UserLoginActivity.class));
				return;
			}
			break;
		case R.id.tv_username:
			if (inviteDetail != null) {
				Bundle bundle = new Bundle();
				bundle.putString("invite_user_id", String.valueOf(inviteDetail.getUser_id()));
				Intent intent = new Intent(this, InviterCardingActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		// The same follow request is sent to follow or unfollow; the reply's follower state
		// decides which text is shown.
		case R.id.rl_attention:
			if (appContext3.isUserValid()) {
				if (appContext3.isLogin()) {
					loadData(LOAD_ATTENTION);
				}
			} else {
				startActivity(new Intent(this, UserLoginActivity.class));
				return;
			}
			break;
		case R.id.iv_invitepic:
			if (inviteDetail != null && !TextUtils.isEmpty(inviteDetail.getImage_url())) {
				Bundle bundle = new Bundle();
				bundle.putInt("defimage_id", R.drawable.ic_invite_detail_def);
				bundle.putInt("num", 0);
				bundle.putStringArrayList("picurls", toBigPicUrls(inviteDetail.getImage_url()));
				startActivityWithBundle(this, BrowserInterPicActivity.class, bundle);
			}
			break;
		case R.id.but_act_join:
		case R.id.rl_join:
			// A user who passes isUserValid but not isLogin is asked to bind a phone number
			// instead of joining.
			if (appContext3.isUserValid()) {
				if (appContext3.isLogin()) {
					joinInvite();
				} else {
					DialogHelper.showBindPhoneDialog(this, null, "绑定手机号", 0, false, null, null);
				}
			} else {
				startActivity(new Intent(this, UserLoginActivity.class));
				return;
			}
			break;
		default:
			break;
		}
	}

	// 加入约酒
	private void joinInvite() {
		// Unlike requestData, nothing is shown when the network is unavailable.
		if (NetUtil.isNetworkAvailable(this)) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					TreeMap<String, Object> params = new TreeMap<String, Object>();
					Result result = null;
					params.put("invite_id", inviteId);
					try {
						result = ApiHelper.request(InviteDetailActivity.this, params, ApiUrls.INVITE_JOIN_URL, null);
					} catch (AppException e) {
						e.printStackTrace();
						msg.arg1 = MSG_EXCEPTION;
						msg.obj = e;
						handler.sendMessage(msg);
					}
					if (result != null) {
						if (result.getSuccess() == 1) {
							msg.arg1 = MSG_JOIN_DONE;
						} else {
							msg.arg1 = MSG_ERROR;
							msg.obj = result.getErr_msg();
						}
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	@Override
	public void onLoad() {
		// The check is made here so that, without a network, the counter is not advanced and the
		// list's loading state is ended.
		if (!NetUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			shareListView.onLoadComplete();
			return;
		}
		// Example: after page 1, the first load-more asks for page 2.
		currentPage++;
		requestData(1, currentPage);
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts from page 1, and the handler replaces the list.
		currentPage = 1;
		requestData(0, currentPage);
	}

	/**
	 * Drops the character just before the last dot. For example, "pic1.jpg" has its dot at 4,
	 * giving "pic" + ".jpg" = "pic.jpg". The URL needs a dot at index 1 or later, or substring
	 * throws.
	 */
	private ArrayList<String> toBigPicUrls(String picurl) {
		ArrayList<String> bigpicurls = new ArrayList<String>();
		int lastspotposition = picurl.lastIndexOf(".");
		String part1 = picurl.substring(0, lastspotposition - 1);
		String part2 = picurl.substring(lastspotposition);
		bigpicurls.add(part1 + part2);
		return bigpicurls;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		if (inviteDetail != null) {
			intent.putExtra("partic_num", inviteDetail.getPartic_number());
			intent.putExtra("follower_num", inviteDetail.getFollower_number());
			intent.putExtra("Follower_state", inviteDetail.getFollower_state());
			intent.putExtra("Partic_state", inviteDetail.getPartic_state());
		}
		setResult(RESULT_CODE, intent);
		finishActivity(this);
	}
}
