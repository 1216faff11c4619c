/*
 * Lets the user enter or edit a delivery address (consignee, phone, house number, a map-chosen
 * address and its coordinates), checks the input and saves it to the server off the main thread.
 * fillFromIntent fills the fields, addressId and fromActivity from the launching intent, and
 * onActivityResult replaces the address text and coordinates with those picked on the selection
 * screen. onClick checks the input and calls submitAddress, which builds a signed URL from a
 * sorted parameter map, performs a GET and posts one MSG_ code to handler. On the main thread the
 * handler dismisses the loading dialog and, on success, resolves the coordinates and hands the
 * saved address back by broadcast and local storage, by writing into an open ConfirmOrderActivity,
 * or through ObserverHub, then finishes.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.baidu.location.BDLocation;
import com.raltebex.client.bean.LocationInfo;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.location.BaiduLocationHelper;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.observer.ObserverHub;
import com.lordebex.raltebex.R;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * handler is an anonymous inner Handler subclass that keeps a reference to this activity, which is
 * the lint warning being suppressed here.
 */
@SuppressLint("HandlerLeak")
public class AddAddressInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The worker thread in submitAddress sets msg.what to one of these codes, and handleMessage
	 * switches on it.
	 */
	protected static final int MSG_SUCCESS = 1; // 有返回结果
	protected static final int MSG_ERROR = 0;
	protected static final int MSG_LOGIN_EXPIRED = 4; // 登录过期
	protected static final int MSG_PARSE_ERROR = 2;// 解析异常
	protected static final int MSG_EXCEPTION = 3; // 异常

	/**
	 * Passed to startActivityForResult; onActivityResult checks only the result code, never this
	 * request code.
	 */
	private static final int REQUEST_SELECT_ADDRESS = 0;
	private static final int RESULT_ADDRESS_SELECTED = 1;
	private ImageView backImage; // 标题栏返回按钮
	private EditText phoneEdit; // 电话编辑框
	private EditText consigneeEdit; // 收货人编辑框
	private EditText houseNumberEdit; // 门牌号编辑框
	private TextView confirmText; // 确认输入按钮
	private TextView addressText; // 收货地址按钮
	private TextView titleText; //标题文本
	private LinearLayout selectAddressLayout; // 选择收货地址的布局

	private String address; // 收货地址
	private String phone; // 收货电话
	private String consignee; // 收货人
	private String houseNumber; // 门牌号
	private String addressIdText; // 地址编号
	/**
	 * Defaults of "0" hold only until fillFromIntent runs with extras; a missing key then sets
	 * null, which the success handler treats as empty and falls back from.
	 */
	String latitude = "0";// 纬度
	String longitude = "0";// 经度

	private LoadingDialog loadingDialog;

	// 定位
	private BaiduLocationHelper locationTracker;
	BDLocation location;
	// 第一次加载
	boolean isFirstLoad = true;
	// 默认传0
	int addressId = 0;
	/**
	 * Holds the "from" extra; only the value "ChangePositionActivity" changes what happens after a
	 * successful save.
	 */
	private String fromActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);

		backImage = (ImageView) findViewById(R.id.titile_left_imageview);
		confirmText = (TextView) findViewById(R.id.titile_right_text);
		titleText = (TextView) findViewById(R.id.titile_text);
		addressText = (TextView) findViewById(R.id.tv_select_address);
		// 手动设定图片大小 dp
		Drawable[] drawables = addressText.getCompoundDrawables();
		// Index 0 is the left compound drawable, sized here to 16dp square; the layout must give
		// this view a left drawable, since it is dereferenced without a null check.
		drawables[0].setBounds(0, 0, DialogHelper.dipToPx(this, 16.0F), DialogHelper.dipToPx(this, 16.0F));
		phoneEdit = (EditText) findViewById(R.id.et_phones);
		consigneeEdit = (EditText) findViewById(R.id.et_name);
		houseNumberEdit = (EditText) findViewById(R.id.et_house_numbers);
		selectAddressLayout = (LinearLayout) findViewById(R.id.ll_select_address);

		backImage.setOnClickListener(this);
		confirmText.setOnClickListener(this);
		selectAddressLayout.setOnClickListener(this);

		loadingDialog = new LoadingDialog(this);

		confirmText.setText("保存");

		// 限制门牌号 和收货人的输入长度与非法字符
		houseNumberEdit.setFilters(new InputFilter[] { StringUtils.illegalCharFilter(), new InputFilter.LengthFilter(36) });
		consigneeEdit.setFilters(new InputFilter[] { StringUtils.illegalCharFilter(), new InputFilter.LengthFilter(36) });

		// Must come after the findViewById calls, because it writes into those views.
		fillFromIntent();
	}

	public void fillFromIntent() {
		String fromModel = getIntent().getStringExtra("fromModel");

		// The title text also acts as the mode flag, because onResume compares it with "新增地址".
		if (!StringUtils.isEmpty(fromModel) && "AddAddr".equals(fromModel)) {
			titleText.setText("新增地址");
		} else {
			titleText.setText("编辑地址");
		}

		Bundle b = getIntent().getExtras();
		if (b != null) {
			address = b.getString("address");
			phone = b.getString("phone");
			// The key is "consigne", the same key used in the observer bundle below, so both ends
			// must keep this spelling.
			consignee = b.getString("consigne");
			houseNumber = b.getString("housenum");
			addressIdText = b.getString("address_id");
			longitude = b.getString("longitude");
			latitude = b.getString("latitude");
			fromActivity = b.getString("from");

			if (!StringUtils.isEmpty(addressIdText)) {
				// Integer.valueOf throws NumberFormatException for non-numeric text such as "12a".
				addressId = Integer.valueOf(addressIdText);
			} else {
				addressId = 0;
			}

			if (!StringUtils.isEmpty(address)) {
				addressText.setText(address);
			}
			if (!StringUtils.isEmpty(phone)) {
				phoneEdit.setText(phone);
			}
			if (!StringUtils.isEmpty(consignee)) {
				consigneeEdit.setText(consignee);
			}
			if (!StringUtils.isEmpty(houseNumber)) {
				houseNumberEdit.setText(houseNumber);
			}
		}

		houseNumberEdit.setSelection(houseNumberEdit.getText().length());// 定位编辑框文字末尾
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 若为新增地址
		if ("新增地址".equals(titleText.getText().toString())) {
			// This first block picks the page by the title; the second block below picks it by
			// whether an address came in and passes null instead of the tracking id for guests.
			AppTrack.countViewWithTitle("AddAddressPage", "新增地址页", "ozsru=" + appContext.getTrackingId());
		} else {
			// 因为编辑地址和新增地址都是用了同一个界面,编辑地址调用的是AddAddressInfoActivity
			AppTrack.countViewWithTitle("EditAddressPage", "编辑地址页", "ozsru=" + appContext.getTrackingId());
		}

		// 有默认地址传过来,就是编辑地址,否则就是新增地址
		if (!StringUtils.isEmpty(address)) {
			if (appContext.isGuest()) {
				AppTrack.countViewWithTitle("EditAddressPage", "编辑地址页", null);
			} else {
				AppTrack.countViewWithTitle("EditAddressPage", "编辑地址页", "ozsru=" + appContext.getTrackingId());
			}
		} else {
			if (appContext.isGuest()) {
				AppTrack.countViewWithTitle("AddAddressPage", "新增地址页", null);
			} else {
				AppTrack.countViewWithTitle("AddAddressPage", "新增地址页", "ozsru=" + appContext.getTrackingId());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ll_select_address:
			Intent intent = new Intent(this, SelectGainPlaceActivity.class);
			// The chosen address and coordinates come back through onActivityResult.
			startActivityForResult(intent, REQUEST_SELECT_ADDRESS);
			// 页面跳转控制动画
			DialogHelper.animateNextPage(this);
			break;
		case R.id.titile_left_imageview:
			finishActivity(this);
			break;
		case R.id.titile_right_text:
			// 判断输入文本是否为空
			if (StringUtils.isEmpty(addressText.getText().toString().trim())) {
				Toast.makeText(this, R.string.addressinfo_notnull, Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (StringUtils.isEmpty(houseNumberEdit.getText().toString().trim())) {
					Toast.makeText(this, R.string.housenum_notnull, Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isEmpty(phoneEdit.getText().toString().trim())) {
					Toast.makeText(this, R.string.phone_null, Toast.LENGTH_SHORT).show();
					return;
				} else if (phoneEdit.getText().toString().trim().length() != 11) {
					Toast.makeText(this, R.string.phone_error, Toast.LENGTH_SHORT).show();
					return;
				} else {
					submitAddress();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 提交地址信息
	 */
	private void submitAddress() {
		if (loadingDialog != null) {
			// Shown before the thread starts; handleMessage dismisses it for every message code.
			loadingDialog.show();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// A TreeMap iterates its keys in sorted order, so buildSignedUrl receives the
				// parameters alphabetically.
				TreeMap<String, Object> params = new TreeMap<String, Object>();
				params.put("consignee", consigneeEdit.getText().toString().trim()); // 收货人
				params.put("mobile", phoneEdit.getText().toString().trim()); // 收货人电话
				// The house number is sent under the key "street".
				params.put("street", houseNumberEdit.getText().toString().trim());
				params.put("address", addressText.getText().toString().trim()); // 收货地址
				params.put("address_id", addressId);
				params.put("latitude", latitude);
				params.put("longitude", longitude);
				String url = NetUtil.buildSignedUrl(AddAddressInfoActivity.this, ApiUrls.SAVE_ADDRESS_URL, params);
				Message msg = Message.obtain();
				try {
					String json_feed = NetUtil.doGet(url);
					if (!StringUtils.isEmpty(json_feed)) {
						JSONObject jsonStr = new JSONObject(json_feed);
						// getString and getInt throw JSONException when a key is missing, so a
						// reply without err_msg is reported as MSG_PARSE_ERROR even when success
						// is 1.
						String err_msg = jsonStr.getString("err_msg");
						int err_code = jsonStr.getInt("err_code");
						int success = jsonStr.getInt("success");

						if (1 == success) {
							JSONObject resultAddr = jsonStr.getJSONObject("result");

							msg.obj = resultAddr;
							msg.what = MSG_SUCCESS;
						} else {
							// Error code 9001 is routed to the login-expired path; any other code
							// just shows err_msg.
							if (err_code == 9001) {
								msg.what = MSG_LOGIN_EXPIRED;
								msg.obj = err_msg;
							} else {
								msg.what = MSG_ERROR;
								msg.obj = err_msg;
							}
						}
					} else {
						// An empty or null response body is treated as a parse error.
						msg.what = MSG_PARSE_ERROR;
					}
				} catch (AppException e) {
					msg.obj = e;
					msg.what = MSG_EXCEPTION;
				} catch (JSONException e) {
					msg.what = MSG_PARSE_ERROR;
				}
				// Posts to handler, which was created on the main thread, so the UI work happens
				// there.
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * 消息回调
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case MSG_SUCCESS:
				JSONObject resultAddr = (JSONObject) msg.obj;

				int address_id = 0;
				try {
					// If the reply lacks address_id, the trace is printed and 0 is passed on as
					// the id.
					address_id = resultAddr.getInt("address_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String changeLatitude = null;
				String changeLongitude = null;
				// 优先级: 页面经纬度 > 自定义位置 > 百度定位
				if (StringUtils.isEmpty(latitude) || StringUtils.isEmpty(longitude)) {
					// 页面经纬度为空时,自定义位置的经纬度都不为空则使用自定义位置
					if (appContext.getLocationInfo() != null && !StringUtils.isEmpty(appContext.getLocationInfo().getCustom_latitude())
							&& !StringUtils.isEmpty(appContext.getLocationInfo().getCustom_longitude())) {
						changeLatitude = appContext.getLocationInfo().getCustom_latitude() + "";
						changeLongitude = appContext.getLocationInfo().getCustom_longitude() + "";

						// 否则判断百度是否定位成功
					} else if (appContext.getCurrentLocation() != null && !StringUtils.isEmpty(appContext.getCurrentLocation().getLatitude() + "")
							&& !StringUtils.isEmpty(appContext.getCurrentLocation().getLongitude() + "")) {
						changeLatitude = appContext.getCurrentLocation().getLatitude() + "";
						changeLongitude = appContext.getCurrentLocation().getLongitude() + "";
					}
				} else {
					changeLatitude = latitude;
					changeLongitude = longitude;
				}

				// 保存成功
				if ("ChangePositionActivity".equals(fromActivity)) {
					Intent intent = new Intent();
					intent.setAction("CHANGE_LOCATON_INFO");
					// setPackage limits delivery of the broadcast to receivers in this app's own
					// package.
					intent.setPackage(getPackageName());
					intent.putExtra("name", addressText.getText().toString().trim());
					intent.putExtra("longitude", changeLongitude);
					intent.putExtra("latitude", changeLatitude);
					sendBroadcast(intent);
					// 本地默认存储地址信息
					LocationInfo changeLocation = new LocationInfo();
					// These are the resolved values, including any fallback coordinates.
					changeLocation.setCustom_latitude(changeLatitude);
					changeLocation.setCustom_longitude(changeLongitude);
					changeLocation.setStreet(addressText.getText().toString().trim());
					changeLocation.setStreet1(houseNumberEdit.getText().toString().trim());
					changeLocation.setUserName(consigneeEdit.getText().toString().trim());
					changeLocation.setPhone(phoneEdit.getText().toString().trim());
					changeLocation.setAddressId(String.valueOf(address_id));
					// The changed flag is set before saveLocationInfo stores the new address.
					appContext.locationChanged = true;
					appContext.saveLocationInfo(changeLocation);

					AppManager.getInstance().finishActivity(AddAddressInfoActivity.class);
					AppManager.getInstance().finishActivity(ChangePositionActivity.class);

					break;
				}
				// 选择地址页面
				UserGetGoodAddressInfoActivity userActivity = (UserGetGoodAddressInfoActivity) AppManager.getInstance()
						.findActivity(UserGetGoodAddressInfoActivity.class);
				// Closes the address list screen if it is open, so finishing here does not return
				// to it.
				if (userActivity != null) {
					AppManager.getInstance().finishActivity(UserGetGoodAddressInfoActivity.class);
				}

				// 确认订单页面
				ConfirmOrderActivity activity = (ConfirmOrderActivity) AppManager.getInstance()
						.findActivity(ConfirmOrderActivity.class);
				if (activity != null) {
					// When the order screen is open, its fields are written directly; returnTag
					// records which screen wrote them.
					activity.returnTag = "AddAddressInfoActivity";
					// 将数据传回去
					activity.savedConsignee = consigneeEdit.getText().toString().trim();
					activity.addressDetail = addressText.getText().toString().trim(); // 获取最新地址
					activity.savedPhone = phoneEdit.getText().toString().trim();
					activity.street = houseNumberEdit.getText().toString().trim(); // 获取最新门牌号
					activity.addressId = String.valueOf(address_id); // 地址编号
					activity.longitude = changeLongitude; // 经度
					activity.latitude = changeLatitude; // 纬度

				} else {
					// 确认订单页面不存在时,通知观察者
					Bundle bundle = new Bundle();
					// Uses the same keys that fillFromIntent reads, except that the house number
					// goes under "street" instead of "housenum".
					bundle.putString("address", addressText.getText().toString().trim());
					bundle.putString("street", houseNumberEdit.getText().toString().trim());
					bundle.putString("phone", phoneEdit.getText().toString().trim());
					bundle.putString("consigne", consigneeEdit.getText().toString().trim());
					bundle.putString("longitude", changeLongitude);
					bundle.putString("latitude", changeLatitude);
					bundle.putString("address_id", String.valueOf(address_id));
					ObserverHub.notifyObservers(bundle);
				}

				// 直接退出该界面
				finish();

				break;
			case MSG_ERROR:
				String errorMsg = (String) msg.obj;
				Toast.makeText(AddAddressInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case MSG_PARSE_ERROR:
				Toast.makeText(AddAddressInfoActivity.this, "数据解析异常", Toast.LENGTH_SHORT).show();
				break;
			case MSG_EXCEPTION:
				AppException e = (AppException) msg.obj;
				e.makeToast(AddAddressInfoActivity.this);
				break;
			case MSG_LOGIN_EXPIRED:// 登录过期
				// After the toast the login screen opens; execution then falls into default, which
				// does nothing.
				String errorMsg1 = (String) msg.obj;
				Toast.makeText(AddAddressInfoActivity.this, errorMsg1, Toast.LENGTH_SHORT).show();
				startActivityAnimated(UserLoginActivity.class);

			default:
				break;
			}

		}
	};

	/**
	 * 物理返回键处理事件
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed, so the base class's own back handling comes first.
		finishActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationTracker != null) {

			locationTracker.stopAndUnregister();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode alone, so any screen returning result code 1 is treated as an
		// address selection, and data must then be non-null.
		switch (resultCode) {
        case RESULT_ADDRESS_SELECTED:
        	Bundle b = data.getExtras(); // 选择地址页回传的数据
			String name = b.getString("name");
			addressText.setText(name);
			latitude = b.getString("latitude");
			longitude = b.getString("longitude");
        }
	}

}
