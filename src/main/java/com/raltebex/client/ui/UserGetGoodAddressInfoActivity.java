/*
 * Shows the user's saved delivery addresses as a paged list, loaded ten at a time from the
 * address-list endpoint on a background thread and handed back to the main thread through handler.
 * Each Message carries the mode in what (0 replaces the list, 1 appends a page) and the outcome in
 * arg1, with the payload or error in obj. Only the handler changes addressList, the list passed to
 * the adapter, and it notifies the adapter after changes it shows. A swipe that starts closing on
 * a row returns that row's fields to the caller and finishes. Leaving by the title back button or
 * the back key tells ConfirmOrderActivity, when AppManager holds one, whether the address id it
 * passed in is still among the loaded rows and whether any row is left.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.adapter.AddressAdapter;
import com.raltebex.client.bean.HistoryAddressInfo;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.gesture.EmptySwipeListener;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.PullToRefreshListViewSimple;
import com.raltebex.client.view.SwipeAndPullListView;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class UserGetGoodAddressInfoActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshListViewSimple.OnLoadListener, PullToRefreshListViewSimple.OnRefreshListener,
        SwipeAndPullListView.OnLoadListener, SwipeAndPullListView.OnRefreshListener {

    /**
     * Parsed from the "address_id" string extra, with 0 when the extra is missing, empty or not an
     * integer; compared as a string against each row id when leaving.
     */
    public int                    addressId;

    /**
     * Read from the "address_text" extra and passed to the adapter unchanged.
     */
    public String                 addressText;

    private SwipeAndPullListView  addressListView;

    private AddressAdapter        addressAdapter;

    ImageView                     backImageView;
    protected TextView            titleText;

    protected RelativeLayout      addAddressLayout;

    /**
     * Written by the loader thread with the last successful response.
     */
    HistoryAddressInfo            historyAddressInfo;

    protected TextView            historyHintText;

    /**
     * One-based page number sent as page_index. onLoad advances it before the request, and the
     * handler steps it back when that request fails.
     */
    private int                   currentPage = 1;
    List<HistoryAddressInfo.AddressInfo> addressList = new ArrayList<HistoryAddressInfo.AddressInfo>();

    /**
     * The MSG_* values and ERR_CODE_RELOGIN are arg1 outcome codes. what carries only 0, 1 or
     * MSG_REFRESH_ERROR.
     */
    private static final int      MSG_ADDRESS_LIST = 4;
    private static final int      MSG_ERROR_MESSAGE = 5;
    protected static final int    MSG_NO_DATA = 6;
    protected static final int    MSG_LOAD_END = 7;
    private static final int      MSG_EXCEPTION = 2;
    protected static final int    MSG_RELOAD = 9;
    protected static final int    MSG_ERROR_TEXT = 10;
    protected static final int    MSG_ERROR_EXCEPTION = 11;
    protected static final int    MSG_DISABLE_LOAD = 12;
    protected static final int    MSG_REFRESH_ERROR = 13;
    /**
     * Server err_code that is reported separately from other errors; its err_msg is shown as a
     * toast.
     */
    private static final int      ERR_CODE_RELOGIN = 9001;
    LoadingDialog                 requestHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usergetgood_addrinfo);

        // Views and adapter must exist before the first load, because the handler touches them.
        this.initViews();

        this.reloadFirstPage();
    }

    // state 0 replaces the list, state 1 appends the next page
    private void loadAddresses(final int state, final int pageIndex, int inviteId) {
        // Without a network connection no request is made. The toast is shown and an empty message
        // of the same mode ends the indicator.
        if (NetUtil.isNetworkAvailable(UserGetGoodAddressInfoActivity.this)) {
            // A new thread is started per call. Its result reaches the UI only through handler,
            // which was created on the main thread with the activity.
            new Thread() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    // Keeping the mode in what lets the handler choose between replacing and
                    // appending.
                    msg.what = state;
                    try {
                        TreeMap<String, Object> params = new TreeMap<String, Object>();
                        params.put("page_index", pageIndex);
                        // Page size is fixed at 10.
                        params.put("page_size", 10);

                        Result result = ApiHelper.request(UserGetGoodAddressInfoActivity.this, params,
                                ApiUrls.ADDRESS_LIST, HistoryAddressInfo.class);

                        // A success with a null payload becomes MSG_LOAD_END, which turns off
                        // load-more. A non-null payload passes its list on even when that list is
                        // null or empty.
                        if (result.getSuccess() == 1) {
                            historyAddressInfo = (HistoryAddressInfo)result.getObject();
                            if (historyAddressInfo != null) {
                                msg.arg1 = MSG_ADDRESS_LIST;
                                msg.obj = historyAddressInfo.shoppingAddressList;
                            } else {
                                msg.arg1 = MSG_LOAD_END;
                            }
                        } else if (result.getErr_code() == ERR_CODE_RELOGIN) {
                            msg.arg1 = ERR_CODE_RELOGIN;
                            msg.obj = result.getErr_msg();
                        } else {
                            msg.obj = result.getErr_msg();
                            msg.arg1 = MSG_ERROR_MESSAGE;
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.obj = e;
                        msg.arg1 = MSG_EXCEPTION;
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            // This empty message has arg1 0, which matches no outcome code. The handler then only
            // stops the indicator, and in append mode steps currentPage back; for example, page 3
            // offline returns the counter to 2.
            handler.sendEmptyMessage(state);
        }
    }

    private void initViews() {
        titleText = (TextView)findViewById(R.id.titile_text);
        addAddressLayout = (RelativeLayout)findViewById(R.id.rl_add_address);
        historyHintText = (TextView)findViewById(R.id.tv_history_hint);
        backImageView = (ImageView)findViewById(R.id.titile_left_imageview);
        addressListView = (SwipeAndPullListView)findViewById(R.id.history_address_info);

        addAddressLayout.setOnClickListener(this);
        backImageView.setOnClickListener(this);

        // Example: "12" gives 12; null, "" or "abc" give 0.
        String addId = getIntent().getStringExtra("address_id");
        try {
            this.addressId = TextUtils.isEmpty(addId) ? 0 : Integer.parseInt(addId);
        } catch (NumberFormatException nfe) {
            this.addressId = 0;
        }
        this.addressText = getIntent().getStringExtra("address_text");

        // Every override except onStartClose, onClosed and onDismissed only delegates to the
        // superclass.
        EmptySwipeListener swipeListViewListener = new EmptySwipeListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
                super.onOpened(position, toRight);
            }

            @Override
            public void onClosing(int position, boolean fromRight) {
                super.onClosing(position, fromRight);
            }

            @Override
            public void onStartOpen() {
                super.onStartOpen();
            }

            @Override
            public void onMove(int position, float x) {
                super.onMove(position, x);
            }

            @Override
            public void onActionChanged(int position, int action, boolean right) {
                super.onActionChanged(position, action, right);
            }

            @Override
            public void onMoveTo(int position, boolean right) {
                super.onMoveTo(position, right);
            }

            @Override
            public void onStartClose(int position) {
                // Beginning to close a swiped row selects that address: its fields go into the
                // result intent and the activity finishes.
                super.onStartClose(position);
                position = position - 1; // the list position includes the header row
                // Example: list position 1 maps to addressList index 0.
                Intent intent = new Intent();
                intent .putExtra("address", addressList.get(position).address);
                intent .putExtra("street", addressList.get(position).street);
                intent .putExtra("phone", addressList.get(position).mobile);
                intent .putExtra("consigne", addressList.get(position).consignee);
                intent .putExtra("longitude", addressList.get(position).longitude);
                intent .putExtra("latitude", addressList.get(position).latitude);
                intent .putExtra("address_id", addressList.get(position).id);

                // The result code is RESULT_CANCELED, while the address still travels in the
                // extras.
                UserGetGoodAddressInfoActivity.this.setResult(RESULT_CANCELED, intent);
                finish();
                DialogHelper.animateNextPage(UserGetGoodAddressInfoActivity.this);

            }

            @Override
            public void onClosed(int position) {
                // Collapses the row once the close animation has ended.
                addressListView.closeItem(position);
            }

            @Override
            public void onDismissed(int[] reverseSortedPositions) {
                // Each position is passed to removeAddress in array order, with no index
                // adjustment between removals.
                for (int position : reverseSortedPositions) {
                    addressAdapter.removeAddress(position);
                }
            }

            @Override
            public int getSwipeType(int position) {

                return super.getSwipeType(position);
            }

        };

        titleText.setText("收货信息");
        // The adapter gets the shared list, the list view, the current id as a string, the address
        // text and this class's simple name.
        addressAdapter = new AddressAdapter(this, addressList, R.layout.list_historyaddress_item,
                this.addressListView, String.valueOf(addressId), addressText,"UserGetGoodAddressInfoActivity");
        addressListView.setAdapter(addressAdapter);
        addressListView.setSwipeListViewListener(swipeListViewListener);
        // Pull-to-refresh calls onRefresh and reaching the end calls onLoad.
        addressListView.setOnRefreshListener(this);
        addressListView.setOnLoadListener(this);
    }

    private void reloadFirstPage() {
        // Resets paging so the next load-more asks for page 2.
        currentPage = 1;
        loadAddresses(0, currentPage, 0);
    }

    @Override
    public void onLoad() {
        // Advanced before the request. The handler rolls it back if the page cannot be appended.
        currentPage++;
        loadAddresses(1, currentPage, 0);

    }

    @Override
    public void onRefresh() {
        // Same reset as reloadFirstPage.
        currentPage = 1;
        loadAddresses(0, currentPage, 0);

    }

    /**
     * Runs on the main thread and is the only code that changes addressList after creation.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // first page or refresh
                case 0:
                    // Ends the pull-to-refresh indicator first, whatever the outcome.
                    addressListView.onRefreshFinished();
                    if (msg.arg1 == MSG_ADDRESS_LIST) {
                        List<HistoryAddressInfo.AddressInfo> result = (List<HistoryAddressInfo.AddressInfo>)msg.obj;
                        // An empty first page clears the rows and hides the whole list view.
                        if (result == null || result.isEmpty()) {
                            addressList.clear();
                            addressListView.setVisibility(View.GONE);
                        } else {
                            // The hint is shown only when at least one address came back.
                            historyHintText.setVisibility(View.VISIBLE);
                            addressListView.setVisibility(View.VISIBLE);
                            addressList.clear();
                            addressList.addAll(result);
                            // Reports this page's row count to the list view before the adapter is
                            // told to redraw.
                            addressListView.setResultSize(result.size());
                            addressAdapter.notifyDataSetChanged();
                        }
                    } else if (msg.arg1 == ERR_CODE_RELOGIN) {
                        Toast.makeText(UserGetGoodAddressInfoActivity.this, (String)msg.obj,
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == MSG_ERROR_MESSAGE) {
                        Toast.makeText(UserGetGoodAddressInfoActivity.this, (String)msg.obj,
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == MSG_EXCEPTION) {
                        ((AppException)msg.obj).makeToast(UserGetGoodAddressInfoActivity.this);
                    } else if (msg.arg1 == MSG_LOAD_END) {
                        // A null payload means no more pages, so load-more is switched off.
                        addressListView.setLoadEnable(false);
                    }
                    break;
                // next page
                case 1:
                    // Ends the load-more indicator first, whatever the outcome.
                    addressListView.onLoadComplete();
                    // Any outcome other than a list or end-of-data undoes onLoad's increment, so
                    // the same page is requested again. Example: page 3 fails with an error
                    // message, currentPage returns to 2, and the next onLoad asks for 3 again. The
                    // check currentPage > 1 keeps the counter from dropping below the first page.
                    if (msg.arg1 != MSG_ADDRESS_LIST && msg.arg1 != MSG_LOAD_END && currentPage > 1) {
                        currentPage--;
                    }
                    if (msg.arg1 == MSG_ADDRESS_LIST) {
                        List<HistoryAddressInfo.AddressInfo> result = (List<HistoryAddressInfo.AddressInfo>)msg.obj;
                        // An empty next page adds no rows and reports a result size of 0.
                        if (result == null || result.isEmpty()) {
                            addressListView.setResultSize(0);
                            addressAdapter.notifyDataSetChanged();
                        } else if (result != null) {
                            // Rows are appended after the existing pages.
                            addressList.addAll(result);
                            addressListView.setResultSize(result.size());
                            addressAdapter.notifyDataSetChanged();
                        }
                    } else if (msg.arg1 == ERR_CODE_RELOGIN) {
                        Toast.makeText(UserGetGoodAddressInfoActivity.this, (String)msg.obj,
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == MSG_ERROR_MESSAGE) {
                        Toast.makeText(UserGetGoodAddressInfoActivity.this, (String)msg.obj,
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == MSG_EXCEPTION) {
                        ((AppException)msg.obj).makeToast(UserGetGoodAddressInfoActivity.this);
                    } else if (msg.arg1 == MSG_LOAD_END) {
                        addressListView.setLoadEnable(false);
                    }
                    break;
                // loadAddresses never sets this what value. Here arg1 uses the MSG_RELOAD to
                // MSG_DISABLE_LOAD codes, and MSG_RELOAD restarts from page 1.
                case MSG_REFRESH_ERROR:

                    if (msg.arg1 == MSG_RELOAD) {
                        reloadFirstPage();
                    } else if (msg.arg1 == ERR_CODE_RELOGIN) {
                        Toast.makeText(UserGetGoodAddressInfoActivity.this, (String)msg.obj,
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == MSG_ERROR_TEXT) {
                        Toast.makeText(UserGetGoodAddressInfoActivity.this, (String)msg.obj,
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == MSG_ERROR_EXCEPTION) {
                        ((AppException)msg.obj).makeToast(UserGetGoodAddressInfoActivity.this);
                    } else if (msg.arg1 == MSG_DISABLE_LOAD) {
                        addressListView.setLoadEnable(false);
                    }
                    break;
            }
        };
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Records a page view tagged with the app's track id.
        AppTrack.countViewWithTitle("AddressListPage",
                "收货地址列表页", "ozsru="+appContext.getTrackId());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titile_left_imageview:
                // AppManager returns the open ConfirmOrderActivity, or null, in which case nothing
                // is reported before finishing.
                ConfirmOrderActivity activity = (ConfirmOrderActivity) AppManager.getInstance()
                        .getActivity(ConfirmOrderActivity.class);
                if (activity != null) {
                    activity.returnTag = "UserGetGoodAddressInfoActivity";
                    // isDel ends true when no loaded row has an id equal to addressId as a string,
                    // including when the list is empty. Only pages loaded so far are searched, so
                    // an address on a later page counts as missing. Example: addressId 0 matches
                    // only a row whose id is "0".
                    boolean isDel = true;
                    for (int i = 0; i < addressList.size(); i++) {
                        if (addressList.get(i).id.equals(String.valueOf(addressId))) {
                            isDel = false;
                            break;
                        } else {
                            isDel = true;
                        }
                    }
                    activity.addressUpdatePending = isDel;
                    // Tells the order screen whether any address can still be chosen.
                    if (addressList.isEmpty()) {
                        activity.isAddressPickable = false;
                    } else {
                        activity.isAddressPickable = true;
                    }
                }

                finishActivity(this);
                break;

            case R.id.rl_add_address:
                // Opens the add-address screen with fromModel set to "AddAddr".
                Bundle b = new Bundle();
                b.putString("fromModel", "AddAddr");
                startActivityWithBundle(this, AddAddressInfoActivity.class, b);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Performs the same hand-off to ConfirmOrderActivity as the title back button, but after
        // the default back handling.
        super.onBackPressed();
        ConfirmOrderActivity activity = (ConfirmOrderActivity) AppManager.getInstance()
                .getActivity(ConfirmOrderActivity.class);
        if (activity != null) {
            activity.returnTag = "UserGetGoodAddressInfoActivity";
            boolean isDel = true;
            for (int i = 0; i < addressList.size(); i++) {
                if (addressList.get(i).id.equals(String.valueOf(addressId))) {
                    isDel = false;
                    break;
                } else {
                    isDel = true;
                }
            }
            activity.addressUpdatePending = isDel;
            if (addressList.isEmpty()) {
                activity.isAddressPickable = false;
            } else {
                activity.isAddressPickable = true;
            }
        }
        finishActivity(this);
    }
}
