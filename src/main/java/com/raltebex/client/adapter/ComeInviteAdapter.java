/*
 * Builds three list pages for a LazyViewPager. Their data comes from the INVITE_LIST,
 * JOIN_INVITE_LIST and MINE_SHARE_LIST endpoints, in pages of ten items. Each request runs on a
 * new background thread and posts one Message to the shared handler. msg.what says whether it was
 * a refresh, a load-more or a cancel, and msg.arg1 carries the outcome code. The handler, onLoad
 * and onRefresh pick which list to update from three boolean flags. instantiateItem sets those
 * flags for the page it built, and each list's refresh listener sets them for the list that was
 * pulled. On the join page, a confirmation dialog can cancel an entry, after which that list
 * reloads from page one.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.bean.InviteList;
import com.raltebex.client.bean.InviteList.InviteInfor;
import com.raltebex.client.bean.JoinInviteList;
import com.raltebex.client.bean.JoinInviteList.JoinInvite;
import com.raltebex.client.bean.MineShareList;
import com.raltebex.client.bean.MineShareList.MineShare;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.ui.AddInviteActivity;
import com.raltebex.client.ui.AddShareInviteActivity;
import com.raltebex.client.ui.InviteDetailActivity;
import com.raltebex.client.ui.InvitesListActivity;
import com.raltebex.client.ui.ReleasedInviteActivity;
import com.raltebex.client.ui.UserLoginActivity;
import com.raltebex.client.view.CustomDialog;
import com.raltebex.client.view.LazyViewPager;
import com.raltebex.client.view.PullToRefreshListViewSimple;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Pager adapter for three list pages, each a pull-to-refresh list with paging. It also handles
 * every list's refresh and load-more callbacks. All three pages share one set of tab flags, one
 * Handler and one set of empty-state views. Requests, results and empty states are therefore
 * routed to whichever page was instantiated or refreshed most recently.
 */
public class ComeInviteAdapter extends PagerAdapter implements PullToRefreshListViewSimple.OnLoadListener,
		PullToRefreshListViewSimple.OnRefreshListener {

	/**
	 * Used for inflating, starting activities and showing toasts. Activity launches cast it to
	 * Activity for the transition animation, so it must be an Activity instance.
	 */
	private Context context;
	/**
	 * Opened from the private "share_manger" file. The share page writes the tapped row's position
	 * here before it opens AddShareInviteActivity.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	/**
	 * Opens the preferences file and creates one editor up front. Each later put is committed
	 * straight away, so no edit session is left pending between calls.
	 */
	public ComeInviteAdapter(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("share_manger",
				Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		// Fixed at three pages; instantiateItem has a branch for each of positions 0, 1 and 2.
		return 3;
	}

	/**
	 * Pairs with instantiateItem, which adds the inflated page view to the container and returns
	 * that same view as the page key.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((LazyViewPager) container).removeView((View) object);
	}

	/**
	 * Inflates the page layout, binds its views and starts the first request for that page. Each
	 * call also overwrites the shared empty-state fields and the tab flags, so the page built last
	 * owns them. The view added to the container is also returned, which makes isViewFromObject's
	 * identity check hold.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		View view = null;
		if (position == 0) {
			view = View.inflate(context, R.layout.item_invite_viewpager, null);
			// The flags record the page built or refreshed last, not the page on screen. The handler, onLoad
			// and onRefresh all branch on them, so a reply is applied to this page's list.
			isInviteTab = true;
			isShareTab = false;
			isJoinTab = false;
			// The page counters of the other two pages are reset to 1. This page's own counter is
			// left unchanged and is used as-is by loadInitialInvites.
			joinPage = 1;
			sharePage = 1;
			initInviteTab(view);
			loadInitialInvites();
		} else if (position == 1) {
			view = View.inflate(context, R.layout.item_join_viewpager, null);
			isInviteTab = false;
			isShareTab = false;
			isJoinTab = true;
			sharePage = 1;
			// Unlike the other two branches, the join page's counter is reset to 1 inside
			// loadInitialJoins rather than here.
			invitePage = 1;
			initJoinTab(view);
			loadInitialJoins();

		} else if (position == 2) {
			view = View.inflate(context, R.layout.item_share_viewpager, null);
			isInviteTab = false;
			isShareTab = true;
			isJoinTab = false;
			joinPage = 1;
			invitePage = 1;
			initShareTab(view);
			loadInitialShares();
		}
		((LazyViewPager) container).addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	/**
	 * First request for the invite page, sent as a refresh so the handler replaces the list
	 * contents instead of appending to them.
	 */
	private void loadInitialInvites() {
		loadInvites(MSG_REFRESH, invitePage);
	}

	/**
	 * Fetches one page of the invite list on a worker thread and posts the outcome to the handler
	 * with msg.what = state. state is MSG_REFRESH for a first load or pull, and MSG_LOAD_MORE for
	 * the next page. Without a network connection, only a toast is shown and no message is posted,
	 * so any refresh or load indicator the list shows is not closed by this method.
	 */
	private void loadInvites(final int state, final int page_index) {
		if (NetUtil.isNetworkAvailable(context)) {
			new Thread() {
				@Override
				public void run() {
					// arg1 starts at 0, which matches none of the result codes. If the call
					// succeeds but the parsed object is null, the handler only closes the
					// indicator and changes nothing else.
					Message msg = Message.obtain();
					msg.what = state;
					try {
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("page_index", page_index);
						// The page size is fixed at 10 and is shared with the other two list
						// requests.
						params.put("page_size", 10);
						Result result = ApiHelper.request(context, params,
								ApiUrls.INVITE_LIST, InviteList.class);
						// A success flag of 1 means the body was parsed into an InviteList. Its
						// list field is posted as msg.obj.
						if (result.getSuccess() == 1) {
							inviteResponse = (InviteList) result.getObject();
							// The parsed response is also kept in inviteResponse. That field is
							// written from this worker thread and is not read by the handler,
							// which uses msg.obj instead.
							if (null != inviteResponse) {
								msg.arg1 = RESULT_OK;
								msg.obj = inviteResponse.list;
							}
						} else if (result.getErr_code() == ERR_CODE_NEED_LOGIN) {
							msg.arg1 = ERR_CODE_NEED_LOGIN;
							msg.obj = result.getErr_msg();
						} else {
							msg.obj = result.getErr_msg();
							msg.arg1 = RESULT_ERROR;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.arg1 = RESULT_EXCEPTION;
					}
					// sendMessage queues the message to the Looper the handler was created on, so
					// all view updates happen there rather than on this worker thread.
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(context, R.string.network_not_connected,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds the invite page. It points the shared empty-state fields at this page's views and
	 * wires the empty button to a login-dependent action. It then creates the row adapter over
	 * inviteItems and attaches the refresh, load-more and item-click listeners.
	 */
	private void initInviteTab(View view) {
		emptyLayout = view.findViewById(R.id.join_invite_empty);
		emptyIcon = (ImageView) view.findViewById(R.id.iv_empty);
		emptyText = (TextView) view.findViewById(R.id.tv_hint);
		emptyButton = (Button) view.findViewById(R.id.bt_empty);
		// Read through the application context and checked on every click, so the login state is
		// evaluated at tap time, not when the page is built.
		final AppContext appContext = (AppContext) context
				.getApplicationContext();
		emptyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Three outcomes: a valid and logged-in user opens AddInviteActivity. A valid user
				// who is not logged in gets the bind-phone dialog. Anyone else is sent to
				// UserLoginActivity.
				if (appContext.isUserValid()) {
					if (appContext.isLogin()) {
						context.startActivity(new Intent(context,
								AddInviteActivity.class));
						DialogHelper.animateNextPage((Activity) context);
					} else {
						DialogHelper.showBindPhoneDialog(context, null,
								"绑定手机号", 1, false, null, null);
					}
				} else {
					context.startActivity(new Intent(context,
							UserLoginActivity.class));
					DialogHelper.animateNextPage((Activity) context);
				}
			}
		});
		inviteListView = (PullToRefreshListViewSimple) view
				.findViewById(R.id.lv);
		// Row adapter with the view-holder pattern: child views are looked up once per inflated
		// row and reused through the row's tag when the list recycles it.
		inviteAdapter = new BaseListAdapter2<InviteList.InviteInfor, PullToRefreshListViewSimple>(
				context, inviteItems, inviteListView) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				InviteHolder holder;
				if (convertView == null) {
					holder = new InviteHolder();
					convertView = View.inflate(context,
							R.layout.item_mine_invite, null);
					holder.seeButton = (Button) convertView
							.findViewById(R.id.but_see_invite);
					holder.statusText = (TextView) convertView
							.findViewById(R.id.tv_isagree_invite);
					holder.addressText = (TextView) convertView
							.findViewById(R.id.tv_addressinfo_invite);
					holder.themeText = (TextView) convertView
							.findViewById(R.id.tv_theme_invite);
					holder.timeText = (TextView) convertView
							.findViewById(R.id.tv_time_invite);
					holder.personText = (TextView) convertView
							.findViewById(R.id.tv_person_invite);
					holder.personIcon = (ImageView) convertView
							.findViewById(R.id.iv_person_invite);
					holder.seeLayout = (RelativeLayout) convertView
							.findViewById(R.id.go_see_see);
					holder.divider = convertView.findViewById(R.id.vi_line);
					convertView.setTag(holder);
				} else {
					holder = (InviteHolder) convertView.getTag();
				}
				// The item's attendee count picks between two layouts. With zero attendees the
				// count, icon, see button, see layout and divider are hidden. Otherwise all of
				// them are shown. Both states set visibility explicitly, because a recycled row
				// may still carry the other state.
				if (inviteItems.get(position) instanceof InviteInfor) {
					InviteInfor info = (InviteList.InviteInfor) inviteItems
							.get(position);
					if (info.person_number == 0) {
						holder.statusText.setText("约会已发出");
						holder.personText.setVisibility(View.GONE);
						holder.personIcon.setVisibility(View.GONE);
						holder.seeButton.setVisibility(View.GONE);
						holder.seeLayout.setVisibility(View.GONE);
						holder.divider.setVisibility(View.GONE);
					} else {
						holder.personIcon.setVisibility(View.VISIBLE);
						holder.statusText.setText("已有人赴约");
						holder.personText.setVisibility(View.VISIBLE);
						holder.seeButton.setVisibility(View.VISIBLE);
						holder.divider.setVisibility(View.VISIBLE);
						holder.seeLayout.setVisibility(View.VISIBLE);
						// This plain-number text is replaced straight away by the HTML version
						// below. In that version the count is wrapped in a font tag, so for 3
						// attendees only "3" is drawn in #ED464D.
						holder.personText.setText(String
								.valueOf(info.person_number));
						String numStr = "已有<font color='#ED464D'>"
								+ info.person_number + "</font>人赴约";
						holder.personText.setText(Html.fromHtml(numStr));
					}
					holder.addressText.setText(info.address);
					holder.themeText.setText(info.theme);
					// Drops everything after the last colon, so "18:30:00" shows as "18:30". If
					// start_time is null this call throws, and if it has no colon it throws as
					// well, because lastIndexOf returns -1.
					holder.timeText.setText(info.start_time.substring(0,
							info.start_time.lastIndexOf(":")));
					// The see button and the see layout start the same ReleasedInviteActivity.
					// They read inviter_id and is_end from the base adapter's items list at the
					// captured position.
					holder.seeButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(context,
									ReleasedInviteActivity.class);
							i.putExtra("inviter_id",
									items.get(position).inviter_id);
							i.putExtra("is_end", items.get(position).is_end);
							context.startActivity(i);
							DialogHelper.animateNextPage((Activity) context);
						}
					});
					holder.seeLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(context,
									ReleasedInviteActivity.class);
							i.putExtra("inviter_id",
									items.get(position).inviter_id);
							i.putExtra("is_end", items.get(position).is_end);
							context.startActivity(i);
							DialogHelper.animateNextPage((Activity) context);
						}
					});
					// The bound item is stored as the address view's tag. The item-click listener
					// reads it back from there instead of indexing the list.
					holder.addressText.setTag(info);
				}
				return convertView;
			}
		};
		// The pull-to-refresh listener first switches the flags to the invite page, so the refresh
		// targets this list even if another page was built later.
		inviteListView.setOnRefreshListener(refreshListener(true, false, false));
		// Load-more is routed straight to the adapter's onLoad, which uses the current flags. This
		// list's next page is requested only if the invite flag is still set.
		inviteListView.setOnLoadListener(this);
		inviteListView.setAdapter(inviteAdapter);
		inviteListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InviteList.InviteInfor info = null;
				// Position 0 is ignored. For the other rows the data comes from the address view's
				// tag set in getView, so no index offset is needed. A row without that tag does
				// nothing.
				if (position != 0) {
					if (view instanceof TextView) {
						info = (InviteList.InviteInfor) view.getTag();
					} else {
						TextView tv = (TextView) view
								.findViewById(R.id.tv_addressinfo_invite);
						if (tv != null)
							info = (InviteList.InviteInfor) tv.getTag();
					}
					if (info != null) {
						Intent i = new Intent(context, InviteDetailActivity.class);
						i.putExtra("invite_id", info.inviter_id);
						context.startActivity(i);
						DialogHelper.animateNextPage((Activity) context);
					}

				}
			}
		});
	}

	/**
	 * Binds the share page the same way as the invite page, with its own row layout. The empty
	 * button here simply opens InvitesListActivity.
	 */
	private void initShareTab(View view) {
		mineShareListView = (PullToRefreshListViewSimple) view
				.findViewById(R.id.lv);
		// These assignments replace the views bound by any page instantiated earlier. From now on,
		// empty-state changes from the handler land on this page's layout.
		emptyLayout = view.findViewById(R.id.join_invite_empty);
		emptyIcon = (ImageView) view.findViewById(R.id.iv_empty);
		emptyText = (TextView) view.findViewById(R.id.tv_hint);
		emptyButton = (Button) view.findViewById(R.id.bt_empty);
		emptyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, InvitesListActivity.class);
				context.startActivity(intent);
			}
		});
		// Rows show street, theme name, time, attendee count and a share label. Tapping the share
		// layout opens AddShareInviteActivity only while the label still reads as not yet shared.
		mineShareAdapter = new BaseListAdapter2<MineShareList.MineShare, PullToRefreshListViewSimple>(context,
				mineShareItems, mineShareListView) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				MineShareHolder mineShareHolder;
				if (convertView == null) {
					mineShareHolder = new MineShareHolder();
					convertView = View.inflate(context,
							R.layout.item_mine_share_invite, null);
					mineShareHolder.addressText = (TextView) convertView
							.findViewById(R.id.tv_addressinfo_invite);
					mineShareHolder.themeText = (TextView) convertView
							.findViewById(R.id.tv_theme_invite);
					mineShareHolder.timeText = (TextView) convertView
							.findViewById(R.id.tv_time_invite);
					mineShareHolder.personText = (TextView) convertView
							.findViewById(R.id.tv_person_invite);
					mineShareHolder.shareText = (TextView) convertView
							.findViewById(R.id.tv_mine_share_invite);
					mineShareHolder.shareLayout = (RelativeLayout) convertView
							.findViewById(R.id.go_share_share);
					convertView.setTag(mineShareHolder);
				} else {
					mineShareHolder = (MineShareHolder) convertView.getTag();
				}
				if (mineShareItems.get(position) instanceof MineShareList.MineShare) {
					final MineShareList.MineShare info = mineShareItems
							.get(position);
					mineShareHolder.addressText.setText(info.street);
					mineShareHolder.themeText.setText(info.theme_name);
					// Unlike the invite and join rows, this one checks for an empty time and a
					// missing colon before cutting at the last colon. Otherwise a recycled row
					// keeps the time text it already had.
					if (!StringUtils.isEmpty(info.start_time)) {
						if (info.start_time.lastIndexOf(":") != -1) {
							mineShareHolder.timeText
									.setText(info.start_time.substring(0,
											info.start_time.lastIndexOf(":")));
						}
					}
					// partic_number is text, and an empty value leaves the previous count text in
					// place on a recycled row.
					if (!StringUtils.isEmpty(info.partic_number)) {
						String numStr = "已有<font color='#ED464D'>"
								+ info.partic_number + "</font>人赴约";
						mineShareHolder.personText.setText(Html
								.fromHtml(numStr));
					}
					// is_share 0 and 1 set the label text and colour. Any other value leaves the
					// recycled row's label unchanged, and that label also decides whether the
					// click below does anything.
					if (info.is_share == 0) {
						mineShareHolder.shareText.setText("去晒晒");
						mineShareHolder.shareText.setTextColor(Color
								.parseColor("#ED464D"));
					} else if (1 == info.is_share) {
						mineShareHolder.shareText.setText("已晒过");
						mineShareHolder.shareText.setTextColor(Color
								.parseColor("#D2D2D2"));
					}
					// Each row's label is tagged with its position, for example "goshare4" for
					// position 4.
					mineShareHolder.shareText.setTag("goshare" + position);
					final MineShareHolder finalHolder = mineShareHolder;
					mineShareHolder.shareLayout
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The listener compares the label's current text with the
									// unshared string, so the shown label, not info.is_share,
									// decides whether tapping opens the share screen.
									if (v == finalHolder.shareLayout) {
										if (finalHolder.shareText.getText()
												.equals("去晒晒")) {
											Intent intent = new Intent(context,
													AddShareInviteActivity.class);
											intent.putExtra("invite_id", info.invite_id + "");
											// commit writes synchronously. The position is
											// therefore on disk before the next activity starts
											// and reads it.
											preferencesEditor.putInt("position", position).commit();
											context.startActivity(intent);
											DialogHelper.animateNextPage((Activity) context);
										}
									}
								}
							});
					// Like the invite rows, the item is stored on the address view for the
					// item-click listener to recover.
					mineShareHolder.addressText.setTag(info);
				}
				return convertView;
			}
		};
		mineShareListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MineShareList.MineShare info = null;
				if (position != 0) {
					if (view instanceof TextView) {
						info = (MineShareList.MineShare) view.getTag();
					} else {
						TextView tv = (TextView) view
								.findViewById(R.id.tv_addressinfo_invite);
						if (tv != null)
							info = (MineShareList.MineShare) tv.getTag();
					}
					if (info != null) {
						Intent i = new Intent(context, InviteDetailActivity.class);
						i.putExtra("invite_id", info.invite_id);
						context.startActivity(i);
						DialogHelper.animateNextPage((Activity) context);
					}

				}
			}
		});
		// This refresh listener selects the share flags before refreshing. Load-more again relies
		// on whatever flags are current.
		mineShareListView.setOnRefreshListener(refreshListener(false, false, true));
		mineShareListView.setOnLoadListener(this);
		mineShareListView.setAdapter(mineShareAdapter);
	}

	/**
	 * The Handler is created with the Looper of the thread that constructs the adapter, and every
	 * worker thread posts to it. Each message is handled in two steps. First it closes the spinner
	 * of the list chosen by the current flags. Then it applies arg1: data, a toast, or the empty
	 * state.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A refresh replaces the list contents. A non-empty result shows the list and hides
			// the empty layout. A null or empty result clears the items, hides the list and fills
			// the shared empty layout with this page's icon, text and button label.
			case MSG_REFRESH:
				if (isInviteTab) {
					inviteListView.onRefreshFinished();
				} else if (isShareTab) {
					mineShareListView.onRefreshFinished();
				} else if (isJoinTab) {
					joinInviteListView.onRefreshFinished();
				}
				if (msg.arg1 == RESULT_OK) {
					if (isInviteTab) {
						@SuppressWarnings("unchecked")
						List<InviteInfor> result = (List<InviteInfor>) msg.obj;
						if (result != null && !result.isEmpty()) {
							inviteListView.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
							// The items are cleared before addAll, so a refresh after several
							// loaded pages goes back to just page one's items.
							inviteItems.clear();
							inviteItems.addAll(result);
							inviteListView.setResultSize(result.size());
							inviteAdapter.notifyDataSetChanged();
							inviteListView.setVisibility(View.VISIBLE);
						} else {
							inviteItems.clear();
							inviteListView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							emptyButton.setVisibility(View.VISIBLE);
							emptyIcon
									.setBackgroundResource(R.drawable.ic_empty_joininvite);
							emptyText.setText(R.string.empty_mine_invte);
							emptyButton.setText(R.string.to_addinvite);
						}
					} else if (isShareTab) {
						@SuppressWarnings("unchecked")
						List<MineShare> result = (List<MineShare>) msg.obj;
						if (result != null && !result.isEmpty()) {
							mineShareListView.setVisibility(View.VISIBLE);
							mineShareItems.clear();
							emptyLayout.setVisibility(View.GONE);
							mineShareItems.addAll(result);
							mineShareListView.setResultSize(result.size());
							mineShareAdapter.notifyDataSetChanged();
						} else {
							mineShareItems.clear();
							mineShareListView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							emptyButton.setVisibility(View.VISIBLE);
							emptyIcon
									.setBackgroundResource(R.drawable.ic_empty_joininvite);
							emptyText.setText(R.string.empty_mine_join_share_invte);
							emptyButton.setText(R.string.to_invite);
						}
					} else if (isJoinTab) {
						@SuppressWarnings("unchecked")
						List<JoinInvite> result = (List<JoinInvite>) msg.obj;
						if (result != null && !result.isEmpty()) {
							joinInviteListView.setVisibility(View.VISIBLE);
							joinInviteItems.clear();
							emptyLayout.setVisibility(View.GONE);
							joinInviteItems.addAll(result);
							joinInviteListView.setResultSize(result.size());
							joinInviteAdapter.notifyDataSetChanged();
						} else {
							joinInviteItems.clear();
							joinInviteListView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							emptyButton.setVisibility(View.VISIBLE);
							emptyIcon
									.setBackgroundResource(R.drawable.ic_empty_joininvite);
							emptyText.setText(R.string.empty_mine_join_share_invte);
							emptyButton.setText(R.string.to_invite);
						}
					}
				} else if (msg.arg1 == ERR_CODE_NEED_LOGIN) {
					String errorMsg = (String) msg.obj;
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
							.show();
				} else if (msg.arg1 == RESULT_ERROR) {
					String errorMsg = (String) msg.obj;
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
							.show();
				} else if (msg.arg1 == RESULT_EXCEPTION) {
					((AppException) msg.obj).makeToast(context);
				} else if (msg.arg1 == RESULT_NO_DATA) {
					if (isInviteTab) {
						inviteListView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyButton.setVisibility(View.VISIBLE);
						emptyIcon
								.setBackgroundResource(R.drawable.ic_empty_joininvite);
						emptyText.setText(R.string.empty_mine_invte);
						emptyButton.setText(R.string.to_addinvite);
						inviteListView.setLoadEnable(false);
					} else if (isShareTab) {
						mineShareListView.setLoadEnable(false);
						mineShareListView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyButton.setVisibility(View.VISIBLE);
						emptyIcon
								.setBackgroundResource(R.drawable.ic_empty_joininvite);
						emptyText.setText(R.string.empty_mine_join_share_invte);
						emptyButton.setText(R.string.to_invite);
					} else if (isJoinTab) {
						joinInviteListView.setLoadEnable(false);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyButton.setVisibility(View.VISIBLE);
						emptyIcon
								.setBackgroundResource(R.drawable.ic_empty_joininvite);
						emptyText.setText(R.string.empty_mine_join_share_invte);
						emptyButton.setText(R.string.to_invite);
					}
				}
				break;
			// Load-more appends to the items instead of replacing them. An empty batch passes a
			// result size of 0 to the list view and leaves the items as they were.
			case MSG_LOAD_MORE:
				if (isInviteTab) {
					inviteListView.onLoadComplete();
				} else if (isShareTab) {
					mineShareListView.onLoadComplete();
				} else if (isJoinTab) {
					joinInviteListView.onLoadComplete();
				}
				if (msg.arg1 == RESULT_OK) {
					if (isInviteTab) {
						@SuppressWarnings("unchecked")
						List<InviteInfor> result = (List<InviteInfor>) msg.obj;
						if (result != null && !result.isEmpty()) {
							// For example, with 10 items on screen and a second page of 4, the
							// list grows to 14 and 4 is passed to setResultSize.
							inviteItems.addAll(result);
							inviteListView.setResultSize(result.size());
							inviteAdapter.notifyDataSetChanged();
						} else {
							inviteListView.setResultSize(0);
							inviteAdapter.notifyDataSetChanged();
						}
					} else if (isShareTab) {
						@SuppressWarnings("unchecked")
						List<MineShare> result = (List<MineShare>) msg.obj;
						if (result != null && !result.isEmpty()) {
							mineShareItems.addAll(result);
							mineShareListView.setResultSize(result.size());
							mineShareAdapter.notifyDataSetChanged();
						} else {
							mineShareListView.setResultSize(0);
							mineShareAdapter.notifyDataSetChanged();
						}
					} else if (isJoinTab) {
						@SuppressWarnings("unchecked")
						List<JoinInvite> result = (List<JoinInvite>) msg.obj;
						if (result != null && !result.isEmpty()) {
							joinInviteItems.addAll(result);
							joinInviteListView.setResultSize(result.size());
							joinInviteAdapter.notifyDataSetChanged();
						} else {
							joinInviteListView.setResultSize(0);
							joinInviteAdapter.notifyDataSetChanged();
						}
					}
				} else if (msg.arg1 == ERR_CODE_NEED_LOGIN) {
					String errorMsg = (String) msg.obj;
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
							.show();
				} else if (msg.arg1 == RESULT_ERROR) {
					String errorMsg = (String) msg.obj;
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
							.show();
				} else if (msg.arg1 == RESULT_EXCEPTION) {
					((AppException) msg.obj).makeToast(context);
				} else if (msg.arg1 == RESULT_NO_DATA) {
					if (isInviteTab) {
						inviteListView.setLoadEnable(false);
					} else if (isShareTab) {
						mineShareListView.setLoadEnable(false);
					} else if (isJoinTab) {
						joinInviteListView.setLoadEnable(false);
					}
				}
				break;
			// After a cancel succeeds, the flags are set to the join page before reloading, so the
			// refresh reply updates joinInviteListView whichever page was built last.
			case MSG_CANCEL_INVITE:
				if (msg.arg1 == RESULT_CANCELLED) {
					selectTab(false, true, false);
					loadInitialJoins();
				} else if (msg.arg1 == ERR_CODE_NEED_LOGIN) {
					String errorMsg = (String) msg.obj;
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
							.show();
				} else if (msg.arg1 == RESULT_ERROR) {
					String errorMsg = (String) msg.obj;
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
							.show();
				} else if (msg.arg1 == RESULT_EXCEPTION) {
					((AppException) msg.obj).makeToast(context);
				} else if (msg.arg1 == RESULT_NO_DATA) {
					joinInviteListView.setLoadEnable(false);
				}
				break;

			}
		}
	};
	/**
	 * Uses the current sharePage. instantiateItem does not reset sharePage on its own page.
	 */
	private void loadInitialShares() {
		loadMineShares(MSG_REFRESH, sharePage);
	}

	/**
	 * Resets the join counter here because this method also runs after a cancel, when the counter
	 * may point past page one.
	 */
	private void loadInitialJoins() {
		joinPage = 1;
		loadJoinInvites(MSG_REFRESH, joinPage, 0);
	}

	/**
	 * Binds the join page. Rows can show a cancel link, and a confirmed cancel goes through
	 * showCancelDialog and cancelInvite, then back through the handler.
	 */
	private void initJoinTab(View view) {
		joinInviteListView = (PullToRefreshListViewSimple) view
				.findViewById(R.id.lv);
		emptyLayout = view.findViewById(R.id.join_invite_empty);
		emptyIcon = (ImageView) view.findViewById(R.id.iv_empty);
		emptyText = (TextView) view.findViewById(R.id.tv_hint);
		emptyButton = (Button) view.findViewById(R.id.bt_empty);
		emptyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, InvitesListActivity.class);
				context.startActivity(intent);
				DialogHelper.animateNextPage((Activity) context);
			}
		});
		// Rows show status, address, theme, time and attendee count. The cancel link's listener
		// captures this row's item, so the dialog gets that row's inviter_id.
		joinInviteAdapter = new BaseListAdapter2<JoinInviteList.JoinInvite, PullToRefreshListViewSimple>(context,
				joinInviteItems, joinInviteListView) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				JoinInviteHolder joinInviteHolder;
				if (convertView == null) {
					joinInviteHolder = new JoinInviteHolder();
					convertView = View.inflate(context,
							R.layout.item_join_invite, null);
					joinInviteHolder.statusText = (TextView) convertView
							.findViewById(R.id.tv_isagree_invite);
					joinInviteHolder.addressText = (TextView) convertView
							.findViewById(R.id.tv_addressinfo_invite);
					joinInviteHolder.themeText = (TextView) convertView
							.findViewById(R.id.tv_theme_invite);
					joinInviteHolder.timeText = (TextView) convertView
							.findViewById(R.id.tv_time_invite);
					joinInviteHolder.personText = (TextView) convertView
							.findViewById(R.id.tv_person_invite);
					joinInviteHolder.deleteText = (TextView) convertView
							.findViewById(R.id.tv_delete_invite);
					joinInviteHolder.divider = convertView
							.findViewById(R.id.vi_line);
					convertView.setTag(joinInviteHolder);
				} else {
					joinInviteHolder = (JoinInviteHolder) convertView.getTag();
				}
				// If the item is not a JoinInvite, the row is not bound and the whole join list is
				// requested again from page one.
				if (joinInviteItems.get(position) instanceof JoinInviteList.JoinInvite) {
					final JoinInviteList.JoinInvite info = joinInviteItems
							.get(position);
					// is_agree values 0 and 2 share the pending label and 1 has its own label. Any
					// other value keeps whatever status a recycled row already showed.
					if (info.is_agree == 0 || info.is_agree == 2) {
						joinInviteHolder.statusText.setText("赴约申请待同意");
					} else if (info.is_agree == 1) {
						joinInviteHolder.statusText.setText("赴约申请已同意");
					}
					// The cancel link and its divider appear only when is_agree is not 1 and
					// is_end is 1. Every other combination hides both.
					if (info.is_agree != 1 && info.is_end == 1) {
						joinInviteHolder.deleteText.setVisibility(View.VISIBLE);
						joinInviteHolder.divider.setVisibility(View.VISIBLE);
					} else {
						joinInviteHolder.deleteText.setVisibility(View.GONE);
						joinInviteHolder.divider.setVisibility(View.GONE);
					}
					joinInviteHolder.deleteText
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									showCancelDialog(info.inviter_id);
								}
							});
					joinInviteHolder.addressText.setText(info.address);
					joinInviteHolder.themeText.setText(info.theme);
					// Cut at the last colon like the invite rows, with no empty or missing-colon
					// check.
					joinInviteHolder.timeText.setText(info.start_time
							.substring(0, info.start_time.lastIndexOf(":")));
					String numStr = "已有<font color='#ED464D'>"
							+ info.person_number + "</font>人赴约";
					joinInviteHolder.personText.setText(Html.fromHtml(numStr));
					joinInviteHolder.addressText.setTag(info);
				} else {
					loadInitialJoins();

				}
				return convertView;
			}
		};
		// The join list's refresh listener selects the join flags before refreshing. Load-more
		// uses the current flags.
		joinInviteListView.setOnRefreshListener(refreshListener(false, true, false));
		joinInviteListView.setOnLoadListener(this);
		joinInviteListView.setAdapter(joinInviteAdapter);
		joinInviteListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JoinInviteList.JoinInvite info = null;
				if (position != 0) {
					if (view instanceof TextView) {
						info = (JoinInviteList.JoinInvite) view.getTag();
					} else {
						TextView tv = (TextView) view
								.findViewById(R.id.tv_addressinfo_invite);
						if (tv != null)
							info = (JoinInviteList.JoinInvite) tv.getTag();
					}
					if (info != null) {
						Intent i = new Intent(context, InviteDetailActivity.class);
						i.putExtra("invite_id", info.inviter_id);
						context.startActivity(i);
						DialogHelper.animateNextPage((Activity) context);
					}

				}
			}
		});
	}

	/**
	 * msg.what values. MSG_RESERVED_2 is not handled by the handler's switch.
	 */
	protected static final int MSG_REFRESH = 0;
	protected static final int MSG_LOAD_MORE = 1;
	protected static final int MSG_RESERVED_2 = 2;
	protected static final int MSG_CANCEL_INVITE = 8;
	// result code for an empty response from the joined-invites request
	protected static final int RESULT_NO_DATA = 9;
	/**
	 * msg.arg1 outcome codes. They differ from 0, the default arg1 of a Message that no branch of
	 * a request filled in.
	 */
	private static final int RESULT_OK = 4;
	private static final int RESULT_ERROR = 5;
	private static final int RESULT_EXCEPTION = 6;
	private static final int RESULT_CANCELLED = 7;
	/**
	 * Compared with the server's err_code and then reused as the arg1 value, so it must stay
	 * distinct from the other result codes.
	 */
	private static final int ERR_CODE_NEED_LOGIN = 9001;
	/**
	 * Shared empty-state views. Each initXTab rebinds them to its own page, so they always belong
	 * to the page initialised last.
	 */
	private View emptyLayout;
	private ImageView emptyIcon;
	private TextView emptyText;
	private Button emptyButton;

	/**
	 * Each page keeps its list view, row adapter and backing list. The handler mutates the backing
	 * list and then calls notifyDataSetChanged on the matching adapter.
	 */
	private PullToRefreshListViewSimple inviteListView;
	private BaseListAdapter2<InviteInfor, PullToRefreshListViewSimple> inviteAdapter;
	private List<InviteInfor> inviteItems = new ArrayList<InviteList.InviteInfor>();
	/**
	 * Last parsed response of each request type. They are written on worker threads, while msg.obj
	 * carries the list the handler uses.
	 */
	private InviteList inviteResponse;
	private PullToRefreshListViewSimple joinInviteListView;
	private BaseListAdapter2<JoinInvite, PullToRefreshListViewSimple> joinInviteAdapter;
	List<JoinInvite> joinInviteItems = new ArrayList<JoinInvite>();
	private JoinInviteList joinInviteResponse;
	private PullToRefreshListViewSimple mineShareListView;
	private BaseListAdapter2<MineShare, PullToRefreshListViewSimple> mineShareAdapter;
	List<MineShare> mineShareItems = new ArrayList<MineShare>();
	private MineShareList mineShareResponse;
	/**
	 * Tab flags that every request reply, refresh and load-more branches on. selectTab sets all
	 * three together, and instantiateItem sets one to true and the others to false.
	 */
	private boolean isJoinTab = false;
	private boolean isShareTab = false;
	private boolean isInviteTab = false;
	/**
	 * 1-based page indexes. onLoad increments before requesting, and refreshes set them back to 1.
	 * A failed load is not rolled back, so the next load asks for the following page.
	 */
	private int joinPage = 1;
	private int sharePage = 1;
	private int invitePage = 1;

	/**
	 * Cached child views of one invite row, stored as the row's tag.
	 */
	private static class InviteHolder {
		TextView statusText;
		TextView addressText;
		TextView themeText;
		TextView timeText;
		TextView personText;
		ImageView personIcon;
		Button seeButton;
		RelativeLayout seeLayout;
		View divider;
	}

	/**
	 * Cached child views of one share row.
	 */
	private static class MineShareHolder {
		TextView addressText;
		TextView themeText;
		TextView timeText;
		TextView shareText;
		TextView personText;
		RelativeLayout shareLayout;
	}

	/**
	 * Cached child views of one join row, including the cancel link and its divider.
	 */
	private static class JoinInviteHolder {
		TextView statusText;
		TextView addressText;
		TextView themeText;
		TextView timeText;
		TextView personText;
		TextView deleteText;
		View divider;
	}

	/**
	 * Same flow as loadInvites, against the share endpoint. The outcome is posted to the handler
	 * with msg.what = state.
	 */
	private void loadMineShares(final int state, final int page_index) {
		if (NetUtil.isNetworkAvailable(context)) {
			new Thread() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = state;
					try {
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("page_index", page_index);
						params.put("page_size", 10);
						Result result = ApiHelper.request(context, params,
								ApiUrls.MINE_SHARE_LIST, MineShareList.class);
						if (result.getSuccess() == 1) {
							mineShareResponse = (MineShareList) result.getObject();
							if (null != mineShareResponse) {
								msg.arg1 = RESULT_OK;
								msg.obj = mineShareResponse.list;
							}
						} else if (result.getErr_code() == ERR_CODE_NEED_LOGIN) {
							msg.arg1 = ERR_CODE_NEED_LOGIN;
							msg.obj = result.getErr_msg();
						} else {
							msg.obj = result.getErr_msg();
							msg.arg1 = RESULT_ERROR;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.arg1 = RESULT_EXCEPTION;
					}
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(context, R.string.network_not_connected,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows a modal confirmation with fixed texts. Touching outside does not close it. Confirming
	 * starts cancelInvite for the given id and closes the dialog, and the other button or Back
	 * only closes it.
	 */
	public void showCancelDialog(final int invite_id) {
		final CustomDialog dialog = new CustomDialog(context,
				R.style.customDialogStyle);
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_cancelinvite_dialog, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		TextView dialog_title = (TextView) view
				.findViewById(R.id.dialog_title);
		TextView dialog_line1 = (TextView) view
				.findViewById(R.id.dialog_line1);
		TextView dialog_line2 = (TextView) view
				.findViewById(R.id.dialog_line2);
		Button button_ok = (Button) view.findViewById(R.id.dialog_button_ok);
		Button button_cancel = (Button) view
				.findViewById(R.id.dialog_button_cancle);
		dialog_title.setText("真的要放弃这次约会么？");
		dialog_line1.setText("放弃之后不能再次赴约了哦");
		dialog_line2.setText("");
		button_ok.setText("继续");
		button_cancel.setText("算了");
		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is dismissed right after starting the request. A quick second tap
				// finds it no longer showing and sends no second request.
				if (dialog.isShowing()) {
					cancelInvite(invite_id);
					dialog.dismiss();
				}
			}
		});

		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialog.isShowing())
					dialog.dismiss();
			}
		});
		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				// Returning false lets the key event continue to the default handling after this
				// listener's dismiss.
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * Same page request flow as the other lists, against the join endpoint. It is the only one
	 * that reports a null parsed response as RESULT_NO_DATA instead of leaving arg1 at 0.
	 */
	private void loadJoinInvites(final int state, final int page_index, int inviteid) {
		if (NetUtil.isNetworkAvailable(context)) {
			new Thread() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = state;
					try {
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("page_index", page_index);
						params.put("page_size", 10);
						Result result = ApiHelper.request(context, params,
								ApiUrls.JOIN_INVITE_LIST, JoinInviteList.class);
						if (result.getSuccess() == 1) {
							joinInviteResponse = (JoinInviteList) result
									.getObject();
							if (null != joinInviteResponse) {
								msg.arg1 = RESULT_OK;
								msg.obj = joinInviteResponse.list;
							} else {
								msg.arg1 = RESULT_NO_DATA;
							}
						} else if (result.getErr_code() == ERR_CODE_NEED_LOGIN) {
							msg.arg1 = ERR_CODE_NEED_LOGIN;
							msg.obj = result.getErr_msg();
						} else {
							msg.obj = result.getErr_msg();
							msg.arg1 = RESULT_ERROR;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.arg1 = RESULT_EXCEPTION;
					}
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(context, R.string.network_not_connected,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends one cancel request with the id under "invite_id" and posts MSG_CANCEL_INVITE. On
	 * success the handler reloads the join list.
	 */
	private void cancelInvite(final int inviteid) {
		if (NetUtil.isNetworkAvailable(context)) {
			new Thread() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = MSG_CANCEL_INVITE;
					try {
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("invite_id", inviteid);
						Result result = ApiHelper.request(context, params,
								ApiUrls.CANCEL_JOIN_INVITE_URL, JoinInviteList.class);
						// Success carries no payload. The handler only needs RESULT_CANCELLED to
						// trigger the reload.
						if (result.getSuccess() == 1) {
							msg.arg1 = RESULT_CANCELLED;
						} else if (result.getErr_code() == ERR_CODE_NEED_LOGIN) {
							msg.arg1 = ERR_CODE_NEED_LOGIN;
							msg.obj = result.getErr_msg();
						} else {
							msg.obj = result.getErr_msg();
							msg.arg1 = RESULT_ERROR;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.arg1 = RESULT_EXCEPTION;
					}
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(context, R.string.network_not_connected,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called by every list's load-more, because each one registers this adapter directly. The
	 * flags decide which counter is advanced and which endpoint is called.
	 */
	@Override
	public void onLoad() {
		if (isInviteTab) {
			invitePage++;
			loadInvites(MSG_LOAD_MORE, invitePage);
		} else if (isShareTab) {
			sharePage++;
			loadMineShares(MSG_LOAD_MORE, sharePage);
		} else if (isJoinTab) {
			joinPage++;
			loadJoinInvites(MSG_LOAD_MORE, joinPage, 0);
		}
	}

	/**
	 * Reached through refreshListener, which selects the flags first, so this resets and reloads
	 * the page that was pulled.
	 */
	@Override
	public void onRefresh() {
		if (isInviteTab) {
			invitePage = 1;
			loadInvites(MSG_REFRESH, invitePage);
		} else if (isShareTab) {
			sharePage = 1;
			loadMineShares(MSG_REFRESH, sharePage);
		} else if (isJoinTab) {
			joinPage = 1;
			loadJoinInvites(MSG_REFRESH, joinPage, 0);
		}

	}

	/**
	 * Sets all three flags at once, so exactly the requested combination is active afterwards.
	 */
	private void selectTab(boolean invite, boolean join, boolean share) {
		isInviteTab = invite;
		isJoinTab = join;
		isShareTab = share;
	}

	/**
	 * Builds a per-list refresh listener that records which page it belongs to. Handler replies
	 * for that refresh then go to the right list even after another page has been instantiated.
	 */
	private PullToRefreshListViewSimple.OnRefreshListener refreshListener(
			final boolean invite, final boolean join, final boolean share) {
		return new PullToRefreshListViewSimple.OnRefreshListener() {
			@Override
			public void onRefresh() {
				selectTab(invite, join, share);
				ComeInviteAdapter.this.onRefresh();
			}
		};
	}

}
