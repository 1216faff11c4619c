/*
 * Runs the home screen: it finds the user's position, turns it into a place name, then loads an ad
 * banner, a grid of operation entries and a paged grid of goods. Location results from the
 * location helper and from a background reverse-geocoding thread arrive on messageHandler, and
 * each geocode outcome ends in refreshHomeData, which resets paging and fires the ad and goods
 * requests. Their callbacks fill homeAd, goodsPage and goodsList and redraw the views, while
 * setViewState switches between content, loading, no-network and request-error layouts. A
 * broadcast receiver and a busy-state observer trigger reloads from outside.
 */
package com.raltebex.client.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.raltebex.api.request.HomeBannerRequest;
import com.raltebex.api.request.HotGoodsPageRequest;
import com.raltebex.client.adapter.GoodsListAdapter;
import com.raltebex.client.adapter.HomeAdGridAdapter;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.bean.GeoCoderInfo;
import com.raltebex.client.bean.HomeAd;
import com.raltebex.client.bean.LocationInfo;
import com.raltebex.client.bean.MyCurrentLocationInfo;
import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.FloatingViewManager;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.location.BaiduLocationHelper;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.prefs.HomePrefs;
import com.raltebex.client.state.BusyStateManager;
import com.raltebex.client.state.listener.StateObserver;
import com.raltebex.client.ui.ChangePositionActivity;
import com.raltebex.client.ui.GoodsDetailsActivity;
import com.raltebex.client.ui.SearchShopGoodsActivity;
import com.raltebex.client.ui.WebViewActivity;
import com.raltebex.client.view.HeaderGridView;
import com.raltebex.client.view.MyListView;
import com.raltebex.client.view.banner.ConvenientBanner;
import com.raltebex.client.view.banner.holder.BannerHolderCreator;
import com.raltebex.client.view.banner.holder.impl.BannerHolder;
import com.raltebex.client.view.banner.indicator.PageSelectedListener;
import com.lordebex.raltebex.R;
import com.baidu.mobstat.StatService;
import com.a.a.AppTrack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Implements the click listener for the reload button, location label, footer and search box, and
 * the observer for busy-state changes. All view fields are null until onActivityCreated binds
 * them, so every other method assumes that setup has run.
 */
public class MainHomeFragment extends GlobalFragment implements View.OnClickListener, StateObserver {


    public static final String TAG = "MainHomeFragment";

    private EditText searchInput;
    private TextView locationText;

    private ProgressBar loadProgress;

    public PullToRefreshGridView shopListView;

    private ConvenientBanner bannerView;
    private MyListView entryGrid;

    private TextView errorText;

    private RelativeLayout errorLayout;

    private RelativeLayout errorContainer;

    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;

    private ImageView errorIcon;

    private TextView reloadButton;
    private ImageView loadingIcon;

    private RelativeLayout headTopLayout;
    private LinearLayout footerLayout;
    private AppContext appContext;
    /**
     * Static, so the popup reference outlives this fragment instance; onDestroy dismisses it if it
     * was ever shown.
     */
    private static FloatingViewManager guidePopup = null;
    private GoodsListAdapter shopAdapter;

    private HeaderGridView shopGridView;
    private HomeAdGridAdapter entryAdapter;
    private View headerView;
    private View footerView;
    private ResultCallback<HomeAd> adCallback;

    private ResultCallback<MyGoodsList> goodsCallback;

    /**
     * Latest ad payload from a successful banner request; it stays null until one succeeds, and
     * showBanner then draws an empty banner.
     */
    private HomeAd homeAd;

    /**
     * Latest goods page; its proCount is the total number of goods, which the pull-up listener
     * compares against the loaded count.
     */
    private MyGoodsList goodsPage;

    private List<String> bannerPics;

    /**
     * The MSG_ codes serve twice: as messageHandler message codes and as setViewState codes, where
     * 0 shows content, 2 shows the no-network layout and 3 shows the request-error layout. State
     * 1, the loading layout, has no named constant.
     */
    private static final int MSG_LOADED = 0;

    private static final int MSG_ERROR_TEXT = 11;

    private static final int MSG_EXCEPTION = 2;

    private static final int MSG_CHANGE_POSITION = 3;

    /**
     * Every goods item loaded so far across all pages; the adapter is built on this same list, and
     * page 1 clears it before refilling.
     */
    private List<MyGoodsList.Goods> goodsList = new ArrayList<MyGoodsList.Goods>();

    private BaiduLocationHelper locationHelper;

    private BDLocation baiduLocation;

    private LinearInterpolator loadingInterpolator;

    private Animation loadingAnim;

    /**
     * Text form of the latest fix or of the coordinates from a location-change broadcast.
     */
    private String latitudeText;

    private String longitudeText;

    private LocationChangeReceiver locationReceiver = null;

    private HomePrefs guideState;

    /**
     * Replaced by homeAd.lbs_list in showEntries; the entry adapter is given the new list each
     * time.
     */
    private List<HomeAd.LBS_list> entries = new ArrayList<HomeAd.LBS_list>();

    private MyCurrentLocationInfo currentLocation = new MyCurrentLocationInfo();

    private LocationInfo customLocation = new LocationInfo();

    /**
     * Next goods page to request, 1-based; refreshHomeData and onChanged set it back to 1 and
     * appendGoods raises it after each delivered page.
     */
    private int pageIndex = 1;



    /**
     * Receives messages from the location helper (100, 200), from reverseGeocode (300, 400, 500)
     * and from the failure dialog's confirm button (MSG_CHANGE_POSITION). Several cases read
     * getActivity() first, since messages can arrive after the fragment has left its activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOADED:
                    showBanner();
                    showEntries();
                    showGuide();
                    break;
                case MSG_EXCEPTION:
                    if (msg.obj != null && getActivity() != null) {
                        AppException appException = (AppException) msg.obj;
                        appException.makeToast(getActivity());
                    }
                    showBanner();
                    break;
                case MSG_CHANGE_POSITION:
                    if (getActivity() != null) {
                        appContext.startActivity(getActivity(), ChangePositionActivity.class);
                    }
                    break;
                case MSG_ERROR_TEXT:
                    String error = (String) msg.obj;
                    if (!TextUtils.isEmpty(error) && getActivity() != null) {
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                    showBanner();
                    break;
                // 100 and 200: result of the location helper
                case 100:
                    // The helper is stopped before the fix is used; a null fix leaves the label
                    // and progress bar as they were and starts no request.
                    if (locationHelper != null) {
                        locationHelper.stop();
                    }
                    // The same fix goes into currentLocation as numbers and into customLocation as
                    // text, and reverse geocoding then reports back here through 300, 400 or 500.
                    baiduLocation = (BDLocation) msg.obj;
                    if (baiduLocation != null) {
                        latitudeText = baiduLocation.getLatitude() + "";
                        longitudeText = baiduLocation.getLongitude() + "";
                        currentLocation.setLatitude(baiduLocation.getLatitude());
                        currentLocation.setLongitude(baiduLocation.getLongitude());
                        customLocation.setCustom_latitude(baiduLocation.getLatitude() + "");
                        customLocation.setCustom_longitude(baiduLocation.getLongitude() + "");
                        reverseGeocode(baiduLocation.getLatitude(), baiduLocation.getLongitude());
                    }
                    break;
                case 200:
                    if (locationHelper != null) {
                        locationHelper.stop();
                    }
                    // The label is shown with the failure text and the user is offered a dialog
                    // whose button sends MSG_CHANGE_POSITION back here to open manual position
                    // selection. Home data is not loaded on this path.
                    locationText.setVisibility(View.VISIBLE);
                    loadProgress.setVisibility(View.GONE);
                    locationText.setText(R.string.location_failed);
                    if (getActivity() != null) {
                                    DialogHelper.showVerifyResultDialog(getActivity(), "定位不成功，请手动定位...", "确定",
                                            messageHandler, MSG_CHANGE_POSITION);
                    }
                    break;
                // 300, 400 and 500: result of the reverse geocoding
                case 300:
                    // The app-wide location is updated with both the geocode result and the raw
                    // fix. The label prefers the first POI name, then the fix's street, then the
                    // failure text; for example a result with pois ["A", "B"] shows "A".
                    GeoCoderInfo geoCoderInfo = (GeoCoderInfo) msg.obj;
                    appContext.updateLocation(geoCoderInfo, baiduLocation);
                    if (geoCoderInfo.result != null && geoCoderInfo.result.pois != null && !geoCoderInfo.result.pois.isEmpty()) {
                        locationText.setText(geoCoderInfo.result.pois.get(0).name);
                    } else if (baiduLocation != null && (baiduLocation.getStreet() != null)) {
                        locationText.setText(baiduLocation.getStreet());
                    } else {
                        locationText.setText(R.string.location_failed);
                    }
                    locationText.setVisibility(View.VISIBLE);
                    loadProgress.setVisibility(View.GONE);
                    refreshHomeData();
                    break;
                // Reached when the geocoder answered with a non-zero status or an unparseable
                // body. The dialog still offers manual positioning, and the app location is
                // updated from the raw fix alone before loading home data anyway.
                case 400:
                    locationText.setVisibility(View.VISIBLE);
                    loadProgress.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        DialogHelper.showVerifyResultDialog(getActivity(), "定位不成功，请手动定位...", "确定",
                                messageHandler, MSG_CHANGE_POSITION);
                    }
                    if (baiduLocation != null && baiduLocation.getStreet() != null && currentLocation != null && customLocation != null) {
                        locationText.setText(baiduLocation.getStreet());
                    } else {
                        locationText.setText(R.string.location_failed);
                    }
                    appContext.updateLocation(null, baiduLocation);
                    refreshHomeData();
                    break;
                // Reached when the request threw an AppException or the body was not valid JSON;
                // it is handled like 400, with the same dialog, label choice, location update and
                // data load.
                case 500:
                    if (getActivity() != null) {
                        DialogHelper.showVerifyResultDialog(getActivity(), "定位不成功，请手动定位...", "确定",
                                messageHandler, MSG_CHANGE_POSITION);
                    }
                    locationText.setVisibility(View.VISIBLE);
                    loadProgress.setVisibility(View.GONE);
                    if (baiduLocation != null && (baiduLocation.getStreet() != null) && currentLocation != null && customLocation != null) {
                        locationText.setText(baiduLocation.getStreet());
                    } else {
                        locationText.setText(R.string.location_failed);
                    }
                    appContext.updateLocation(null, baiduLocation);
                    refreshHomeData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called with the banner page index: it opens that ad's URL in the web view with the bottom
     * bar shown, then logs the banner id. The log line carries a login tag only when a user id is
     * set. It reads ad_list.get(position) without a range check, so the index must stay within
     * ad_list.
     */
    private PageSelectedListener bannerListener = new PageSelectedListener() {

        @Override
        public void onIndicatorSelected(int position) {

            if (homeAd != null && homeAd.ad_list != null && homeAd.ad_list.size() > 0) {
                if (homeAd.ad_list.get(position) != null) {
                    if (!TextUtils.isEmpty(homeAd.ad_list.get(position).ad_url)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("web_url", homeAd.ad_list.get(position).ad_url);
                        bundle.putBoolean("isShowBottom", true);
                        appContext.startActivityWithExtras(getActivity(), WebViewActivity.class, bundle);
                    }
                }

                if (appContext.isUserIdNull()) {
                    AppTrack.countClickWithTitle("HomePage", "首页", "首页bannerId" + homeAd.ad_list.get(position).ad_id, null);
                } else {
                    AppTrack.countClickWithTitle("HomePage", "首页", "首页bannerId" + homeAd.ad_list.get(position).ad_id, "ozsru=" + appContext.getLoginId());
                }
            }
        }
    };

    /**
     * Pull-down restarts from page 1 and reloads both ads and goods. Pull-up asks for the next
     * page only while fewer goods are loaded than proCount; for example with proCount 25 and 10
     * loaded it loads page 2, and with 25 of 25 it shows a no-more-data toast and ends the refresh
     * animation itself, since no callback will.
     */
    private PullToRefreshBase.OnRefreshListener2<GridView> refreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            refreshHomeData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            if (goodsPage != null && goodsList.size() < goodsPage.proCount) {
                loadGoodsPage();
            } else {
                Toast.makeText(getActivity(), R.string.pullToRefre_comm_no_data, Toast.LENGTH_SHORT).show();
                shopListView.onRefreshComplete();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myfragment_main_home, null, false);
        return view;
    }

    /**
     * The order matters: appContext is needed by initHeaderViews, loadProgress from
     * initLoadingViews is used in initHeaderViews, headerView from initHeaderViews is needed by
     * initEntryGrid and initShopGrid, and initLocation calls setViewState, which touches the grid.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        appContext = (AppContext) getActivity().getApplication();

        // Registered here and unregistered in onDestroyView, so onChanged can only fire while the
        // view exists.
        BusyStateManager.getInstance().register(this);
        initLoadingViews();

        initHeaderViews();

        initEntryGrid();

        initShopGrid();

        initLocation();

        registerLocationReceiver();
    }

    /**
     * Binds the shared loading and error layout that setViewState toggles; the reload button's
     * clicks go to onClick.
     */
    private void initLoadingViews() {

        loadProgress = (ProgressBar) getView().findViewById(R.id.load_progress);

        errorLayout = (RelativeLayout) getView().findViewById(R.id.common_error_layout);

        errorContainer = (RelativeLayout) getView().findViewById(R.id.rl_err_layout);

        loadingLayout = (LinearLayout) getView().findViewById(R.id.ll_loading_layout);

        errorIcon = (ImageView) getView().findViewById(R.id.iv_error);

        errorText = (TextView) getView().findViewById(R.id.tv_err_text);

        loadingIcon = (ImageView) getView().findViewById(R.id.iv_wai);

        reloadButton = (TextView) getView().findViewById(R.id.tv_reload_btn);

        reloadButton.setText("重新加载");

        reloadButton.setOnClickListener(this);

    }

    /**
     * With a cached street the label is shown at once; otherwise the label is hidden and the
     * progress bar spins until a location message arrives. The header and footer views are
     * inflated here but only attached to the grid in initShopGrid.
     */
    private void initHeaderViews() {

        locationText = (TextView) getView().findViewById(R.id.title_center_text);

        locationText.setOnClickListener(this);

        if (appContext.getCurrentLocation() != null && appContext.getCurrentLocation().getStreet() != null) {
            locationText.setText(appContext.getCurrentLocation().getStreet());
            locationText.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
        } else {
            locationText.setText(getActivity().getResources().getString(R.string.location_failed));
            locationText.setVisibility(View.GONE);
            loadProgress.setVisibility(View.VISIBLE);
        }

        // The loading animation is given a linear interpolator and is started on loadingIcon in
        // the loading state.
        loadingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim);
        loadingInterpolator = new LinearInterpolator();
        loadingAnim.setInterpolator(loadingInterpolator);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.home_head_ad_act, null);
        bannerView = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);

        headTopLayout = (RelativeLayout) headerView.findViewById(R.id.home_head_rl);

        emptyLayout = (LinearLayout) headerView.findViewById(R.id.product_null_ll);

        searchInput = (EditText) headerView.findViewById(R.id.home_et_search);
        searchInput.setOnClickListener(this);

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.home_footer_view, null);

        footerLayout = (LinearLayout) footerView.findViewById(R.id.footer_view);

        footerLayout.setOnClickListener(this);

    }

    /**
     * Entry taps open the tapped operation's URL and log its id, but only when that URL is
     * non-empty. The item is read from homeAd.lbs_list by position, which relies on the adapter
     * showing that same list in the same order.
     */
    private void initEntryGrid() {

        entryGrid = (MyListView) headerView.findViewById(R.id.home_gridview_tab);

        entryAdapter = new HomeAdGridAdapter(getActivity(), R.layout.home_gridview_item, entries);

        entryGrid.setAdapter(entryAdapter);


        entryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                if (homeAd != null && homeAd.lbs_list != null) {
                    if (!TextUtils.isEmpty(homeAd.lbs_list.get(position).ope_url)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("web_url", homeAd.lbs_list.get(position).ope_url);
                        bundle.putBoolean("isShowBottom", true);
                        appContext.startActivityWithExtras(getActivity(), WebViewActivity.class, bundle);
                        if (appContext.isUserIdNull()) {
                            AppTrack.countClickWithTitle("HomePage", "首页", "运营专区ID" + homeAd.lbs_list.get(position).ope_id, null);
                        } else {
                            AppTrack.countClickWithTitle("HomePage", "首页", "运营专区ID" + homeAd.lbs_list.get(position).ope_id, "ozsru=" + appContext.getLoginId());
                        }
                    }
                }

            }
        });

    }

    /**
     * Rebuilds the picture list from homeAd's ads, or as an empty list when there is no ad data.
     * The list object is cleared and refilled in place rather than replaced after its first
     * creation.
     */
    protected void showBanner() {

        if (bannerPics != null) {
            bannerPics.clear();
        } else {
            bannerPics = new ArrayList<String>();
        }

        if (homeAd != null && homeAd.ad_list != null) {
            for (int i = 0; i < homeAd.ad_list.size(); i++) {
                bannerPics.add(homeAd.ad_list.get(i).ad_img);
            }
        }
        setupBanner(bannerPics);
    }

    /**
     * The first call, when the banner has no adapter yet, creates the pages with a placeholder
     * drawable and two indicator drawables and hooks up bannerListener; later calls only notify
     * the banner. Looping is on only for two or more pictures, so a single ad does not scroll.
     */
    private void setupBanner(List<String> bannerPics) {

        if (bannerView.getAdapter() == null) {
            bannerView.setPages(new BannerHolderCreator() {
                @Override
                public Object createHolder() {
                    return new BannerHolder();
                }
            }, bannerPics, null, R.drawable.ic_home_lbs_ac_bg).setOnPageSelectedListener(bannerListener).setPageIndicator(new int[]{R.drawable.page_indicator_white, R.drawable.page_indicator_focused_red});
        } else {
            bannerView.notifyDataSetChanged();
        }

        bannerView.setCanLoop(bannerPics.size() > 1);

    }

    /**
     * Mode.BOTH enables both pull-down refresh and pull-up paging, and scrolling is blocked while
     * a refresh runs. The banner and entry grid scroll with the goods as the grid's header.
     */
    private void initShopGrid() {

        shopListView = (PullToRefreshGridView) getView().findViewById(R.id.home_shop_listView);

        shopListView.setMode(PullToRefreshBase.Mode.BOTH);

        shopListView.setPullToRefreshOverScrollEnabled(false);

        shopListView.setScrollingWhileRefreshingEnabled(false);

        shopListView.setOnRefreshListener(refreshListener);

        shopGridView = (HeaderGridView) shopListView.getRefreshableView();

        shopGridView.addHeaderView(headerView);

        shopGridView.addFooterView(footerView);

        shopAdapter = new GoodsListAdapter(getActivity(), goodsList);

        shopGridView.setAdapter(shopAdapter);
        shopGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                // A goods item opens its details screen with its shop and goods ids; positions
                // past the last loaded item are ignored.
                if (position <= goodsList.size() - 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("shop_id", goodsList.get(position).shop_id);
                    bundle.putInt("goods_id", goodsList.get(position).goods_id);
                    appContext.startActivityWithExtras(getActivity(), GoodsDetailsActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Without a network the error layout is shown and nothing loads. Otherwise the loading layout
     * is shown and one of three paths runs: a cached location with a province loads data at once,
     * a cached location without one is reverse geocoded first, and no cached location starts a
     * fresh fix.
     */
    private void initLocation() {
        if (!NetUtil.isNetworkAvailable(getActivity())) {
            setViewState(MSG_EXCEPTION);
        } else {
            setViewState(1);
            if (appContext.getCurrentLocation() != null) {
                latitudeText = appContext.getCurrentLocation().getLatitude() + "";
                longitudeText = appContext.getCurrentLocation().getLongitude() + "";
                if (appContext.getCurrentLocation().getProvince() != null) {
                    refreshHomeData();
                } else {
                    reverseGeocode(appContext.getCurrentLocation().getLatitude(), appContext.getCurrentLocation().getLongitude());
                }
            } else {
                startLocating();
            }
        }
    }

    /**
     * Does nothing unless the ad payload has an entries list; the goods adapter is also notified,
     * since the entry grid sits in its header.
     */
    protected void showEntries() {
        if (homeAd != null && homeAd.lbs_list != null) {
            entries = homeAd.lbs_list;
            entryAdapter.setItems(entries);
            entryAdapter.notifyDataSetChanged();
            shopAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows the change-address guide popup at most once per fragment instance, since guideState is
     * set on the first call, and only while the stored home count is 0. The popup shows the
     * current label text, and the count is then stored as 1.
     */
    private void showGuide() {

        if (guideState == null && getActivity() != null) {
            guideState = new HomePrefs(getActivity());
            int count = guideState.getHomeCount();
            if (count == 0) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_changeaddr_guid, null);
                TextView home_guid_location = (TextView) view.findViewById(R.id.home_guid_location);
                if (home_guid_location != null && locationText.getText() != null) {
                    home_guid_location.setText(locationText.getText().toString());
                } else {
                    home_guid_location.setText(getActivity().getResources().getString(R.string.location_failed));
                }
                guidePopup = FloatingViewManager.getInstance();
                guidePopup.show(getActivity(), view);
                guideState.incrementHomeCount(++count);
            }
        }
    }

    /**
     * The receiver is only created and registered when an activity is attached; onDestroyView
     * unregisters it under the same condition.
     */
    private void registerLocationReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHANGE_LOCATON_INFO");

        if (getActivity() != null) {
            locationReceiver = new LocationChangeReceiver();
            getActivity().registerReceiver(locationReceiver, intentFilter);
        }

    }

    /**
     * On the location-change action it takes the place name and coordinates from the extras, shows
     * the name, scrolls the grid to the top and reloads home data from page 1.
     */
    private class LocationChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("CHANGE_LOCATON_INFO")) {

                String name = intent.getStringExtra("name");
                latitudeText = intent.getStringExtra("latitude");
                longitudeText = intent.getStringExtra("longitude");

                locationText.setText(name);

                shopGridView.setSelection(0);

                refreshHomeData();

            }
        }
    }

    /**
     * A fix is requested only with a network; the helper reports to messageHandler with 100 on
     * success or 200 on failure.
     */
    private void startLocating() {
        if (getActivity() != null) {
            if (NetUtil.isNetworkAvailable(getActivity())) {
                locationHelper = new BaiduLocationHelper(getActivity(), messageHandler);
                locationHelper.start(getActivity());
            } else {
                setViewState(MSG_EXCEPTION);
            }
        }
    }

    /**
     * Each state sets the grid, the shared error layout, the error container and the loading area
     * together, and every state except loading stops the spinner. Only the no-network state also
     * reveals the location label in place of its progress bar; any code other than 0 to 3 is
     * ignored.
     */
    private void setViewState(int currentState) {
        switch (currentState) {
            case MSG_LOADED:
                shopListView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                loadingIcon.clearAnimation();
                break;
            case 1:
                loadingIcon.clearAnimation();
                loadingIcon.startAnimation(loadingAnim);
                shopListView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorContainer.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                break;
            case MSG_EXCEPTION:
                locationText.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);
                shopListView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorContainer.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                errorIcon.setImageResource(R.drawable.wifi);
                errorText.setText("世界上最遥远的距离就是木有网...");
                loadingIcon.clearAnimation();
                break;
            case MSG_CHANGE_POSITION:
                shopListView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorContainer.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                errorIcon.setImageResource(R.drawable.fuwuqi);
                errorText.setText("请求超时，请稍后重试...");
                loadingIcon.clearAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Page 1 replaces the list and later pages append to it. For example, page 1 with 10 items
     * leaves 10 and pageIndex 2, then page 2 with 5 leaves 15 and pageIndex 3. The column count is
     * reset to 2 because an empty result sets it to 1.
     */
    private void appendGoods(List<MyGoodsList.Goods> goods) {

        shopGridView.setNumColumns(2);

        if (!goodsList.isEmpty() && pageIndex == 1) {
            goodsList.clear();
        }

        if (goods.isEmpty() && pageIndex == 1) {
        }

        if (pageIndex > 1 && (!goods.isEmpty()) && goods.size() < 10) {
        }

        goodsList.addAll(goods);
        shopAdapter.setGoodsList(goodsList);
        shopAdapter.notifyDataSetChanged();
        // Ends the pull animation for both pull-down and pull-up requests.
        shopListView.onRefreshComplete();
        pageIndex++;
    }

    @Override
    public void onClick(View v) {

        // A new handler is made on each click; whatever message code it receives, it shows the
        // no-network layout.
        Handler delayHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                setViewState(MSG_EXCEPTION);
                return false;
            }
        });
        switch (v.getId()) {
            // Without a network the loading layout flashes for 300 ms before the no-network layout
            // returns. With a network, a missing location or province starts a new fix, and
            // otherwise the grid is put into refreshing mode to reload the data.
            case R.id.tv_reload_btn:
                if (!NetUtil.isNetworkAvailable(getActivity())) {
                    setViewState(1);
                    delayHandler.sendEmptyMessageDelayed(MSG_LOADED, 300);
                } else {
                    setViewState(MSG_LOADED);
                    if (appContext.getCurrentLocation() == null || StringUtils.isEmpty(appContext.getCurrentLocation().getProvince())) {
                        startLocating();
                    } else {
                        shopListView.setRefreshing();
                    }
                }
                break;
            case R.id.title_center_text:
                appContext.startActivity(getActivity(), ChangePositionActivity.class);
                break;

            case R.id.footer_view:
                // Forwards message code 1 to the application's handler, when one is set.
                if (appContext.getHandler() != null)
                    appContext.getHandler().sendEmptyMessage(1);

                break;
            case R.id.home_et_search:
                appContext.startActivity(getActivity(), SearchShopGoodsActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Both requests start at once and finish independently; the goods request reads pageIndex, so
     * it must be reset before the call.
     */
    private void refreshHomeData() {
        pageIndex = 1;
        loadHomeAd();
        loadGoodsPage();
    }

    /**
     * A reply with mSuccess 1 stores the payload and redraws the banner, entries and guide. Any
     * other reply, or a failed request, only redraws the banner from the previous homeAd, and a
     * failure also shows an HTTP error toast.
     */
    private void loadHomeAd() {

        ApiRequest<JSONObject> apiRequest = new HomeBannerRequest();

        RootResultLoader<HomeAd> asyncLoader = new RootResultLoader<HomeAd>(apiRequest);

        adCallback = new ResultCallback<HomeAd>() {
            @Override
            public void deliverSuccess(RootResult<HomeAd> data) {
                if (data.mSuccess == 1) {
                    homeAd = data.mData;

                    showHomeData();
                }else{
                    showBanner();
                }
            }

            @Override
            public void deliverFailure(int errorCode, String errorMessage) {
                showBanner();
                AppException appException = AppException.http(errorCode);
                appException.makeToast(getActivity());
            }
        };
        asyncLoader.load(adCallback, HomeAd.class);
    }

    /**
     * Does nothing when the fragment has no activity, and shows the no-network layout when there
     * is no network. A successful reply with a list appends it, shows the footer and header strip
     * and hides the empty layout; any other reply or a failure ends the pull animation and shows
     * the request-error layout.
     */
    private void loadGoodsPage() {

        if (getActivity()!=null){

            if(!NetUtil.isNetworkAvailable(getActivity())){
                setViewState(MSG_EXCEPTION);
            }else {
                ApiRequest<JSONObject> apiRequest = new HotGoodsPageRequest(pageIndex);

                RootResultLoader<MyGoodsList> asyncLoader = new RootResultLoader<MyGoodsList>(apiRequest);

                goodsCallback = new ResultCallback<MyGoodsList>() {
                    @Override
                    public void deliverSuccess(RootResult<MyGoodsList> data) {
                        if (data.mSuccess == 1) {
                            goodsPage = data.mData;
                            if (goodsPage != null && goodsPage.goodsList != null) {
                                appendGoods(goodsPage.goodsList);
                                footerView.setVisibility(View.VISIBLE);
                                headTopLayout.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                            }
                            // When the total count is 0, the grid drops to one column, the adapter
                            // is emptied and the empty-result layout replaces the footer and
                            // header strip. A missing goodsPage skips this check.
                            if (goodsPage != null && goodsPage.proCount == 0) {
                                shopGridView.setNumColumns(1);
                                shopAdapter.setGoodsList(null);
                                shopAdapter.notifyDataSetChanged();
                                footerView.setVisibility(View.GONE);
                                headTopLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            // The content state is shown for every reply with mSuccess 1,
                            // including one with no goods list.
                            setViewState(MSG_LOADED);
                        } else {
                            shopListView.onRefreshComplete();
                            setViewState(MSG_CHANGE_POSITION);
                        }
                    }

                    @Override
                    public void deliverFailure(int errorCode, String errorMessage) {
                        AppException appException = AppException.http(errorCode);
                        appException.makeToast(getActivity());
                        shopListView.onRefreshComplete();
                        setViewState(MSG_CHANGE_POSITION);
                    }
                };
                asyncLoader.load(goodsCallback, MyGoodsList.class);
            }
        }
    }

    /**
     * Runs the same three redraws as the MSG_LOADED message.
     */
    private void showHomeData() {

        showBanner();

        showEntries();

        showGuide();

    }

    /**
     * Runs on a new thread, since the HTTP call blocks, and always reports back by posting one
     * message. The location parameter is "latitude,longitude", for example 31.2 and 121.5 give
     * "31.2,121.5". The TreeMap keeps the parameters in key order when the signed URL is built.
     * Status 0 posts 300 with the result, any other status or a null parse posts 400, and an
     * AppException or malformed JSON posts 500 with the exception.
     */
    private void reverseGeocode(final double Latitude, final double Longitude) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer location = new StringBuffer();
                location.append(Latitude).append(",").append(Longitude);
                TreeMap<String, Object> params = new TreeMap<String, Object>();
                params.put("ak", "YOUR_BAIDU_MAP_AK");
                params.put("output", "json");
                params.put("pois", "1");
                params.put("location", location);
                Message msg = Message.obtain();

                try {
                    String url = NetUtil.buildSignedUrl(getActivity(), "http://api.map.baidu.com/geocoder/v2/", params);
                    String jsonStr = NetUtil.doGet(url);
                    Gson gson = new Gson();
                    GeoCoderInfo geoCoderInfo = gson.fromJson(jsonStr, GeoCoderInfo.class);
                    if (geoCoderInfo != null && geoCoderInfo.status == 0) {
                        msg.what = 300;
                        msg.obj = geoCoderInfo;
                    } else {
                        msg.what = 400;
                        msg.obj = geoCoderInfo;
                    }
                } catch (AppException e) {
                    msg.what = 500;
                    msg.obj = e;
                } catch (JsonSyntaxException e) {
                    msg.what = 500;
                    msg.obj = e;
                }
                messageHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Starts page tracking in both analytics services, the banner's automatic turning every 5000
     * ms, and a home page view count tagged with the login id when a user id is set. onPause
     * reverses the tracking and turning.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            StatService.onPageStart(getActivity(), "MainHome");
        }
        MobclickAgent.onPageStart("MainHome");
        bannerView.startTurning(5000L);


        if (appContext.isUserIdNull()) {
            AppTrack.countViewWithTitle("HomePage", "首页", null);
        } else {
            AppTrack.countViewWithTitle("HomePage", "首页", "ozsru=" + appContext.getLoginId());
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            StatService.onPageEnd(getActivity(), "MainHome");
        }
        MobclickAgent.onPageEnd("MainHome");
        bannerView.stopTurning();

    }

    /**
     * Dismisses the shared guide popup with this fragment's activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (guidePopup != null) {
            guidePopup.dismiss(getActivity());
        }
    }

    /**
     * Pairs with onActivityCreated by removing the location receiver and the busy-state observer,
     * so neither can reach the views after they are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (locationReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(locationReceiver);
        }
        BusyStateManager.getInstance().unregister(this);
    }

    /**
     * Called on a busy-state change: it reloads only the goods from page 1 and leaves the ads as
     * they are.
     */
    @Override
    public void onChanged() {
        pageIndex = 1;
        loadGoodsPage();
    }

}
