/*
 * Shows a paged, pull-to-refresh list of nearby shops fetched for the current latitude and
 * longitude, and opens a shop's goods list when a row is tapped. initViewsAndEvents builds the
 * views and registers a broadcast receiver for location changes, and onFirstUserVisible starts the
 * first load. loadShops sends a NearbyShopPageRequest for the current page, and its callback hands
 * results to appendShops, which replaces the list on page 1, appends on later pages and then
 * advances page. Pull down restarts at page 1, pull up fetches the next page while fewer shops are
 * shown than the server total, and a location broadcast refreshes with the new coordinates.
 */
package com.raltebex.client.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raltebex.api.request.NearbyShopPageRequest;
import com.raltebex.client.adapter.ShopListAdapter;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.bean.ShopListInfo;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.ui.MyGoodListActivity;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CateShopFragment extends BaseLazyFragment implements OnClickListener, PullToRefreshBase.OnRefreshListener2 {

	private static final String LOG_TAG = "NewShopFragment";

	private MainCateFragment cateFragment;
	private RadioButton cateRadio;
	private RadioButton shopRadio;
	private LinearLayout errorLayout;
	private AppContext appContext;
	private ShopListInfo shopListInfo;
	/**
	 * Backing list shared with the adapter: appendShops clears it for page 1 and grows it for
	 * later pages.
	 */
	private List<ShopListInfo.ShopInfo> shopInfos = new ArrayList<ShopListInfo.ShopInfo>();
	private ShopListAdapter adapter;
	private ResultCallback<ShopListInfo> apiCallback;
	private LocationChangeReceiver locationReceiver = null;
	/**
	 * Both coordinates start null and are set only by LocationChangeReceiver, then sent unchanged
	 * with every request.
	 */
	private String latitude;
	private String longitude;
	BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark);
	ListView listViewRefreshable;
	public PullToRefreshListView listView;
	public  boolean pullEnabled = true;
	/**
	 * Next page to request, where 1 means a fresh list; appendShops increments it after each
	 * successful load, so after pages 1 and 2 arrive it holds 3.
	 */
	public   int page = 1;
	private boolean loading = false;

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * The receiver is registered on the hosting activity, so onDestroyView must unregister it
	 * there.
	 */
	private void registerLocationReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CHANGE_LOCATON_INFO");

		locationReceiver = new LocationChangeReceiver();
		if (getActivity() != null)
			getActivity().registerReceiver(locationReceiver, intentFilter);
	}

	private void initViews() {
		cateFragment = new MainCateFragment();
		cateRadio = (RadioButton) getView().findViewById(R.id.rb_cate);
		shopRadio = (RadioButton) getView().findViewById(R.id.rb_shop);
		errorLayout = (LinearLayout) getView().findViewById(R.id.error_ll);
		cateRadio.setOnClickListener(this);

		adapter = new ShopListAdapter(getActivity(), shopInfos);
		listView = (PullToRefreshListView) getView().findViewById(R.id.home_shop_listView);
		// BOTH enables pull down (onPullDownToRefresh) and pull up (onPullUpToRefresh) on the same
		// list.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listViewRefreshable = listView.getRefreshableView();
		listViewRefreshable.setAdapter(adapter);

		listView.setOnRefreshListener(this);

		// Keeps the list still while a page is loading.
		listView.setScrollingWhileRefreshingEnabled(false);
		
		listViewRefreshable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// the shop is kept as the tag of the name view
				ShopListInfo.ShopInfo shop = null;
				if (view instanceof TextView) {
					shop = (ShopListInfo.ShopInfo) view.getTag();
				} else {
					TextView tv = (TextView) view.findViewById(R.id.item_shop_name);
					// If neither the tapped view nor its item_shop_name child carries a tag, shop
					// stays null and the tap is ignored.
					if (tv != null)
						shop = (ShopListInfo.ShopInfo) tv.getTag();
				}

				if (shop != null && getActivity() != null) {
					Bundle bundle = new Bundle();
					// The id is turned into a string by concatenation, e.g. 42 becomes "42".
					bundle.putString("shop_id", "" + shop.shop_id);
					bundle.putString("is_business", shop.is_business);
					bundle.putString("is_busy", shop.is_busy);
					appContext.startActivityWithExtras(getActivity(), MyGoodListActivity.class, bundle);
				}
			}
		});

	}

	public void loadShops() {
		// Offline: no request is sent, and the retry handler restarts from page 1.
		if (!NetUtil.isNetworkAvailable(getActivity())) {
			toggleNetworkError(true, new OnClickListener() {
				@Override
				public void onClick(View v) {
					page = 1;
					loadShops();
				}
			});
			return;
		}
		
		// Page and coordinates are read at call time, so a location that arrived earlier is used
		// here.
		ApiRequest<JSONObject> api = new NearbyShopPageRequest(page, latitude, longitude);
		RootResultLoader<ShopListInfo> warpperApi = new RootResultLoader<ShopListInfo>(api);
		apiCallback = new ResultCallback<ShopListInfo>() {

			@Override
			public void deliverSuccess(RootResult<ShopListInfo> data) {
				// Only a success flag of 1 updates the list. Any other value just ends the refresh
				// and hides the spinner.
				if (data.mSuccess == 1) {
					// shopListInfo is kept so onPullUpToRefresh can compare the shown count with
					// its total.
					shopListInfo = data.mData;
					if (shopListInfo != null && shopListInfo.list != null)
						appendShops(shopListInfo.list);
					loading = false;
					toggleShowLoading(false);
					// A missing body or a server total of 0 shows the empty view.
					if(shopListInfo == null || shopListInfo.total == 0)
						toggleShowEmpty(true,"很抱歉，没有找到相关内容",null);
				} else {
					// A non-success result leaves the list and page unchanged.
					listView.onRefreshComplete();
					loading = false;
					toggleShowLoading(false);
				}
			}

			@Override
			public void deliverFailure(int errorCode, String errorMsg) {
				// Failure shows a toast for the code, ends the refresh and offers a retry that
				// starts again at page 1.
				AppException.http(errorCode).makeToast(getActivity());
				listView.onRefreshComplete();
				loading = false;
				toggleShowLoading(false);

				toggleShowError(true, "请求超时，请稍后重试...", new OnClickListener() {

					@Override
					public void onClick(View v) {
						page = 1;
						loadShops();
					}
				});
			}
		};
		warpperApi.load(apiCallback,ShopListInfo.class);
	}

	private void appendShops(List<ShopListInfo.ShopInfo> list) {
		// Clearing on page 1 makes a pull-down replace the list instead of duplicating it; e.g.
		// page 1 returning 10 shops leaves exactly 10 entries and page becomes 2.
		if (!shopInfos.isEmpty() && page == 1)
			shopInfos.clear();
		if (list.isEmpty() && page == 1) {
		}

		if (page > 1 && !list.isEmpty()) {
			if (list.size() < 10) {
			}
		}

		shopInfos.addAll(list);
		// The adapter gets the same list instance, then is told to redraw.
		adapter.setShops(shopInfos);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		// Advancing only after a successful append means a failed page is requested again on the
		// next pull-up.
		page++;
	}

	private void refresh() {
		// Resetting to 1 makes appendShops discard the current list when the result arrives.
		page = 1;
		loadShops();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// load the next page only while fewer shops than the total are shown
		if (shopListInfo != null && shopInfos.size() < shopListInfo.total) {
			loadShops();
		} else {
			// Before the first successful load shopListInfo is null, so a pull-up also lands here;
			// the toast and onRefreshComplete run 500 ms later on the list's handler.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), "没有更多数据啦", Toast.LENGTH_SHORT).show();
					listView.onRefreshComplete();
				}
			}, 500);
		}
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.fragment_new_shop;
	}

	private class LocationChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("CHANGE_LOCATON_INFO")) {
				String address = intent.getStringExtra("name");
				// Coordinates arrive as string extras and replace the previous ones even if absent
				// (null).
				latitude = intent.getStringExtra("latitude");
				longitude = intent.getStringExtra("longitude");
				// Putting the list into its refreshing state runs the refresh listener, which
				// reloads with the new coordinates.
				listView.setRefreshing();
			}
		}
	}

	@Override
	protected void initViewsAndEvents() {
		Log.v(LOG_TAG, "initViewsAndEvents-------->>>");
		// appContext must be set before the item click listener can open a shop.
		appContext = (AppContext) getActivity().getApplication();
		initViews();
		// Registered after initViews because onReceive uses listView.
		registerLocationReceiver();
		Log.v(LOG_TAG, "onFirstUserVisible-------->>>");

	}

	@Override
	protected void onFirstUserVisible() {
		// The loading view is shown before the first request is sent.
		loading = true;
		if (loading) {
			toggleShowLoading(true);
		}

		loadShops();
	}

	@Override
	protected void onUserVisible() {

	}

	@Override
	protected void onUserInvisible() {

	}

	@Override
	public void onDestroyView() {
		if (locationReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(locationReceiver);
			// Nulling the field stops a second onDestroyView from unregistering again.
			locationReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	protected View getLoadingTargetView() {
		Log.v(LOG_TAG, "getLoadingTargetView-------->>>");
		// errorLayout is handed over as the target for loading views.
		return errorLayout;
	}

	@Override
	public void onClick(View v) {
		// Only rb_cate is wired to this listener: it asks the MainCateFragment built in initViews
		// to select page 0 and checks the shop radio.
		switch (v.getId()) {
		case R.id.rb_cate:
			cateFragment.selectPage(0);
			shopRadio.setChecked(true);
			
			break;
		}
	}

}
