/*
 * Shows one inviter's profile card above a paged, pull-to-refresh list of their invitations, using
 * the user id passed in the launching intent. Network calls run on plain background threads, and
 * each one posts a single Message to messageHandler, which updates the views on the thread that
 * built the activity. The profile request comes first; when its reply is handled, the first list
 * page is requested. Later refresh, load-more and tab clicks go through loadInviterList and share
 * pageIndex, inviteType and the requestParams map, which is copied under a lock before each
 * request.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.bean.InviteListInviterAdpter;
import com.raltebex.client.bean.InviterInfo;
import com.raltebex.client.bean.InviterListInfo;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.CircleImageView;
import com.raltebex.client.view.PullToRefreshListViewSimple;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 约酒人名片页面
 */
public class InviterCardingActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshListViewSimple.OnLoadListener,
		PullToRefreshListViewSimple.OnRefreshListener {

	/**
	 * Both the requested page size and the threshold for more pages: a page with fewer than 10
	 * rows disables load-more.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Message.what codes: 2 is profile data, 0 is a list refresh, and 1 (RESULT_SUCCESS) marks a
	 * load-more reply. In arg1, 1 means success, 0 a server-reported failure and -1 an
	 * AppException.
	 */
	private static final int MSG_INVITER_INFO = 2;
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_EXCEPTION = -1;
	private static final int MSG_LIST_REFRESH = 0;
	/**
	 * Read from the "invite_user_id" extra. When it is null or empty, nothing is requested and the
	 * screen stays unfilled.
	 */
	private String inviteUserId;


	private TextView errorText;
	private View errorLayout;
	private TextView titleText;
	private ImageView titleLeftImage;
	private View headerView;
	private CircleImageView userAvatar;
	private TextView usernameText;
	private TextView femaleText;
	private TextView maleText;
	private TextView addressText;
	private TextView wineText;
	private TextView fromInviteText;
	private TextView toInviteText;
	private TextView fromInviteTab, toInviteTab;
	private LinearLayout inviteTypeLayout;
	private RelativeLayout phoneLayout;

	private InviterInfo inviterInfo;
	private InviteListInviterAdpter adapter;
	private PullToRefreshListViewSimple listView;
	private InviterListInfo inviterListInfo;
	/**
	 * The same list object the adapter was built with. It is changed in place (clear/addAll) so
	 * the adapter sees the rows without being rebuilt.
	 */
	private List<InviterListInfo.InviteList> inviteList = new ArrayList<InviterListInfo.InviteList>();
	/**
	 * Shared by the request threads and only touched inside synchronized blocks. Keys persist
	 * between calls, so once the profile request has put invite_user_id, every later list request
	 * also sends it.
	 */
	private TreeMap<String, Object> requestParams = new TreeMap<String, Object>();

	/**
	 * The last page merged into inviteList. It is reset to 1 on refresh or tab change and advanced
	 * only when a load-more reply succeeds.
	 */
	private int pageIndex = 1;
	/**
	 * Selected tab: 1 for the from-invite tab, 2 for the to-invite tab, sent as invite_type.
	 */
	private int inviteType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inviter_detail);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppTrack.countViewWithTitle("InviteNameCardPage", "约酒人名片页", "ozsru="
				+ appContext.getTrackParam());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressLint("InflateParams")
	private void initViews() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			inviteUserId = bundle.getString("invite_user_id");
		}

		errorLayout = (View) findViewById(R.id.error_layout);
		errorText = (TextView) findViewById(R.id.error_text_view);

		titleLeftImage = (ImageView) findViewById(R.id.titile_left_imageview);
		titleLeftImage.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.titile_text);
		titleText.setTextColor(Color.WHITE);
		titleText.setText(R.string.inviter_card_detail);

		// Inflated with a null parent because it is later attached as a ListView header, not added
		// to a layout directly.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.activity_inviter_detail_head, null);
		userAvatar = (CircleImageView) headerView.findViewById(R.id.iv_user);
		usernameText = (TextView) headerView.findViewById(R.id.tv_username);
		femaleText = (TextView) headerView.findViewById(R.id.tv_female);
		maleText = (TextView) headerView.findViewById(R.id.tv_male);
		addressText = (TextView) headerView.findViewById(R.id.tv_address);
		wineText = (TextView) headerView.findViewById(R.id.tv_wine);
		fromInviteText = (TextView) headerView.findViewById(R.id.tv_form_invite);
		toInviteText = (TextView) headerView.findViewById(R.id.tv_to_invite);
		inviteTypeLayout = (LinearLayout) headerView
				.findViewById(R.id.ll_invite_type);
		fromInviteTab = (TextView) headerView.findViewById(R.id.tv_frominvite);
		toInviteTab = (TextView) headerView.findViewById(R.id.tv_toinvite);
		fromInviteTab.setOnClickListener(this);
		toInviteTab.setOnClickListener(this);
		phoneLayout = (RelativeLayout) headerView.findViewById(R.id.rl_phone);
		phoneLayout.setOnClickListener(this);

		listView = (PullToRefreshListViewSimple) findViewById(R.id.inviter_listview);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);

		// The header is added before setAdapter, so the profile scrolls with the list and occupies
		// position 0.
		listView.addHeaderView(headerView);
		adapter = new InviteListInviterAdpter(this, inviteList);
		listView.setAdapter(adapter);
		// Only the profile is fetched here. The first list page is requested from the
		// MSG_INVITER_INFO branch once that reply is handled.
		if (!TextUtils.isEmpty(inviteUserId)) {
			loadInviterInfo(inviteUserId);
		}
	}

	/**
	 * 请求约酒人信息
	 * 
	 * @param invite_user_id
	 */
	private void loadInviterInfo(final String invite_user_id) {
		// With no network, no thread starts. The error panel replaces the list and a toast is
		// shown.
		if (NetUtil.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					Message msg = messageHandler.obtainMessage();
					try {
						TreeMap<String, Object> params;
						// The invite_user_id is put and a snapshot is copied under the lock, so
						// the request thread never iterates the shared map while another thread is
						// writing to it.
						synchronized (requestParams) {
							requestParams.put("invite_user_id",
									invite_user_id);
							params = new TreeMap<String, Object>(requestParams);
						}
						Result result = ApiHelper.request(
								InviterCardingActivity.this, params,
								ApiUrls.INVITER_INFO_URL, InviterInfo.class);
						// A failed profile reply is posted as MSG_LIST_REFRESH with arg1 0, so the
						// handler's list-error branch shows err_msg. That path never reaches the
						// list request.
						if (result.getSuccess() == 1) {
							msg.what = MSG_INVITER_INFO;
							msg.obj = result.getObject();
						} else {
							msg.what = MSG_LIST_REFRESH;
							msg.arg1 = 0;
							String error = result.getErr_msg();
							if (!TextUtils.isEmpty(error)) {
								msg.obj = error;
							}
							msg.arg2 = result.getErr_code();
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = MSG_LIST_REFRESH;
						msg.arg1 = RESULT_EXCEPTION;
						msg.obj = e;
					}
					// Exactly one message is sent per request, whether it succeeded, failed or
					// threw.
					messageHandler.sendMessage(msg);
				}
			}.start();
		} else {
			errorLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			errorText.setText(R.string.network_not_connected);
			Toast.makeText(InviterCardingActivity.this,
					R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}

	private void loadInviterList(final int state, final int page_index,
			final int type) {
		if (NetUtil.isNetworkAvailable(this)) {
			new Thread() {
				@Override
				public void run() {
					Message msg = messageHandler.obtainMessage();
					// The caller's state becomes msg.what, so the handler can tell a refresh (0)
					// from a load-more (1) reply.
					msg.what = state;
					try {         
						TreeMap<String, Object> params;
						synchronized (requestParams) {
							requestParams.put("page_index", page_index);
							requestParams.put("page_size", PAGE_SIZE);
							requestParams.put("invite_type", type);
							params = new TreeMap<String, Object>(requestParams);
						}
						Result result = ApiHelper.request(
								InviterCardingActivity.this, params,
								ApiUrls.INVITER_LIST_URL, InviterListInfo.class);
						// On success, obj stays null when the response has no object. The refresh
						// branch then shows the error panel with no text set here.
						if (result.getSuccess() == 1) {
							msg.arg1 = RESULT_SUCCESS;
							if (result.getObject() != null) {
								msg.obj = result.getObject();
							}
						} else {
							msg.arg1 = 0;
							String err_msg = result.getErr_msg();
							if (!TextUtils.isEmpty(err_msg)) {
								msg.obj = err_msg;
							}
							msg.arg2 = result.getErr_code();
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.arg1 = RESULT_EXCEPTION;
					}
					messageHandler.sendMessage(msg);
				}
			}.start();
		} else {
			errorLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			errorText.setText(R.string.network_not_connected);
			Toast.makeText(InviterCardingActivity.this,
					R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs every reply on the handler's thread. arg1 == 1 hides the error panel before the
	 * what-specific branches run.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		public boolean handleMessage(Message msg) {
			if (msg.arg1 == RESULT_SUCCESS) {
				errorLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			List<InviterListInfo.InviteList> result = null;
			switch (msg.what) {
			// Refresh replaces the whole list. For example, 7 rows back means 7 < 10, so load-more
			// is disabled, while 10 rows leave it enabled.
			case MSG_LIST_REFRESH:
				listView.onRefreshFinished();
				if (msg.arg1 == RESULT_SUCCESS && msg.obj != null) {
					inviterListInfo = (InviterListInfo) msg.obj;
					result = inviterListInfo.list;
					if (result != null) {
						if (inviterListInfo.list.size() < PAGE_SIZE) {
							listView.setLoadEnable(false);
						} else {
							listView.setLoadEnable(true);
						}
						// Clearing before addAll keeps a refresh from appending to rows left over
						// from an earlier page or tab.
						inviteList.clear();
						inviteList.addAll(result);
					}
				} else if (msg.arg1 == RESULT_SUCCESS && msg.obj == null) {
					listView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				} else if (msg.arg1 == 0 && msg.obj != null) {
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText(msg.obj.toString());
					Toast.makeText(InviterCardingActivity.this,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == RESULT_EXCEPTION) {
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText("");
					((AppException) msg.obj)
							.makeToast(InviterCardingActivity.this);
				}
				break;
			// Load-more reply. Rows are appended, and pageIndex moves up only here. So after page
			// 2 (10 rows) arrives, pageIndex becomes 2, and the next onLoad asks for 3.
			case RESULT_SUCCESS:
				listView.onLoadComplete();
				if (msg.arg1 == RESULT_SUCCESS && msg.obj != null) {
					pageIndex += 1;
					inviterListInfo = (InviterListInfo) msg.obj;
					result = inviterListInfo.list;
					if (result != null) {
						inviteList.addAll(result);
					}
				} else if (msg.arg1 == 0 && msg.obj != null) {
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText(msg.obj.toString());
					Toast.makeText(InviterCardingActivity.this,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == RESULT_EXCEPTION) {
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText("");
					((AppException) msg.obj)
							.makeToast(InviterCardingActivity.this);
				}
				break;
			// Fills the header from the profile. The phone row appears only when a phone number is
			// present. Age goes into the male label when user_sex is "1" and into the female label
			// otherwise.
			case MSG_INVITER_INFO:
				if (msg.obj != null) {
					listView.setVisibility(View.VISIBLE);
					inviterInfo = (InviterInfo) msg.obj;
					if (!TextUtils.isEmpty(inviterInfo.phone)) {
						phoneLayout.setVisibility(View.VISIBLE);
					} else {
						phoneLayout.setVisibility(View.GONE);
					}
					usernameText.setText(inviterInfo.user_name);
					if (inviterInfo.user_sex.equals("1")) {
						maleText.setVisibility(View.VISIBLE);
						maleText.setText(inviterInfo.user_age);
					} else {
						femaleText.setVisibility(View.VISIBLE);
						femaleText.setText(inviterInfo.user_age);
					}
					ImageLoaderHelper.display(inviterInfo.user_image,
							userAvatar, ImageLoaderHelper.buildOptions(
									R.drawable.ic_user_def, false));
					addressText.setText(getString(R.string.inviter_person_address)
							+ inviterInfo.user_add);
					wineText.setText(getString(R.string.inviter_wine_moral)
							+ inviterInfo.user_moral);
					fromInviteText.setText(getString(
							R.string.inviter_from_invite,
							inviterInfo.from_invite));
					toInviteText.setText(getString(R.string.inviter_to_invite,
							inviterInfo.to_invite));
				}
				// The first list page is requested even when msg.obj is null, after any profile
				// data has been applied.
				pageIndex = 1;
				loadInviterList(MSG_LIST_REFRESH, pageIndex, inviteType);
				break;

			}
			// The list view is told the size of the batch just handled, or 0 when there was none
			// or it was empty.
			if (result != null && result.size() != 0) {
				listView.setResultSize(result.size());
			} else {
				listView.setResultSize(0);
			}
			adapter.notifyDataSetChanged();
			// Returning false leaves the message unconsumed by this callback, so the Handler's own
			// handleMessage still runs.
			return false;
		}
	});

	/**
	 * 加载更多
	 */
	@Override
	public void onLoad() {
		// The next page is requested; pageIndex is advanced only when that page arrives.
		loadInviterList(RESULT_SUCCESS, pageIndex + 1, inviteType);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// A refresh restarts paging from the first page of the current tab.
		pageIndex = 1;
		loadInviterList(MSG_LIST_REFRESH, pageIndex, inviteType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_left_imageview:
			finishActivity(this);
			break;
		case R.id.rl_phone:
			// Opens the dialer with the number pre-filled rather than placing the call. This row
			// is only visible when a phone number is set.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + inviterInfo.phone));
			startActivity(intent);
			break;
		case R.id.tv_frominvite:
			// Switching tabs empties the rows and redraws at once, so the old tab's items are not
			// shown while the new page loads. The background and text colours then swap to mark
			// the selected side.
			inviteType = 1;
			inviteList.clear();
			adapter.notifyDataSetChanged();
			inviteTypeLayout.setBackgroundResource(R.drawable.ic_select_left);
			toInviteTab.setTextColor(getResources().getColor(R.color.red));
			fromInviteTab
					.setTextColor(getResources().getColor(R.color.white));
			pageIndex = 1;
			// The literal 1 equals the pageIndex just reset.
			loadInviterList(MSG_LIST_REFRESH, 1, inviteType);
			break;
		case R.id.tv_toinvite:
			inviteType = 2;
			inviteList.clear();
			adapter.notifyDataSetChanged();
			inviteTypeLayout.setBackgroundResource(R.drawable.ic_select_right);
			toInviteTab.setTextColor(getResources().getColor(R.color.white));
			fromInviteTab.setTextColor(getResources().getColor(R.color.red));
			pageIndex = 1;
			loadInviterList(MSG_LIST_REFRESH, 1, inviteType);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's item is found from a tag, either on the clicked view itself or on its
		// tv_content child. Rows without a tag, such as the header, do nothing.
		InviterListInfo.InviteList inviteList = null;
		if (view instanceof TextView) {
			inviteList = (InviterListInfo.InviteList) view.getTag();
		} else {
			TextView tv = (TextView) view.findViewById(R.id.tv_content);
			if (tv != null) {
				inviteList = (InviterListInfo.InviteList) tv.getTag();
			}
		}
		if (inviteList != null) {
			if (!TextUtils.isEmpty(inviteList.state)) {
				int state = Integer.parseInt(inviteList.state);
				// State "3" opens nothing. States 0, 1 and 2 all open InviteDetailActivity.
				if (state != 3) {
					Intent intent = null;
					if (state == 0) {
						intent = new Intent(this, InviteDetailActivity.class);
					} else if (state == 1 || state == 2) {
						intent = new Intent(this, InviteDetailActivity.class);
					}

					// invite_id is passed as an int parsed from the string; the extra is left out
					// when the id is empty.
					if (!TextUtils.isEmpty(inviteList.invite_id)) {
						intent.putExtra("invite_id",
								Integer.parseInt(inviteList.invite_id));
					}

					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishActivity(this);
	}
}
