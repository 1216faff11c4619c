/*
 * Lets the user choose an address as province, city and district plus a free-text detail line,
 * together with coordinates, and keeps all of it in the "addinvite_config" preferences. onCreate
 * binds the views and reads the saved values, sets up the Baidu location client and geocoder,
 * starts a locate if coordinates or region text are missing, and parses an asset city JSON on a
 * background thread into name and ID maps. The region can come from a location fix
 * (LocationReceiver then applyLocation), from the three-wheel picker dialog, which then
 * forward-geocodes for coordinates, or from a map tap, which reverse-geocodes. Coordinates are
 * held only in the preferences, and saving requires region text, detail text and both stored
 * coordinates before it writes the IDs and address strings and finishes.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ActivityHelper;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.placewheel.OnWheelChangedListener;
import com.raltebex.client.placewheel.WheelAdapter;
import com.raltebex.client.placewheel.WheelView;
import com.raltebex.client.view.CustomDialog;
import com.lordebex.raltebex.R;
import com.a.a.AppTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class InviteAddressActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener, OnWheelChangedListener {

    // Built in code in bindViews and set to null in onDestroy, so LocationReceiver's null check
    // drops fixes that arrive after destruction.
    private MapView mapView = null;
    // Snapshot of the "provice", "city" and "area" preferences taken on opening; the close button
    // writes it back, undoing region changes the picker or a location fix wrote during this visit.
    private String savedProvince = ""; // 保存之前选中的地址
    private String savedCity = ""; // 保存之前选中的地址
    private String savedArea = ""; // 保存之前选中的地址
    private RelativeLayout locationLayout; // 定位布局
    private ProgressBar locationProgress; // 定位进度条
    private BaiduMap baiduMap; // 百度地图
    private EditText addressInput; // 地址详情
    private ImageButton clearButton; // 清除详细地址按钮
    // Null until parseCityList finishes on its worker thread, and assigned only after every map is
    // filled, so a non-null value means all picker data is ready; callers check it before using
    // the maps.
    private volatile String[] provinceNames; // 省
    // Parallel to provinceNames by index: provinceIds[i] is the ID of provinceNames[i].
    private int[] provinceIds; // 省ID
    private WheelView provinceWheel; // 省轮子
    private JSONObject cityData; // 城市json
    private LinearLayout selectStoreLayout; // 选择店铺地址
    private String selectedProvince; // 选中的省
    private int selectedProvinceId; // 选中的省ID
    private String selectedCity; // 选中的市
    private int selectedCityId; // 选中的市ID
    private String selectedArea = ""; // 选中的地区
    private int selectedAreaId = 0; // 选中的地区ID
    private String locatedAddress; // 定位显示地址
    private WheelView cityWheel; // 城市轮子
    private WheelView areaWheel; // 地区轮子
    // Keyed by city name alone, so two cities with the same name in different provinces share one
    // entry, and the one parsed last wins.
    private Map<String, String[]> cityAreaNames = new HashMap<String, String[]>(); // 地区名
    private Map<String, String[]> provinceCityNames = new HashMap<String, String[]>(); // 城市名
    private Map<String, int[]> cityAreaIds = new HashMap<String, int[]>(); // 地区ID
    private Map<String, int[]> provinceCityIds = new HashMap<String, int[]>(); // 城市ID
    // True from startLocating until the next fix is handled or the picker is confirmed; since the
    // client reports every 5 seconds, only the first fix after a start changes the address, later
    // ones just move the location dot.
    private boolean isLocating = false;
    private TextView locationAddressText;
    private BitmapDescriptor locationMarkerIcon;
    // Starting positions for the three wheels: set from saved preferences when the picker opens
    // and reset to 0 by onWheelChanged when a higher wheel moves.
    private int selectedProvinceIndex = 0; // 选中的省
    private int selectedCityIndex = 0; // 选中的城市
    private int selectedAreaIndex = 0; // 选中区域
    private ImageView titleLeftImage; // 关闭按钮
    private TextView titleRightText; // 提交按钮
    private TextView storeAddressText; // 店铺地址
    private TextView titleText; // 标题
    CustomDialog dialog;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private static final String SAVE_SUCCESS_VALUE = "1";
    private LocationClient locationClient;
    private MyLocationConfiguration.LocationMode locationMode;
    // Recycled in onDestroy together with locationMarkerIcon.
    BitmapDescriptor selectedMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark);
    public LocationReceiver locationListener = new LocationReceiver();
    private Marker marker;
    GeoCoder geoCoder = null;

    Handler handler = new Handler() {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_address);

        // 初始化UI
        bindViews();
        initLocation();
        ensureLocation();

        // 初始化城市选择数据
        loadCityDataAsync();
    }

    // Needs bindViews (for prefs and storeAddressText) and initLocation (for locationClient) to
    // have run. It starts a locate when either coordinate is missing or the region text is empty.
    public void ensureLocation() {
        String strLatitue = prefs.getString("latitude", "");
        String strLongitude = prefs.getString("longitude", "");
        if (StringUtils.isEmpty(strLatitue) || StringUtils.isEmpty(strLongitude)
                || StringUtils.isEmpty(storeAddressText.getText().toString().trim())) {
            startLocating();
        }
    }

    // Parsing runs off the UI thread with no callback; readiness is seen only through
    // provinceNames becoming non-null.
    private void loadCityDataAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadCityJson();
                parseCityList();
            }
        }).start();
    }

    // Kept across fixes: if a later fix matches no province, the earlier name is still used for
    // the city lookup.
    String locatedProvince = "", locatedCity = "";

    // Reassigned for every province and city in parseCityList; each array goes into a map before
    // the next reassignment, so after parsing they hold only the last ones built.
    int[] cityIds, areaIds;

    private void bindViews() {
        // 初始化titile
        titleLeftImage = (ImageView) findViewById(R.id.titile_left_imageview);
        titleLeftImage.setOnClickListener(this);
        titleRightText = (TextView) findViewById(R.id.titile_right_text);
        locationAddressText = (TextView) findViewById(R.id.location_address_textView);

        mapView = new MapView(this);
        baiduMap = mapView.getMap();

        titleText = (TextView) findViewById(R.id.titile_text);
        selectStoreLayout = (LinearLayout) findViewById(R.id.select_store_address);
        addressInput = (EditText) this.findViewById(R.id.et_input_addressinfo);
        // Detail text passes the app's input filter and is capped at 50 characters.
        addressInput.setFilters(new InputFilter[]{StringUtils.getInputFilter(),
                new InputFilter.LengthFilter(50)});
        clearButton = (ImageButton) this.findViewById(R.id.search_clear_button);
        locationLayout = (RelativeLayout) this.findViewById(R.id.location_layout);
        locationProgress = (ProgressBar) this.findViewById(R.id.location_progressBar);
        locationImage = (ImageView) this.findViewById(R.id.location_imageView);
        storeAddressText = (TextView) this.findViewById(R.id.tv_store_address);

        // shared变量
        prefs = this.getSharedPreferences("addinvite_config", Context.MODE_PRIVATE);// 获取数据
        editor = prefs.edit();
        // IDs from the last save, so saving without touching the picker or locating writes them
        // back unchanged.
        selectedProvinceId = prefs.getInt("mCurrentProviceId", 0);
        selectedCityId = prefs.getInt("mCurrentCityId", 0);
        selectedAreaId = prefs.getInt("mCurrentAreaId", 0);
        // 提示框
        dialog = new CustomDialog(InviteAddressActivity.this, R.style.customDialogStyle);

        titleRightText.setText("保存");
        titleText.setText("选择地址");

        // store_address1 holds the joined province, city and district text; store_address2 holds
        // the detail line.
        String strAddress1 = prefs.getString("store_address1", "");
        String strAddress2 = prefs.getString("store_address2", "");
        storeAddressText.setText(strAddress1.trim());
        addressInput.setText(strAddress2);
        titleRightText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        selectStoreLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);

        // The clear button is shown only while the detail text is non-empty; 4 matches
        // View.INVISIBLE, which hides it but keeps its space.
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (addressInput.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(4);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (addressInput.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(4);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Read once here; this is the state the close button restores.
        savedProvince = prefs.getString("provice", "");
        savedCity = prefs.getString("city", "");
        savedArea = prefs.getString("area", "");
    }

    /**
     * 初始化位置信息，包括地图相关信息
     */
    private void initLocation() {
        locationMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_marker);

        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode without direction, drawn with the custom location icon.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode,
                false, locationMarkerIcon));
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);

        // 设置定位参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Coordinates come in bd09ll, the same system the map and geocoder use, so stored latitude
        // and longitude can go straight between them.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // With a 5000 ms span the client keeps reporting every 5 seconds after start until
        // onDestroy stops it.
        option.setScanSpan(5000); // 扫描间隔
        option.setAddrType("location"); // 返回的定位结果包含地址信息
        option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
        locationClient.setLocOption(option);

        // 地理编码及地图事件监听
        geoCoder = GeoCoder.newInstance();
        // Results of both geocode and reverseGeoCode come back to this activity's two result
        // callbacks.
        geoCoder.setOnGetGeoCodeResultListener(this);

        initMapListeners();
    }

    private void initMapListeners() {
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // The tapped point's coordinates are stored at once, before the reverse lookup
                // returns; a successful result then overwrites them with the location it reports.
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
                // 保存经纬度信息
                editor.putString("latitude", String.valueOf(point.latitude))
                        .commit();
                editor.putString("longitude", String.valueOf(point.longitude))
                        .commit();

            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
        });
        baiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
            }
        });
        baiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
            @Override
            public void onMapDoubleClick(LatLng point) {
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
            }
        });
    }

    // 点击按钮事件监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_layout: // 定位地址
                startLocating();
                break;
            case R.id.titile_left_imageview: // 左上角退出按钮
                // Restores only the three region strings; store_address1 and any coordinates
                // written during the visit stay as they are.
                editor.putString("provice", savedProvince);
                editor.putString("city", savedCity);
                editor.putString("area", savedArea);
                editor.commit();
                finishActivity(InviteAddressActivity.this);
                break;
            case R.id.select_store_address: // 选择店铺地址
                // Hides the keyboard so it does not cover the picker dialog.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(selectStoreLayout.getWindowToken(), 0);
                String provice = prefs.getString("provice", ""); // 省
                String city = prefs.getString("city", ""); // 市
                String area = prefs.getString("area", ""); // 地区
                // Province names must be equal to a table name, while city and district match when
                // the saved text contains the table name; with several matches the last index
                // wins, and with none the earlier index is kept.
                if (!StringUtils.isEmpty(provice) && provinceNames != null) {
                    // 省
                    for (int i = 0; i < provinceNames.length; i++) {
                        if (provice.equals(provinceNames[i])) {
                            selectedProvinceIndex = i;
                        }
                    }
                    // 市
                    String[] citys = provinceCityNames.get(provice);
                    if (citys != null) {
                        if (!StringUtils.isEmpty(city)) {
                            for (int i = 0; i < citys.length; i++) {
                                if (city.contains(citys[i])) {
                                    selectedCityIndex = i;
                                }
                            }
                        }
                        // 地区
                        String[] areas = cityAreaNames.get(city);
                        if (areas != null && !StringUtils.isEmpty(area)) {
                            for (int i = 0; i < areas.length; i++) {
                                if (area.contains(areas[i])) {
                                    selectedAreaIndex = i;
                                }
                            }
                        }
                    }
                }
                // Before parsing is done the tap does nothing.
                if (provinceNames != null) {
                    showAddressPicker();
                }
                break;
            case R.id.search_clear_button: // 清空详细地址按钮
                addressInput.setText("");
                break;
            case R.id.titile_right_text: // 保存
                // Checked in order: region text, detail text, then both stored coordinates; the
                // first failure shows its toast and nothing is saved.
                if (StringUtils.isEmpty(storeAddressText.getText().toString().trim())) {
                    Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(addressInput.getText().toString().trim())) {
                    Toast.makeText(this, "请输入地址详情", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(prefs.getString("latitude", ""))
                        || StringUtils.isEmpty(prefs.getString("longitude", ""))) {
                    Toast.makeText(this, "请重新选择地址", Toast.LENGTH_SHORT).show();
                } else {
                    // 保存到本地shared
                    editor.putInt("mCurrentProviceId", selectedProvinceId).commit();
                    editor.putInt("mCurrentCityId", selectedCityId).commit();
                    editor.putInt("mCurrentAreaId", selectedAreaId).commit();
                    editor.putString("save_succ", SAVE_SUCCESS_VALUE).commit();
                    editor.putString("store_address1",
                            storeAddressText.getText().toString().trim()).commit(); // 保存省市区地址信息
                    editor.putString("store_address2",
                            addressInput.getText().toString().trim()).commit(); // 保存店铺详情信息
                    finish();
                    ActivityHelper.afterFinish(this);
                }
                break;
            default:
                break;
        }
    }

    private ImageView locationImage; // 定位图标

    /**
     * 开始定位
     */
    public void startLocating() {
        // With no network it returns before touching isLocating or the UI, so nothing starts.
        if (!NetUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the client starts so the first fix it reports is applied as the address.
        isLocating = true;
        clearMap();
        locationProgress.setVisibility(View.VISIBLE);
        locationImage.setVisibility(View.GONE);
        locationAddressText.setText("正在定位...");
        locationClient.start();
    }

    /**
     * 加载城市json
     */
    private void loadCityJson() {
        try {
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            // The whole asset is read in 1024-byte chunks into memory and decoded as UTF-8 before
            // parsing.
            InputStream is = this.getAssets().open("city.json"); // 获取城市json
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                sb.write(buf, 0, len);
            }
            is.close();
            cityData = new JSONObject(sb.toString("utf-8").trim());
        } catch (IOException e) {
            e.printStackTrace();
            AppException.io(e);
        } catch (JSONException e) {
            e.printStackTrace();
            AppException.json(e);
        }
    }

    /**
     * 把省市区地址信息解析存储到map集合
     */
    private void parseCityList() {
        try {
            // Expected layout: citylist is an array of {pname, pid, city:[{cname, cid,
            // district:[{dname, did}]}]}.
            JSONArray jsonArray = cityData.getJSONArray("citylist");
            String[] names = new String[jsonArray.length()];
            provinceIds = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
                String province = jsonP.getString("pname");// 省名字
                int pid = jsonP.getInt("pid");// 省ID
                names[i] = province;
                provinceIds[i] = pid;
                JSONArray jsonCs = null;
                try {
                    /**
                     * Throws JSONException if the mapping doesn't exist or is
                     * not a JSONArray.
                     */
                    jsonCs = jsonP.getJSONArray("city");
                } catch (Exception e1) {
                    // A province without a city array still gets its name and ID listed, but no
                    // map entry, so the city wheel shows a single empty item for it.
                    continue;
                }
                String[] mCitiesDatas = new String[jsonCs.length()];// 当前省的所有市
                cityIds = new int[jsonCs.length()];// 当前省的所有市ID
                for (int j = 0; j < jsonCs.length(); j++) {
                    JSONObject jsonCity = jsonCs.getJSONObject(j);
                    String city = jsonCity.getString("cname");// 市名字
                    int nid = jsonCity.getInt("cid");// 市ID
                    mCitiesDatas[j] = city;
                    cityIds[j] = nid;
                    // 获取地址信息
                    JSONArray jsonAreas = null;
                    try {
                        jsonAreas = jsonCity.getJSONArray("district");
                    } catch (Exception e1) {
                        // A city without a district array stays in its province's city list but
                        // gets no area entry, so the area wheel shows a single empty item and the
                        // area becomes "" with ID 0.
                        continue;
                    }
                    String[] mAreasDatas = new String[jsonAreas.length()];// 当前市的所有区
                    areaIds = new int[jsonAreas.length()];
                    for (int k = 0; k < jsonAreas.length(); k++) {
                        String area = jsonAreas.getJSONObject(k).getString("dname");// 区域的名称
                        int sid = jsonAreas.getJSONObject(k).getInt("did");// 区域的ID
                        mAreasDatas[k] = area;
                        areaIds[k] = sid;
                    }
                    cityAreaNames.put(city, mAreasDatas);
                    cityAreaIds.put(city, areaIds);
                }
                provinceCityNames.put(province, mCitiesDatas);
                provinceCityIds.put(province, cityIds);
            }
            // Published only once the names and the maps are complete.
            provinceNames = names;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Drops the parsed JSON once its content lives in the maps.
        cityData = null;
    }

    /**
     * 显示省市区选择对话框
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showAddressPicker() {
        // A new dialog and new wheels are built on each call; this local dialog shadows the field
        // of the same name.
        final CustomDialog dialog = new CustomDialog(this, R.style.customDialogStyle);
        View view = LayoutInflater.from(this).inflate(
                R.layout.place_picker_wheel, null);
        ActivityDisplayInfo mDisplayInfo = new ActivityDisplayInfo(this);
        provinceWheel = (WheelView) view.findViewById(R.id.id_province);
        cityWheel = (WheelView) view.findViewById(R.id.id_city);
        areaWheel = (WheelView) view.findViewById(R.id.id_area);
        // The province wheel shows provinceNames, and the city and area wheels are filled from the
        // maps keyed by the chosen names.
        provinceWheel.setViewAdapter(new WheelAdapter<String>(this, provinceNames));
        provinceWheel.setCurrentItem(selectedProvinceIndex);
        // 添加改变监听
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        areaWheel.addChangingListener(this);
        provinceWheel.setVisibleItems(5);
        cityWheel.setVisibleItems(5);
        areaWheel.setVisibleItems(5);

        // updateCityWheel already ends with updateAreaWheel, so the next line builds the area
        // wheel a second time with the same inputs.
        updateCityWheel(); // 默认加载省和市
        updateAreaWheel();// 默认加载地区

        dialog.setContentView(view);
        dialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
        dialog.show();
        dialog.getWindow().setLayout(mDisplayInfo.getScreenWidth(),
                LayoutParams.MATCH_PARENT);
        Button button_ok = (Button) view.findViewById(R.id.dialog_button_ok);
        Button button_cancel = (Button) view.findViewById(R.id.dialog_button_cancle);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears isLocating so a fix still pending cannot overwrite the region just
                // chosen.
                isLocating = false;// 确定后定位不再更新地址
                // Example: province "P", city "C", empty area gives "PC" as the region text.
                storeAddressText.setText(selectedProvince.trim() + selectedCity.trim() +
                        selectedArea.trim());
                editor.putString("provice", selectedProvince.trim());
                editor.putString("city", selectedCity.trim());
                editor.putString("area", selectedArea.trim());
                editor.commit();
                // The detail is cleared before the geocode below, so the address it sends is just
                // selectedArea.
                addressInput.setText("");// 清空详细地址
                // 保存到本地shared
                editor.putInt("mCurrentProviceId", selectedProvinceId).commit();
                editor.putInt("mCurrentCityId", selectedCityId).commit();
                editor.putInt("mCurrentAreaId", selectedAreaId).commit();

                // With a district the lookup is district within the city; without one it is the
                // city within the province, and a successful result stores coordinates.
                if (!StringUtils.isEmpty(selectedArea)) {
                    geoCoder.geocode(new GeoCodeOption().city(
                            selectedCity).address(selectedArea + addressInput.getText().toString().toString()));
                } else {
                    geoCoder.geocode(new GeoCodeOption().city(
                            selectedProvince).address(selectedCity));
                }

                dialog.dismiss();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.setFocusableInTouchMode(true);
        // Touches that reach the root view itself, rather than the wheels or buttons, close the
        // picker without applying anything.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 触摸时关闭对话框
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 地区wheel加载数据
     */
    private void updateAreaWheel() {
        // The city comes from the city wheel's position; the bounds check against the province's
        // city list sends an out-of-range position to the fallback branch.
        int pCurrent = cityWheel.getCurrentItem();
        if (provinceCityNames.get(selectedProvince) != null
                && pCurrent < provinceCityNames.get(selectedProvince).length) {
            selectedCity = provinceCityNames.get(selectedProvince)[pCurrent];
            selectedCityId = provinceCityIds.get(selectedProvince)[pCurrent];
            String[] areas = cityAreaNames.get(selectedCity);
            if (areas == null) { // 为空时给一个默认值
                // A one-item placeholder keeps the wheel from being empty when the city has no
                // districts.
                areas = new String[]{""};
            }
            areaWheel.setViewAdapter(new WheelAdapter<String>(this, areas));
            areaWheel.setCurrentItem(selectedAreaIndex);// 设置默认地区
            if (cityAreaNames.get(selectedCity) != null && cityAreaNames.get(selectedCity).length > 0) {
                // The area is the entry the wheel shows, at selectedAreaIndex within the city's
                // areas.
                selectedArea = cityAreaNames.get(selectedCity)[areaWheel.getCurrentItem()];// 当前所在区
                selectedAreaId = cityAreaIds.get(selectedCity)[areaWheel.getCurrentItem()]; // 当前所在区ID
            } else {
                selectedArea = "";
                selectedAreaId = 0;
            }
        } else {
            // 没有获取数据时，给一个默认值
            String[] areas = new String[]{""};
            selectedCity = "";
            selectedCityId = 0;
            areaWheel.setViewAdapter(new WheelAdapter<String>(this, areas));
        }
    }

    /**
     * 城市wheel加载数据
     */
    private void updateCityWheel() {
        int pCurrent = provinceWheel.getCurrentItem();
        // Does nothing until parsing has published provinceNames.
        if (provinceNames != null) {
            selectedProvince = provinceNames[pCurrent];
            selectedProvinceId = provinceIds[pCurrent];
            String[] cities = provinceCityNames.get(selectedProvince);
            if (cities == null) {
                cities = new String[]{""};
            }
            cityWheel.setViewAdapter(new WheelAdapter<String>(this, cities));
            // Positions the city wheel at the saved or reset city index before the area wheel
            // reads it.
            cityWheel.setCurrentItem(selectedCityIndex);// 设置默认城市
            updateAreaWheel();
        }
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // The area is cleared first so a province or city change never keeps a district from the
        // previous city.
        selectedArea = "";
        if (wheel == provinceWheel) { // 改变省级
            // Example: moving the province wheel to another province resets both indices, so the
            // city becomes that province's first city and the area its first district.
            selectedAreaIndex = 0; // 省改变，市和区索引恢复到第一个
            selectedCityIndex = 0;
            updateCityWheel();
        } else if (wheel == cityWheel) { // 改变城市（省级已改变，市默认为省的第一个市）
            selectedAreaIndex = 0;// 市改变，区恢复到第一个
            updateAreaWheel();// 改变市区
        } else if (wheel == areaWheel){
            if (cityAreaNames.get(selectedCity) != null) {
                // newValue indexes the current city's district array; the placeholder case has no
                // map entry and is skipped by the null check.
                selectedArea = cityAreaNames.get(selectedCity)[newValue];
                selectedAreaId = cityAreaIds.get(selectedCity)[newValue];
            }
        }
    }

    public void showChoose(View view) {
        Toast.makeText(this, selectedProvince + selectedCity + selectedArea,
                Toast.LENGTH_SHORT).show();
    }


    /**
     * 定位成功
     *
     * @param location
     */
    private void applyLocation(BDLocation location) {
        // Without a province or city only the locating UI is reset; the caller clears isLocating
        // afterwards.
        if (StringUtils
                .isEmpty(location.getProvince())
                || StringUtils
                .isEmpty(location.getCity())) {
            // The locating state ends here too, with nothing applied.
            locationAddressText.setText("点击定位当前位置");
            locationProgress.setVisibility(View.GONE);
            locationImage.setVisibility(View.VISIBLE);
            return;
        }
        // When province and city names are equal, the city is stored under "provice" and the
        // district under "city", and "area" is left as it was; example: province "P", city "P",
        // district "D" gives "PD".
        if (location.getProvince()
                .equals(
                        location
                                .getCity())) {

            storeAddressText.setText(location
                    .getCity()
                    .trim()
                    + location
                    .getDistrict()
                    .trim());
            editor.putString(
                    "provice",
                    location.getCity()
                            .trim());
            editor.putString(
                    "city",
                    location.getDistrict()
                            .trim());
            editor.commit();
        } else {
            storeAddressText.setText(location
                    .getProvince()
                    .trim()
                    + location
                    .getCity()
                    .trim()
                    + location
                    .getDistrict()
                    .trim());
            editor.putString(
                    "provice",
                    location.getProvince()
                            .trim());
            editor.putString(
                    "city",
                    location.getCity()
                            .trim());
            editor.putString(
                    "area",
                    location.getDistrict()
                            .trim());
            editor.commit();
        }
        // The street from the fix becomes the detail line, replacing whatever was typed.
        addressInput.setText(location.getStreet());
        locationAddressText.setText("点击定位当前位置");
        locationProgress.setVisibility(View.GONE);
        locationImage.setVisibility(View.VISIBLE);
        // The fix's coordinates become the stored ones that saving requires.
        editor.putString("latitude", String.valueOf(location.getLatitude()))
                .commit();
        editor.putString("longitude", String.valueOf(location.getLongitude()))
                .commit();
    }

    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mapView == null) {
                return;
            }
            // 定位到指定位置
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            // Only the first fix after startLocating applies the address and resolves IDs;
            // isLocating is cleared right after.
            if (isLocating) { // 已经在定位中
                applyLocation(location);
                isLocating = false; // 重置定位
                locatedAddress = location.getAddrStr();
                // IDs are matched by containment, so a reported name containing a table name
                // matches it; the last match wins, and a level with no match keeps its previous
                // ID.
                if (!StringUtils.isEmpty(locatedAddress) && provinceNames != null) {
                    // 省
                    for (int i = 0; i < provinceNames.length; i++) {
                        if (location.getProvince().contains(provinceNames[i])) {
                            selectedProvinceId = provinceIds[i];
                            locatedProvince = provinceNames[i];
                        }
                    }
                    // 市
                    String[] citys = provinceCityNames.get(locatedProvince);
                    if (citys != null) {
                        for (int i = 0; i < citys.length; i++) {
                            if (location.getCity().contains(citys[i])) {
                                selectedCityId = provinceCityIds.get(locatedProvince)[i];
                                locatedCity = citys[i];
                            }
                        }
                        // 区
                        String[] areas = cityAreaNames.get(locatedCity);
                        if (areas != null) {
                            for (int i = 0; i < areas.length; i++) {
                                if (location.getDistrict().contains(areas[i])) {
                                    selectedAreaId = cityAreaIds.get(locatedCity)[i];
                                }
                            }
                        }
                    }
                }
            }
        }
        public void handleLocation(BDLocation location) {
        }
    }

    @Override
    protected void onResume() {
        // Map lifecycle calls are forwarded so the map pauses and resumes with the activity.
        mapView.onResume();
        super.onResume();
        AppTrack.countViewWithTitle("SelectInviteAddressPage", "选择约酒地址页", "ozsru="
                + appContext.getTrackingId());
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stopping the client ends the 5-second reports; mapView is then set to null so any late
        // fix is ignored by the receiver.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        selectedMarkerIcon.recycle();
        locationMarkerIcon.recycle();
        super.onDestroy();
    }

    /**
     * 地址转换经纬度
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // On failure the stored coordinates are left as they were and a toast is shown.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            // 如果没有搜索到
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        // 保存当前经纬度信息
        editor.putString("latitude", String.valueOf(result.getLocation().latitude))
                .commit();
        editor.putString("longitude", String.valueOf(result.getLocation().longitude))
                .commit();
    }

    String lastAddress = "";

    /**
     * 经纬度转换地址
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            // 如果没有搜索到
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        // 初始化省市区
        String paddress = "";
        String caddress = "";
        // 省
        for (int i = 0; i < provinceNames.length; i++) {
            if (result.getAddressDetail().province.contains(provinceNames[i])) {
                selectedProvinceId = provinceIds[i];
                paddress = provinceNames[i];
            }
        }
        // 市
        String[] citys = provinceCityNames.get(paddress);
        if (citys != null) {
            for (int i = 0; i < citys.length; i++) {
                if (!StringUtils.isEmpty(result.getAddressDetail().city.trim()) &&
                        result.getAddressDetail().city.trim().contains(citys[i])) {
                    selectedCityId = provinceCityIds.get(paddress)[i];
                    caddress = citys[i];
                }
            }
            // 区
            String[] areas = cityAreaNames.get(caddress);
            if (areas != null) {
                for (int i = 0; i < areas.length; i++) {
                    if (!StringUtils.isEmpty(result.getAddressDetail().district.trim()) &&
                            result.getAddressDetail().district.trim().contains(areas[i])) {
                        selectedAreaId = cityAreaIds.get(caddress)[i];
                    }
                }
            }
        }
        lastAddress = storeAddressText.getText().toString().trim();
        // 保存当前经纬度信息
        editor.putString("latitude", String.valueOf(result.getLocation().latitude))
                .commit();
        editor.putString("longitude", String.valueOf(result.getLocation().longitude))
                .commit();
    }

    /**
     * 清空地图上所有的Overlay
     */
    public void clearMap() {
        // Removes every overlay from the map before a new locate starts.
        if (baiduMap != null) {
            baiduMap.clear();
        }
    }

    /**
     * 系统返回键被点击<br>
     * 点击返回键后关闭页面
     */
    @Override
    public void onBackPressed() {
        // Unlike the close button, back does not restore the saved region snapshot.
        super.onBackPressed();
        finishActivity(this);
    }
}
