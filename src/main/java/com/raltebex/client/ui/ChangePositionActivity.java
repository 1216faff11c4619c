/*
 * Screen for choosing the delivery location, either by device positioning, by a typed search, by
 * adding a new address or from a server list of earlier addresses. A tap on the location row
 * starts the location helper, which posts fixes to locationHandler; each fix is geocoded through
 * requestGeocode on that same handler, and a usable name ends in sendLocationResult, which
 * broadcasts the choice and closes the screen. The history list is fetched on a worker thread by
 * loadHistoryAddress and handed back to historyHandler, which fills the list that the adapter
 * shares. Search and add-address taps open other screens instead of broadcasting.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.baidu.location.BDLocation;
import com.raltebex.client.adapter.AddressListAdapter;
import com.raltebex.client.bean.GeoCoderInfo;
import com.raltebex.client.bean.HistoryAddressInfo;
import com.raltebex.client.bean.LocationInfo;
import com.raltebex.client.bean.MyCurrentLocationInfo;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.location.BaiduLocationHelper;
import com.raltebex.client.network.NetUtil;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 切换位置
 */
public class ChangePositionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Application object, cast once in onCreate; it holds the location shared with the rest of the
     * app and the login state read in onResume.
     */
    private AppContext appContext2;

    // 搜索地址框
    private TextView sureButton;
    private EditText searchEditText;
    // 定位
    private BaiduLocationHelper locationHelper;
    /**
     * Last geocoding reply; a non-null value is one of three conditions that let a later tap reuse
     * the cached fix without locating again.
     */
    private GeoCoderInfo geoCoderInfo;
    /**
     * Place name sent in the broadcast, taken from the first geocoded POI, the formatted address
     * or the positioning street, in that order of handling.
     */
    private String currentAddress;

    // 添加地址
    private RelativeLayout addAddressLayout;

    // 历史收货地址
    private ListView historyListView;
    private RelativeLayout historyLayout;
    private AddressListAdapter historyAdapter;
    /**
     * Written on the worker thread in loadHistoryAddress; the list inside it goes to the main
     * thread only through the message.
     */
    private HistoryAddressInfo historyAddressInfo;

    // 标题
    private ImageView leftImageView;
    private TextView titleTextView;

    // 定位
    private RelativeLayout locationLayout;
    private TextView addressTextView;
    private ImageView locationImageView;

    private InputMethodManager inputMethodManager;

    private ProgressBar locationProgressBar;

    /**
     * True until the first location message arrives or the location row is first tapped, so the
     * first tap calls start and later taps call restart or reuse the cache.
     */
    private boolean firstLocate = true;

    private static final int LOCATION_ERROR_CODE = 0x00000004;
    private static final int GEOCODE_ERROR_CODE = 0x00000005;
    private static final int HISTORY_ERROR_CODE = 0x00000002;

    /**
     * Server error code for an expired login; the worker copies it into arg1 unchanged, so
     * historyHandler compares against the same value.
     */
    private static final int ERROR_CODE_LOGIN_EXPIRED = 0x00002329;

    // 历史地址请求结果状态
    public static final int STATE_ERROR_EXCEPTION = 0x00000002;
    public static final int STATE_RESERVED_3 = 0x00000003;
    /**
     * arg1 values that loadHistoryAddress puts on its message; historyHandler acts on loaded,
     * login expired, error message and exception, and ignores no data.
     */
    public static final int STATE_HISTORY_LOADED = 0x00000004;
    public static final int STATE_ERROR_MESSAGE = 0x00000005;
    public static final int STATE_RESERVED_6 = 0x00000006;
    protected static final int STATE_NO_DATA = 0x00000007;
    protected static final int STATE_RESERVED_9 = 0x00000009;
    protected static final int STATE_RESERVED_10 = 0x0000000a;
    protected static final int STATE_RESERVED_11 = 0x0000000b;
    protected static final int STATE_RESERVED_12 = 0x0000000c;
    protected static final int STATE_RESERVED_13 = 0x0000000d;


    /**
     * Latest fix from the location helper; stays null until message 100 brings a non-null fix, and
     * every later use checks it first.
     */
    private BDLocation currentLocation = null;
    private static final String CALLER_NAME = "ChangePositionActivity";
    /**
     * One list instance shared with historyAdapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<HistoryAddressInfo.AddressInfo> addressList = new ArrayList<HistoryAddressInfo.AddressInfo>();
    /**
     * Page requested from the server; only page 1 is loaded, once, from onCreate.
     */
    private int pageIndex = 1;

    /**
     * Receives the latitude and longitude of each fix, as doubles here and as strings in
     * locationInfo.
     */
    private MyCurrentLocationInfo myLocationInfo = new MyCurrentLocationInfo();

    private LocationInfo locationInfo = new LocationInfo();

    /**
     * Created with the no-argument constructor during construction on the main thread, so the
     * location helper and geocoding replies reach the views on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler locationHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 100 is a fix and 200 a positioning failure; 300 reads a GeoCoderInfo from msg.obj,
            // and 400 and 500 fall back to the street reported with the fix.
            switch (msg.what) {
                case 100: // 定位SDK返回的BDLocation
                    currentLocation = (BDLocation) msg.obj;
                    if (currentLocation != null) {
                        myLocationInfo.setLatitude(currentLocation.getLatitude());
                        myLocationInfo.setLongitude(currentLocation.getLongitude());
                        locationInfo.setCustom_latitude(currentLocation.getLatitude() + "");
                        locationInfo.setCustom_longitude(currentLocation.getLongitude() + "");
                        // The handler is passed along so that the geocoding result comes back here
                        // as message 300, 400 or 500.
                        requestGeocode(locationHandler, currentLocation.getLatitude(), currentLocation.getLongitude());
                    }
                    // Cleared even when the fix is null, in which case no geocode is requested and
                    // the spinner set by the tap stays on screen.
                    firstLocate = false;
                    break;
                case 200: // 定位失败
                    firstLocate = false;
                    // Restores the location icon in place of the spinner and leaves the screen
                    // open for another tap.
                    locationProgressBar.setVisibility(View.GONE);
                    locationImageView.setVisibility(View.VISIBLE);
                    addressTextView.setText("定位失败请重试");
                    break;
                case 300: // 地理编码结果
                    locationProgressBar.setVisibility(View.GONE);
                    locationImageView.setVisibility(View.VISIBLE);
                    geoCoderInfo = (GeoCoderInfo) msg.obj;
                    // The shared location is updated before the reply is checked, so even a reply
                    // with no usable name replaces the stored one.
                    appContext2.updateLocation(geoCoderInfo, currentLocation);

                    if (geoCoderInfo.result != null && geoCoderInfo.result.pois != null && !geoCoderInfo.result.pois.isEmpty()) {
                        addressTextView.setText(geoCoderInfo.result.pois.get(0).name);
                        currentAddress = geoCoderInfo.result.pois.get(0).name;
                    } else if (geoCoderInfo.result != null && geoCoderInfo.result.formatted_address != null) {
                        // A formatted address is stored and broadcast, but the text view keeps its
                        // previous text because the screen closes right after.
                        currentAddress = geoCoderInfo.result.formatted_address;
                    } else {
                        // Leaves the switch early so that no broadcast is sent and the user can
                        // tap again.
                        addressTextView.setText("定位失败请重试");
                        break;
                    }
                    // Runs only when a POI name or a formatted address came back; otherwise the
                    // screen stays open with the failure text, as for messages 400 and 500.
                    sendLocationResult(currentAddress, currentLocation.getLatitude() + "", currentLocation.getLongitude() + "");
                    break;
                // Uses the positioning street without geocoding data, so the shared location is
                // updated with a null GeoCoderInfo.
                case 400:
                    // 使用定位SDK返回的街道地址
                    firstLocate = false;
                    locationProgressBar.setVisibility(View.GONE);
                    locationImageView.setVisibility(View.VISIBLE);
                    if (currentLocation != null && currentLocation.getStreet() != null) {
                        currentAddress = currentLocation.getStreet();
                        addressTextView.setText(currentAddress);
                        appContext2.updateLocation(null, currentLocation);
                        sendLocationResult(currentAddress, currentLocation.getLatitude() + "", currentLocation.getLongitude() + "");
                    } else {
                        addressTextView.setText("定位失败请重试");
                    }
                    break;
                // Handled exactly like 400: street if present, failure text otherwise.
                case 500:
                    // 使用定位SDK返回的街道地址
                    firstLocate = false;
                    locationProgressBar.setVisibility(View.GONE);
                    locationImageView.setVisibility(View.VISIBLE);
                    if (currentLocation != null && currentLocation.getStreet() != null) {
                        currentAddress = currentLocation.getStreet();
                        addressTextView.setText(currentAddress);
                        appContext2.updateLocation(null, currentLocation);
                        sendLocationResult(currentAddress, currentLocation.getLatitude() + "", currentLocation.getLongitude() + "");
                    } else {
                        addressTextView.setText("定位失败请重试");
                    }
                    break;
                default:
                    break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_change_position);
        // Must be set before initHistoryView, which passes it to the adapter.
        appContext2 = (AppContext) getApplication();
        initViews();
        initSearchView();
        initAddAddressView();
        initHistoryView();
        initLocationHelper();

        // what 0 matches the only case historyHandler handles; any other value would be dropped.
        loadHistoryAddress(0, pageIndex);
    }

    /**
     * 初始化界面中窗口和控件
     */
    private void initViews() {
        // 标题栏
        leftImageView = (ImageView) findViewById(R.id.titile_left_imageview);
        leftImageView.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.titile_text);
        titleTextView.setText("切换位置");

        // 定位
        locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        locationLayout.setOnClickListener(this);
        addressTextView = (TextView) findViewById(R.id.location_address_textView);
        locationProgressBar = (ProgressBar) findViewById(R.id.location_progressBar);
        locationProgressBar.setVisibility(View.GONE);
        locationImageView = (ImageView) findViewById(R.id.location_imageView);
        locationImageView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化搜索框
     */
    private void initSearchView() {
        sureButton = (TextView) findViewById(R.id.tv_sure);
        sureButton.setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the confirm button only while the trimmed text is non-empty, so text of
                // spaces alone keeps it hidden.
                if (!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                    if (sureButton.getVisibility() == View.GONE) {
                        sureButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (sureButton.getVisibility() == View.VISIBLE) {
                        sureButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 初始化添加收货地址
     */
    private void initAddAddressView() {
        addAddressLayout = (RelativeLayout) findViewById(R.id.change_rl_add_address);
        addAddressLayout.setOnClickListener(this);
    }

    /**
     * 初始化历史收货地址界面
     */
    private void initHistoryView() {
        historyLayout = (RelativeLayout) findViewById(R.id.history_layout);
        historyLayout.setVisibility(View.GONE);
        historyListView = (ListView) findViewById(R.id.change_history_address_info);
        // The adapter wraps addressList directly, which is why historyHandler calls
        // notifyDataSetChanged after changing it.
        historyAdapter = new AddressListAdapter(this, addressList, R.layout.list_historyaddress_item, historyListView,
                String.valueOf(0), "", CALLER_NAME, appContext2);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * 初始化百度定位对象
     */
    private void initLocationHelper() {
        // The helper gets locationHandler, which is where its fixes and failures arrive as
        // messages 100 and 200.
        locationHelper = new BaiduLocationHelper(ChangePositionActivity.this, locationHandler);
    }

    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.change_rl_add_address:
                // Cleared before each of the three actions that leave or refresh the position,
                // add-address, search and location row.
                appContext2.locationReady = false;
                // 点击“添加地址”
                Intent intent = new Intent(this, AddAddressInfoActivity.class);
                intent.putExtra("fromModel", "AddAddr");
                intent.putExtra("from", "ChangePositionActivity");
                startActivity(intent);
                DialogHelper.animateNextPage(ChangePositionActivity.this);
                break;
            case R.id.tv_sure:
                appContext2.locationReady = false;
                // 点击“确定”
                String input = "";
                // The emptiness test runs on the untrimmed text; the button is normally hidden for
                // blank text by the watcher above.
                if (StringUtils.isEmpty(searchEditText.getText().toString())) {
                    Toast.makeText(ChangePositionActivity.this, "请正确输入您要切换的地址", Toast.LENGTH_SHORT).show();
                    searchEditText.setText("");
                    break;
                }

                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(button.getWindowToken(), 0);
                }
                // Trims and then removes every space, so "  Main St 12 " is sent as "MainSt12".
                input = searchEditText.getText().toString().trim().replace(" ", "");
                Intent intent2 = new Intent(ChangePositionActivity.this, SearchPlaceActivity.class);
                // The search screen receives the cleaned text under the key query; this screen
                // stays open and broadcasts nothing itself.
                intent2.putExtra("query", input);
                startActivity(intent2);
                DialogHelper.animateNextPage(ChangePositionActivity.this);
                break;
            case R.id.location_layout:
                appContext2.locationReady = false;
                //点击当前定位地址区域
                if (!NetUtil.isNetworkAvailable(this)) {
                    Toast.makeText(ChangePositionActivity.this, R.string.network_not_connected,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // First tap starts positioning; later taps reuse a complete cached result if
                    // fix, geocode reply and name are all present, otherwise restart positioning.
                    if (firstLocate) {
                        locationHelper.start(ChangePositionActivity.this);
                        locationProgressBar.setVisibility(View.VISIBLE);
                        locationImageView.setVisibility(View.GONE);
                        addressTextView.setText(R.string.change_locationing);
                    } else if (currentLocation != null && geoCoderInfo != null && currentAddress != null) {
                        // Broadcasts the cached address at once and closes the screen without a
                        // new fix.
                        sendLocationResult(currentAddress, currentLocation.getLatitude() + "", currentLocation.getLongitude() + "");
                    } else {
                        if (locationHelper != null) {
                            // This branch shows the spinner but leaves the address text unchanged,
                            // unlike the first-tap branch.
                            locationHelper.restart();
                            locationProgressBar.setVisibility(View.VISIBLE);
                            locationImageView.setVisibility(View.GONE);
                        }
                    }
                    // Set after any branch so a second tap never calls start again.
                    firstLocate = false;
                }
                break;
            case R.id.titile_left_imageview:
                finishActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity(this);
    }

    @Override
    public void requestGeocode(Handler handler, double latitude, double longitude) {
        super.requestGeocode(handler, latitude, longitude);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check covers a destroy that happens before initLocationHelper has run.
        if (locationHelper != null) {
            locationHelper.stopAndUnregister();
        }
    }

    /**
     * 切换地址后发送切换信息出去
     */
    private void sendLocationResult(String name, String latitude, String longitude) {
        // Result is sent by broadcast rather than setResult, so any receiver registered for the
        // action gets it whether or not it started this screen.
        Intent intent = new Intent();
        intent.setAction("CHANGE_LOCATON_INFO");
        // Restricting the broadcast to this app's package keeps other apps from receiving the
        // chosen location.
        intent.setPackage(getPackageName());
        intent.putExtra("name", name);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        sendBroadcast(intent);
        // Finishing right after sending means every successful path through this method also
        // closes the screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page view is counted with the login id appended only when a user id is present.
        if (appContext2.isUserIdNull()) {
            AppTrack.countViewWithTitle("SwitchLocationPage", "切换位置页", null);
        } else {
            AppTrack.countViewWithTitle("SwitchLocationPage", "切换位置页", "ozsru=" + appContext2.getLoginId());
        }

    }

    /**
     * 处理历史收货地址的请求结果
     */
    @SuppressLint("HandlerLeak")
    public Handler historyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is handled, matching the value loadHistoryAddress is called with.
            switch (msg.what) {
                case 0:
                    // arg1 carries the outcome chosen on the worker thread; msg.obj is a list, a
                    // message string or an AppException depending on it.
                    if (msg.arg1 == STATE_HISTORY_LOADED) {
                        List<HistoryAddressInfo.AddressInfo> result0 = (List<HistoryAddressInfo.AddressInfo>) msg.obj;
                        if (result0 != null && !result0.isEmpty()) {
                            // Clearing and refilling keeps the adapter's list instance, so the new
                            // rows show after notifyDataSetChanged.
                            addressList.clear();
                            addressList.addAll(result0);
                            historyAdapter.notifyDataSetChanged();
                            historyLayout.setVisibility(View.VISIBLE);
                        } else {
                            // An empty or null list hides the whole history section.
                            addressList.clear();
                            historyLayout.setVisibility(View.GONE);
                        }
                    } else if (msg.arg1 == ERROR_CODE_LOGIN_EXPIRED) {
                        String errMsg = (String) msg.obj;
                        Toast.makeText(ChangePositionActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == STATE_ERROR_MESSAGE) {
                        String errMsg = (String) msg.obj;
                        Toast.makeText(ChangePositionActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == STATE_ERROR_EXCEPTION) {
                        ((AppException) msg.obj).makeToast(ChangePositionActivity.this);
                    } else if (msg.arg1 == STATE_NO_DATA) {
                        // 无历史地址时不提示
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 历史记录地址 loading data
     *
     * @param what      消息的what值
     * @param pageIndex 页码
     */
    private void loadHistoryAddress(final int what, final int pageIndex) {
        // Checked on the calling thread; without a network nothing is requested and a toast is
        // shown instead.
        if (NetUtil.isNetworkAvailable(ChangePositionActivity.this)) {
            // The request blocks, so it runs off the main thread and reports back only through
            // historyHandler.
            new Thread() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = what;
                    try {
                        // TreeMap keeps the parameters ordered by key, page_index before
                        // page_size, whatever order they are added in.
                        TreeMap<String, Object> params = new TreeMap<String, Object>();
                        params.put("page_index", pageIndex);
                        params.put("page_size", 10);
                        // Requests up to 10 entries of the given page, decoded as
                        // HistoryAddressInfo.
                        Result result = ApiHelper.request(ChangePositionActivity.this, params, ApiUrls.HISTORY_ADDRESS_LIST, HistoryAddressInfo.class);
                        // Success 1 with a null object is reported as no data, which the handler
                        // ignores silently.
                        if (result.getSuccess() == 1) {
                            historyAddressInfo = (HistoryAddressInfo) result.getObject();
                            if (historyAddressInfo != null) {
                                msg.arg1 = STATE_HISTORY_LOADED;
                                msg.obj = historyAddressInfo.shoppingAddressList;
                            } else {
                                // The message is still sent in this case, just with no obj.
                                msg.arg1 = STATE_NO_DATA;
                            }
                        } else if (result.getErr_code() == ERROR_CODE_LOGIN_EXPIRED) {
                            // Login expiry is separated from other server errors, though the
                            // handler shows both as a toast of the server message.
                            msg.arg1 = ERROR_CODE_LOGIN_EXPIRED;
                            msg.obj = result.getErr_msg();
                        } else {
                            msg.obj = result.getErr_msg();
                            msg.arg1 = STATE_ERROR_MESSAGE;
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        // The exception itself travels in the message so that the handler can call
                        // makeToast on the main thread.
                        msg.obj = e;
                        msg.arg1 = STATE_ERROR_EXCEPTION;
                    }
                    // Sent on every path through the try, including the exception path, so each
                    // request ends in exactly one message.
                    historyHandler.sendMessage(msg);
                }
            }.start();
        } else {
            Toast.makeText(ChangePositionActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        }
    }

}
