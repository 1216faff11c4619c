/*
 * Shows a paged list of invites from the server that the user can filter by position (province,
 * city, district), by business area or radius, and by time range, and lets them follow or join an
 * invite from its row. Each network call runs on a new background thread and posts its result to
 * the main thread. List pages go to listHandler, where msg.what is MSG_REFRESH or MSG_LOAD_MORE
 * and arg1 is the outcome; follow, join, business-area and error results go to actionHandler,
 * keyed by msg.what. The filter fields are read by loadInvites each time it builds a request, so
 * every menu choice sets them first and then asks for page 1. Province, city and district names
 * and codes are parsed from a bundled asset on a separate thread and feed the position popup.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltebex.client.adapter.PopMenuAdapter;
import com.raltebex.client.adapter.PopupMenuAdapter;
import com.raltebex.client.adapter.PopupMenuAdapter2;
import com.raltebex.client.adapter.PopupMenuAdapter3;
import com.raltebex.client.bean.InviteInfo;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.CircleImageView;
import com.raltebex.client.view.PullToRefreshListViewSimple;
import com.raltebex.client.view.PullToRefreshListViewSimple.OnLoadListener;
import com.raltebex.client.view.PullToRefreshListViewSimple.OnRefreshListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitesListActivity extends BaseActivity implements OnClickListener, OnLoadListener, OnRefreshListener {
	/**
	 * The what codes of listHandler. loadInvites copies its state argument into msg.what, so the
	 * literal 0 passed by the menu and position handlers means MSG_REFRESH.
	 */
	private static final int MSG_REFRESH = 0x00;
	private static final int MSG_LOAD_MORE = 0x01;
	private static final int MSG_APP_EXCEPTION = 0x02;
	/**
	 * A server error code meaning the user must log in. listHandler reads it from arg1;
	 * actionHandler uses it as a what value, and it does not collide with the small codes below.
	 */
	private static final int ERR_CODE_LOGIN = 9001;
	
	/**
	 * The what codes of actionHandler. The click codes come from the row buttons; the done and
	 * error codes come from the worker threads of toggleFollow and joinInvite.
	 */
	private static final int MSG_FOLLOW_CLICK = 0x03;
	private static final int MSG_JOIN_CLICK = 0x04;
	private static final int MSG_FOLLOW_DONE = 0x05;
	private static final int MSG_ERROR_TOAST = 0x06;
	private static final int MSG_EXCEPTION = 0x07;
	private static final int MSG_JOIN_DONE = 0x08;
	private static final int MSG_JOIN_ERROR = 0x09;
	
	/**
	 * Results of loadBizList: MSG_BIZ_LIST carries a non-empty list, and MSG_BIZ_EMPTY means the
	 * server returned no business areas.
	 */
	private static final int MSG_BIZ_LIST = 0x0a;
	private static final int MSG_BIZ_EMPTY = 0x0b;
	
	/**
	 * Has the same value as the literal request code used when a row opens the detail page.
	 */
	private static final int REQUEST_DETAIL = 12;
	
	private RelativeLayout rl_time, rl_position; 
	private RelativeLayout rl_range;
	private TextView invite_range_text, invite_time_text, invite_position_text;
	private TextView loc_address_text ;
	private ImageView titile_left_imageview;
	private View view_line2;
	private LoadingDialog dialog;
	
	private PopupWindow popupwindow2_menu;
	private PopupWindow popupwindow3_position;
	private ListView position_privince_pop_list;
	private ListView position_city_pop_list;
	private ListView menu_pop_list;
	private ListView position_area_pop_list;
	private PopupMenuAdapter2 menuAdapter;
	private PopupMenuAdapter3 privinceAdapter;
	private PopMenuAdapter cityAdapter; 
	private PopupMenuAdapter areaAdapter; 
	
	/**
	 * Parsed asset data. It is held only between readCityJson and parseCityData, and parseCityData
	 * sets it back to null whether or not parsing succeeded.
	 */
	private JSONObject cityJson;
	/**
	 * Parallel to provinces: index 0 is the "当前" entry with code 0, and province i of the asset
	 * sits at index i+1.
	 */
	private int[] privinceCodes;
	/**
	 * Working arrays during parsing. Each finished array is also stored in citysPidDatas or
	 * mareaPidDatas under its province or city name, and the click handlers read the codes back
	 * through those maps.
	 */
	private int[] cityCodes;
	private int[] areaCodes;
	/**
	 * The names last picked in the position popup. They are the keys for cityDatas, citysPidDatas,
	 * medAreaDatas and mareaPidDatas.
	 */
	private String selectedProvince;
	private String selectedCity;
	private String selectedArea;
	
	private View inclue2;
	private ImageView iv_empty;
	private TextView tv_hint;
	
	private PullToRefreshListViewSimple listView; //ListView
	private InviteListAdapter adapter; //ListView Adapter
	private InviteInfo inviteInfo;
	private RelativeLayout change_position_layout;
	private TextView right_invite_text;
	
	/**
	 * The same list instance is handed to InviteListAdapter. Clearing or appending here and then
	 * calling notifyDataSetChanged is how the rows change.
	 */
	private List<InviteInfo.Invite> invites = new ArrayList<InviteInfo.Invite>(); //列表数据
	/**
	 * The last page loaded. listHandler sets it to 1 after a refresh and raises it by one after
	 * each successful load-more.
	 */
	private int pageIndex = 1;
	/**
	 * Row clicks at position 0 are ignored, so position - 1 is the matching index into invites.
	 */
	private int clickedPosition = -1; //点击index
	/**
	 * Remembered highlights, re-applied when a menu opens again; -1 means nothing is highlighted.
	 * check2 covers the range menu, timeCheck the time menu, and check the province list.
	 */
	private int check2 = -1;
	private int timeCheck = -1;
	private int check = -1;
	/**
	 * Tells which top bar opened the popup: 0 is position, 1 is range, 2 is time. The menu click
	 * handler switches on it to decide which filter a row sets.
	 */
	private int flag = 0; //当前选中列表
	/**
	 * Rebuilt by showMenu every time a menu opens, so a row position is only valid against the
	 * menu currently shown.
	 */
	private List<Map<String, String>> menus = new ArrayList<Map<String,String>>(); //菜单数据
	/**
	 * Written once by the parser thread and read on the main thread; volatile makes the new array
	 * visible there. It starts empty, so the adapters built in initPositionPopup have no rows
	 * until showMenu passes the parsed array in.
	 */
	private volatile String[] provinces = new String[0];
	/**
	 * Province, city and district codes sent with each list request. The "当前" entry and its reset
	 * put 0 in all three.
	 */
	private int p_id = 0;
	private int c_id = 0;
	private int d_id = 0;
	/**
	 * Lookup tables built by parseCityData. City name maps to district names or codes, and
	 * province name maps to city names or codes. The name and code arrays of one key share the
	 * same order, so the same index picks a name and its code.
	 */
	private Map<String, String[]> medAreaDatas = new HashMap<String, String[]>();
	private Map<String, String[]> cityDatas = new HashMap<String, String[]>();
	private Map<String, int[]> mareaPidDatas = new HashMap<String, int[]>();
	private Map<String, int[]> citysPidDatas = new HashMap<String, int[]>();
	/**
	 * "" matches the range_id of the "全部" time entry.
	 */
	private String range = "";
	/**
	 * Matches the radius_id of the "20km" entry, so the first load uses the widest radius offered.
	 */
	private String radius = "20000";
	private String biz_id = "0";
	/**
	 * The base request parameters, holding longitude and latitude. loadInvites copies this map
	 * before adding the filter keys, so those keys do not stay in it.
	 */
	private TreeMap<String, Object> params = new TreeMap<String, Object>();
	/**
	 * Business areas of the chosen region. When a province is set, the range menu shows this list
	 * and its rows supply "biz_id" and "biz_name".
	 */
	private List<Map<String, String>> bizs = new ArrayList<Map<String,String>>(); //商圈列表
	/**
	 * Chooses the labels in updateLocationText: "当前"/"附近" when true, the region name and "商圈" when
	 * false.
	 */
	private boolean nearby = true;
	/**
	 * Set when the detail or add-invite page is opened; while it is set, onResume reloads page 1.
	 */
	private boolean needRefresh=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_list);
		initViews();
		
		// The list and its adapter must exist before loadFirstPage, because the result handler
		// writes to both.
		initListView();
		loadFirstPage();
		
		// initMenuPopup runs before initPositionPopup because the position list handlers reset
		// menuAdapter. City data loads in the background, so the province list stays empty until
		// parsing ends and showMenu refreshes it.
		initMenuPopup();
		loadCityData();
		initPositionPopup();
		registerLocationReceiver();
	}
	
	//初始化招募界面view
	private void initViews() {
		// Shown by actionHandler while a follow or join request runs; any message on actionHandler
		// dismisses it again.
		dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		view_line2 = findViewById(R.id.view_line2);
		right_invite_text = (TextView) findViewById(R.id.right_invite_text);
		right_invite_text.setTextColor(Color.WHITE);
		change_position_layout = (RelativeLayout) findViewById(R.id.change_position_layout);
		loc_address_text = (TextView) findViewById(R.id.loc_address_text);
		loc_address_text.setTextColor(Color.WHITE);
		titile_left_imageview = (ImageView) findViewById(R.id.titile_left_imageview);
		
		rl_range = (RelativeLayout) findViewById(R.id.rl_range);
		rl_time = (RelativeLayout) findViewById(R.id.rl_time);
		rl_position = (RelativeLayout) findViewById(R.id.rl_position);
		
		// setCompoundDrawables draws nothing unless bounds are set. Here the arrow is set 5 pixels
		// smaller than its minimum width and height, and the same Drawable is shared by the three
		// labels.
		Drawable iv_arrow = getResources().getDrawable(R.drawable.ic_invite_top_gray); 
		iv_arrow.setBounds(0, 0, iv_arrow.getMinimumWidth() - 5, iv_arrow.getMinimumHeight() - 5);
		
		invite_range_text = (TextView) findViewById(R.id.invite_range_text);
		invite_time_text = (TextView) findViewById(R.id.invite_time_text);
		invite_position_text = (TextView) findViewById(R.id.invite_position_text);
		
		invite_range_text.setCompoundDrawables(null, null, iv_arrow, null);
		invite_range_text.setCompoundDrawablePadding(16);
		invite_time_text.setCompoundDrawables(null, null, iv_arrow, null);
		invite_time_text.setCompoundDrawablePadding(16);
		invite_position_text.setCompoundDrawables(null, null, iv_arrow, null);
		invite_position_text.setCompoundDrawablePadding(16);
		
		inclue2 = findViewById(R.id.include2);
		iv_empty = (ImageView) findViewById(R.id.iv_empty);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		
		change_position_layout.setOnClickListener(this);
		rl_range.setOnClickListener(this);
		rl_time.setOnClickListener(this);
		rl_position.setOnClickListener(this);
		titile_left_imageview.setOnClickListener(this);
		right_invite_text.setOnClickListener(this);
		// Coordinates go into params only when location info exists. Otherwise list requests are
		// sent without longitude and latitude until LocationChangeReceiver adds them.
		if(appContext.getLocationInfo()!= null){
			params.put("longitude", appContext.getLocationInfo().getCustom_longitude());
			params.put("latitude", appContext.getLocationInfo().getCustom_latitude());
			if(!TextUtils.isEmpty(appContext.getLocationInfo().getStreet())){
				loc_address_text.setText(appContext.getLocationInfo().getStreet());
			}else{
				loc_address_text.setText("当前位置");
			}
		}else{
			loc_address_text.setText("当前位置");
		}
	}
	
	//初始化数据列表
	private void initListView() {
		//设置Adapter展示
		adapter = new InviteListAdapter(this, invites);
		listView = (PullToRefreshListViewSimple) findViewById(R.id.pull_listview);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		listView.setAdapter(adapter);
		//监听列表项点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Position 0 is skipped, and the invite index is taken as position - 1.
				if (position != 0) {
					InviteInfo.Invite invite = null;
					// The clicked view may itself carry the invite as its tag. Otherwise the
					// invite is taken from the user_name view, which getView tags with its row's
					// invite.
					if (view instanceof TextView) {
						invite = (InviteInfo.Invite) view.getTag();
					} else {
						TextView userName = (TextView) view.findViewById(R.id.user_name);
						if (userName != null) {
							invite = (InviteInfo.Invite) userName.getTag();
						}
					}
					if (invite != null) {
						clickedPosition = position - 1;
						Intent intent = new Intent(InvitesListActivity.this,InviteDetailActivity.class);
						// invite_id is a String in the bean; Integer.parseInt throws
						// NumberFormatException if it is not a decimal integer.
						intent.putExtra("invite_id", Integer.parseInt(invite.invite_id));
						startActivityForResult(intent,12);
						DialogHelper.animateNextPage(InvitesListActivity.this);
						// When the user comes back from the detail page, onResume reloads the list
						// with its current filters.
						needRefresh = true;
					}
				}
			}
		});
	}
	
	//首次加载数据
	private void loadFirstPage() {
		loadInvites(0, pageIndex);
	}
	
	//读取约酒列表
	private void loadInvites(final int state, final int page_index) {
		// When no network is available, nothing is requested. A toast is shown and the pull
		// indicator matching the state is stopped, so the list does not stay in its loading state.
		if (NetUtil.isNetworkAvailable(this)) {
			// Each request sends its own copy of params, so longitude and latitude put by initViews
			// or the location receiver go with it while other requests run.
			final TreeMap<String, Object> request = new TreeMap<String, Object>(params);
			new Thread() {
				public void run() {
					// A recycled message has arg1 0 and obj null. So if a successful response
					// carries no InviteInfo, the handler sees arg1 0 with a null list and treats
					// it as an empty page.
					Message msg = Message.obtain();
					msg.what = state;
					try {
						// Every call puts all the filter keys with the current field values, at 10
						// rows per page.
						request.put("province", p_id);
						request.put("city", c_id);
						request.put("district", d_id);
						request.put("range", range);
						request.put("radius", radius);
						request.put("biz_id", biz_id);
						request.put("page_index", page_index);
						request.put("page_size", 10);
						Result res = ApiHelper.request(InvitesListActivity.this, request, ApiUrls.INVITE_LIST, InviteInfo.class);
						if(res.getSuccess() == 1) {
							// inviteInfo is written from this worker thread; the list itself
							// reaches the main thread through msg.obj.
							inviteInfo = (InviteInfo) res.getObject();
							if (inviteInfo != null) {
								msg.arg1 = 0;
								msg.obj = inviteInfo.list;
							}
						} else {
							// arg1 outcomes: 0 is success with the list in obj, ERR_CODE_LOGIN and
							// 1 carry the server message, and 2 carries the AppException.
							if (res.getErr_code() == ERR_CODE_LOGIN) {
								msg.arg1 = ERR_CODE_LOGIN;
								msg.obj = res.getErr_msg();
							} else {
								msg.obj = res.getErr_msg();
								msg.arg1 = 1;
							}
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.arg1 = 2;
					}
					// The UI is only touched from listHandler on the main thread, never from this
					// thread.
					listHandler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			// Any state other than MSG_LOAD_MORE is treated as a refresh.
			if (state == MSG_LOAD_MORE) {
				listView.onLoadComplete();
			} else {
				listView.onRefreshFinished();
			}
		}
	}
	
	/**
	 * Handles every list result on the main thread. The pull indicator is stopped first, so it
	 * also stops when the request fails.
	 */
	@SuppressLint("HandlerLeak")
	public Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				listView.onRefreshFinished();
				if (msg.arg1 == 0) {
					// Page 1 now replaces the list, whatever filter asked for it.
					pageIndex = 1;
					@SuppressWarnings("unchecked")
					List<InviteInfo.Invite> list = (List<InviteInfo.Invite>) msg.obj;
					// On an empty first page the data is cleared, the list view is hidden and
					// include2 shows the empty-invite image and hint.
					if (list == null || list.isEmpty()) { 
						invites.clear();
						listView.setVisibility(View.GONE);
						inclue2.setVisibility(View.VISIBLE);
						iv_empty.setBackgroundResource(R.drawable.ic_empty_invite);
						tv_hint.setText(R.string.empty_invite);
					} else {
						// The list view is made visible again, because an earlier empty result may
						// have hidden it.
						listView.setVisibility(View.VISIBLE);
						inclue2.setVisibility(View.GONE);
						invites.clear();
						invites.addAll(list);
						// Passes the number of rows in the page just received, e.g. 10 for a full
						// page.
						listView.setResultSize(list.size());
						adapter.notifyDataSetChanged();
					}
				} else if (msg.arg1 == ERR_CODE_LOGIN) {
					String err_msg = (String) msg.obj;
					Toast.makeText(InvitesListActivity.this, err_msg, Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 1) {
					String err_msg = (String) msg.obj;
					Toast.makeText(InvitesListActivity.this, err_msg, Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 2) {
					((AppException) msg.obj).makeToast(InvitesListActivity.this);
				}
				break;
			case MSG_LOAD_MORE:
				listView.onLoadComplete();
				if (msg.arg1 == 0) {
					// Example: with pageIndex 1, onLoad asks for page 2, and only a successful
					// answer sets pageIndex to 2. A successful but empty page still advances it
					// and reports a result size of 0.
					pageIndex++;
					@SuppressWarnings("unchecked")
					List<InviteInfo.Invite> list = (List<InviteInfo.Invite>) msg.obj;
					if (list != null && !list.isEmpty()) {
						invites.addAll(list);
						listView.setResultSize(list.size());
						adapter.notifyDataSetChanged();
					} else {
						listView.setResultSize(0);
						adapter.notifyDataSetChanged();
					}
				} else if (msg.arg1 == ERR_CODE_LOGIN) {
					String err_msg = (String) msg.obj;
					Toast.makeText(InvitesListActivity.this, err_msg, Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 1) {
					String err_msg = (String) msg.obj;
					Toast.makeText(InvitesListActivity.this, err_msg, Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 2) {
					((AppException) msg.obj).makeToast(InvitesListActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onLoad() {
		// The next page is requested; pageIndex is advanced only when that page arrives.
		loadInvites(MSG_LOAD_MORE, pageIndex + 1);
	}
	@Override
	public void onRefresh() {
		// Always asks for page 1 as MSG_REFRESH, so the answer replaces the list and resets
		// pageIndex.
		loadInvites(MSG_REFRESH, 1);
	}
	
	private void initMenuPopup() {
		View mView = LayoutInflater.from(this).inflate(R.layout.menu_popupwindow, null);
		// A full-screen focusable popup. Touches on its own background reach the listener below,
		// which closes it.
		popupwindow2_menu = new PopupWindow(mView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
		popupwindow2_menu.setBackgroundDrawable(null);
		popupwindow2_menu.setOutsideTouchable(true);
		popupwindow2_menu.setFocusable(true);
		mView.setFocusableInTouchMode(true);
		mView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				boolean handled = false;
				// The touch counts as handled only when it closed a showing popup.
				if (popupwindow2_menu != null && popupwindow2_menu.isShowing()) {
					popupwindow2_menu.dismiss();
					handled = true;
				}
				return handled;
			}
		});
		
		// The rows come from menus here, but showMenu calls setItems with menus or bizs before
		// each display.
		menuAdapter = new PopupMenuAdapter2(this, menus);
		menu_pop_list = (ListView) mView.findViewById(R.id.menu_pop_list);
		menu_pop_list.setAdapter(menuAdapter);
		menu_pop_list.setItemsCanFocus(false);
		menu_pop_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// Puts the gray arrow back on the range and time labels when the popup closes. The
		// position label is reset by the position popup's own dismiss listener.
		popupwindow2_menu.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Drawable iv_arrow = getResources().getDrawable(R.drawable.ic_invite_top_gray); 
				iv_arrow.setBounds(0, 0, iv_arrow.getMinimumWidth() - 5, iv_arrow.getMinimumHeight() - 5);
				invite_range_text.setCompoundDrawables(null, null, iv_arrow, null);
				invite_range_text.setCompoundDrawablePadding(16);
				invite_time_text.setCompoundDrawables(null, null, iv_arrow, null);
				invite_time_text.setCompoundDrawablePadding(16);
			}
		});
		
		menu_pop_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The popup closes before the choice is applied, so its dismiss listener resets
				// the arrows before the labels change.
				popupwindow2_menu.dismiss();
				switch (flag) {
				case 0:
					check = position;
					if (!menus.isEmpty()) {
						updateMenuText(flag, menus.get(position).get("title"), position, 0);
						loadInvites(0, 1);
					}
					break;
				case 1:
					check2 = position;
					// A non-zero province means showMenu filled this popup from bizs, so the row
					// index points into bizs, not menus.
					if (p_id != 0) { //商圈菜单
						biz_id = bizs.get(position).get("biz_id");
						updateMenuText(flag, bizs.get(position).get("biz_name"), position, 1);
						loadInvites(0, 1);
					} else { //附近菜单
						if (!menus.isEmpty()) {
							// Example: row 1 of the radius menu has title "5km" and radius_id
							// "5000", so radius becomes "5000" and the label shows "5km".
							radius = menus.get(position).get("radius_id");
							updateMenuText(flag, menus.get(position).get("title"), position, 0);
							loadInvites(0, 1);
						}
					}
					break;
				case 2:
					timeCheck = position;
					if (!menus.isEmpty()) {
						// Example: row 3 sets range to "7" with the label "一周内"; row 0 sets range
						// to "" and shows "全部".
						range = menus.get(position).get("range_id");
						updateMenuText(flag, menus.get(position).get("title"), position, 0);
						loadInvites(0, 1);
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 更新菜单文本
	 * @param topChoice 当前栏目
	 * @param content 显示内容
	 * @param position 选中位置
	 * @param type 1表示商圈菜单
	 */
	private void updateMenuText(int topChoice, String content, int position, int type) {
		switch (topChoice) {
		case 0:
			// Row 0 shows the bar's default label instead of the row title: "当前" for position,
			// "商圈" or "附近" for range, "全部" for time. Other rows show their own title.
			if (position == 0) {
				invite_position_text.setText("当前");
			} else {
				invite_position_text.setText(content);
			}
			break;
		case 1:
			// type 1 marks the business-area list, whose row 0 label is "商圈" whatever the area is
			// called.
			if (type == 1) {
				if (position == 0) {
					invite_range_text.setText("商圈");
				} else {
					invite_range_text.setText(content);
				}
			} else {
				if (position == 0) {
					invite_range_text.setText("附近");
				} else {
					invite_range_text.setText(content);
				}
			}
			break;
		case 2:
			if (position == 0) {
				invite_time_text.setText("全部");
			} else {
				invite_time_text.setText(content);
			}
			break;
		default:
			break;
		}
	}
	
	//load省市区json文件数据
	private void loadCityData() {
		// Reading and parsing run one after the other on the same worker thread, so parseCityData
		// starts only after readCityJson has set cityJson or failed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				readCityJson();
				parseCityData();
			}
		}).start();
	}
	
	//读取省市区数据
	private void readCityJson() {
		try {
			// The asset is read in 1024-byte chunks into memory, then decoded as UTF-8 and trimmed
			// before JSON parsing.
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			InputStream is = getAssets().open("city.json");
			byte[] buf = new byte[1024];
			for (;;) {
				int len = is.read(buf);
				if (len == -1)
					break;
				// The bytes are decoded once at the end, so no character is split between reads.
				sb.write(buf, 0, len);
			}
			is.close();
			cityJson = new JSONObject(sb.toString("utf-8").trim());
		} catch (IOException e) {
			e.printStackTrace();
			AppException.io(e);
		} catch (JSONException e) {
			e.printStackTrace();
			AppException.json(e);
		}
	}
	
	//解析省市区数据
	private void parseCityData() {
		try {
			// The expected shape is a "citylist" array of provinces with "pname" and "pid". Each
			// has a "city" array of "cname" and "cid", and each city has a "district" array of
			// "dname" and "did".
			JSONArray jsonArry = cityJson.getJSONArray("citylist");
			// One extra slot for the "当前" entry at index 0, e.g. 3 provinces in the asset give 4
			// names.
			String[] names = new String[jsonArry.length()+1];
			names[0] = "当前";
			privinceCodes = new int[jsonArry.length()+1];
			privinceCodes[0] = 0;
			for (int i = 0; i < jsonArry.length(); i++) {
				JSONObject subObject = jsonArry.getJSONObject(i);
				String pname = subObject.getString("pname");
				int pid = subObject.getInt("pid");
				names[i+1] = pname;
				privinceCodes[i+1] = pid;
				
				JSONArray jsonCs = null;
				// A province without a "city" array keeps its name and code in the lists but gets
				// no map entries. Clicking it then finds no cities and filters by province alone.
				try {
					jsonCs = subObject.getJSONArray("city");
				} catch (Exception e1) {
					continue;
				}
				String[] mCitiesDatas = new String[jsonCs.length()];
				cityCodes = new int[jsonCs.length()];
				for (int j = 0; j < jsonCs.length(); j++) {
					JSONObject jcity = jsonCs.getJSONObject(j);
					String cname = jcity.getString("cname");
					int nid = jcity.getInt("cid");
					mCitiesDatas[j] = cname;
					cityCodes[j] = nid;
					
					JSONArray jsonAre = null;
					// A city without a "district" array gets no district entries, so clicking it
					// filters by city alone and closes the popup.
					try {
						jsonAre = jcity.getJSONArray("district");
					} catch (Exception e) {
						continue;
					}
					String[] mAreasDatas = new String[jsonAre.length()];
					areaCodes = new int[jsonAre.length()];
					for (int k = 0; k < jsonAre.length(); k++) {
						String aname = jsonAre.getJSONObject(k).getString("dname");
						int sid = jsonAre.getJSONObject(k).getInt("did");
						mAreasDatas[k] = aname;
						areaCodes[k] = sid;
					}
					// Entries are keyed by name: two cities with the same name in different
					// provinces share one entry, and the later one wins.
					medAreaDatas.put(cname, mAreasDatas);
					
					mareaPidDatas.put(cname, areaCodes);
				}
				
				cityDatas.put(pname, mCitiesDatas);
				citysPidDatas.put(pname, cityCodes);
			}
			// Published only once the names and the maps are complete.
			provinces = names;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The parsed tree is dropped in every case; only the arrays and maps are kept.
		cityJson = null;
	}
	
	//初始化位置选择弹窗
	private void initPositionPopup() {
		View mProvinceView = LayoutInflater.from(this).inflate(R.layout.position_popupwindow, null);
		// One popup holds three lists. The province list is visible at first, and the city and
		// district lists appear as each level is picked.
		popupwindow3_position = new PopupWindow(mProvinceView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
		popupwindow3_position.setOutsideTouchable(true);
		popupwindow3_position.setFocusable(true);
		mProvinceView.setFocusableInTouchMode(true);

		mProvinceView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				boolean handled = false;
				if (popupwindow3_position != null && popupwindow3_position.isShowing()) {
					popupwindow3_position.dismiss();
					handled = true;
				}
				return handled;
			}
		});
		
		//关闭
		popupwindow3_position.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Drawable iv_arrow = getResources().getDrawable(R.drawable.ic_invite_top_gray); 
				iv_arrow.setBounds(0, 0, iv_arrow.getMinimumWidth() - 5, iv_arrow.getMinimumHeight() - 5);
				invite_position_text.setCompoundDrawables(null, null, iv_arrow, null);
				invite_position_text.setCompoundDrawablePadding(16);
			}
		});
		
		// The adapters are built while provinces may still be the empty array. showMenu later
		// passes the parsed names to privinceAdapter, and province and city clicks fill the other
		// two adapters.
		privinceAdapter = new PopupMenuAdapter3(this, provinces);
		position_privince_pop_list = (ListView) mProvinceView.findViewById(R.id.privince_pop_list);
		position_privince_pop_list.setAdapter(privinceAdapter);
		position_privince_pop_list.setItemsCanFocus(false);
		position_privince_pop_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		//省份列表点击
		position_privince_pop_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Row 0 ("当前") clears every region filter, the business area and the nearby state,
				// then reloads page 1 around the current location.
				if (position == 0) {//选中当前位置
					if (popupwindow3_position != null && popupwindow3_position.isShowing()) {
						popupwindow3_position.dismiss();
					}
					nearby = true;
					updateLocationText("当前");
					biz_id = "0";
					p_id = 0;
					c_id = 0;
					d_id = 0;
					loadInvites(0, 1);
				} else {
					nearby = false;
				}
				// privinceCodes is indexed like provinces, so the same position gives the name and
				// its code. Picking a province clears the city and district codes.
				p_id = privinceCodes[position];
				c_id = 0;
				d_id = 0;
				selectedProvince = provinces[position];
				String[] citys = cityDatas.get(provinces[position]);
				// A province with no cities closes the popup and filters by province only.
				if(citys==null||citys.length==0){
					position_city_pop_list.setVisibility(View.GONE);
					position_area_pop_list.setVisibility(View.GONE);
					if (popupwindow3_position != null && popupwindow3_position.isShowing()) {
						popupwindow3_position.dismiss();
					}
					updateLocationText(selectedProvince);
					loadInvites(0, 1);
				}else {
					// With cities available, the city column is filled and shown; the district
					// column stays hidden until a city is picked.
					position_city_pop_list.setVisibility(View.VISIBLE);
					position_area_pop_list.setVisibility(View.GONE);
					cityAdapter.setMenuNames(citys);
					cityAdapter.notifyDataSetChanged();
				}
				// check is applied again when the popup reopens, so the chosen province stays
				// highlighted.
				check = position;
				privinceAdapter.setSelectedPosition(position);
				privinceAdapter.notifyDataSetChanged();
				// A new province makes the lower levels and the range menu selection stale, so
				// their highlights are cleared and check2 is reset.
				cityAdapter.setSelectedPosition(-1);
				cityAdapter.notifyDataSetChanged();
				areaAdapter.setSelectedPosition(-1);
				areaAdapter.notifyDataSetChanged();
				menuAdapter.setSelectedPosition(-1);
				menuAdapter.notifyDataSetChanged();
				check2 = -1;
			}
		});
		//城市列表点击
		position_city_pop_list = (ListView) mProvinceView.findViewById(R.id.city_pop_list);
		position_city_pop_list.setBackgroundColor(getResources().getColor(R.color.bg_color_f8));
		cityAdapter = new PopMenuAdapter(this, provinces);
		position_city_pop_list.setAdapter(cityAdapter);
		position_city_pop_list.setItemsCanFocus(false);
		
		// City clicks are handled by LvAdapter_ListViewOnItemClick, which reads selectedProvince
		// set by the province click.
		position_city_pop_list.setOnItemClickListener(new LvAdapter_ListViewOnItemClick());
		//区县列表
		position_area_pop_list = (ListView) mProvinceView.findViewById(R.id.area_pop_list);
		position_area_pop_list.setBackgroundColor(getResources().getColor(R.color.bg_color_ea));
		areaAdapter = new PopupMenuAdapter(this, provinces);
		position_area_pop_list.setAdapter(areaAdapter);
		position_area_pop_list.setItemsCanFocus(false);
		position_area_pop_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// selectedCity was set by the city click; the district position indexes that
				// city's name and code arrays in the same order.
				selectedArea = medAreaDatas.get(selectedCity)[position];
				d_id = mareaPidDatas.get(selectedCity)[position];
				nearby = false;
				updateLocationText(selectedArea);
				if (popupwindow3_position != null && popupwindow3_position.isShowing()) {
					popupwindow3_position.dismiss();
				}
				// The list reloads for the new district, and the business areas of that region are
				// fetched for the range menu.
				loadInvites(0, 1);
				loadBizList();
				areaAdapter.setSelectedPosition(position);
				areaAdapter.notifyDataSetChanged();
				menuAdapter.setSelectedPosition(-1);
				menuAdapter.notifyDataSetChanged();
				check2 = -1;
			}
		});
		
		// Only the province column shows until a province with cities is picked.
		position_city_pop_list.setVisibility(View.GONE);
		position_area_pop_list.setVisibility(View.GONE);
	}

	class LvAdapter_ListViewOnItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Picks the city name and code at the clicked position from the arrays of the
				// selected province.
				selectedCity = cityDatas.get(selectedProvince)[position];
				c_id = citysPidDatas.get(selectedProvince)[position];
				String[] areas = medAreaDatas.get(selectedCity);
				
				// A city with no districts is final: the district code is cleared, the list and
				// business areas reload, and the popup closes.
				if(areas == null || areas.length == 0){
					position_area_pop_list.setVisibility(View.GONE);
					
					d_id = 0;
					nearby = false;
					updateLocationText(selectedCity);
					loadInvites(0, 1);
					loadBizList();
					if (popupwindow3_position != null && popupwindow3_position.isShowing()) {
						popupwindow3_position.dismiss();
					}
				}else {
					// With districts, the district column is filled and the popup stays open. No
					// list request is sent until a district is picked, and that click sets nearby
					// back to false.
					position_area_pop_list.setVisibility(View.VISIBLE);
					areaAdapter.setNames(areas);
					areaAdapter.notifyDataSetChanged();
					nearby = true;
				}
				cityAdapter.setSelectedPosition(position);
				cityAdapter.notifyDataSetChanged();
				
				// The district and range-menu highlights are cleared because they belonged to the
				// previous city.
				areaAdapter.setSelectedPosition(-1);
				areaAdapter.notifyDataSetChanged();
				menuAdapter.setSelectedPosition(-1);
				menuAdapter.notifyDataSetChanged();
				check2 = -1;
			}
	}
	
	/**
	 * Fetches the business areas for the current p_id, c_id and d_id, read when the thread runs.
	 * The list goes to actionHandler as MSG_BIZ_LIST, or MSG_BIZ_EMPTY when it is empty.
	 */
	protected void loadBizList() {
		new Thread(){
			public void run(){
				super.run();
				Message msg=Message.obtain();
				TreeMap<String,Object> params=new TreeMap<String, Object>();
				params.put("p_id",p_id);
				params.put("c_id",c_id);
				params.put("d_id",d_id);
				try {
					bizs=new ArrayList<Map<String,String>>();
					bizs=ApiHelper.loadBizList(InvitesListActivity.this,params);
					if(!bizs.isEmpty()){
						msg.obj=bizs;
						msg.what=MSG_BIZ_LIST;
					}else{
						msg.what=MSG_BIZ_EMPTY;	
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.obj=e;
					msg.what=MSG_EXCEPTION;
				}
				actionHandler.sendMessage(msg);
			}
		}.start();
	}

	private LocationChangeReceiver locationReceiver = null;
	
	/**
	 * The action string must match the sender's exactly, spelling included. onDestroy unregisters
	 * the receiver.
	 */
	private void registerLocationReceiver() {
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHANGE_LOCATON_INFO");
        locationReceiver = new LocationChangeReceiver();
        registerReceiver(locationReceiver, intentFilter);
	}

	private class LocationChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The new coordinates are stored in params, so this reload and every later request
			// copy them.
			if(intent.getAction().equals("CHANGE_LOCATON_INFO")){
				String name = intent.getStringExtra("name");
				String latitude = intent.getStringExtra("latitude");
				String longitude = intent.getStringExtra("longitude");
				
				loc_address_text.setText(name);
				// 重新加载数据
				params.put("longitude", longitude);
				params.put("latitude", latitude);
				// Hands the reload to the list view with its current filters.
				listView.notifyRefresh();
			}
		}
	}
	
	/**
	 * Handles click, result and error messages on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler actionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message first closes the loading dialog. The click cases then show it again
			// for the request they start, and the done and error cases leave it closed.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case MSG_FOLLOW_CLICK: //点击关注
				dialog.show();
				// msg.obj is the boxed row index posted by getView's button listener.
				final int frompositionf = (Integer)msg.obj;
				toggleFollow(invites.get(frompositionf).invite_id, frompositionf);
				break;
			case MSG_JOIN_CLICK: //点击赴约
				dialog.show();
				final int frompositionj = (Integer)msg.obj;
				joinInvite(invites.get(frompositionj).invite_id, frompositionj);
				break;
			case MSG_FOLLOW_DONE: //取消/关注完成
				final int position1 = (Integer)msg.obj;
				// The list may have been cleared by a refresh while the request ran, so an empty
				// list ends handling here.
				if(invites == null || invites.isEmpty()){
					return;
				}
				// The follow state is flipped locally, not reloaded: "1" becomes "0", and any
				// other value becomes "1".
				if("1".equals((invites.get(position1).follower_state))){
					invites.get(position1).follower_state = "0";
				} else {
					invites.get(position1).follower_state = "1";
				}
				adapter.notifyDataSetChanged();
				break;
			case MSG_JOIN_DONE: //赴约完成
				final int position2 = (Integer)msg.obj;
				if(invites == null || invites.isEmpty()){
					return;
				}
				// Joining counts once. Only a "0" state changes to "1" and raises partic_number,
				// e.g. from 2 to 3.
				if("0".equals((invites.get(position2).partic_state))){
					invites.get(position2).partic_state = "1";
					invites.get(position2).partic_number++;
					adapter.notifyDataSetChanged();
				}
				break;
			case MSG_ERROR_TOAST: //错误提示
				String err = (String) msg.obj;
				Toast.makeText(InvitesListActivity.this, err, Toast.LENGTH_SHORT).show();
				break;
			case MSG_BIZ_LIST:
				bizs = (List<Map<String, String>>) msg.obj;
				break;
			case MSG_JOIN_ERROR:
				String errs = (String) msg.obj;
				Toast.makeText(InvitesListActivity.this, errs, Toast.LENGTH_SHORT).show();
				break;
			case MSG_EXCEPTION:
				((AppException) msg.obj).makeToast(InvitesListActivity.this);
				break;
			case MSG_BIZ_EMPTY:
				Toast.makeText(InvitesListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			// Unlike listHandler, a login error here also opens the login page.
			case ERR_CODE_LOGIN:
				String err_msg = (String) msg.obj;
				Toast.makeText(InvitesListActivity.this, err_msg, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(InvitesListActivity.this, UserLoginActivity.class);
				startActivity(intent);
				DialogHelper.animateNextPage(InvitesListActivity.this);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sends the invite id as type_id with type 0. The response carries no object, so only success
	 * and the error code are checked.
	 */
	protected void toggleFollow(final String invite_id, final int position) {
		new Thread(){
			public void run(){
				super.run();
				Message msg = Message.obtain();
				TreeMap<String, Object> params = new TreeMap<String, Object>();
				params.put("type_id", invite_id);
				params.put("type", 0);
				try {
					Result result = ApiHelper.request(InvitesListActivity.this, params, ApiUrls.INVITE_FOLLOW, null);
					if(result.getSuccess() == 1){
						msg.what = MSG_FOLLOW_DONE;
						msg.obj = position;
					}else{
						if (result.getErr_code() == ERR_CODE_LOGIN) {
							msg.what = ERR_CODE_LOGIN;
							msg.obj = result.getErr_msg();
						} else {
							msg.obj = result.getErr_msg();
							msg.what = MSG_ERROR_TOAST;
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.obj = e;
					msg.what = MSG_EXCEPTION;
				}
				actionHandler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.titile_left_imageview:
			InvitesListActivity.this.finishActivity(this);
			break;
		//点击定位按钮
		case R.id.change_position_layout:
			Intent intent = new Intent(InvitesListActivity.this,ChangePositionActivity.class);
			// Tells ChangePositionActivity which screen opened it.
			intent.putExtra("fromActivityType", "MainInviteFragment");
			startActivity(intent);
			DialogHelper.animateNextPage(this);
			break;
		case R.id.right_invite_text:
			// Creating an invite needs a logged-in user with a bound phone; otherwise the
			// bind-phone dialog or the login page is shown instead.
			if (appContext.isLogin()) {
				if (appContext.isBindPhone()) {
					Intent intent2 = new Intent(InvitesListActivity.this,AddInviteActivity.class);
					startActivity(intent2);
					DialogHelper.animateNextPage(this);
					// The list reloads when the user comes back, so a new invite can appear.
					needRefresh = true;
				} else {
					DialogHelper.showBindPhoneDialog(InvitesListActivity.this, null, "绑定手机号", 1, false, null, null);
				}
			} else {
				Intent intent3 = new Intent(InvitesListActivity.this, UserLoginActivity.class);
				startActivity(intent3);
				DialogHelper.animateNextPage(InvitesListActivity.this);
			}
			break;
		case R.id.rl_position:
			// The label shows the up arrow while its menu is open; the dismiss listeners put the
			// gray arrow back.
			Drawable iv_arrow = getResources().getDrawable(R.drawable.ic_arrow_top); 
			iv_arrow.setBounds(0, 0, iv_arrow.getMinimumWidth() - 5, iv_arrow.getMinimumHeight() - 5);
			invite_position_text.setCompoundDrawables(null, null, iv_arrow, null);
			invite_position_text.setCompoundDrawablePadding(16);
			flag = 0;
			showMenu(flag, view_line2,0);
			break;
		case R.id.rl_range:
			Drawable iv_arrow2 = getResources().getDrawable(R.drawable.ic_arrow_top); 
			iv_arrow2.setBounds(0, 0, iv_arrow2.getMinimumWidth() - 5, iv_arrow2.getMinimumHeight() - 5);
			invite_range_text.setCompoundDrawables(null, null, iv_arrow2, null);
			invite_range_text.setCompoundDrawablePadding(16);
			flag = 1;
			// Once a province is picked, the range bar offers business areas (type 1); otherwise
			// it offers radius choices.
			if (p_id != 0) {
				showMenu(flag, view_line2,1);
			} else {
				showMenu(flag, view_line2,0);
			}
			break;
		case R.id.rl_time:
			Drawable iv_arrow3 = getResources().getDrawable(R.drawable.ic_arrow_top); 
			iv_arrow3.setBounds(0, 0, iv_arrow3.getMinimumWidth() - 5, iv_arrow3.getMinimumHeight() - 5);
			invite_time_text.setCompoundDrawables(null, null, iv_arrow3, null);
			invite_time_text.setCompoundDrawablePadding(16);
			flag = 2;
			showMenu(flag, view_line2,0);
			break;
			
		default:
			break;
		}
	}
	/**
	 * Sets the position and range bar labels for a new region.
	 */
	private void updateLocationText(String text) {
		// The range bar goes back to its label, so a business area of the old region is dropped.
		biz_id = "0";
		if (nearby) {
			invite_position_text.setText("当前");
			invite_range_text.setText("附近");
		} else {
			invite_position_text.setText(text);
			invite_range_text.setText("商圈");
		}
	}
	/**
	 * Posts MSG_JOIN_DONE with the row index on success, so actionHandler updates that row's state
	 * and count.
	 */
	protected void joinInvite(final String invite_id, final int position) {
		new Thread(){
			public void run(){
				super.run();
				Message msg = Message.obtain();
				TreeMap<String,Object> params = new TreeMap<String, Object>();
				params.put("invite_id", invite_id);
				try {
					Result result = ApiHelper.request(InvitesListActivity.this, params, ApiUrls.INVITE_JOIN, null);
					if (result.getSuccess() == 1) {
						msg.what = MSG_JOIN_DONE;
						msg.obj = position;
					} else {
						if (result.getErr_code() == ERR_CODE_LOGIN) {
							msg.what = ERR_CODE_LOGIN;
							msg.obj = result.getErr_msg();
						} else {
							msg.obj = result.getErr_msg();
							msg.what = MSG_JOIN_ERROR;
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.obj = e;
					msg.what = MSG_EXCEPTION;
				}
				actionHandler.sendMessage(msg);
			}
		}.start();
	}
	@Override
	public void onBackPressed() {
		// After the default back handling, BaseActivity's finishActivity runs with this screen.
		super.onBackPressed();
		InvitesListActivity.this.finishActivity(this);
	}
	
	@SuppressWarnings("deprecation")
	private void showMenu(int flag, View parent,int type) {
		// Every call clears menus, including the position case, which uses the province list
		// instead.
		menus.clear();
		
		if(flag==0){
			// provinces is read again here because parsing usually finishes after the adapter was
			// built.
			privinceAdapter.setNames(provinces);
			privinceAdapter.notifyDataSetChanged();
			if (popupwindow2_menu.isShowing()) {
				Drawable iv_arrow = getResources().getDrawable(R.drawable.ic_arrow_down);
				iv_arrow.setBounds(0, 0,iv_arrow.getMinimumWidth() - 5,iv_arrow.getMinimumHeight() - 5);
				invite_position_text.setCompoundDrawables(null, null, iv_arrow,	null);
				invite_position_text.setCompoundDrawablePadding(16);
				popupwindow3_position.dismiss();
			} else {
				// The position popup opens below view_line2, and the remembered province is
				// highlighted again.
				popupwindow3_position.showAsDropDown(parent, 0, 0);
				privinceAdapter.setSelectedPosition(check);
				privinceAdapter.notifyDataSetChanged();
			}
		}else if(flag==1){
			if(type==0){
				// Fixed radius choices in meters; their order sets the row positions stored in
				// check2. Row 0, "附近", uses 3000.
				Map<String, String> menu01 = new HashMap<String, String>();
				menu01.put("title", "附近");
				menu01.put("radius_id", "3000");
				Map<String, String> menu11 = new HashMap<String, String>();
				menu11.put("title", "5km");
				menu11.put("radius_id", "5000");
				Map<String, String> menu21 = new HashMap<String, String>();
				menu21.put("title", "15km");
				menu21.put("radius_id", "15000");
				Map<String, String> menu31 = new HashMap<String, String>();
				menu31.put("title", "20km");
				menu31.put("radius_id", "20000");
				menus.add(menu01);
				menus.add(menu11);
				menus.add(menu21);
				menus.add(menu31);
				
				menuAdapter.setItems(menus);
				menuAdapter.notifyDataSetChanged();
				
				// Tapping the bar while its menu is open closes the menu, so the bar works as a
				// toggle.
				if (popupwindow2_menu.isShowing()) {
					popupwindow2_menu.dismiss();
				} else {
					popupwindow2_menu.showAsDropDown(parent, 0, 0);
					menuAdapter.setSelectedPosition(check2);
					menuAdapter.notifyDataSetChanged();
				}
			}else {
				// Shows the business areas last stored by loadBizList; before any load, or after
				// an empty result, the list has no rows.
				menuAdapter.setItems(bizs);
				menuAdapter.notifyDataSetChanged();
				
				if (popupwindow2_menu.isShowing()) {
					popupwindow2_menu.dismiss();
				} else {
					popupwindow2_menu.showAsDropDown(parent, 0, 0);
					menuAdapter.setSelectedPosition(check2);
					menuAdapter.notifyDataSetChanged();
				}
			}
		}else if (flag == 2) {
			// Time ranges in days; "" stands for the "全部" entry.
			Map<String, String> menu0 = new HashMap<String, String>();
			menu0.put("title", "全部");
			menu0.put("range_id", "");
			Map<String, String> menu1 = new HashMap<String, String>();
			menu1.put("title", "两天内");
			menu1.put("range_id", "2");
			Map<String, String> menu2 = new HashMap<String, String>();
			menu2.put("title", "三天内");
			menu2.put("range_id", "3");
			Map<String, String> menu3 = new HashMap<String, String>();
			menu3.put("title", "一周内");
			menu3.put("range_id", "7");
			menus.add(menu0);
			menus.add(menu1);
			menus.add(menu2);
			menus.add(menu3);
		
			menuAdapter.setItems(menus);
			menuAdapter.notifyDataSetChanged();
			if (popupwindow2_menu.isShowing()) {
				popupwindow2_menu.dismiss();
			} else {
				popupwindow2_menu.showAsDropDown(parent, 0, 0);
				menuAdapter.setSelectedPosition(timeCheck);
				menuAdapter.notifyDataSetChanged();
			}
		} 
	}
	//约酒列表适配器
	public class InviteListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<InviteInfo.Invite> inviteList;

		public List<InviteInfo.Invite> getInvites() {
			return inviteList;
		}

		public void setInvites(List<InviteInfo.Invite> inviteList) {
			this.inviteList = inviteList;
		}
		
		/**
		 * Keeps the list it is given, not a copy, so changes made by the activity show after
		 * notifyDataSetChanged.
		 */
		public InviteListAdapter(Context context, List<InviteInfo.Invite> inviteList) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.inviteList = inviteList;
		}
		@Override
		public int getCount() {
			return inviteList.size();
		}
		@Override
		public Object getItem(int arg0) {
			return inviteList.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// Row views are reused. The holder stores the looked-up child views in the row's tag,
			// and each call rebinds every field, because a recycled row still shows the previous
			// invite.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_invite_list, null);
				
				holder.avatar = (CircleImageView) convertView.findViewById(R.id.user_image);
				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				holder.sexImage = (ImageView) convertView.findViewById(R.id.iv_usersex);
				holder.distanceText = (TextView) convertView.findViewById(R.id.distance_text);
				holder.themeText = (TextView) convertView.findViewById(R.id.invite_theme);
				holder.timeText = (TextView) convertView.findViewById(R.id.invite_time);
				holder.payTypeText = (TextView) convertView.findViewById(R.id.invite_pay_type);
				holder.participantText = (TextView) convertView.findViewById(R.id.invite_partic);
				holder.imageView = (ImageView) convertView.findViewById(R.id.invite_image);
				holder.followText = (TextView) convertView.findViewById(R.id.focuInvite_textView);
				holder.joinText = (TextView) convertView.findViewById(R.id.takeInvite_textView);
				holder.fullText = (TextView) convertView.findViewById(R.id.tv_iffull);
				holder.sexAgeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_sexagebg);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final InviteInfo.Invite invite = inviteList.get(position);
			//用户头像和昵称
			if (!StringUtils.isEmpty(invite.user_image)) {
				// With no URL, any pending load on the recycled view is cancelled before the
				// default avatar is set, so an earlier row's image cannot arrive later.
				ImageLoaderHelper.display(invite.user_image, holder.avatar,
						ImageLoaderHelper.buildOptions(R.drawable.ic_user_def, true));
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
				holder.avatar.setImageResource(R.drawable.ic_user_def);
			}
			if (!StringUtils.isEmpty(invite.user_name)) {
				holder.userName.setText(invite.user_name);
			} else {
				holder.userName.setText("");
			}
			
			
			//开始时间
			if (!StringUtils.isEmpty(invite.start_time)) holder.timeText.setText(StringUtils.formatTime(invite.start_time, false));
			else holder.timeText.setText("");
			//距离
			if (!StringUtils.isEmpty(invite.distance)) {
				// The distance is in meters. Example: "850" shows "850 m"; "1234" is 1234 / 1000f
				// = 1.234, which the "0.0" pattern shows as "1.2 km".
				int length = StringUtils.toInt(invite.distance);
				if (length < 1000) {
					holder.distanceText.setText(length + " m");
				} else {
					DecimalFormat df = new DecimalFormat("0.0");
					holder.distanceText.setText(df.format(length / 1000f) + " km");
				}
			} else {
				holder.distanceText.setText("");
			}
			//主题
			if (!StringUtils.isEmpty(invite.theme_name)) holder.themeText.setText(invite.theme_name.trim());
			else holder.themeText.setText("");
			//付款方式
			if ("0".equals(invite.pay_type)) {
				// pay_type "0" to "3" map to fixed labels; any other value leaves the label empty.
				holder.payTypeText.setText("我付");
			} else if ("1".equals(invite.pay_type)) {
				holder.payTypeText.setText("AA制");
			} else if ("2".equals(invite.pay_type)) {
				holder.payTypeText.setText("你付"); 
			} else if ("3".equals(invite.pay_type)) {
				holder.payTypeText.setText("石头剪刀布");
			} else {
				holder.payTypeText.setText("");
			}
			//赴约人数
			if (invite.partic_number != 0) {
				// A count of 0 shows the "暂无人报名哦" hint instead of a number.
				holder.participantText.setText("已有" + invite.partic_number + "人赴约");
			} else {
				holder.participantText.setText("暂无人报名哦");
			}
			// state "1" shows the full badge; the join button also refuses state "1" or "0".
			if ("1".equals(invite.state)) {
				holder.fullText.setVisibility(View.VISIBLE);
			} else {
				holder.fullText.setVisibility(View.GONE);
			}
			
			//是否已关注
			if ("1".equals(invite.follower_state)) {
				// The label and its left icon change together. The WithIntrinsicBounds setter sets
				// the bounds, unlike setCompoundDrawables.
				holder.followText.setText("已关注");
				Drawable leftDrawable = context.getResources().getDrawable(R.drawable.ic_cared_it);
				holder.followText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
			} else {
				holder.followText.setText("  关  注");
				Drawable leftDrawable = context.getResources().getDrawable(R.drawable.ic_care_it);
				holder.followText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
			}
			//是否已赴约
			if ("1".equals(invite.partic_state)) {
				holder.joinText.setText("已赴约");
			} else {
				holder.joinText.setText("  赴  约");
			}
			if ("1".equals(invite.user_sex)) {
				holder.sexImage.setImageResource(R.drawable.ic_man);
			} else {
				holder.sexImage.setImageResource(R.drawable.ic_women);
			}
			if (!StringUtils.isEmpty(invite.image_url)) {
				ImageLoaderHelper.display(invite.image_url, holder.imageView, ImageLoaderHelper.buildOptions(R.drawable.ic_invite_list_def, true));
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
				holder.imageView.setImageResource(R.drawable.ic_invite_list_def);
			}
			//关注/取消关注
			holder.followText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Listeners are set again on every bind, so the posted position is the row
					// currently shown. actionHandler then shows the dialog and calls toggleFollow.
					if (appContext.isLogin()) {
						Message msg = Message.obtain();
						msg.what = MSG_FOLLOW_CLICK;
						msg.obj = position;
						actionHandler.sendMessage(msg);
					} else {
						startActivity(new Intent(InvitesListActivity.this, UserLoginActivity.class));
						DialogHelper.animateNextPage(InvitesListActivity.this);
					}
				}
			});
			
			// A join request is posted only when the user is logged in, has a bound phone, has
			// partic_state "0", and the invite state is neither "1" nor "0"; each failed check
			// gives its own toast or page.
			holder.joinText.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					if (appContext.isLogin()) {
						if(appContext.isBindPhone()){
							if("0".equals(invite.partic_state)){//没有选择报名
								if(!"1".equals(invite.state)&&!"0".equals(invite.state)){
									Message msg = Message.obtain();
									msg.what=MSG_JOIN_CLICK;
									msg.obj = position;
									actionHandler.sendMessage(msg);
								}else{
									Toast.makeText(appContext, "赴约已满", Toast.LENGTH_SHORT).show();
								}
							}else{//已经报名
								Toast.makeText(appContext, "您已经赴约了", Toast.LENGTH_SHORT).show();
							}
						} else {
							DialogHelper.showBindPhoneDialog(InvitesListActivity.this, null, "绑定手机号", 1, false, null, null);
						}
					} else {
						startActivity(new Intent(InvitesListActivity.this, UserLoginActivity.class));
						DialogHelper.animateNextPage(InvitesListActivity.this);
					}
				}
			});
			
			// The row click listener reads this tag to find which invite was tapped.
			holder.userName.setTag(invite);
			return convertView;
		}
		
		/**
		 * Holds the child views looked up once when a row is inflated.
		 */
		public class ViewHolder {
			//头像
			CircleImageView avatar;
			//昵称
			TextView userName;
			//距离
			TextView distanceText;
			//主题
			TextView themeText;
			//时间
			TextView timeText;
			//付款方式
			TextView payTypeText;
			//赴约人数
			TextView participantText;
			//图片
			ImageView imageView;
			//关注
			TextView followText;
			//赴约
			TextView joinText;
			//已满标识
			TextView fullText;
			//性别
			ImageView sexImage;
			RelativeLayout sexAgeLayout;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes registerLocationReceiver. The null check covers a destroy before registration
		// ran.
		if(locationReceiver!=null){
			unregisterReceiver(locationReceiver);
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // needRefresh is set before leaving for the detail or add-invite page; while it is set,
	    // each return reloads page 1.
	    if(needRefresh){
	    	onRefresh();
	    }
	    // Runs on every resume, whether or not a reload happened.
	    com.a.a.AppTrack.countViewWithTitle("InviteListPage", "约酒列表页", "ozsru="+appContext.getTrackingId());
	  }
}
