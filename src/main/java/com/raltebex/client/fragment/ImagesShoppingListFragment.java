/*
 * Shows a paged grid of one shop's goods, optionally filtered by a label, where each cell can act
 * on the cart through a BaseCartAdapter. lazyLoadData requests the first page, appendGoods
 * replaces or extends the list and advances currentPage, and a pull-up requests the next page
 * until proCount items are loaded. A message to labelHandler with a label id resets paging to 1
 * and reloads. Because the tag row's height is measured after a fixed 500 ms delay rather than on
 * layout, the placeholder header and the adapter appear only after that delay when labels exist.
 * Items open the details screen with startActivityForResult.
 */
package com.raltebex.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.raltebex.api.request.ShopGoodsPageRequest;
import com.raltebex.client.adapter.GoodsAdapter;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.cart2.BaseCartAdapter;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ScrollHideListener;
import com.raltebex.client.listener.ResultListener;
import com.raltebex.client.smartlayout.SmartTabLayout;
import com.raltebex.client.ui.GoodsDetailsActivity;
import com.raltebex.client.ui.MyGoodListActivity;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.FlowLayout;
import com.raltebex.client.view.HeaderGridView;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Grid of one shop's goods, with optional label tags. The header, tag row and tabs come from
 * fields of the MyGoodListActivity that hosts it, which must be set before initViews.
 */
public class ImagesShoppingListFragment extends BaseLazyFragment implements ResultListener {
    private AppContext appContext;

    private PullToRefreshGridView pullToRefreshGrid;
    private HeaderGridView gridView;

    /**
     * Built in initViews with the shop id, the goods list, MyGoodListActivity.buyProducts and the
     * busy and business flags.
     */
    private com.raltebex.client.adapter.GoodsAdapter goodsAdapter = null;
    //该商店id
    private String shopId;
    /**
     * The next page to request, counted from 1. appendGoods advances it and labelHandler resets it
     * to 1.
     */
    private int currentPage = 1;

    /**
     * Set by onResult to the position of the page most recently selected.
     */
    public int selectedPosition = -1;

    /**
     * Public reference to the arguments bundle, set in onCreate.
     */
    public Bundle arguments;
    private String categoryId;

    /**
     * Passed to the adapter only in initViews, so setGoodsOperation must run before that to take
     * effect.
     */
    private BaseCartAdapter goodsOperation;

    private List<MyGoodsList.LableList> labelList;
    /**
     * Read as strings from is_business and is_busy and passed to GoodsAdapter unchanged.
     */
    private String isBusiness;
    private String isBusy;


    public static ImagesShoppingListFragment newInstance(Bundle bundle) {
        ImagesShoppingListFragment fragment = new ImagesShoppingListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    public LinearLayout headerContainer;

    /**
     * Only stores the adapter; the current goods adapter is not updated.
     */
    public void setGoodsOperation(BaseCartAdapter adapter) {
        this.goodsOperation = adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            arguments = getArguments();
            // shop_id must be a numeric string, since initViews parses it with Integer.parseInt.
            shopId = getArguments().getString("shop_id");
            categoryId = getArguments().getString("category_id");
            isBusiness = getArguments().getString("is_business");
            isBusy = getArguments().getString("is_busy");
            labelList = (List<MyGoodsList.LableList>) getArguments().getSerializable("labelList");

        }
    }

    @Override
    protected void initViewsAndEvents() {
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shop_fragment_one;
    }

    @Override
    protected void lazyLoadData() {
        // The first load shows the loading animation and uses labelId, which is "0" by default.
        loadGoods(true, labelId);

    }

    @Override
    protected void onLazyInit() {
    }

    @Override
    protected void onLazyStop() {

    }

    @Override
    protected View getContentView() {
        return gridView;
    }

    /**
     * Returns null until initViews has run.
     */
    public GoodsAdapter getGoodsAdapter() {
        return goodsAdapter;
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        appContext = (AppContext) getActivity().getApplication();

        pullToRefreshGrid = (PullToRefreshGridView) getView().findViewById(R.id.listView);
        //首尾同时允许刷新
        pullToRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
        //关闭边界的越界效果
        pullToRefreshGrid.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshGrid.setOnRefreshListener(refreshListener);
        pullToRefreshGrid.setScrollingWhileRefreshingEnabled(false);

        //---------------------------去掉第三方刷新UI提示:start---------------------
        pullToRefreshGrid.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pullToRefreshGrid.getLoadingLayoutProxy(true, false).setLoadingDrawable(null);
        pullToRefreshGrid.getLoadingLayoutProxy(true, false).setPullLabel("");
        pullToRefreshGrid.getLoadingLayoutProxy(true, false).setRefreshingLabel("");
        pullToRefreshGrid.getLoadingLayoutProxy(true, false).setReleaseLabel("");
        //---------------------------去掉第三方刷新UI提示:end----------------------

        goodsAdapter = new GoodsAdapter(getActivity(), Integer.parseInt(shopId), goods, MyGoodListActivity.buyProducts, isBusy, isBusiness);

        goodsAdapter.setGoodsOperation(goodsOperation);
        gridView = (HeaderGridView) pullToRefreshGrid.getRefreshableView();

        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.null_layout, null);

        // The host must be a MyGoodListActivity, or these casts throw ClassCastException.
        headerContainer = ((MyGoodListActivity) getActivity()).scrollLayout;
        flowLayout = ((MyGoodListActivity) getActivity()).flowLayout;
        tabLayout = ((MyGoodListActivity) getActivity()).tabLayout;
        scrollListener = new ScrollHideListener(headerContainer);
        gridView.setOnScrollListener(scrollListener);
        scrollListener.restoreLayout();


        if (labelList != null && labelList.size() > 0) {
            // Only the page on screen fills the shared tag row; a neighbour fills it in onResult
            // once it is selected.
            if (getUserVisibleHint()) {
                DialogHelper.showLabelTags(getActivity(), labelList, flowLayout, labelHandler);
            }

            // 等待标签布局完成后再计算占位高度
            labelHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: tabs 120px and tag row 80px give a 200px placeholder. Unlike the
                    // category grid, no fixed 48dp bar is added.
                    setPlaceholderHeight(tabLayout.getMeasuredHeight() + flowLayout.getMeasuredHeight());
                    gridView.setAdapter(goodsAdapter);
                }
            }, 500L);
        } else {
            // With no labels, the placeholder matches only the tab bar's measured height.
            setPlaceholderHeight(tabLayout.getMeasuredHeight());
            gridView.setAdapter(goodsAdapter);
        }


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Bundle bundle = new Bundle();
                bundle.putInt("shop_id", goods.get(position).shop_id);
                bundle.putInt("goods_id", goods.get(position).goods_id);

                Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
                intent.putExtras(bundle);
                // Opens the details screen with request code 0.
                startActivityForResult(intent, 0);

            }
        });


    }

    /**
     * 设置顶部占位图高度
     *
     * @param hight 占位高度
     */
    public void setPlaceholderHeight(int hight) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hight);
        emptyView.setLayoutParams(lp);
        // Adds emptyView as a header on each call. initViews calls it once, directly or from the
        // delayed Runnable.
        gridView.addHeaderView(emptyView);
    }


    private ResultCallback<MyGoodsList> callback;

    /**
     * @param isShowLoading 是否显示加载动画
     */
    private void loadGoods(final boolean isShowLoading, String lableId) {

        // When offline it shows a toast and ends the pull spinner; currentPage and the list stay
        // unchanged.
        if (!NetUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            pullToRefreshGrid.onRefreshComplete();
            return;
        }
        if (isShowLoading)
            showLoading(true);
        // Requests page currentPage for this shop, category and label. No page size is passed
        // here.
        ApiRequest<JSONObject> api = new ShopGoodsPageRequest(currentPage, shopId, categoryId, lableId, "");
        final RootResultLoader<MyGoodsList> warpperApi = new RootResultLoader<MyGoodsList>(api);
        callback = new ResultCallback<MyGoodsList>() {
            @Override
            public void deliverSuccess(RootResult<MyGoodsList> data) {
                // A null body or null goods list is skipped, and the spinner is stopped on every
                // successful response whatever mSuccess holds.
                if (data.mSuccess == 1) {
                    goodsData = data.mData;
                    if (goodsData != null && goodsData.goodsList != null)
                        appendGoods(goodsData.goodsList);
                }
                pullToRefreshGrid.onRefreshComplete();
                if (isShowLoading)
                    showLoading(false);

            }

            @Override
            public void deliverFailure(int errorCode, String errorMsg) {
                // Failure shows a toast for the HTTP code and leaves currentPage unchanged, so the
                // next pull retries the same page.
                AppException.http(errorCode).makeToast(getActivity());

                pullToRefreshGrid.onRefreshComplete();


                if (isShowLoading)
                    showLoading(false);

            }
        };
        warpperApi.load(callback, MyGoodsList.class);

    }


    /**
     * 追加一页商品并刷新列表
     */
    protected void appendGoods(List<MyGoodsList.Goods> list) {
        // On page 1 the incoming page replaces whatever the list held.
        if (!goods.isEmpty() && currentPage == 1) {
            goods.clear();
        }
        if (list.isEmpty() && currentPage == 1) {
        }
        if (currentPage > 1 && !list.isEmpty() && list.size() < 10) {
        }
        // Example: with currentPage 3, 20 goods held and 7 returned, the list becomes 27 and
        // currentPage becomes 4.
        goods.addAll(list);
        goodsAdapter.setGoods(goods);
        goodsAdapter.notifyDataSetChanged();

        pullToRefreshGrid.onRefreshComplete();

        currentPage++;
    }


    private MyGoodsList goodsData;
    private List<MyGoodsList.Goods> goods = new ArrayList<MyGoodsList.Goods>();

    private View emptyView;
    private String labelId = "0";

    /**
     * 刷新加载回调接口
     */
    private PullToRefreshBase.OnRefreshListener2<GridView> refreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            // 下拉时直接结束刷新
            pullToRefreshGrid.onRefreshComplete();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            // 上拉加载
            if (goodsData != null && goods != null) {
                // Example: with proCount 27 and 27 loaded, only the no-data toast appears. With 20
                // loaded, loadGoods fetches the next page.
                if (goods.size() >= goodsData.proCount) {
                    Toast.makeText(getActivity(), R.string.pullToRefre_comm_no_data, Toast.LENGTH_SHORT).show();
                    pullToRefreshGrid.onRefreshComplete();
                } else {
                    loadGoods(false, labelId);
                }
            } else {
                // Before any successful response there is no proCount to compare against, so the
                // pull just ends.
                pullToRefreshGrid.onRefreshComplete();
            }
        }
    };
    /**
     * msg.obj must be the label id String. Paging resets to 1 and the list is emptied before the
     * reload. This handler does not track the click.
     */
    private Handler labelHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            labelId = (String) msg.obj;
            currentPage = 1;
            if (!goods.isEmpty()) {
                goods.clear();
            }
            loadGoods(true, labelId);
        }
    };

    private ScrollHideListener scrollListener;
    public FlowLayout flowLayout;
    public SmartTabLayout tabLayout;

    /**
     * Refills the shared tag row with this shop page's labels, restores the header layout and
     * records the selected position. It does nothing before initViews has set flowLayout.
     */
    @Override
    public void onResult(int position, String keywords) {
        if (flowLayout != null) {
            // The tag row is shared by all pages, so it is refilled with the selected page's labels.
            if (labelList != null && labelList.size() > 0) {
                flowLayout.setVisibility(View.VISIBLE);
                DialogHelper.showLabelTags(getActivity(), labelList, flowLayout, labelHandler);
            } else {
                flowLayout.removeAllViews();
                flowLayout.setVisibility(View.GONE);
            }

            scrollListener.restoreLayout();
            selectedPosition = position;
        }
    }


}
