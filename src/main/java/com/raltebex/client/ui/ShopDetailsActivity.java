/*
 * Shows one shop's details with a pageable list of its comments underneath. onResume fetches the
 * shop through a result loader, and a successful reply fills the list header with the shop's
 * fields and then starts the first comment page. Each comment page is fetched on a worker thread
 * and comes back as a Message to a Handler on the main thread: what holds the item count or a
 * negative error code, obj holds the list or the error, and arg1 holds the action. Pull-to-refresh
 * reloads the details and page 1, and reaching the last row asks for the next page. Tapping a
 * phone number stores the number and the time, and the next onResume posts a call record.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raltebex.api.request.ShopDetailsRequest;
import com.raltebex.client.adapter.CommentAdapter;
import com.raltebex.client.adapter.ShopActAdapter;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.bean.CommentList;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.ShopDetails;
import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.comm.dialog.CommonDialogs;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.CustomDialog;
import com.raltebex.client.view.LinearListView;
import com.raltebex.client.view.RoundedCornersImage;
import com.lordebex.raltebex.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 商铺详情Activity
 */
public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Inflated header that holds every shop field; it is attached to the comment ListView so it
     * scrolls with the comments, and it must exist before initListView runs.
     */
    private View headerView;

    /**
     * Copied from the shop details on each bind; only the value "1" lets the phone dialog open,
     * and it stays null until the first successful load.
     */
    private String isBusiness;

    /**
     * Replaced by a new callback on every loadShopDetails call.
     */
    private ResultCallback<ShopDetails> shopCallback;

    private RoundedCornersImage shopHeadImage;
    private ImageView actImage;
    private ImageView rightTitleImage;
    private TextView shopNameText;
    private TextView businessTimeText;
    private TextView minimumPriceText;
    private TextView addressText;
    private TextView subTitleText;
    private TextView dispatchingText;
    private TextView shopTypeText;
    private LinearLayout experienceLayout;
    private LinearListView actListView;
    private TextView distanceText;
    private TextView starText;
    private RelativeLayout invoiceLayout;//  开具发票
    private RelativeLayout qualityGoodsLayout;//  质量保障
    private RelativeLayout onlinePayLayout;//  线上支付
    private RelativeLayout cardPayLayout;//  餐卡支付
    private RelativeLayout couponLayout;//  赠红包
    private RelativeLayout loadDataLayout;//  加载提示框
    private ImageButton mobileButton;

    private ShopActAdapter actAdapter;
    private CommentAdapter commentAdapter;
    private PullToRefreshListView pullToRefreshList;
    /**
     * Created in loadComments, so it stays null until the first successful bind; until then
     * fetchComments does nothing when a refresh or a paging request arrives.
     */
    private Handler loadHandler;
    /**
     * Set to the size of page 1 when the list is replaced and raised by each appended page;
     * compared with totalComments to decide whether more pages exist.
     */
    private int loadedCount;//  已加载的数量
    /**
     * Backing list shared with commentAdapter; only updateData changes it, and it runs on the main
     * thread from the handler.
     */
    private List<CommentList.Comment> comments = new ArrayList<>();
    /**
     * Backing list of shopActAdapter, refilled from act_list on each bind.
     */
    private List<ShopDetails.Act> acts = new ArrayList<>();
    private RelativeLayout commentLayout;
    private LinearLayout subTitleLayout;
    private View divider;
    private TextView commentCountText;
    private View addressLine,payLine,invoiceLine,compensationLine,cardLine,couponLine;
    /**
     * When true, the next tap on the sub title lets it wrap over several lines; the tap after that
     * returns it to one line.
     */
    private boolean subTitleExpanded = true;
    /**
     * Stays 0 if the intent carries no extras.
     */
    private int shopId;
    /**
     * Set when a number is dialed from the phone dialog and cleared in onResume after recordCall
     * is started, so each dial is posted only once.
     */
    private boolean pendingCallRecord = false;
    private String dialedTel;
    /**
     * Time of the tap on a number; recordCall sends the span from this time to the moment the user
     * returns.
     */
    private long dialTime;

    private ShopDetails shopDetails;
    /**
     * Both codes are negative, so the handler's branch for successful pages (what >= 0) never
     * treats them as item counts; -9001 comes from server err_code 9001, and -4 covers every other
     * server failure.
     */
    private static final int ERROR_LOGIN_REQUIRED = -9001;
    private static final int ERROR_GENERAL = -4;
    /**
     * Written on the worker thread before the message is sent, then read on the main thread for
     * paging decisions.
     */
    private int totalComments = 0;

    private List<RelativeLayout> visibleLayouts = new ArrayList<>();// 保存 可见 view的对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_details);
        // Runs after setContentView because it looks views up in the content layout.
        initViews();
    }

    /**
     * Prepares the comment list: it stays hidden until data arrives, pulls only from the top,
     * takes the shop header as its first row and starts with a loading footer.
     */
    private void initListView() {
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lv_shop_details);// 评论列表
        pullToRefreshList.setVisibility(View.GONE);
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshList.setScrollingWhileRefreshingEnabled(false);
        pullToRefreshList.setOnLastItemVisibleListener(this);
        listView = (ListView) pullToRefreshList.getRefreshableView();
        // The header is added before setAdapter, which is the order ListView expects, so list
        // position 0 is the shop header.
        listView.addHeaderView(headerView);
        pullToRefreshList.addFooterView();
        pullToRefreshList.setFooterViewLoading();
        commentAdapter = new CommentAdapter(this, comments);
        listView.setAdapter(commentAdapter);
    }

    private ListView listView;

    @SuppressLint("InflateParams")
    private void initViews() {
        // The extras must hold shop_id as a decimal string, because Integer.parseInt throws on
        // null or on text that is not a number.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            shopId = Integer.parseInt(b.getString("shop_id"));
        }
        loadDataLayout = (RelativeLayout) findViewById(R.id.load_data_layout);
        loadDataLayout.setVisibility(View.VISIBLE);

        rightTitleImage = (ImageView) findViewById(R.id.titile_right_imageview);
        rightTitleImage.setBackgroundResource(R.drawable.ic_shopdetail_share);
        rightTitleImage.setOnClickListener(this);

        findViewById(R.id.titile_left_imageview).setOnClickListener(this);
        ((TextView) findViewById(R.id.titile_text)).setText(R.string.shop_details);

        // Inflated with a null parent, because the ListView becomes its parent when it is added as
        // a header.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_shop_details_head, null);

        shopTypeText = (TextView) headerView.findViewById(R.id.item_shop_type);
        experienceLayout = (LinearLayout) headerView.findViewById(R.id.experience_layout);


        // Order matters: initListView needs headerView, and setListeners needs the
        // pullToRefreshList found there.
        initListView();
        setListeners();

        shopHeadImage = (RoundedCornersImage) headerView.findViewById(R.id.iv_shop_head);
        actImage = (ImageView) headerView.findViewById(R.id.shop_act_img);
        mobileButton = (ImageButton) headerView.findViewById(R.id.shop_mobile);
        shopNameText = (TextView) headerView.findViewById(R.id.shop_name);
        businessTimeText = (TextView) headerView.findViewById(R.id.shop_business_time);
        minimumPriceText = (TextView) headerView.findViewById(R.id.shop_detail_minimum_price);
        dispatchingText = (TextView) headerView.findViewById(R.id.shop_detail_dispatching);
        distanceText = (TextView) headerView.findViewById(R.id.shop_detail_distance);
        starText = (TextView) headerView.findViewById(R.id.shop_star);
        addressText = (TextView) headerView.findViewById(R.id.shop_address);
        addressText.setOnClickListener(this);
        subTitleText = (TextView) headerView.findViewById(R.id.shop_sub_title);
        subTitleLayout = (LinearLayout) findViewById(R.id.ll_sub_title);
        invoiceLayout = (RelativeLayout) headerView.findViewById(R.id.shop_invoice);
        qualityGoodsLayout = (RelativeLayout) headerView.findViewById(R.id.shop_quality_goods);
        onlinePayLayout = (RelativeLayout) headerView.findViewById(R.id.shop_online_pay);
        cardPayLayout = (RelativeLayout) headerView.findViewById(R.id.shop_card_pay);
        couponLayout = (RelativeLayout) headerView.findViewById(R.id.shop_coupon);
        addressLine = headerView.findViewById(R.id.line_address);
        payLine = headerView.findViewById(R.id.line_pay);
        compensationLine = headerView.findViewById(R.id.line_real);
        cardLine = headerView.findViewById(R.id.line_card);
        invoiceLine = headerView.findViewById(R.id.line_invoice);
        couponLine = headerView.findViewById(R.id.line_coupon);

        actListView = (LinearListView) headerView.findViewById(R.id.lv_act_list);
        actAdapter = new ShopActAdapter(this, acts);
        actListView.setAdapter(actAdapter);

        commentLayout = (RelativeLayout) headerView.findViewById(R.id.rl_shop_comment);
        commentCountText = (TextView) headerView.findViewById(R.id.shop_comment);
        divider = findViewById(R.id.line3);

        shopHeadImage.setOnClickListener(this);
        mobileButton.setOnClickListener(this);
        subTitleText.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Details, and through them comments, are fetched again every time the screen comes back
        // to the front, including the return from the dialer.
        loadShopDetails(shopId);
        // A dial started from showPhoneDialog leaves this flag set, so coming back from the dialer
        // posts the call record exactly once.
        if (pendingCallRecord) {
            recordCall();
            pendingCallRecord = false;
        }
        // The user id is added to the tracking call only when someone is logged in.
        if(!appContext.isLoggedIn()){
            AppTrack.countViewWithTitle("ShopDetailPage", "店铺详情页", null);
        }else {
            AppTrack.countViewWithTitle("ShopDetailPage", "店铺详情页", "ozsru=" + appContext.getLoginId());
        }
    }

    /**
     * Wires comment row taps and the pull-to-refresh gesture to this activity.
     */
    private void setListeners() {
        pullToRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the shop header row, which carries no comment.
                if (position == 0) {
                    return;
                }
                CommentList.Comment item = null;
                // A row is either a bare TextView tagged with its comment or a layout whose
                // user-name TextView carries the tag.
                if (view instanceof TextView) {
                    item = (CommentList.Comment) view.getTag();
                } else {
                    TextView tv = (TextView) view.findViewById(R.id.user_name_comment);
                    if (tv != null)
                        item = (CommentList.Comment) tv.getTag();
                }
                if (item == null) {
                    return;
                }
            }
        });
        pullToRefreshList.setOnRefreshListener(this);
    }

    /**
     * Starts comment loading after a successful bind: a fresh handler with a page size of 10, then
     * page 1 with action 2 (replace).
     */
    private void loadComments() {

        // The page size given here has to match the page_size of 10 that fetchComments sends, or
        // the end-of-list checks in the handler drift.
        loadHandler = createLoadHandler(pullToRefreshList, commentAdapter, 10);

        fetchComments(1, loadHandler, 2);

    }

    /**
     * Handles one comment reply on the main thread. what >= 0 is a page of that many comments, -1
     * carries an AppException, -9001 and -4 carry a server message string, and arg1 is the action
     * (2 refresh, 3 append). The list tag records the state: 1 more may follow, 3 last page, 4
     * empty.
     */
    @SuppressLint("HandlerLeak")
    private Handler createLoadHandler(final PullToRefreshListView lv,
                                      final BaseAdapter adapter, final int pageSize) {
        return new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Shown on every reply, error or not, so the header is visible even when no
                // comments load.
                pullToRefreshList.setVisibility(View.VISIBLE);

                if (msg.what >= 0) {
                    commentLayout.setVisibility(View.VISIBLE);
                    updateData(msg.what, msg.obj, msg.arg2, msg.arg1);

                    // A short page, such as 7 items with a page size of 10, can only be the last
                    // one.
                    if (msg.what < pageSize) {
                        lv.setTag(3);
                        adapter.notifyDataSetChanged();
                        pullToRefreshList.setFooterViewFinished();
                    } else if (msg.what == pageSize) {
                        lv.setTag(1);
                        adapter.notifyDataSetChanged();
                        // A full page can still be the last: with 20 comments, the second page of
                        // 10 brings loadedCount to 20, which equals the total, so the footer shows
                        // finished instead of loading.
                        if (loadedCount == totalComments) {
                            pullToRefreshList.setFooterViewFinished();
                        } else {
                            pullToRefreshList.setFooterViewLoading();
                        }
                    }
                } else if (msg.what == -1) {
                    // Only the tag changes here; the comment list and the footer stay as they
                    // were.
                    lv.setTag(1);
                    if (msg.obj != null) {
                        ((AppException) msg.obj).makeToast(ShopDetailsActivity.this);

                    }
                }
                // Checked after every branch, so an error with nothing loaded also ends in the
                // finished footer state.
                if (adapter.getCount() == 0) {
                    lv.setTag(4);
                    pullToRefreshList.setFooterViewFinished();
                }
                // Actions 2 and 4 come from pull-to-refresh or a full reload, so the refresh
                // spinner has to be closed.
                if (msg.arg1 == 2) {
                    lv.onRefreshComplete();
                } else if (msg.arg1 == 4) {
                    lv.onRefreshComplete();
                }
                // For these codes obj is the server's message string, not a list, which is why
                // they are handled apart from the branches above.
                if (msg.what == ERROR_LOGIN_REQUIRED) {
                    String errorMsg = (String) msg.obj;
                    DialogHelper.showToast(ShopDetailsActivity.this, errorMsg);
                } else if (msg.what == ERROR_GENERAL) {
                    DialogHelper.showToast(ShopDetailsActivity.this, (String) msg.obj);
                }
            }
        };
    }

    /**
     * Merges a page into comments using the action from msg.arg1; objtype receives msg.arg2, which
     * fetchComments never sets, so it is 0.
     */
    private void updateData(int what, Object obj, int objtype, int actiontype) {
        switch (actiontype) {
            case 1:
            case 2:
            case 4:
                // The cast is unchecked; fetchComments always sends a List of comments with counts
                // of zero or more.
                List<CommentList.Comment> vList = (List<CommentList.Comment>) obj;
                loadedCount = what;
                comments.clear();
                comments.addAll(vList);
                break;
            case 3:

                // Append case for paging. For example, loadedCount 10 and a second page of 7 give
                // 17, and comments grows to 17 entries.
                List<CommentList.Comment> sList = (List<CommentList.Comment>) obj;
                loadedCount += what;
                if (comments.size() > 0) {
                    comments.addAll(sList);
                } else {
                    comments.addAll(sList);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Fetches one page of 10 comments on a new thread and always sends exactly one message to
     * handler, whatever the outcome; action is copied into arg1 so the handler knows whether to
     * replace or append.
     */
    private void fetchComments(final int pageIndex, final Handler handler, final int action) {
        // A null handler means loadComments has not run yet, so nothing is fetched and no message
        // is sent.
        if (handler != null)
            new Thread() {
                public void run() {
                    Message msg = handler.obtainMessage();
                    // A TreeMap keeps the request parameters sorted by key.
                    TreeMap<String, Object> params = new TreeMap<String, Object>();
                    params.put("shop_id", shopId);
                    params.put("page_index", pageIndex);
                    params.put("page_size", 10);
                    try {

                        Result result = ApiHelper.request(ShopDetailsActivity.this, params, ApiUrls.SHOP_COMMENT_LIST,
                                CommentList.class);
                        // On success, totalComments is set only when the reply carries a list.
                        if (result.getSuccess() == 1) {
                            CommentList commentList = (CommentList) result.getObject();
                            if (commentList != null) {
                                if (commentList.list != null) {
                                    totalComments = commentList.total;
                                    // The item count doubles as the success signal: any value of
                                    // zero or more selects the handler's page branch.
                                    msg.what = commentList.list.size();
                                    msg.obj = commentList.list;
                                } else {
                                    msg.what = 0;
                                    msg.obj = new ArrayList<CommentList.Comment>();
                                }
                            } else {
                                // what keeps the 0 of a freshly obtained message, so a reply
                                // without a body is handled as an empty page.
                                msg.obj = new ArrayList<CommentList.Comment>();
                            }
                        } else {

                            // Server failures become negative codes with the server text in obj,
                            // which the handler shows as a toast.
                            if (result.getErr_code() == 9001) {
                                msg.what = ERROR_LOGIN_REQUIRED;
                                msg.obj = result.getErr_msg();
                            } else {
                                msg.what = ERROR_GENERAL;
                                msg.obj = result.getErr_msg();
                            }
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = -1;
                        msg.obj = e;
                    }
                    // Set after every branch, including the exception, so the handler can always
                    // finish the refresh.
                    msg.arg1 = action;
                    handler.sendMessage(msg);
                }
            }.start();
    }


    @Override
    public void onBackPressed() {
        // Back leaves through the same helper as the title bar's back arrow.
        finishActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Every action that needs shop data does nothing until details have loaded, except the
        // phone button, which shows a toast.
        switch (v.getId()) {
            case R.id.titile_left_imageview:// 返回
                finishActivity(this);
                break;
            case R.id.titile_right_imageview:// 分享
                // The same string is passed as both title and text, and the link is the share URL
                // with the shop id appended.
                if (null != shopDetails) {
                    CommonDialogs.showShareDialog(this, getString(R.string.shop_share_title),
                            getString(R.string.shop_share_title),
                            shopDetails.image, ApiUrls.SHOP_SHARE_URL + shopDetails.shop_id);

                }
                break;
            case R.id.iv_shop_head:// 商铺头像

                // Opens the picture browser on a one-image list starting at index 0, with a
                // default placeholder image.
                if (null != shopDetails && !TextUtils.isEmpty(shopDetails.image)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("defimage_id", R.drawable.ic_default_shop_detail);
                    bundle.putInt("num", 0);
                    bundle.putStringArrayList("picurls", toPicList(shopDetails.image));
                    startActivityWithBundle(this, BrowserInterPicActivity.class, bundle);
                }
                break;
            case R.id.shop_address:// 商铺地址(地图显示)
                // Coordinates and distance are passed on as the server's strings, unparsed.
                if (null != shopDetails) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shop_id", shopDetails.shop_id);
                    bundle.putString("shop_name", shopDetails.shop_name);
                    bundle.putString("latitude", shopDetails.latitude);
                    bundle.putString("longitude", shopDetails.longitude);
                    bundle.putString("distance", shopDetails.distance);
                    startActivityWithBundle(this, ShopMapOverlay.class, bundle);
                }
                break;
            case R.id.shop_mobile:// 拨打店铺电话
                // Before details arrive isBusiness is null, so this falls through to the
                // closed-shop toast as well.
                if (null != shopDetails && "1".equals(isBusiness)) {
                    showPhoneDialog(this, shopDetails.mobile, shopDetails.mobile1);
                } else {
                    Toast.makeText(this, "店铺已打烊", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.shop_sub_title:
                // Flips single-line mode on each tap; see subTitleExpanded for which tap does
                // what.
                if (subTitleExpanded) {
                    subTitleExpanded = false;
                    subTitleText.setSingleLine(false);
                } else {
                    subTitleExpanded = true;
                    subTitleText.setSingleLine(true);
                }
                break;
        }
    }

    /**
     * Wraps one URL in the list form that the picture browser expects.
     */
    private ArrayList<String> toPicList(String picurl) {
        ArrayList<String> bigpicurls = new ArrayList<String>();
        bigpicurls.add(picurl);
        return bigpicurls;
    }


    /**
     * Requests the shop details; a successful reply with mSuccess 1 is bound to the header, and
     * that bind starts comment loading.
     */
    private void loadShopDetails(int shopId) {
        // Without a network only a toast is shown, and the loading overlay stays on screen.
        if (!NetUtil.isNetworkAvailable(ShopDetailsActivity.this)) {
            DialogHelper.showToastRes(ShopDetailsActivity.this, R.string.network_not_connected);
        } else {

            ApiRequest<JSONObject> request = new ShopDetailsRequest(shopId);

            RootResultLoader<ShopDetails> loader = new RootResultLoader<ShopDetails>(request);
            shopCallback = new ResultCallback<ShopDetails>() {
                @Override
                public void deliverSuccess(RootResult<ShopDetails> data) {
                    // A delivered reply whose mSuccess is not 1 changes nothing on screen.
                    if (data.mSuccess == 1) {
                        shopDetails = data.mData;
                        bindShopDetails();
                    }
                }

                @Override
                public void deliverFailure(int errorCode, String errorMsg) {
                    // A transport failure becomes an AppException toast built from the HTTP error
                    // code.
                    AppException.http(errorCode).makeToast(ShopDetailsActivity.this);
                }
            };
            loader.load(shopCallback, ShopDetails.class);
        }

    }

    /**
     * Fills the header from shopDetails on the main thread. It hides the loading overlay, formats
     * distance, rating and delivery text, shows only the service badges the shop offers, and
     * finally starts comment loading.
     */
    private void bindShopDetails() {
        loadDataLayout.setVisibility(View.GONE);
        pullToRefreshList.setVisibility(View.VISIBLE);
        // Cached for the phone button, which checks it against "1".
        isBusiness = shopDetails.is_business;

        // Shop type 0 hides the type block; any other value shows its name.
        if (shopDetails.shop_type == 0) {
            shopTypeText.setText("");
            experienceLayout.setVisibility(View.GONE);
        } else {
            experienceLayout.setVisibility(View.VISIBLE);
            shopTypeText.setText("" + shopDetails.shopTypeName);
        }
        DecimalFormat df = new DecimalFormat("0.0");
        float distance;
        String tempDistance;
        shopNameText.setText(shopDetails.shop_name);
        ImageLoaderHelper.display(shopDetails.image, shopHeadImage, ImageLoaderHelper.buildOptions(R.drawable.ic_default_shop_detail, false));
        if (!StringUtils.isEmpty(shopDetails.act_image)) {
            ImageLoaderHelper.display(shopDetails.act_image, actImage);
        }
        businessTimeText.setText(getString(R.string.shop_business_time, shopDetails.business_hours_from, shopDetails.business_hours_to));
        if (!StringUtils.isEmpty(shopDetails.distance)) {
            // distance is a count of meters held in a string, and it must parse as a number if it
            // is not empty.
            distance = Float.parseFloat(shopDetails.distance);
            // Under 1000 the raw string is shown in meters; otherwise it is shown in kilometers
            // with one decimal, so "1500" becomes "1.5".
            if (distance < 1000) {
                tempDistance = getString(R.string.shop_distance_m, shopDetails.distance);
            } else {
                tempDistance = getString(R.string.shop_distance_km, df.format(distance / 1000));
            }
        } else {
            // An empty distance is shown as 0 meters.
            tempDistance = getString(R.string.shop_distance_m, 0);
        }

        minimumPriceText.setText(shopDetails.minimum + "元起送");
        // A non-zero delivery fee shows the order total that makes delivery free; a fee of 0 shows
        // plain free delivery.
        if (0f != shopDetails.delivery) {
            dispatchingText.setText("满" + StringUtils.roundNoZero(shopDetails.free) + "元免配送费");
        } else {
            dispatchingText.setText("免配送费");
        }

        distanceText.setText(tempDistance);

        if (!StringUtils.isEmpty(shopDetails.star)) {
            // Ratings are capped at 5.0 and shown with one decimal, so "4.26" shows 4.3; an empty
            // rating also shows 5.0.
            float star = Float.parseFloat(shopDetails.star);
            if (star >= 5) {
                starText.setText(getString(R.string.shop_star, "5.0"));
            } else {
                starText.setText(getString(R.string.shop_star, df.format(star)));
            }
        } else {
            starText.setText(getString(R.string.shop_star, "5.0"));
        }

        addressText.setText(shopDetails.address);
        // With a sub title, its block replaces the address separator line; without one, the
        // separator stays and the block is hidden.
        if (!StringUtils.isEmpty(shopDetails.sub_title)) {
            addressLine.setVisibility(View.GONE);
            subTitleLayout.setVisibility(View.VISIBLE);
            subTitleText.setVisibility(View.VISIBLE);
            subTitleText.setText(shopDetails.sub_title);
        } else {
            addressLine.setVisibility(View.VISIBLE);
            subTitleLayout.setVisibility(View.GONE);
        }

        // Rebuilt on every bind, so badges from an earlier load do not linger.
        visibleLayouts.clear();

        // Badges are added in a fixed order (quality, coupon, online pay, invoice, card pay), so
        // the last entry is always the lowest badge shown.
        if (shopDetails.is_compensation == 1) {
            qualityGoodsLayout.setVisibility(View.VISIBLE);
            compensationLine.setVisibility(View.VISIBLE);
            visibleLayouts.add(qualityGoodsLayout);
        } else {
            qualityGoodsLayout.setVisibility(View.GONE);
            compensationLine.setVisibility(View.GONE);
        }

        if (shopDetails.is_coupon == 1) {
            couponLayout.setVisibility(View.VISIBLE);
            couponLine.setVisibility(View.VISIBLE);
            visibleLayouts.add(couponLayout);
        } else {
            couponLayout.setVisibility(View.GONE);
            couponLine.setVisibility(View.GONE);
        }

        if (shopDetails.is_online_pay == 1) {
            onlinePayLayout.setVisibility(View.VISIBLE);
            payLine.setVisibility(View.VISIBLE);
            visibleLayouts.add(onlinePayLayout);
        } else {
            onlinePayLayout.setVisibility(View.GONE);
            payLine.setVisibility(View.GONE);
        }

        if (shopDetails.is_invoice == 1) {
            invoiceLayout.setVisibility(View.VISIBLE);
            invoiceLine.setVisibility(View.VISIBLE);
            visibleLayouts.add(invoiceLayout);
        } else {
            invoiceLayout.setVisibility(View.GONE);
            invoiceLine.setVisibility(View.GONE);
        }

        if (shopDetails.is_card_pay == 1) {
            cardPayLayout.setVisibility(View.VISIBLE);
            cardLine.setVisibility(View.VISIBLE);
            visibleLayouts.add(cardPayLayout);
        } else {
            cardPayLayout.setVisibility(View.GONE);
            cardLine.setVisibility(View.GONE);
        }

        // act_list must not be null here. Without activities, the bottom line of the last shown
        // badge is hidden and the divider appears only if at least one badge is visible.
        if (shopDetails.act_list.size() == 0) {// 没有  活动
            if (visibleLayouts.size() != 0) {// 没有 活动 有便签
                divider.setVisibility(View.VISIBLE);
                // For example, with only coupon and invoice shown, invoiceLayout is last, so only
                // invoiceLine is hidden.
                if (qualityGoodsLayout == visibleLayouts.get(visibleLayouts.size() - 1)) {
                    compensationLine.setVisibility(View.GONE);
                } else if (couponLayout == visibleLayouts.get(visibleLayouts.size() - 1)) {
                    couponLine.setVisibility(View.GONE);
                } else if (onlinePayLayout == visibleLayouts.get(visibleLayouts.size() - 1)) {
                    payLine.setVisibility(View.GONE);
                } else if (invoiceLayout == visibleLayouts.get(visibleLayouts.size() - 1)) {
                    invoiceLine.setVisibility(View.GONE);
                } else if (cardPayLayout == visibleLayouts.get(visibleLayouts.size() - 1)) {
                    cardLine.setVisibility(View.GONE);
                }
            } else {// 没有 活动 没有便签
                divider.setVisibility(View.GONE);
            }
        } else {// 有活动
            divider.setVisibility(View.VISIBLE);
        }

        // Both branches leave acts holding exactly the new act_list.
        if (acts.isEmpty()) {
            acts.addAll(shopDetails.act_list);
        } else {
            acts.clear();
            acts.addAll(shopDetails.act_list);
        }

        // populate is called after the adapter is notified, so the list shows the new activities.
        actAdapter.notifyDataSetChanged();
        actListView.populate();
        commentCountText.setText(getString(R.string.shop_comment, shopDetails.comment_count));
        // Comments are fetched only for a shop whose id string is not empty.
        if (!StringUtils.isEmpty(shopDetails.shop_id)) {
            loadComments();
        }

    }

    /**
     * Posts the number dialed and how long the user was away, on a worker thread; any failure is
     * only printed.
     */
    private void recordCall() {
        // Returns early when there is no number or no network, and the record is then dropped
        // because onResume has already cleared the flag.
        if (StringUtils.isEmpty(dialedTel)) {
            return;
        }
        if (!NetUtil.isNetworkAvailable(ShopDetailsActivity.this)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    TreeMap<String, Object> params = new TreeMap<String, Object>();
                    params.put("shop_id", shopId);
                    params.put("shop_tel", dialedTel);
                    // The span runs from the tap on the number to the moment this thread runs
                    // after the return to the screen.
                    params.put("continued_time", StringUtils.formatDuration(dialTime, System.currentTimeMillis()));
                    ApiHelper.request(ShopDetailsActivity.this, params, ApiUrls.SHOP_CALL_RECORD, null);
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Bottom sheet listing up to two shop numbers. Tapping one dismisses the sheet, marks a call
     * record as pending, saves the number and time, and opens the dialer.
     */
    private void showPhoneDialog(final Activity context, final String mobile, final String mobile1) {

        // A finishing activity gets a toast instead of a dialog.
        if (!isFinishing()) {

            final CustomDialog phone_dialog = new CustomDialog(context, R.style.customDialogStyle);
            ActivityDisplayInfo acInfo = new ActivityDisplayInfo(ShopDetailsActivity.this);

            // With both numbers empty only a toast is shown.
            if (StringUtils.isEmpty(mobile) && StringUtils.isEmpty(mobile1)) {
                DialogHelper.showToast(context, "该店铺没有电话");
            } else {

                View view = LayoutInflater.from(context).inflate(R.layout.view_phone_dialog_bottom, null);

                phone_dialog.setContentView(view);
                phone_dialog.setCanceledOnTouchOutside(true);

                Button button1 = (Button) view.findViewById(R.id.dialog_button1);
                final View line = view.findViewById(R.id.line1);
                Button button2 = (Button) view.findViewById(R.id.dialog_button2);

                // With one number empty, only button2 remains, holding whichever number is
                // present; with both present, button1 shows mobile and button2 shows mobile1.
                if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(mobile1)) {
                    line.setVisibility(View.GONE);
                    button1.setVisibility(View.GONE);
                    if (StringUtils.isEmpty(mobile)) {
                        button2.setText(mobile1);
                    } else {
                        button2.setText(mobile);
                    }
                } else {
                    button1.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    button1.setText(mobile);
                    button2.setText(mobile1);
                }
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phone_dialog.dismiss();
                        // This state is read in onResume when the user comes back from the dialer.
                        pendingCallRecord = true;
                        dialedTel = ((Button) v).getText().toString().trim();
                        dialTime = System.currentTimeMillis();
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // has to place the call.
                        Intent phone_intent = new Intent("android.intent.action.DIAL",
                                Uri.parse("tel:" + ((Button) v).getText().toString().trim()));
                        context.startActivity(phone_intent);
                    }
                });

                // Same handling as button1, so either visible number records the call the same
                // way.
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phone_dialog.dismiss();
                        pendingCallRecord = true;
                        dialedTel = ((Button) v).getText().toString().trim();
                        dialTime = System.currentTimeMillis();
                        Intent phone_intent = new Intent("android.intent.action.DIAL",
                                Uri.parse("tel:" + ((Button) v).getText().toString().trim()));
                        context.startActivity(phone_intent);
                    }
                });
                // 取消
                View button3 = view.findViewById(R.id.dialog_button_cancle);
                button3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        phone_dialog.dismiss();
                    }
                });

                phone_dialog.show();

                Window dialogWindow = phone_dialog.getWindow();
                // The sheet fills the screen width and full height, and the window animation is
                // set after show.
                dialogWindow.setLayout(acInfo.getScreenWidth(), LayoutParams.FILL_PARENT);
                dialogWindow.setWindowAnimations(R.style.commonAnimDialogStyle);
                // A touch on the sheet's content view outside the buttons dismisses it.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    @SuppressLint("ClickableViewAccessibility")
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        if (null != phone_dialog && phone_dialog.isShowing()) {
                            phone_dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
            }
        } else {
            // Reached only when the activity is finishing.
            Toast.makeText(this, "操作过于频繁", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here; results go to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A refresh reloads the details and page 1 as a replace (action 2); before loadHandler
        // exists, only the details reload runs.
        pullToRefreshList.setFooterViewLoading();
        loadShopDetails(shopId);
        fetchComments(1, loadHandler, 2);
    }


    @Override
    public void onLastItemVisible() {
        pullToRefreshList.setTag(2);
        pullToRefreshList.setFooterViewLoading();
        // Pages are 10 long, so the next page number is derived from what is already loaded: for
        // example, 20 loaded gives page 3.
        int curpageIndex = loadedCount / 10 + 1;
        // Asks for more only while fewer comments are loaded than the server reported; once they
        // match, the spinner is closed and the footer marked finished.
        if (totalComments != loadedCount) {
            fetchComments(curpageIndex, loadHandler, 3);
        } else {
            pullToRefreshList.onRefreshComplete();
            pullToRefreshList.setFooterViewFinished();
        }
    }
}
