/*
 * Shows a paged grid of goods for one category, optionally filtered by a label picked from a tag
 * row. The header, tag row and tab bar are read from static fields of ImagesContainerFragment in
 * initViews, so that container must have built them first. lazyLoadData fetches the first page
 * through loadGoods, and each successful response goes to appendGoods, which replaces the list on
 * page 1 or appends later pages and then advances pageIndex. Pulling up asks for the next page
 * until the list holds proCount items. A message to labelHandler carrying a label id resets paging
 * to page 1 and reloads with that label.
 */
package com.raltebex.client.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.raltebex.api.request.CategoryGoodsPageRequest;
import com.raltebex.client.adapter.GoodsListAdapter;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.HeaderScrollListener;
import com.raltebex.client.listener.ResultListener;
import com.raltebex.client.smartlayout.SmartTabLayout;
import com.raltebex.client.ui.GoodsDetailsActivity;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.FlowLayout;
import com.raltebex.client.view.HeaderGridView;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 该页面为分类页商品图一级页面
 */
public class ImagesListFragment extends BaseLazyFragment implements ResultListener {
    private static final String TAG = "ImagesListFragment";

    public static final int PAGE_FIRST = 0;
    public static final int PAGE_SECOND = 1;
    public static final int PAGE_THIRD = 2;

    private AppContext appContext;


    private PullToRefreshGridView pullToRefreshGrid;
    private HeaderGridView gridView;

    private com.raltebex.client.adapter.GoodsListAdapter goodsAdapter = null;
    /**
     * Only written to the log in onResult; page requests use pageIndex instead.
     */
    private int currentPage = 1;
    public int selectedPosition = -1;

    private String categoryId;
    private String labelName;

    /**
     * Labels for this category. Null or empty means the tag row is hidden and the placeholder
     * covers only the fixed 48dp bar and the tabs.
     */
    private List<MyGoodsList.LableList> labelList;

    /**
     * onCreate reads category_id, labelList (a serializable list) and labelName from this bundle.
     */
    public static ImagesListFragment newInstance(Bundle bundle) {
        ImagesListFragment fragment = new ImagesListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Taken from ImagesContainerFragment.scrollLayout and handed to the HeaderScrollListener that
     * follows grid scrolling.
     */
    public LinearLayout headerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments categoryId and labelList stay null, so requests carry a null category
        // and no tag row is built.
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            getArguments().getString("shop_id");
            categoryId = getArguments().getString("category_id");
            // The cast checks only that the value is a List; the element type is not verified
            // here.
            labelList = (List<MyGoodsList.LableList>) getArguments().getSerializable("labelList");
            labelName = getArguments().getString("labelName");

        }
    }

    /**
     * Rebuilds the tag row shared with the container from this fragment's own labels when its page
     * is selected. Before initViews has set flowLayout it does nothing.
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

            scrollListener.toggleBars();
            Log.v("position--->>>", "position--" + position);
            Log.v("onPageSelected--->>", "currentPage--->>" + currentPage);
        }
    }


    /**
     * These views belong to ImagesContainerFragment; this fragment only fills, hides and measures
     * them.
     */
    public FlowLayout flowLayout;
    public SmartTabLayout tabLayout;
    private HeaderScrollListener scrollListener;

    /**
     * 初始化控件
     */
    private void initViews() {
        // Kept for the item click handler and for the tracking call in labelHandler.
        appContext = (AppContext) getActivity().getApplication();

        // getView must already return the inflated fragment_one layout, so this runs only after
        // the view exists.
        pullToRefreshGrid = (PullToRefreshGridView) getView().findViewById(R.id.listView);
        //首尾同时允许刷新
        pullToRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
        //关闭边界的越界效果
        pullToRefreshGrid.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshGrid.setOnRefreshListener(refreshListener);
        // Blocks scrolling while a refresh indicator is shown, so the grid stays put while a page
        // loads.
        pullToRefreshGrid.setScrollingWhileRefreshingEnabled(false);

        //---------------------------去掉第三方刷新UI提示:start---------------------
        pullToRefreshGrid.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pullToRefreshGrid.getLoadingLayoutProxy(true, false).setLoadingDrawable(null);
        pullToRefreshGrid.getLoadingLayoutProxy(true, false).setPullLabel("");
        pullToRefreshGrid.getLoadingLayoutProxy(true, false).setRefreshingLabel("");
        pullToRefreshGrid.getLoadingLayoutProxy(true, false).setReleaseLabel("");
        //---------------------------去掉第三方刷新UI提示:end----------------------

        gridView = (HeaderGridView) pullToRefreshGrid.getRefreshableView();

        // These static fields must already be set: tabLayout is measured and flowLayout is
        // dereferenced further down.
        headerContainer = ImagesContainerFragment.scrollLayout;
        flowLayout = ImagesContainerFragment.flowLayout;
        tabLayout = ImagesContainerFragment.tabLayout;
        scrollListener = new HeaderScrollListener(getActivity(), headerContainer);
        gridView.setOnScrollListener(scrollListener);
        scrollListener.toggleBars();

        // Inflated with no parent and later added as the grid's first header, so the first row of
        // goods starts below a blank area of the computed height.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.null_layout, null);

        // The adapter receives the same goods list object that appendGoods fills.
        goodsAdapter = new GoodsListAdapter(getActivity(), goods);

        if (labelList != null && labelList.size() > 0) {
            // Only the page on screen fills the shared tag row; a neighbour fills it in onResult
            // once it is selected.
            if (getUserVisibleHint()) {
                DialogHelper.showLabelTags(getActivity(), labelList, flowLayout, labelHandler);
            }

            // The tag row's height is known only after layout, so the placeholder and the adapter
            // wait for the next global layout pass.
            ViewTreeObserver vto = flowLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Removed at once because setPlaceholderHeight adds a header view, and later
                    // layout passes would otherwise add it again.
                    flowLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                            this);
                    // Example: if 48dp comes to 96px, the tabs measure 120px and the tag row 80px,
                    // the placeholder is 296px tall.
                    setPlaceholderHeight(DialogHelper.dipToPx(getActivity(), 48.0F) + tabLayout.getMeasuredHeight() + flowLayout.getHeight());
                    // The adapter is attached only after the placeholder header has been added.
                    gridView.setAdapter(goodsAdapter);
                }
            });

        } else {
            // With no tag row, the placeholder covers only the fixed bar and the tabs.
            setPlaceholderHeight(DialogHelper.dipToPx(getActivity(), 48.0F) + tabLayout.getMeasuredHeight());
            gridView.setAdapter(goodsAdapter);
        }


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Bundle bundle = new Bundle();
                // The shop and goods ids are passed as ints under shop_id and goods_id to the
                // details screen.
                bundle.putInt("shop_id", goods.get(position).shop_id);
                bundle.putInt("goods_id", goods.get(position).goods_id);
                appContext.startActivityWithExtras(getActivity(), GoodsDetailsActivity.class, bundle);


            }
        });
    }


    /**
     * 设置顶部占位图高度
     *
     * @param hight 占位高度
     */
    public void setPlaceholderHeight(int hight) {
        // Each call adds emptyView as a header. initViews reaches it once, either directly or from
        // the one-shot layout listener.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hight);
        emptyView.setLayoutParams(lp);
        gridView.addHeaderView(emptyView);
    }


    private ResultCallback<MyGoodsList> callback;

    /**
     * @param isShowLoading 是否显示加载动画
     */
    private void loadGoods(final boolean isShowLoading, String lableId) {
        // When offline it shows a toast and ends any pull-up spinner; pageIndex and the list stay
        // unchanged.
        if (!NetUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            pullToRefreshGrid.onRefreshComplete();
            return;
        }
        if (isShowLoading) {
            showLoading(true);
        }
        // Asks for page pageIndex with 10 items per page, filtered by the given label id.
        ApiRequest<JSONObject> api = new CategoryGoodsPageRequest(categoryId, pageIndex, 10, lableId, "0");
        final RootResultLoader<MyGoodsList> warpperApi = new RootResultLoader<MyGoodsList>(api);
        callback = new ResultCallback<MyGoodsList>() {
            @Override
            public void deliverSuccess(RootResult<MyGoodsList> data) {
                // mSuccess 1 hands the page to appendGoods, which also ends the refresh. Any other
                // value only stops the spinner and leaves pageIndex as it is.
                if (data.mSuccess == 1) {
                    // Kept so onPullUpToRefresh can compare the loaded count with proCount.
                    goodsData = data.mData;
                    appendGoods(goodsData.goodsList);
                } else {
                    pullToRefreshGrid.onRefreshComplete();
                }
                if (isShowLoading)
                    showLoading(false);

            }

            @Override
            public void deliverFailure(int errorCode, String errorMsg) {
                // Failure shows a toast for the HTTP code and leaves pageIndex unchanged, so the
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
        // On page 1 the new results replace the old list, both on the first load and after a label
        // change.
        if (!goods.isEmpty() && pageIndex == 1) {
            goods.clear();
        }
        if (list.isEmpty() && pageIndex == 1) {
        }
        if (pageIndex > 1 && !list.isEmpty() && list.size() < 10) {
        }
        // Example: with pageIndex 2, 10 goods held and 4 returned, the list grows to 14 and
        // pageIndex becomes 3.
        goods.addAll(list);
        goodsAdapter.setGoodsList(goods);
        goodsAdapter.notifyDataSetChanged();

        pullToRefreshGrid.onRefreshComplete();

        // Advanced only after a successful page, so it always names the next page to request.
        pageIndex++;

    }


    private MyGoodsList goodsData;
    private List<MyGoodsList.Goods> goods = new ArrayList<MyGoodsList.Goods>();
    private View emptyView;

    /**
     * The next page to request, counted from 1. Value 1 makes appendGoods replace the list instead
     * of appending to it.
     */
    private int pageIndex = 1;


    private String labelId = "0"; //当前选中的标签id，默认传0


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
                // Example: with proCount 23 and 23 goods loaded, a toast says there is no more
                // data. With 20 loaded, the next page is requested.
                if (goods.size() >= goodsData.proCount) {
                    Toast.makeText(getActivity(), R.string.pullToRefre_comm_no_data, Toast.LENGTH_SHORT).show();
                    pullToRefreshGrid.onRefreshComplete();
                } else {
                    loadGoods(false, labelId);
                }
            } else {
                // Before any successful response there is no proCount, so the pull is ended
                // without a request.
                pullToRefreshGrid.onRefreshComplete();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_one;
    }

    @Override
    protected View getContentView() {
        return gridView;
    }

    @Override
    protected void initViewsAndEvents() {
        Log.v(TAG, "initViewsAndEvents---");
        initViews();

    }

    @Override
    protected void onLazyInit() {
    }


    @Override
    protected void lazyLoadData() {
        // The first load shows the loading animation and uses the current labelId, which is "0"
        // until a tag is chosen.
        loadGoods(true, labelId);

    }

    @Override
    protected void onLazyStop() {

    }

    /**
     * The no-argument Handler runs on the Looper of the thread that built the fragment. msg.obj
     * must be the label id String, and the data bundle may carry lableName for tracking.
     */
    private Handler labelHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            labelId = (String) msg.obj;
            String lableName = msg.getData().getString("lableName");
            // Paging is reset before the reload so appendGoods replaces the list rather than
            // appending to it.
            pageIndex = 1;
            if (!goods.isEmpty()) {
                goods.clear();
            }
            loadGoods(true, labelId);
            // The click is tracked with the login id only when a user id exists.
            if (appContext.isUserIdNull()) {
                AppTrack.countClickWithTitle("CategoryPage", "分类页", "标签:mLabelName-" + lableName, null);
            } else {
                AppTrack.countClickWithTitle("CategoryPage", "分类页", "标签:mLabelName-" + lableName, "ozsru=" + appContext.getLoginId());
            }
        }
    };

}
