/*
 * Shows shop search results for a keyword passed in the intent, as a paged pull-to-refresh list
 * whose header texts change with the server's match state and whose footer loads more. Requests
 * run on a background thread in requestShops, which packs the shop count or an error code, the
 * list or error, the caller's action and the server state into a Message. The main-thread handler
 * from createResultHandler then updates the shared shopList through updateShopList and sets the
 * header, the footer and the list's tag. That tag tracks paging: 1 can load more, 2 is loading, 3
 * is full and 4 is empty, and the scroll listener only starts a next-page request from state 1.
 * The confirm button doubles as cancel; the text watcher switches its text and onClick reads it
 * back.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.AppTrack;
import com.raltebex.client.adapter.SearchShopAdapter;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.Search;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.PullToRefreshListView;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Implements TextWatcher and OnClickListener itself, so the search box and both buttons report
 * straight to the methods below.
 */
public class SearchShopGoodsResultActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener {
    private EditText searchInput;// 搜索框
    private TextView confirmButton;// 取消 或者 确定
    private ImageView backButton;// 返回上一级界面按钮
    private PullToRefreshListView resultList;// 搜索结果
    private TextView haveResultText;// 有结果，显示的文本
    private TextView noResultText;// 没有找到，显示的文本
    private ImageView noResultImage;// 没有找到的图片
    private View divider;// 部分匹配和找到的结果之间的线条
    private SearchShopAdapter adapter;

    public final static int STATE_NO_MORE = 0x005;
    public final static int STATE_ERROR = 0X007;
    private String keyword;// 需要搜索的关键字
    private List<Search.SearchShop> shopList = new ArrayList<Search.SearchShop>();
    private TextView footerMoreText;
    private ProgressBar footerProgress;
    /**
     * Number of shops received so far; a first-page load replaces it and each appended page adds
     * to it, and the scroll listener derives the next page index from it.
     */
    private int loadedCount;
    private View headerView;
    private View footerView;
    /**
     * Created on the main thread in requestFirstPage; the scroll and refresh listeners read this
     * field only when they fire, so it is already set by then.
     */
    private Handler resultHandler;
    private LoadingDialog loadingDialog;
    private RelativeLayout loadDataLayout;
    private View errorLayout;

    /**
     * When "1", the keyword is sent as lbs_key instead of key_word.
     */
    private String keyType;

    /**
     * The button shows one of these two texts, and onClick compares the trimmed button text
     * against them to choose between leaving and searching.
     */
    public final String confirmText = "确定";
    public final String cancelText = "取消";
    /**
     * Negative codes that requestShops puts in Message.what for a failed request: -9001 when the
     * server reports error 9001 and -4 for any other failure, while -1 marks an AppException. They
     * cannot clash with shop counts, which are list sizes and so never negative.
     */
    private final static int ERROR_CODE_GENERIC = -4;
    private final static int ERROR_CODE_RELOGIN = -9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shop_result);
        initViews();
        // initViews must run first so keyword and keyType are read from the extras before the
        // first request uses them.
        initialize();
    }

    private void initViews() {
        hideSoftInput();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.keyword = bundle.getString("keyword");
            this.keyType = bundle.getString("keytype");
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadDataLayout = (RelativeLayout) findViewById(R.id.load_data_layout);
        // Stays visible as a placeholder until the first result message hides it.
        loadDataLayout.setVisibility(View.VISIBLE);
        errorLayout = (View) findViewById(R.id.error_layout_search);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setFilters(new InputFilter[] { StringUtils
                .createInputFilter() });
        searchInput.addTextChangedListener(this);
        confirmButton = (TextView) findViewById(R.id.sure_search);
        confirmButton.setOnClickListener(this);
        resultList = (PullToRefreshListView) findViewById(R.id.lv_search);
        backButton = (ImageView) findViewById(R.id.left_back);
        backButton.setOnClickListener(this);

        // The text watcher is already attached, so setting the text fires onTextChanged and the
        // button reads confirm when a keyword arrived.
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
        }
    }

    private void initialize() {
        // An exception while building the list or starting the request is only printed, and the
        // placeholder layout then stays shown.
        try {
            initListView();
            requestFirstPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
    private void initListView() {
        adapter = new SearchShopAdapter(this, shopList);
        headerView = getLayoutInflater().inflate(
                R.layout.activity_search_shop_head, null);
        haveResultText = (TextView) headerView
                .findViewById(R.id.search_have_result);
        divider = (View) headerView.findViewById(R.id.line1);
        noResultImage = (ImageView) headerView.findViewById(R.id.iv_no_result);
        noResultText = (TextView) headerView.findViewById(R.id.search_no_result);
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
        footerMoreText = (TextView) footerView
                .findViewById(R.id.listView_foot_more);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.listView_foot_progress);
        resultList = (PullToRefreshListView) findViewById(R.id.lv_search);
        // The header sits at position 0, which the click listener skips; the list starts hidden
        // until a result arrives.
        resultList.addHeaderView(headerView);
        resultList.setVisibility(View.GONE);
        resultList.addFooterView(footerView);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Position 0 is the header and the footer is excluded, so only shop rows reach the
                // lookup; the shop is read from the row's tag, or from the tag of its name text.
                if (position != 0 && view != footerView) {
                    Search.SearchShop shop = null;
                    if (view instanceof TextView) {
                        shop = (Search.SearchShop) view.getTag();
                    } else {
                        TextView text = (TextView) view
                                .findViewById(R.id.search_shop_name);
                        if (text != null) {
                            shop = (Search.SearchShop) text.getTag();
                        }
                    }
                }
            }
        });
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                resultList.onScrollStateChanged(view, scrollState);
                if (shopList.isEmpty()) {
                    return;
                }
                // The end counts as reached when the footer's position is the last visible one;
                // any exception from the lookup counts as not at the end.
                boolean scollEnd = false;
                try {
                    if (view.getPositionForView(footerView) == view
                            .getLastVisiblePosition())
                        scollEnd = true;
                } catch (Exception e) {
                    scollEnd = false;
                }
                // Only state 1 starts a load; setting 2 at once stops a second scroll event from
                // sending the same page twice.
                int lvDataState = StringUtils.toInt(resultList.getTag());
                if (scollEnd && lvDataState == 1) {
                    resultList.setTag(2);
                    footerMoreText.setText(R.string.load_ing);
                    footerProgress.setVisibility(View.VISIBLE);
                    // Pages hold 10 shops, so after 20 loaded this asks for page 20/10+1 = 3;
                    // action 3 makes the handler append.
                    int pageIndex = loadedCount / 10 + 1;
                    requestShops(pageIndex, resultHandler, 3);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                resultList.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        });
        resultList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads page 1 with action 2, which replaces the list.
                requestShops(1, resultHandler, 2);
            }
        });
    }

    private void requestFirstPage() {
        // pageSize 10 matches the page_size sent in requestShops; a page of exactly 10 shops means
        // more may follow.
        resultHandler = createResultHandler(resultList, adapter, footerMoreText,
                footerProgress, 10);
        requestShops(1, resultHandler, 2);
    }

    @SuppressLint("HandlerLeak")
    private Handler createResultHandler(final PullToRefreshListView lv,
            final BaseAdapter adapter, final TextView more,
            final ProgressBar progress, final int pageSize) {
        // Runs on the main thread that built it in onCreate, so it may touch views that the worker
        // thread in requestShops must not.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message, success or error, first dismisses the dialog and swaps the
                // placeholder layout for the list.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadDataLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                // arg2 carries the server's search state; it stays 0 when the response had no
                // Search or no list and for every error message, so errors are handled in this
                // first branch.
                if (msg.arg2 == 0) {
                    if (msg.what > 0) {
                        haveResultText.setVisibility(View.VISIBLE);
                    }
                    if (msg.what >= 0) {
                        haveResultText.setTextColor(getResources().getColor(
                                R.color.text_gray_999999));
                        noResultText.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                        noResultImage.setVisibility(View.GONE);
                        updateShopList(msg.what, msg.obj, msg.arg2, msg.arg1);
                        // Fewer than pageSize shops marks the list full (tag 3), exactly pageSize
                        // leaves more to load (tag 1), and a larger count leaves the tag
                        // unchanged. Example: 7 shops gives tag 3 and the load-full footer.
                        if (msg.what < pageSize) {
                            lv.setTag(3);
                            adapter.notifyDataSetChanged();
                            more.setText(R.string.load_full);
                        } else if (msg.what == pageSize) {
                            lv.setTag(1);
                            adapter.notifyDataSetChanged();
                            more.setText(R.string.load_more);
                        }
                    } else if (msg.what == -1) {
                        lv.setTag(1);
                        more.setText(R.string.load_error);
                        if (msg.obj != null) {
                            ((AppException) msg.obj)
                                    .makeToast(SearchShopGoodsResultActivity.this);
                        }
                    }
                } else if (msg.arg2 == 3) {
                    haveResultText.setVisibility(View.VISIBLE);
                    noResultText.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    noResultImage.setVisibility(View.VISIBLE);
                    noResultText.setText(R.string.search_no_result1);
                    noResultText.setGravity(Gravity.CENTER);
                    haveResultText.setText(R.string.search_no_result2);
                    haveResultText.setTextColor(getResources().getColor(
                            R.color.text_black_252525));
                    if (msg.what >= 0) {
                        updateShopList(msg.what, msg.obj, msg.arg2, msg.arg1);
                        if (msg.what < pageSize) {
                            lv.setTag(3);
                            adapter.notifyDataSetChanged();
                            more.setText(R.string.load_full);
                        } else if (msg.what == pageSize) {
                            lv.setTag(1);
                            adapter.notifyDataSetChanged();
                            more.setText(R.string.load_more);
                        }
                    } else if (msg.what == -1) {
                        lv.setTag(1);
                        more.setText(R.string.load_error);
                        if (msg.obj != null) {
                            ((AppException) msg.obj)
                                    .makeToast(SearchShopGoodsResultActivity.this);
                        }
                    }
                } else if (msg.arg2 == 2) {
                    shopList.clear();
                    haveResultText.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                    noResultImage.setVisibility(View.VISIBLE);
                    noResultText.setText(R.string.search_no_result3);
                    haveResultText.setTextColor(getResources().getColor(
                            R.color.text_black_252525));
                    noResultText.setGravity(Gravity.CENTER);
                    divider.setVisibility(View.GONE);
                } else if (msg.arg2 == 1) {
                    haveResultText.setVisibility(View.VISIBLE);
                    haveResultText.setText(R.string.search_no_shop);
                    haveResultText.setTextColor(getResources().getColor(
                            R.color.text_black_252525));
                    noResultText.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
                // After any branch, an adapter with no rows hides the list, shows the error layout
                // and sets tag 4.
                if (adapter.getCount() == 0) {
                    shopList.clear();
                    lv.setTag(4);
                    more.setText(R.string.load_empty);
                    resultList.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    resultList.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
                progress.setVisibility(View.GONE);
                // arg1 is the action from requestShops: 2 stamps the last-updated time and scrolls
                // to the top, while 4 ends the pull-to-refresh state and scrolls to the top.
                if (msg.arg1 == 2) {
                    lv.setLastUpdated(getString(R.string.pull_to_refresh_update)
                            + new Date().toLocaleString());
                    lv.setSelection(0);
                } else if (msg.arg1 == 4) {
                    lv.onRefreshComplete();
                    lv.setSelection(0);
                }
                // For both server error codes obj holds the server message, shown as a toast; a
                // generic error during a load-more (tag 2) returns the footer to state 1 so
                // scrolling can retry.
                if (msg.what == ERROR_CODE_RELOGIN) {
                    String errorMsg = (String) msg.obj;
                    DialogHelper.showToast(SearchShopGoodsResultActivity.this,
                            errorMsg);
                } else if (msg.what == ERROR_CODE_GENERIC) {
                    DialogHelper.showToast(SearchShopGoodsResultActivity.this,
                            (String) msg.obj);
                    if (StringUtils.toInt(lv.getTag()) == 2) {
                        lv.setTag(1);
                        more.setText(R.string.load_error);
                    }
                }
            }
        };
    }

    /**
     * Applies a loaded page to the shop list: actions 1, 2 and 4 replace the
     * list, action 3 appends to it.
     */
    private void updateShopList(int what, Object obj, int objtype,
            int actiontype) {
        switch (actiontype) {
        case 1:
        case 2:
        case 4:
            // The unchecked cast holds because the handler calls this only for a non-negative
            // what, where obj is always a shop list.
            @SuppressWarnings("unchecked")
            List<Search.SearchShop> vList = (List<Search.SearchShop>) obj;
            // what is the size of the list, so a replace resets loadedCount to that page's size,
            // for example 10.
            loadedCount = what;
            shopList.clear();
            shopList.addAll(vList);
            break;
        case 3:
            @SuppressWarnings("unchecked")
            List<Search.SearchShop> sList = (List<Search.SearchShop>) obj;
            // An appended page adds its size, for example 10 + 10 = 20, which makes the next page
            // index 20/10+1 = 3.
            loadedCount += what;
            if (shopList.size() > 0) {
                shopList.addAll(sList);
            } else {
                shopList.addAll(sList);
            }
            break;
        }
    }

    /**
     * Loads one page of shops on a background thread and posts the result to
     * the handler; does nothing without a network connection.
     */
    private void requestShops(final int pageIndex, final Handler handler,
            final int action) {
        // Without a network no message is posted, so the handler does not run for this call and
        // the tag and footer keep their state.
        if (!NetUtil.isNetworkAvailable(this)) {
            return;
        }
        // TreeMap keeps the request parameters in key order.
        final TreeMap<String, Object> params = new TreeMap<String, Object>();
        new Thread() {
            public void run() {
                // Message.obtain starts with what, arg1 and arg2 at 0, so a success without a
                // Search leaves a count of 0 and state 0.
                Message msg = Message.obtain();
                try {
                    params.put("page_index", pageIndex);
                    params.put("page_size", 10);
                    if ("1".equals(keyType)) {
                        params.put("lbs_key", keyword);
                    } else {
                        params.put("key_word", keyword);
                    }
                    Result result = ApiHelper.request(
                            SearchShopGoodsResultActivity.this, params,
                            ApiUrls.SEARCH_SHOP_URL, Search.class);
                    // On success what is the shop count and arg2 the server state; a missing list
                    // becomes an empty one so the handler can add it.
                    if (result.getSuccess() == 1) {
                        Search search = (Search) result.getObject();
                        if (search != null) {
                            if (search.list != null) {
                                msg.what = search.list.size();
                                msg.obj = search.list;
                                msg.arg2 = search.state;
                            } else {
                                msg.what = 0;
                                msg.obj = new ArrayList<Search.SearchShop>();
                            }
                        } else {
                            msg.obj = new ArrayList<Search.SearchShop>();
                        }
                    } else if (result.getErr_code() == 9001) {
                        msg.what = ERROR_CODE_RELOGIN;
                        msg.obj = result.getErr_msg();
                    } else {
                        msg.what = ERROR_CODE_GENERIC;
                        msg.obj = result.getErr_msg();
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // The action is set for every outcome, so the handler always knows whether to
                // replace (1, 2, 4) or append (3).
                msg.arg1 = action;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // exitSearch also finishes the SearchShopGoodsActivity if AppManager still holds one.
        exitSearch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_back:
            // 返回按钮
            exitSearch();
            break;
        case R.id.sure_search:// 可能是取消或者确定
            String searchText = confirmButton.getText().toString().trim();
            if (searchText.equals(cancelText)) {
                // 当前是取消控件
                exitSearch();
            } else if (searchText.equals(confirmText)) {
                // 当前是搜索按钮
                keyword = searchInput.getText().toString().trim();
                // An empty trimmed keyword sends nothing. A search replaces the list through page
                // 1 with action 2 and then counts the click; the last tracking argument is null
                // when hasOzsru() is true and otherwise carries getOzsru().
                if (!StringUtils.isEmpty(keyword)) {
                    requestShops(1, resultHandler, 2);
                    if (appContext.hasOzsru()) {
                        AppTrack.countClickWithTitle("GoodsSearchResultPage",
                                "商品搜索结果页", keyword, null);
                    } else {
                        AppTrack.countClickWithTitle("GoodsSearchResultPage",
                                "商品搜索结果页", keyword, "ozsru="
                                        + appContext.getOzsru());
                    }
                }
            }
            break;
        }
    }

    /**
     * Finishes this screen through finishActivity, then the SearchShopGoodsActivity that
     * AppManager still tracks, if any, so both search screens close together.
     */
    public void exitSearch() {
        finishActivity(this);
        SearchShopGoodsActivity searchActivity = (SearchShopGoodsActivity) AppManager
                .getInstance().getActivity(SearchShopGoodsActivity.class);
        if (searchActivity != null) {
            searchActivity.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts a view of the results page on each resume, choosing the last argument by
        // hasOzsru() just as the click count does.
        if (appContext.hasOzsru()) {
            AppTrack.countViewWithTitle("GoodsSearchResultPage", "商品搜索结果页",
                    null);
        } else {
            AppTrack.countViewWithTitle("GoodsSearchResultPage", "商品搜索结果页",
                    "ozsru=" + appContext.getOzsru());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit updates the button: input that is empty after trimming shows cancel, otherwise
        // confirm.
        confirmButton
                .setText(StringUtils.isEmpty(searchInput.getText().toString()
                        .trim()) ? cancelText : confirmText);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
