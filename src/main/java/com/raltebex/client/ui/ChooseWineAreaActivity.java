/*
 * Lets the user filter wines by scene, food and price, shows each pick as a tag, and loads the
 * matching wines page by page. onCreate builds the views and then fetches the filter theme on a
 * worker thread. themeHandler turns that theme into three lists of option names for the expandable
 * list. Each pick or tag removal updates selectedTags and calls loadWines for page 1, and
 * scrolling to the footer asks for the next page. Each wine reply reaches wineHandler on the main
 * thread, which drops replies from an older filter, replaces or appends rows, sets the footer text
 * and refreshes all three adapters.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.adapter.ExpandableWineAdapter;
import com.raltebex.client.adapter.TagAdapter;
import com.raltebex.client.adapter.WineListAdapter;
import com.raltebex.client.bean.ChooseWineList;
import com.raltebex.client.bean.ChooseWineTheme;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.expandlegridlistview.AbstractSlideExpandableListAdapter.OnSlideFinishedListener;
import com.raltebex.client.view.expandlegridlistview.ActionSlideExpandableListView;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 选酒专区页面,主要用户筛选划分专区,渲染视图,绑定事件
 */
public class ChooseWineAreaActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * MSG_LOADED, MSG_ERROR_TEXT and MSG_EXCEPTION go in Message.what for both handlers.
	 * MSG_FIRST_PAGE and MSG_NEXT_PAGE travel in arg1 of wine replies and decide whether rows are
	 * replaced or appended.
	 */
	private static final int MSG_LOADED = 0;// 数据加载完毕
	private static final int MSG_ERROR_TEXT = 1;// 业务错误
	private static final int MSG_EXCEPTION = 2;// 加载异常
	private static final int MSG_FIRST_PAGE = 3;// 加载第一页
	private static final int MSG_NEXT_PAGE = 4;// 加载下一页
	/**
	 * The rows loaded so far. A first page replaces it and later pages extend it, and comparing
	 * its total with list.size() decides whether more pages remain.
	 */
	private ChooseWineList wineList;
	private ActionSlideExpandableListView expandListView;// 筛选用的可展开列表
	private GridView tagGridView;// 筛选对应的标签展示视图
	private View footerView;// 就是脚，定位在listView视图末尾，用在显示提示“加载中”
	private ProgressBar footProgress;
	private TextView footMoreText;// 上拉自动加载时显示加载中，最后显示加载结果
	private TextView tagTipText;// 默认显示文字提示，第一次选择标签后，标签展示，隐藏提示

	private TextView titleText;
	private ImageView leftImageView;

	private RelativeLayout contentLayout;
	private RelativeLayout loadDataLayout;
	private ChooseWineTheme theme;// 主题
	/**
	 * Index 0 holds scene names, 1 food names and 2 price names, in the same order as the theme's
	 * lists, so item i of group g maps back to entry i of that theme list.
	 */
	private List<List<String>> themeOptions;// 转换后的主题，用于三排组合视图
	private TagAdapter tagAdapter;// 筛选主题所对应的标签展示列表的适配器

	private ExpandableWineAdapter groupAdapter;// 可展开主题列表的适配器
	private WineListAdapter wineListAdapter;// 酒卡片列表的适配器
	// 价格分组选择的价格上下限
	private int minPrice;
	/**
	 * Filled from the slide callback only when the price group reports itemPosition -1. A value of
	 * -1 is sent to the server as an empty string.
	 */
	private int maxPrice;

	@SuppressLint("UseSparseArrays")
	private Map<Integer, Integer> selectedTags = new HashMap<Integer, Integer>();// 选择的标签
	public boolean loading = false;
	private boolean canLoadMore = true;
	/**
	 * One-based page sent as page_index. It is reset to 1 for each new filter, raised before a
	 * next-page request and lowered again when that request fails, so a retry asks for the same
	 * page.
	 */
	private int pageIndex = 1;
	private int loadGeneration = 0;// 每次重新筛选时递增，用于丢弃旧筛选条件的加载结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosewinearea);
		initViews();
		initData();
	}

	/**
	 * initViews(初始化布局)
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		loadDataLayout = (RelativeLayout) findViewById(R.id.load_data_layout);
		tagTipText = (TextView) findViewById(R.id.tv_tagtip);
		// 添加一个listView的footer来显示加载等待进度
		expandListView = (ActionSlideExpandableListView) this
				.findViewById(R.id.expandlegridlistview);
		// 传入当前activity实例
		expandListView.setActivity(this);
		// Added as the list's last row, so the scroll listener can compare its position with the
		// last visible position to detect that the user has reached the end.
		footerView = View.inflate(this, R.layout.listview_footer, null);
		footProgress = (ProgressBar) footerView
				.findViewById(R.id.listView_foot_progress);
		footMoreText = (TextView) footerView
				.findViewById(R.id.listView_foot_more);
		expandListView.addFooterView(footerView);
		footProgress.setVisibility(View.GONE);
		footMoreText.setText("已加载全部");
		// 标题
		leftImageView = (ImageView) this
				.findViewById(R.id.titile_left_imageview);
		leftImageView.setOnClickListener(this);
		// 设置listView监听器
		expandListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (loading) {
				} else {
					try {
						int lastVisPos = view
								.getPositionForView(ChooseWineAreaActivity.this.footerView);
						// The footer is visible and the one-second lock is off. Example: with 20
						// of 45 wines loaded, pageIndex goes from 1 to 2 and page 2 is requested.
						if (lastVisPos == view.getLastVisiblePosition()
								&& canLoadMore) {
							// 底部条目等加载更多
							if (wineList.total > wineList.list.size()) {
								// 加载更多
								pageIndex++;
								loadWines(MSG_NEXT_PAGE, pageIndex);
								// Blocks further next-page requests until loadMoreResetHandler
								// fires one second later, so repeated scroll-state changes at the
								// bottom do not send duplicate requests.
								canLoadMore = false;
								loadMoreResetHandler.sendEmptyMessageDelayed(0,
										1_000);
							}
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (loading) {
				}
			}
		});
		// 定制下标签部分
		tagGridView = (GridView) findViewById(R.id.gv_choosentags);
		// 去掉点击时候的粘黄
		tagGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 因为没有选择显示啥，所以在布局中隐藏，
		tagGridView.setVisibility(View.GONE);
		// Shares the same selectedTags map the activity edits.
		tagAdapter = new TagAdapter(this, selectedTags);
		tagGridView.setAdapter(tagAdapter);
		// wineList is still null here because initViews runs before initData; refreshAdapters
		// later passes the loaded list through setWineList.
		wineListAdapter = new WineListAdapter(wineList, this);
		// The three headers follow the order of themeOptions and of the group keys 0, 1 and 2 read
		// in fillSelectedIds.
		groupAdapter = new ExpandableWineAdapter(
				new String[] { "啥场合？", "吃啥菜？", "一瓶酒的预算？" }, this,
				wineListAdapter);
		// 设置标题
		titleText = (TextView) this.findViewById(R.id.titile_text);
		titleText.setText("选酒专区");
	}

	private void setupGroupList() {
		// The callback runs each time the user finishes a pick in any group, and the tag adapter
		// is passed along with it.
		expandListView.setExpandableItems(groupAdapter, themeOptions,
				new OnSlideFinishedListener() {

					@Override
					public void onSlideFinished(int groupPosition,
							int itemPosition, int price1, int price2) {
						// 一些通用设置
						// itemposition==-1则为选择了价格分组
						if (itemPosition == -1) {
							// 分上下限
							minPrice = price1;
							maxPrice = price2;
						}
						// 然后是单独设置
						if (selectedTags.get(groupPosition) == null) {
							selectedTags.put(groupPosition, itemPosition);
						} else {
							selectedTags.put(groupPosition, itemPosition);
						}
						// 最后渲染视图
						if (selectedTags.isEmpty()) {
							tagGridView.setVisibility(View.GONE);
							tagTipText.setVisibility(View.VISIBLE);
						} else {
							tagGridView.setVisibility(View.VISIBLE);
							tagTipText.setVisibility(View.GONE);
						}
						tagAdapter.setData(selectedTags, themeOptions,
								minPrice, maxPrice);
						tagAdapter.notifyDataSetChanged();
						wineListAdapter.notifyDataSetChanged();
						// 根据用户本次选择,修改标签和从服务器获得相应的列表
						pageIndex = 1;
						loadWines(MSG_FIRST_PAGE, pageIndex);
					}
				}, tagAdapter);
		groupAdapter.notifyDataSetChanged();
	}

	/**
	 * Gives the scroll listener an empty list to read before the first reply arrives.
	 */
	private void initData() {
		wineList = new ChooseWineList();
		wineList.list = new ArrayList<>();
		// 加载主题，也就是筛选项
		loadTheme();
	}

	/**
	 * The argument is a group position key. An unknown key returns without reloading; otherwise
	 * the view updates and the page-1 reload match a new pick.
	 */
	public void removeTag(int deletetagid) {
		if (selectedTags.containsKey(deletetagid)) {
			selectedTags.remove(deletetagid);
		} else {
			return;
		}
		if (selectedTags.isEmpty()) {
			tagTipText.setVisibility(View.VISIBLE);
			tagGridView.setVisibility(View.GONE);
		} else {
			tagTipText.setVisibility(View.GONE);
			tagGridView.setVisibility(View.VISIBLE);
		}
		tagAdapter.setData(selectedTags, themeOptions, minPrice, maxPrice);
		tagAdapter.notifyDataSetChanged();
		wineListAdapter.notifyDataSetChanged();
		// 根据用户本次选择,修改标签和从服务器获得相应的列表
		pageIndex = 1;
		loadWines(MSG_FIRST_PAGE, pageIndex);
	}

	@SuppressLint("HandlerLeak")
	private Handler themeHandler = new Handler() {

		// Copies only the display names, keeping list order so that positions line up with
		// sceneList, foodList and priceList.
		private List<List<String>> buildThemeOptions() {
			List<List<String>> themeslistlist = new ArrayList<List<String>>();
			{
				List<String> templist = new ArrayList<String>();
				for (int i = 0; i < theme.sceneList.size(); i++) {
					templist.add(theme.sceneList.get(i).scene_name);
				}
				themeslistlist.add(templist);
			}
			{
				List<String> templist = new ArrayList<String>();
				for (int i = 0; i < theme.foodList.size(); i++) {
					templist.add(theme.foodList.get(i).food_name);
				}
				themeslistlist.add(templist);
			}
			{
				List<String> templist = new ArrayList<String>();
				for (int i = 0; i < theme.priceList.size(); i++) {
					templist.add(theme.priceList.get(i).price_name);
				}
				themeslistlist.add(templist);
			}
			return themeslistlist;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hides the loading layout for every outcome, errors included, so the content area
			// shows.
			loadDataLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case MSG_LOADED:
				theme = (ChooseWineTheme) msg.obj;
				if (theme != null) {
					themeOptions = buildThemeOptions();
				}
				setupGroupList();// 渲染展开列表
				break;
			case MSG_ERROR_TEXT:
				String errMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(errMsg)) {
					Toast.makeText(ChooseWineAreaActivity.this, errMsg,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_EXCEPTION:
				((AppException) msg.obj).makeToast(ChooseWineAreaActivity.this);
				break;
			}
		}
	};

	private void refreshAdapters() {
		wineListAdapter.setWineList(wineList);
		wineListAdapter.notifyDataSetChanged();// 更新列表
		groupAdapter.notifyDataSetChanged();
		tagAdapter.notifyDataSetChanged();
		loading = false;
	}

	/**
	 * The request runs on a new thread with empty params, and its result is posted to themeHandler
	 * because views may only be touched on the main thread. Without a network there is only a
	 * toast and no request.
	 */
	private void loadTheme() {
		if (NetUtil.isNetworkAvailable(ChooseWineAreaActivity.this)) {
			loadDataLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			new Thread() {
				@Override
				public void run() {
					super.run();
					Message msg = Message.obtain();
					TreeMap<String, Object> params = new TreeMap<String, Object>();
					Result result;
					try {
						result = ApiHelper.request(
								ChooseWineAreaActivity.this, params,
								ApiUrls.CHOOSE_WINE_THEME, ChooseWineTheme.class);
						// Success 1 with a non-null object gives MSG_LOADED. Any other result
						// sends the server's err_msg as MSG_ERROR_TEXT, and an AppException
						// travels as MSG_EXCEPTION.
						if (result.getSuccess() == 1) {
							ChooseWineTheme theme = (ChooseWineTheme) result
									.getObject();
							if (theme != null) {
								msg.what = MSG_LOADED;
								msg.obj = theme;
							} else {
								msg.what = MSG_ERROR_TEXT;
								msg.obj = result.getErr_msg();
							}
						} else {
							msg.what = MSG_ERROR_TEXT;
							msg.obj = result.getErr_msg();
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = MSG_EXCEPTION;
						msg.obj = e;
					}
					themeHandler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(ChooseWineAreaActivity.this,
					R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only a first-page load starts a new generation; a next-page load reuses the current one, so
	 * it is dropped if a new filter starts meanwhile. The tags are copied on the calling thread so
	 * the worker reads a fixed set while the user keeps picking.
	 */
	private void loadWines(final int type, final int pageIndex) {
		if (type == MSG_FIRST_PAGE) {
			loadGeneration++;
		}
		final int generation = loadGeneration;
		final Map<Integer, Integer> tagsSnapshot = new HashMap<Integer, Integer>(
				selectedTags);
		if (NetUtil.isNetworkAvailable(ChooseWineAreaActivity.this)) {
			footProgress.setVisibility(View.VISIBLE);
			footMoreText.setText("加载中···");
			new Thread() {
				// -2 means the group is not picked. For price, -1 means a custom range.
				private int sceneId = -2;// -2 表示未选择
				private int foodId = -2;
				private int priceId = -2;

				@Override
				public void run() {
					super.run();
					Message msg = Message.obtain();
					TreeMap<String, Object> params = new TreeMap<String, Object>();
					fillSelectedIds();
					// With nothing picked, no request is made: an empty first page with total 0 is
					// posted directly and clears the list.
					if ((sceneId == -2) && (foodId == -2) && (priceId == -2)) {
						// 未选择任何条件
						ChooseWineList choosenwinelist = new ChooseWineList();
						choosenwinelist.list = new ArrayList<>();
						choosenwinelist.total = 0;
						// In wineHandler, what MSG_LOADED means success and arg1 carries MSG_FIRST_PAGE or
						// MSG_NEXT_PAGE. The error codes reuse MSG_ERROR_TEXT and MSG_EXCEPTION.
						msg.what = MSG_LOADED;
						msg.arg1 = MSG_FIRST_PAGE;
						msg.obj = choosenwinelist;
					} else {
						Result result;
						try {
							// Unpicked groups are sent as empty strings rather than left out.
							// Example: only scene 3 picked gives scene_id 3, food_id "" and
							// price_id "".
							if (sceneId == -2) {
								params.put("scene_id", "");
							} else {
								params.put("scene_id", sceneId);
							}
							if (foodId == -2) {
								params.put("food_id", "");
							} else {
								params.put("food_id", foodId);
							}
							if (priceId == -2) {
								params.put("price_id", "");
							} else {
								params.put("price_id", priceId);
							}
							if (minPrice == -1) {
								params.put("min_price", "");
							} else {
								params.put("min_price",
										Integer.valueOf(String.valueOf(minPrice)));
							}
							if ((maxPrice == -1)) {
								params.put("max_price", "");
							} else {
								params.put("max_price", Integer.valueOf(String
										.valueOf(maxPrice)));
							}
							params.put("page_index", pageIndex);
							// Every request asks for 20 rows.
							params.put("page_size", 20);
							result = ApiHelper.request(
									ChooseWineAreaActivity.this, params,
									ApiUrls.CHOOSE_WINE_LIST, ChooseWineList.class);
							if (result.getSuccess() == 1) {
								ChooseWineList choosenwinelist = (ChooseWineList) result
										.getObject();
								if (choosenwinelist != null) {
									msg.what = MSG_LOADED;
									msg.arg1 = type;
									msg.obj = choosenwinelist;
								} else {
									msg.what = MSG_ERROR_TEXT;
									msg.arg1 = type;
									msg.obj = result.getErr_msg();
								}
							} else {
								msg.what = MSG_ERROR_TEXT;
								msg.arg1 = type;
								msg.obj = result.getErr_msg();
							}
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = MSG_EXCEPTION;
							msg.arg1 = type;
							msg.obj = e;
						}
					}
					// Every reply carries its generation, errors included, so wineHandler can drop
					// outdated ones.
					msg.arg2 = generation;
					wineHandler.sendMessage(msg);
				}

				// Maps each snapshot entry back to a server id by parsing the id string at that
				// item position in the matching theme list. A custom price range gives priceId -1,
				// which is sent as a number because only -2 becomes an empty string.
				private void fillSelectedIds() {
					Set<Integer> keyset = tagsSnapshot.keySet();
					Iterator<Integer> it = keyset.iterator();
					while (it.hasNext()) {
						int groupPosition = it.next();
						int groupItemPosition = tagsSnapshot
								.get(groupPosition);
						switch (groupPosition) {
						case 0:
							sceneId = Integer
									.parseInt(theme.sceneList
											.get(groupItemPosition).scene_id);
							break;
						case 1:
							foodId = Integer
									.parseInt(theme.foodList
											.get(groupItemPosition).food_id);
							break;
						case 2:
							if (groupItemPosition == -1) {
								priceId = -1;
							} else {
								priceId = Integer
										.parseInt(theme.priceList.get(
												groupItemPosition).price_id);
							}
							break;
						}
					}
				}
			}.start();
		} else {
			Toast.makeText(ChooseWineAreaActivity.this,
					R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			loading = false;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler wineHandler = new Handler() {// 处理酒列表的加载结果
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Example: the user picks a scene (generation 1), then a food (generation 2) before
			// the first reply returns. The generation-1 reply fails this check and is ignored.
			if (msg.arg2 != loadGeneration) {
				return;
			}
			switch (msg.what) {
			case MSG_LOADED:// 加载成功
				ChooseWineList temp = (ChooseWineList) msg.obj;
				// state为1表示周围没有店铺
				if (temp.state == 1) {
					footProgress.setVisibility(View.GONE);
					footMoreText.setText("暂无数据");
					DialogHelper.showVerifyResultDialog(
							ChooseWineAreaActivity.this, "哎呀，你周围没有店铺呢，不能筛选哦~",
							"确定", null, 0);
					refreshAdapters();
					loading = false;
					return;
				}
				// 分页加载部分
				if (msg.arg1 == MSG_FIRST_PAGE) {
					wineList = temp;
				} else if (msg.arg1 == MSG_NEXT_PAGE) {
					wineList.total = temp.total;
					wineList.list.addAll(temp.list);
				}
				// 列表加载完毕
				if ((wineList.list == null) && (wineList.total == 0)) {
					footProgress.setVisibility(View.GONE);
					footMoreText.setText("暂无数据");
				} else if (((wineList.list != null) && (wineList.total == wineList.list
						.size()))) {
					footProgress.setVisibility(View.GONE);
					if (wineList.total == 0) {
						if (selectedTags != null && selectedTags.isEmpty()) {
							footMoreText.setText("已加载全部");
						} else {
							footMoreText.setText("矮油，要求别这么高嘛...换个标签试下？");
						}
					} else {
						footMoreText.setText("已加载全部");
					}
				} else if (wineList.list != null
						&& (wineList.total > wineList.list.size())) {
					footProgress.setVisibility(View.GONE);
					footMoreText.setText("更多");
				}
				refreshAdapters();
				break;
			case MSG_ERROR_TEXT:
				loading = false;
				// Undoes the increment made before the failed next-page request.
				if (msg.arg1 == MSG_NEXT_PAGE) {
					pageIndex--;
				}
				footProgress.setVisibility(View.GONE);
				footMoreText.setText("加载数据出错");
				Toast.makeText(ChooseWineAreaActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_EXCEPTION:
				loading = false;
				if (msg.arg1 == MSG_NEXT_PAGE) {
					pageIndex--;
				}
				footProgress.setVisibility(View.GONE);
				footMoreText.setText("加载数据出错");
				((AppException) msg.obj)
						.makeToast(ChooseWineAreaActivity.this);
				break;
			}
		}
	};

	/**
	 * Re-enables next-page loading after the one-second lock. Returning false lets the Handler's
	 * own handleMessage run as well.
	 */
	private Handler loadMoreResetHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			canLoadMore = true;
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_left_imageview:
			// The title's left image and the back key both close the screen through the inherited
			// finishActivity.
			finishActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, passing the page names and a parameter built from
		// appContext.getTrackParam().
		com.a.a.AppTrack.countViewWithTitle("OptionWinePage", "选酒专区页",
				"ozsru=" + appContext.getTrackParam());
	}
}
