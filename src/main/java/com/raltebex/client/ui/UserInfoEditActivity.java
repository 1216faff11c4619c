/*
 * Lets a signed-in user edit their profile (avatar, birthday, sex, city and a six-choice wine
 * moral setting) and bind or unbind a phone number and four other accounts. onCreate and initViews
 * look up the views and load a city name-to-id map from an asset. onResume then fills the rows
 * from the user cached in AppContext. Each network call runs on a new Thread that fills the shared
 * requestParams map, calls the server and posts a Message to handler; on the main thread, handler
 * closes the progress dialog and applies the result to the views and the cached user. The avatar
 * goes through a chain (pick or capture, crop, save, upload the file, then send its server path),
 * where each step's result starts the next.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.bean.AuthUser;
import com.raltebex.client.bean.RegionInfo;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.FileUploader;
import com.raltebex.client.comm.FileUtils;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.ImageUtils;
import com.raltebex.client.comm.IntentUtils;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.SocialLogin;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.CircleImageView;
import com.raltebex.client.view.CustomDialog;
import com.raltebex.client.view.TimePickerHelper;
import com.raltebex.client.view.WheelView;
import com.lordebex.raltebex.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑用户信息
 */
public class UserInfoEditActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Display names for the wine moral choices, read at index value minus one. The six radio
	 * buttons read entries 0 to 5, so the array needs at least six items.
	 */
	private String[] wineMoralNames;

	private static final String HEAD_TEMP_FILE_NAME = "headtemp.jpg";
	/**
	 * RESULT_OK常量，值为-1
	 **/
	private static final int RESULT_OK_CODE = -1;
	/**
	 * Message codes for handler. They share one space with -1 (AppException), 100 (third-party
	 * auth result) and MSG_CROP_DONE, so a new code must not reuse any of these values.
	 */
	private static final int MSG_TOAST = 0;
	private static final int MSG_SAVE_USER = 1;
	private static final int MSG_UPLOAD_DONE = 2;
	private static final int MSG_BIRTHDAY = 3;
	private static final int MSG_HEADER_IMAGE = 4;
	private static final int MSG_BIND_DONE = 5;
	private static final int MSG_UNBIND_DONE = 6;
	/**
	 * Request codes for startActivityForResult, switched on in onActivityResult. MSG_CROP_DONE,
	 * listed among them, is a handler code and not a request code.
	 */
	private static final int REQUEST_CITY = 1000;
	private static final int REQUEST_ALBUM = 1001;
	private static final int REQUEST_CAMERA = 1002;
	private static final int MSG_CROP_DONE = 1004;
	private static final int REQUEST_CROP = 1006;
	private static final int HEAD_IMAGE_SIZE = 7;
	/**
	 * Directory of the crop output file, set by cropImage when external storage is present.
	 */
	private static File cameraDir = null;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;
	/**
	 * One map reused by every request. Each request method clears it first and then fills it for
	 * its own call.
	 */
	private TreeMap<String, Object> requestParams;
	private AppContext appContext;
	private User user;
	/**
	 * A path that moves along the avatar chain. It holds the album path, then the crop target,
	 * then the file saved from the crop, then the server-relative path read from the upload reply,
	 * which updateHeadImage sends as rel_url.
	 */
	private String headImagePath;
	/**
	 * Full avatar address returned by the head update. MSG_SAVE_USER copies it into the user only
	 * when it has been set.
	 */
	private String headImageUrl;
	private List<RegionInfo.Region> regions;
	private Map<String, String> cityIdMap;
	/**
	 * Year, month and day strings split from user.birthday. showDatePicker parses them to preset
	 * its wheels.
	 */
	private String[] birthdayParts; // 1990-02-02
	/**
	 * Result of the city picker. Index 0 is sent as city_id and index 1 is shown in locationText.
	 */
	private String[] selectedCity;
	private RegionInfo regionInfo;
	private TimePickerHelper timePicker;
	/**
	 * MediaStore row created before the camera is launched. It is kept across recreation through
	 * onSaveInstanceState, so REQUEST_CAMERA can still read the row or delete it.
	 */
	private Uri cameraUri;
	private Uri cropOutputUri;
	private LoadingDialog progressDialog;
	private TextView birthdayText;
	private TextView wineMoralText;
	private TextView passwordText;
	private TextView usernameText;
	private TextView locationText;
	private RelativeLayout wineMoralLayout;
	private RelativeLayout passwordLayout;
	private RadioButton wineMoral1Radio;
	private RadioButton wineMoral2Radio;
	private RadioButton wineMoral3Radio;
	private RadioButton wineMoral4Radio;
	private RadioButton wineMoral5Radio;
	private RadioButton wineMoral6Radio;
	private RelativeLayout bindPhoneLayout;
	private RelativeLayout bindQqLayout;
	private RelativeLayout bindWxLayout;
	private RelativeLayout bindSinaLayout;
	private RelativeLayout bindJxLayout;
	private TextView bindPhoneText;
	private TextView bindWxText;
	private TextView bindQqText;
	private TextView bindSinaText;
	private TextView bindJxText;

	private CircleImageView headImageView;
	/**
	 * True means the choice list is hidden and the next tap on the row shows it. Each tap flips
	 * the value.
	 */
	private Boolean wineMoralExpanded = true;
	/**
	 * Selected wine moral, 1 to 6, sent as wine_moral and written to the user on save. It stays 1
	 * when the cached value is 0.
	 */
	private int wineMoral = 1;

	/**
	 * Account that the current bind or unbind targets: 0 is the phone, 1 to 4 are the other rows.
	 * MSG_BIND_DONE and MSG_UNBIND_DONE read it to choose the row and user field to update, so it
	 * must be set before the request starts.
	 */
	private int bindSource = 0; // 先记录下绑定目标

	/**
	 * Set once the birthday, sex and wine moral rows have been filled from the cached user.
	 */
	private boolean editFieldsShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cameraUri is restored before the layout is built. If the activity was recreated while
		// the camera app was open, onActivityResult needs it to find the captured image.
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("camera_uri");
		}
		// The layout must be set before initViews, which looks up every view by id.
		setContentView(R.layout.activity_user_info);
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("camera_uri", cameraUri);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The page view is logged with the login id only when a user id exists.
		if (appContext.isUserIdNull()) {
			AppTrack.countViewWithTitle("UserInfoPage", "用户详情页", null);
		} else {
			AppTrack.countViewWithTitle("UserInfoPage", "用户详情页",
					"ozsru=" + appContext.getLoginId());
		}

		// Re-read on every resume, so the bind and password rows follow whatever user appContext
		// holds at that moment.
		user = appContext.getUserInfo();

		// is_main 0 shows only the phone row. Its text is R.string.unbind when type_mb is 0, and
		// that is the text the phone click handler checks before opening the bind screen. In both
		// branches the name row prefers a mobile number that is non-empty and not "0", and falls
		// back to user_name.
		if (user.is_main == 0) { // 手机登陆
			bindPhoneLayout.setVisibility(View.VISIBLE);
			bindWxLayout.setVisibility(View.GONE);
			bindQqLayout.setVisibility(View.GONE);
			bindSinaLayout.setVisibility(View.GONE);
			bindJxLayout.setVisibility(View.GONE);
			if (user.type_mb == 0) {
				bindPhoneText.setText(R.string.unbind);
			} else {
				bindPhoneText.setText(R.string.bind);
			}
			if (!TextUtils.isEmpty(user.mobile)
					&& !"0".equals(user.mobile)) {
				usernameText.setText(user.mobile);
			} else {
				usernameText.setText(user.user_name);
			}

		} else {
			// Other accounts hide the phone row and show the four other rows. For each row, a type
			// flag of 1 shows R.string.bind in the assist color and any other value shows
			// R.string.unbind in red. onClick reads this text back to decide between binding and
			// unbinding.
			if (!StringUtils.isEmpty(user.mobile) && !"0".equals(user.mobile)) {
				usernameText.setText(user.mobile);
			} else {
				usernameText.setText(user.user_name);
			}
			bindPhoneLayout.setVisibility(View.GONE);
			bindWxLayout.setVisibility(View.VISIBLE);
			bindQqLayout.setVisibility(View.VISIBLE);
			bindSinaLayout.setVisibility(View.VISIBLE);
			bindJxLayout.setVisibility(View.VISIBLE);
			if (user.type_wx == 1) {
				bindWxText.setText(R.string.bind);
				bindWxText.setTextColor(getResources().getColor(
						R.color.comm_assistbody));
			} else {
				bindWxText.setText(R.string.unbind);
				bindWxText.setTextColor(getResources().getColor(
						R.color.comm_red_color));
			}
			if (user.type_qq == 1) {
				bindQqText.setText(R.string.bind);
				bindQqText.setTextColor(getResources().getColor(
						R.color.comm_assistbody));
			} else {
				bindQqText.setText(R.string.unbind);
				bindQqText.setTextColor(getResources().getColor(
						R.color.comm_red_color));
			}
			if (user.type_wb == 1) {
				bindSinaText.setText(R.string.bind);
				bindSinaText.setTextColor(getResources().getColor(
						R.color.comm_assistbody));
			} else {
				bindSinaText.setText(R.string.unbind);
				bindSinaText.setTextColor(getResources().getColor(
						R.color.comm_red_color));
			}

			if (user.type_jx == 1) {
				bindJxText.setText(R.string.bind);
				bindJxText.setTextColor(getResources().getColor(
						R.color.comm_assistbody));
			} else {
				bindJxText.setText(R.string.unbind);
				bindJxText.setTextColor(getResources().getColor(
						R.color.comm_red_color));
			}
		}

		// is_setpass picks the label here, and onClick uses the same flag to open either the
		// set-password or the update-password screen.
		if (user.is_setpass == 0) {
			passwordText.setText(R.string.password_set);
		} else {
			passwordText.setText(R.string.password_update);
		}

		// Birthday, sex and wine moral are filled from the cache only on the first resume. Choices
		// made here therefore survive trips to the city picker, camera or crop screens, each of
		// which resumes this activity again.
		if (!editFieldsShown) {
			// A birthday longer than ten characters, for example one with a time part as in
			// yyyy-MM-dd HH:mm:ss, is cut to its first ten characters, the date. A shorter value
			// is used whole. Splitting on '-' gives the three parts for the date picker.
			if (user.birthday.length() > 10) {
				birthdayParts = user.birthday.substring(0, 10).split("-");
			} else {
				birthdayParts = user.birthday
						.substring(0, user.birthday.length()).split("-");
			}

			if (user.birthday.length() > 10) {
				birthdayText.setText(user.birthday.substring(0, 10));
			} else {
				birthdayText.setText(user.birthday);
			}
		}

		// The password row is shown only when is_main is 1.
		if (user.is_main == 1) {
			passwordLayout.setVisibility(View.VISIBLE);
		} else {
			passwordLayout.setVisibility(View.GONE);
		}

		if (!editFieldsShown) {
			// sex 1 checks male. Any other value, including 0, checks female.
			if (user.sex == 1) {
				maleRadio.setChecked(true);
			} else {
				femaleRadio.setChecked(true);
			}
		}
		// The avatar reloads on each resume, so a header_image saved by MSG_HEADER_IMAGE appears
		// on return.
		ImageLoaderHelper.display(user.header_image, headImageView,
				ImageLoaderHelper.buildOptions(R.drawable.ic_user_def, true));

		if (!editFieldsShown) {
			// A value of 3, for example, shows wineMoralNames[2] and checks the third radio. A
			// value of 0 shows the first name, leaves wineMoral at 1 and checks no radio.
			if (user.wine_moral != 0) {
				wineMoral = user.wine_moral;
				wineMoralText.setText(wineMoralNames[user.wine_moral - 1]);
			} else {
				wineMoralText.setText(wineMoralNames[0]);
			}

			switch (user.wine_moral) {
			case 1:
				wineMoral1Radio.setChecked(true);
				break;

			case 2:
				wineMoral2Radio.setChecked(true);
				break;

			case 3:
				wineMoral3Radio.setChecked(true);
				break;

			case 4:
				wineMoral4Radio.setChecked(true);
				break;

			case 5:
				wineMoral5Radio.setChecked(true);
				break;

			case 6:
				wineMoral6Radio.setChecked(true);
				break;

			}
			// Set last, so the three guarded blocks above all run together on the same first
			// resume.
			editFieldsShown = true;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initViews() {

		// One loading dialog is shared by all requests. handler, onActivityResult and finish close
		// it.
		progressDialog = new LoadingDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		// appContext must be set here, because onResume uses it before anything else.
		appContext = (AppContext) getApplicationContext();
		user = appContext.getUserInfo();
		
		wineMoralNames = getResources().getStringArray(R.array.wine_moral);
		

		findViewById(R.id.titile_left_imageview).setOnClickListener(this);
		((TextView) findViewById(R.id.titile_text))
				.setText(R.string.user);
		((TextView) findViewById(R.id.titile_right_text))
				.setText(R.string.save);
		findViewById(R.id.titile_right_text).setOnClickListener(this);

		headImageView = (CircleImageView) findViewById(R.id.iv_user_head);
		headImageView.setOnClickListener(this);

		birthdayText = (TextView) findViewById(R.id.tv_birthday);
		wineMoralText = (TextView) findViewById(R.id.wine_moral);
		passwordText = (TextView) findViewById(R.id.tv_password);
		maleRadio = (RadioButton) findViewById(R.id.rb_male);
		femaleRadio = (RadioButton) findViewById(R.id.rb_female);
		usernameText = (TextView) findViewById(R.id.tv_username);
		locationText = (TextView) findViewById(R.id.tv_location);

		wineMoralLayout = (RelativeLayout) findViewById(R.id.rl_wine_moral1);
		maleRadio = (RadioButton) findViewById(R.id.rb_male);
		femaleRadio = (RadioButton) findViewById(R.id.rb_female);

		passwordLayout = (RelativeLayout) findViewById(R.id.rl_update_password);
		passwordLayout.setOnClickListener(this);

		findViewById(R.id.rl_my_code).setOnClickListener(this);

		findViewById(R.id.rl_winemoral).setOnClickListener(this);
		findViewById(R.id.rl_birthday).setOnClickListener(this);
		findViewById(R.id.rl_my_code).setOnClickListener(this);

		wineMoral1Radio = (RadioButton) findViewById(R.id.wine_moral1);
		wineMoral1Radio.setOnClickListener(this);
		wineMoral2Radio = (RadioButton) findViewById(R.id.wine_moral2);
		wineMoral2Radio.setOnClickListener(this);
		wineMoral3Radio = (RadioButton) findViewById(R.id.wine_moral3);
		wineMoral3Radio.setOnClickListener(this);
		wineMoral4Radio = (RadioButton) findViewById(R.id.wine_moral4);
		wineMoral4Radio.setOnClickListener(this);
		wineMoral5Radio = (RadioButton) findViewById(R.id.wine_moral5);
		wineMoral5Radio.setOnClickListener(this);
		wineMoral6Radio = (RadioButton) findViewById(R.id.wine_moral6);
		wineMoral6Radio.setOnClickListener(this);

		bindPhoneLayout = (RelativeLayout) findViewById(R.id.rl_bind_phone);
		bindWxLayout = (RelativeLayout) findViewById(R.id.rl_bind_wx);
		bindQqLayout = (RelativeLayout) findViewById(R.id.rl_bind_qq);
		bindSinaLayout = (RelativeLayout) findViewById(R.id.rl_bind_sina);
		bindJxLayout = (RelativeLayout) findViewById(R.id.rl_bind_jx);
		bindPhoneLayout.setOnClickListener(this);
		bindWxLayout.setOnClickListener(this);
		bindQqLayout.setOnClickListener(this);
		bindSinaLayout.setOnClickListener(this);
		bindJxLayout.setOnClickListener(this);

		bindPhoneText = (TextView) findViewById(R.id.tv_bind_phone);
		bindWxText = (TextView) findViewById(R.id.tv_bind_wx);
		bindQqText = (TextView) findViewById(R.id.tv_bind_qq);
		bindSinaText = (TextView) findViewById(R.id.tv_bind_sina);
		bindJxText = (TextView) findViewById(R.id.tv_bind_jx);

		// The city name is shown once here. After that it changes only through the city picker
		// result.
		locationText.setText(user.city);
		locationText.setOnClickListener(this);

		ImageLoaderHelper.display(user.header_image, headImageView,
				ImageLoaderHelper.buildOptions(R.drawable.ic_user_def, true));

		// The city data loads synchronously on the main thread, before the first resume.
		loadCityData();
	}

	/**
	 * 获取城市数据
	 */
	private void loadCityData() {
		// 获取城市列表
		Result result = null;
		// Reads the bundled city.txt asset. If reading fails, result stays null, cityIdMap stays
		// null and the location click does nothing.
		try {
			String json = FileUtils.readStream(getResources().getAssets()
					.open("city.txt"));
			if (!TextUtils.isEmpty(json)) {
				// The pattern matches every run of whitespace, and \s already covers the extra
				// alternatives. All spaces and line breaks are therefore removed before parsing,
				// including any inside values.
				Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
				json = pattern.matcher(json).replaceAll("");
				result = ApiHelper.parseResult(json, RegionInfo.class);
			}
		} catch (IOException e) {

			e.printStackTrace();
		}

		if (result != null) {
			regionInfo = (RegionInfo) result.getObject();
			if (regionInfo != null) {
				regions = regionInfo.list;
				// Maps each region name to its id, kept in name order. An empty or missing list
				// leaves an empty but non-null map, so the picker still opens.
				cityIdMap = new TreeMap<String, String>();
				if (regions != null && regions.size() > 0) {
					for (RegionInfo.Region info : regions) {
						// A repeated region_name keeps the id of its last occurrence.
						cityIdMap.put(info.region_name, info.id);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finishActivity(this);
	}


	@Override
	public void onClick(View v) {
		// One listener serves every clickable row, and the cases switch on the view id.
		switch (v.getId()) {

		case R.id.titile_left_imageview:
			finishActivity(this);
			break;
		case R.id.tv_phone: // 更换手机
			startActivityAnimated(this, UserPhoneBindActivity.class);
			break;
		case R.id.iv_user_head: // 修改头像
			showHeadImageDialog();
			break;
		case R.id.tv_location: // 选择地点
			// The map is wrapped in a one-item list so it can travel as a serializable extra named
			// citys. The picker's answer comes back under REQUEST_CITY.
			if (cityIdMap != null) {
				ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
				list.add(cityIdMap);
				Intent intent = new Intent(this, UserLocationActivity.class);
				intent.putExtra("citys", list);
				startActivityForResult(intent, REQUEST_CITY);
				DialogHelper.animateNextPage(this);
			}
			break;
		case R.id.rl_update_password: // 修改密码

			if (user.is_setpass == 0) { // 还没有设置过密码，进入设置密码页面
				startActivityAnimated(this, UserPasswordSetActivity.class);
			} else {
				Bundle b = new Bundle();
				// The mobile number is passed along to the update screen.
				b.putString("mobile", user.mobile);
				startActivityWithBundle(UserInfoEditActivity.this,
						UserPasswordUpdateActivity.class, b);
			}
			break;
		case R.id.rl_birthday: // 选择生日

			// Shows the date wheels only, with no time wheels. The picked date comes back as
			// MSG_BIRTHDAY.
			showDatePicker(true, false);
			break;
		case R.id.rl_my_code:// 我的二维码
			Bundle b_qr = new Bundle();
			b_qr.putString("web_url", ApiUrls.USER_QR_CODE);
			b_qr.putBoolean("isShowBottom", false);
			startActivityWithBundle(this, WebViewActivity.class, b_qr);
			break;
		case R.id.rl_winemoral: // 选择酒德
			if (wineMoralExpanded) {
				wineMoralLayout.setVisibility(View.VISIBLE);
				wineMoralExpanded = false;
			} else {
				wineMoralLayout.setVisibility(View.GONE);
				wineMoralExpanded = true;
			}

			break;
		// Each of the six cases stores its number, shows the name at index number minus one, and
		// checks only its own radio by clearing the other five.
		case R.id.wine_moral1:
			wineMoral = 1;
			wineMoralText.setText(wineMoralNames[0]);
			wineMoral1Radio.setChecked(true);
			wineMoral2Radio.setChecked(false);
			wineMoral3Radio.setChecked(false);
			wineMoral4Radio.setChecked(false);
			wineMoral5Radio.setChecked(false);
			wineMoral6Radio.setChecked(false);

			break;
		case R.id.wine_moral2:
			wineMoral = 2;
			wineMoralText.setText(wineMoralNames[1]);
			wineMoral1Radio.setChecked(false);
			wineMoral2Radio.setChecked(true);
			wineMoral3Radio.setChecked(false);
			wineMoral4Radio.setChecked(false);
			wineMoral5Radio.setChecked(false);
			wineMoral6Radio.setChecked(false);
			break;
		case R.id.wine_moral3:
			wineMoral = 3;
			wineMoralText.setText(wineMoralNames[2]);
			wineMoral1Radio.setChecked(false);
			wineMoral2Radio.setChecked(false);
			wineMoral3Radio.setChecked(true);
			wineMoral4Radio.setChecked(false);
			wineMoral5Radio.setChecked(false);
			wineMoral6Radio.setChecked(false);
			break;
		case R.id.wine_moral4:
			wineMoral = 4;
			wineMoralText.setText(wineMoralNames[3]);
			wineMoral1Radio.setChecked(false);
			wineMoral2Radio.setChecked(false);
			wineMoral3Radio.setChecked(false);
			wineMoral4Radio.setChecked(true);
			wineMoral5Radio.setChecked(false);
			wineMoral6Radio.setChecked(false);
			break;
		case R.id.wine_moral5:
			wineMoral = 5;
			wineMoralText.setText(wineMoralNames[4]);
			wineMoral1Radio.setChecked(false);
			wineMoral2Radio.setChecked(false);
			wineMoral3Radio.setChecked(false);
			wineMoral4Radio.setChecked(false);
			wineMoral5Radio.setChecked(true);
			wineMoral6Radio.setChecked(false);
			break;
		case R.id.wine_moral6:
			wineMoral = 6;
			wineMoralText.setText(wineMoralNames[5]);
			wineMoral1Radio.setChecked(false);
			wineMoral2Radio.setChecked(false);
			wineMoral3Radio.setChecked(false);
			wineMoral4Radio.setChecked(false);
			wineMoral5Radio.setChecked(false);
			wineMoral6Radio.setChecked(true);
			break;
		case R.id.rl_bind_phone: // 绑定手机
			// Only a row showing R.string.unbind opens the bind screen. Otherwise the click does
			// nothing.
			if (getString(R.string.unbind).equals(
					bindPhoneText.getText().toString().trim())) {
				bindSource = 0;
				startActivityAnimated(this, UserPhoneBindActivity.class);
			}
			break;
		case R.id.rl_bind_wx: // 绑定微信

			// bindSource is set before either path, so the later auth message, MSG_BIND_DONE or
			// MSG_UNBIND_DONE applies to this row. When the row reads R.string.unbind, SocialLogin
			// starts with handler and later posts message 100 carrying the AuthUser. Otherwise an
			// unbind confirmation opens.
			bindSource = 3;
			if (getString(R.string.unbind).equals(
					bindWxText.getText().toString().trim())) {

				progressDialog.show();
				SocialLogin.getInstance(this, handler).loginWeixin();

			} else {
				showUnbindDialog(bindSource);
			}
			break;

		case R.id.rl_bind_qq: // 绑定QQ

			// Same flow as the row above, using source 2.
			bindSource = 2;
			if (getString(R.string.unbind).equals(
					bindQqText.getText().toString().trim())) {
				progressDialog.show();
				SocialLogin.getInstance(this, handler).loginQq();
			} else {
				showUnbindDialog(bindSource);
			}
			break;

		case R.id.rl_bind_sina: // 绑定新浪微博

			// Same flow, using source 4.
			bindSource = 4;
			if (getString(R.string.unbind).equals(
					bindSinaText.getText().toString().trim())) {
				progressDialog.show();
				SocialLogin.getInstance(this, handler).loginSina();
			} else {
				showUnbindDialog(bindSource);
			}
			break;

		case R.id.rl_bind_jx: // 绑定到酒仙网

			// Source 1 binds through UserLoginJXActivity under request code 101 instead of through
			// SocialLogin. A row that is already bound asks to unbind.
			bindSource = 1;
			if (getString(R.string.unbind).equals(
					bindJxText.getText().toString().trim())) {
				Bundle b = new Bundle();
				b.putString("login_bind", "bind");
				Intent intent = new Intent(this,
						UserLoginJXActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, 101);
				DialogHelper.animateNextPage(this);
			} else {
				showUnbindDialog(bindSource);
			}
			break;
		case R.id.titile_right_text: // 传递所有参数给服务端
			saveUserInfo();
			break;
		}
	}

	/**
	 * 保存用户信息
	 */
	private void saveUserInfo() {

		// While the birthday row still shows its hint text, the save stops with a toast.
		if (getString(R.string.user_birthday_hint).equals(
				birthdayText.getText().toString().trim())) {
			DialogHelper.showToastRes(UserInfoEditActivity.this,
					R.string.user_birthday_hint);
		} else {
			if (!NetUtil.isNetworkAvailable(UserInfoEditActivity.this)) {
				DialogHelper.showToastRes(UserInfoEditActivity.this,
						R.string.network_not_connected);
				return;
			}
			if (requestParams == null) {
				requestParams = new TreeMap<String, Object>();
			} else {
				requestParams.clear();
			}

			progressDialog.show();
			new Thread() {

				@Override
				public void run() {

					Message msg = handler.obtainMessage();
					try {
						// A city picked in this session gives its id directly. Otherwise the shown
						// name is looked up, and findCityId falls back to "1".
						if (selectedCity != null
								&& !TextUtils.isEmpty(selectedCity[0])) {
							requestParams.put("city_id", selectedCity[0]);
						} else {
							requestParams.put("city_id",
									findCityId(locationText.getText().toString()
											.trim()));
						}
						// The server codes are 1 for male and 2 for female.
						if (femaleRadio.isChecked()) {
							requestParams.put("sex", 2);
						} else {
							requestParams.put("sex", 1);
						}
						requestParams.put("wine_moral", wineMoral);
						// A midnight time is appended to the date text, so yyyy-MM-dd becomes
						// yyyy-MM-dd 00:00:00.
						requestParams.put("birthday", birthdayText.getText()
								.toString().trim() + " 00:00:00");
						// The name row shows the mobile number when there is one, so that text is
						// what gets sent as nickname.
						requestParams.put("nickname", usernameText.getText()
								.toString().trim());

						Result result = ApiHelper.request(appContext,
								requestParams, ApiUrls.USER_INFO_UPDATE, null);
						// On success the reply object travels in msg.obj. MSG_SAVE_USER then
						// applies the on-screen values to the cached user and closes the screen.
						if (result.getSuccess() == 1) {
							msg.what = MSG_SAVE_USER;
							msg.obj = result.getObject();
						} else {
							int code = result.getErr_code();
							// For 9001 the login screen opens and msg keeps what 0 with no obj, so
							// the handler only closes the dialog.
							if (code == 9001) { // 未登录
								startActivityAnimated(UserInfoEditActivity.this,
										UserLoginActivity.class);
							} else {
								msg.what = MSG_TOAST;
								// Non-empty error text becomes the toast. arg1 carries the code,
								// which the handler does not read.
								if (!TextUtils.isEmpty(result.getErr_msg()
										.trim())) {
									msg.obj = result.getErr_msg();
								}
								msg.arg1 = result.getErr_code();
							}
						}
					} catch (AppException e) {
						e.printStackTrace();
						// -1 tells the handler to let the exception show its own toast.
						msg.what = -1;
						msg.obj = e;
					}
					// Both the result path and the AppException path post one message, and that
					// message is what dismisses the progress dialog.
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 显示解绑确认对话框
	 */
	private void showUnbindDialog(final int unbind_source) {
		// Picks the account label for the prompt. A source outside 1 to 4 leaves it null.
		String source = null;
		switch (unbind_source) {
		case 4:
			source = getString(R.string.sina);
			break;
		case 3:
			source = getString(R.string.weixin);
			break;
		case 1:
			source = getString(R.string.user_jxw);
			break;
		case 2:
			source = getString(R.string.qq);
			break;
		}

		final CustomDialog bindDialog = new CustomDialog(this,
				R.style.customDialogStyle);
		View view = LayoutInflater.from(UserInfoEditActivity.this).inflate(
				R.layout.view_judge_dialog, null);
		bindDialog.setContentView(view);
		((TextView) view.findViewById(R.id.dialog_title))
				.setText(R.string.unbound);
		((TextView) view.findViewById(R.id.dialog_line1)).setText(getString(
				R.string.unbound_hint, source));

		((TextView) view.findViewById(R.id.dialog_button_cancle))
				.setTextColor(Color.RED);
		((TextView) view.findViewById(R.id.dialog_button_cancle))
				.setText(R.string.cancel);
		((TextView) view.findViewById(R.id.dialog_button_ok))
				.setText(R.string.sure);

		view.findViewById(R.id.dialog_button_cancle).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						bindDialog.dismiss();
					}
				});

		// Confirming closes the dialog and starts the unbind with the same source. The handler
		// later reads bindSource, which onClick set to this same value.
		view.findViewById(R.id.dialog_button_ok).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						bindDialog.dismiss();
						unbindThirdParty(unbind_source);
					}
				});
		bindDialog.show();
	}

	/**
	 * 绑定第三方账号
	 * 
	 * @param open_id
	 */
	private void bindThirdParty(final String open_id) {
		if (requestParams == null) {
			requestParams = new TreeMap<String, Object>();
		} else {
			requestParams.clear();
		}

		progressDialog.show();
		new Thread() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();

				try {
					// Sends the auth open_id with bindSource, along with the jx_user_name and
					// jx_user_password fields as cached on the user.
					requestParams.put("open_id", open_id);
					requestParams.put("source", bindSource);
					requestParams.put("user_name", user.jx_user_name);
					requestParams.put("password", user.jx_user_password);

					Result result = ApiHelper.request(
							UserInfoEditActivity.this, requestParams,
							ApiUrls.USER_BIND, null);

					// Success posts MSG_BIND_DONE, whose handler marks the bindSource row as
					// bound.
					if (result.getSuccess() == 1) {

						msg.what = MSG_BIND_DONE;
					} else {
						msg.what = MSG_TOAST;
						if (!StringUtils.isEmpty(result.getErr_msg())) {
							msg.obj = result.getErr_msg();
						}
						msg.arg1 = result.getErr_code();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.obj = e;
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 解绑第三方账号
	 * 
	 * @param unbind_source
	 */
	private void unbindThirdParty(final int unbind_source) {
		if (requestParams == null) {
			requestParams = new TreeMap<String, Object>();
		} else {
			requestParams.clear();
		}

		progressDialog.show();
		new Thread() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();

				try {
					// Only the source number goes to the server.
					requestParams.put("source", unbind_source);
					Result result = ApiHelper.request(
							UserInfoEditActivity.this, requestParams,
							ApiUrls.USER_UNBIND, null);

					if (result.getSuccess() == 1) {

						msg.what = MSG_UNBIND_DONE;

					} else {
						msg.what = MSG_TOAST;
						if (!StringUtils.isEmpty(result.getErr_msg())) {
							msg.obj = result.getErr_msg();
						}
						msg.arg1 = result.getErr_code();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.obj = e;
					msg.what = -1;
				}

				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 上传用户头像
	 */
	private void uploadHeadImage(final String filepath) {

		// Without a network the upload is skipped with a toast, and no dialog is shown.
		if (!NetUtil.isNetworkAvailable(this)) {
			DialogHelper.showToastRes(UserInfoEditActivity.this,
					R.string.network_not_connected);
			return;
		} else {
			if (requestParams == null) {
				requestParams = new TreeMap<String, Object>();
			} else {
				requestParams.clear();
			}
			// The progress dialog is not opened for the upload step. updateHeadImage opens it once
			// the upload succeeds.
			new Thread() {
				public void run() {

					// Any exception is reported as MSG_TOAST with the upload error text.
					Message msg = handler.obtainMessage();
					try {
						// The reply must be JSON with status 1 and a files array whose first item
						// has a path. That path replaces headImagePath, and MSG_UPLOAD_DONE starts
						// updateHeadImage. A status other than 1 gives the same upload error text
						// as a failure.
						String json = FileUploader.uploadFile(ApiUrls.FILE_UPLOAD,
								filepath);
						JSONObject object = new JSONObject(json);
						if (object.has("status")
								&& object.getInt("status") == 1) {
							if (object.has("status")) {
								JSONArray array = new JSONArray(object
										.getString("files"));
								headImagePath = array.getJSONObject(0)
										.getString("path");
								msg.what = MSG_UPLOAD_DONE;
							}
						} else {
							msg.what = MSG_TOAST;
							msg.obj = getString(R.string.error_upload);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = MSG_TOAST;
						msg.obj = getString(R.string.error_upload);
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 上传并更改用户头像信息
	 */
	private void updateHeadImage() {

		if (!NetUtil.isNetworkAvailable(this)) {
			DialogHelper.showToastRes(UserInfoEditActivity.this,
					R.string.network_not_connected);
			return;
		} else {
			progressDialog.show();
			if (requestParams == null) {
				requestParams = new TreeMap<String, Object>();
			} else {
				requestParams.clear();
			}
			// At this point headImagePath is the server path taken from the upload reply.
			requestParams.put("rel_url", headImagePath.toString().trim());

			new Thread() {
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						Result result = ApiHelper.request(
								UserInfoEditActivity.this, requestParams,
								ApiUrls.USER_HEAD_UPDATE, null);

						// Success carries a JSON string whose header_image field MSG_HEADER_IMAGE
						// reads.
						if (result.getSuccess() == 1) {
							msg.what = MSG_HEADER_IMAGE;
							msg.obj = result.getObject();
						} else {
							msg.what = MSG_TOAST;
							if (!TextUtils.isEmpty(result.getErr_msg())) {
								msg.obj = result.getErr_msg();
							}
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Created on the main thread during construction, so its callback runs there and may touch
	 * views. Each message first closes the progress dialog. Returning false lets the Handler's own
	 * handleMessage run afterwards.
	 */
	private Handler handler = new Handler(new Callback() {

		/**
		 * 结果返回后调用
		 */
		@Override
		public boolean handleMessage(Message msg) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// msg.obj is an AppException only where the thread put one there. Without one, the
			// dialog just closes without a toast.
			case -1:
				if (msg.obj != null) {
					((AppException) msg.obj)
							.makeToast(UserInfoEditActivity.this);
				}
				break;
			case MSG_TOAST:
				if (msg.obj != null) {
					DialogHelper.showToast(UserInfoEditActivity.this,
							msg.obj.toString());
				}
				break;
			case MSG_SAVE_USER:
				// Copies the saved form back into the cached user: sex from maleRadio, the wine
				// moral, city and birthday from their rows, and the new avatar only if this screen
				// uploaded one. It then saves the user and closes the screen.
				if (maleRadio.isChecked()) {
					user.sex = 1;
				} else {
					user.sex = 2;
				}
				user.wine_moral = wineMoral;
				if (!TextUtils.isEmpty(headImageUrl)) {
					user.header_image = headImageUrl;
				} else {
					user.header_image = user.header_image;
				}

				user.city = locationText.getText().toString();
				user.birthday = birthdayText.getText().toString().trim();

				appContext.saveUser(user);

				finishActivity(UserInfoEditActivity.this);

				break;
			case MSG_UPLOAD_DONE:
				updateHeadImage();
				break;

			case MSG_BIRTHDAY:
				if (msg.obj != null) {
					// The picked date, expected in yyyy-MM-dd form, gets a zero time so both
					// values parse with the same pattern. The current time is formatted and
					// reparsed the same way.
					String date1_select = msg.obj.toString() + " "
							+ "00:00:00";

					String pattern = "yyyy-MM-dd hh:mm:ss";
					SimpleDateFormat sf = new SimpleDateFormat(pattern,
							Locale.CHINA);

					String date2_now = sf.format(new Date(System
							.currentTimeMillis()));

					try {
						Date d1 = sf.parse(date1_select);
						Date d2 = sf.parse(date2_now);
						// A date later than now is replaced by today's date, which is the first
						// ten characters of the formatted current time. An unparseable value
						// leaves the row as it was.
						if (d1.getTime() > d2.getTime()) {
							// 选择日期大于当前时间
							birthdayText.setText(date2_now.subSequence(0, 10));
						} else {
							birthdayText.setText(msg.obj.toString());
						}

					} catch (ParseException e) {

						e.printStackTrace();
					}
				}
				break;
			case MSG_HEADER_IMAGE:
				// After the head update, any local file found at headImagePath is removed.
				File file = new File(headImagePath);
				if (file.exists()) {
					file.delete();
				}
				// The reply's header_image becomes the avatar on screen and in the saved user. Bad
				// JSON leaves both as they were.
				if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					JSONObject object;
					try {
						object = new JSONObject(msg.obj.toString());
						headImageUrl = object.getString("header_image");
						user.header_image = headImageUrl;
						ImageLoaderHelper.display(user.header_image,
								headImageView);
						appContext.saveUser(user);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				break;
			case MSG_BIND_DONE:
				// bindSource decides which row and flag turn to bound. 0, the phone, matches no
				// case.
				switch (bindSource) {
				case 2: // QQ
					user.type_qq = 1;
					appContext.saveUser(user);
					bindQqText.setText(R.string.bind);
					bindQqText.setTextColor(getResources().getColor(
							R.color.comm_assistbody));
					break;

				case 3: // 微信
					user.type_wx = 1;
					appContext.saveUser(user);
					bindWxText.setText(R.string.bind);
					bindWxText.setTextColor(getResources().getColor(
							R.color.comm_assistbody));
					break;

				case 4: // 新浪微博
					user.type_wb = 1;
					appContext.saveUser(user);
					bindSinaText.setText(R.string.bind);
					bindSinaText.setTextColor(getResources().getColor(
							R.color.comm_assistbody));
					break;

				case 1: // 酒仙网
					user.type_jx = 1;
					appContext.saveUser(user);
					bindJxText.setText(R.string.bind);
					bindJxText.setTextColor(getResources().getColor(
							R.color.comm_assistbody));
					break;
				}

				break;

			case MSG_UNBIND_DONE:
				// Uses the same mapping as MSG_BIND_DONE, setting the flag back to 0 and the row
				// to R.string.unbind in red.
				switch (bindSource) {
				case 2: // QQ
					user.type_qq = 0;
					appContext.saveUser(user);
					bindQqText.setText(R.string.unbind);
					bindQqText.setTextColor(getResources().getColor(
							R.color.comm_red_color));
					break;

				case 3: // 微信
					user.type_wx = 0;
					appContext.saveUser(user);
					bindWxText.setText(R.string.unbind);
					bindWxText.setTextColor(getResources().getColor(
							R.color.comm_red_color));
					break;

				case 4: // 新浪微博
					user.type_wb = 0;
					appContext.saveUser(user);
					bindSinaText.setText(R.string.unbind);
					bindSinaText.setTextColor(getResources().getColor(
							R.color.comm_red_color));
					break;

				case 1: // 酒仙网
					user.type_jx = 0;
					appContext.saveUser(user);
					bindJxText.setText(R.string.unbind);
					bindJxText.setTextColor(getResources().getColor(
							R.color.comm_red_color));
					break;
				}

				break;

			// SocialLogin posts this after authorization. The AuthUser's open_id starts the bind
			// for the current bindSource.
			case 100: // 第三方授权返回
				if (msg.obj != null) {
					AuthUser authUser = (AuthUser) msg.obj;
					bindThirdParty(authUser.open_id);
				}
				break;
			case MSG_CROP_DONE:
				// Only a non-empty local path is uploaded. A value starting with http is skipped.
				if (!TextUtils.isEmpty(headImagePath)
						&& !headImagePath.startsWith("http")) {
					uploadHeadImage(headImagePath);
				}

				break;
			}

			return false;
		}
	});

	@SuppressLint("InflateParams")
	private void showHeadImageDialog() {

		ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(this);
		final CustomDialog phonoDialog = new CustomDialog(this,
				R.style.customDialogStyle);

		phonoDialog.getWindow().setWindowAnimations(
				R.style.commonAnimDialogStyle);
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_common_dialog_bottom, null);
		// Only two choices are used, so the third button is hidden.
		view.findViewById(R.id.dialog_button3).setVisibility(View.GONE);
		// A touch that no button consumes closes the dialog.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (phonoDialog != null && phonoDialog.isShowing()) {
					phonoDialog.dismiss();
					return true;
				}
				return false;
			}
		});
		phonoDialog.setContentView(view);

		Button button = ((Button) view.findViewById(R.id.dialog_button1));
		button.setText(R.string.dialog_tv_album);
		view.findViewById(R.id.dialog_button1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						phonoDialog.dismiss();
						// Picks from the shared image store. The chosen Uri comes back under
						// REQUEST_ALBUM.
						Intent choosePictureIntent = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(choosePictureIntent,
								REQUEST_ALBUM);
					}
				});

		((Button) view.findViewById(R.id.dialog_button2))
				.setText(R.string.dialog_tv_take_piture);
		view.findViewById(R.id.dialog_button2).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						phonoDialog.dismiss();
						// An empty MediaStore row is inserted first so the camera has a Uri to
						// write to. If no app can take the intent, the row is deleted again so no
						// blank entry remains.
						cameraUri = getContentResolver()
								.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										new ContentValues());
						if (cameraUri != null) {
							Intent captureIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							captureIntent
									.putExtra(MediaStore.EXTRA_OUTPUT,
											cameraUri);
							if (IntentUtils.isIntentAvailable(
									UserInfoEditActivity.this, captureIntent)) {
								startActivityForResult(captureIntent,
										REQUEST_CAMERA);
							} else {
								getContentResolver().delete(cameraUri, null, null);
								Toast.makeText(
										UserInfoEditActivity.this,
										getString(R.string.dont_have_camera_app),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		view.findViewById(R.id.dialog_button_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						phonoDialog.dismiss();
					}
				});
		phonoDialog.show();
		// Sized after show so the window spans the full screen width.
		phonoDialog.getWindow().setLayout(screenInfo.getScreenWidth(),
				LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. A cancelled or failed camera capture deletes the
		// empty row made in showHeadImageDialog.
		if (resultCode == RESULT_OK_CODE) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			switch (requestCode) {
			case REQUEST_CITY: // 城市
				if (data != null) {
					// The returned array needs at least two items, because index 1 is read.
					selectedCity = data.getStringArrayExtra("city");
					if (selectedCity != null
							&& !TextUtils.isEmpty(selectedCity[1])) {
						locationText.setText(selectedCity[1]);
					}
				}
				break;

			case REQUEST_ALBUM: // 系统相册
				// The album path is stored and the picked Uri goes to the cropper. cropImage then
				// replaces headImagePath again.
				Uri AlbumUri = data.getData();
				headImagePath = getPathFromUri(AlbumUri);
				cropImage(AlbumUri);
				break;
			case REQUEST_CAMERA:// 系统相机
				// ImageUtils copies the captured image to a temp image, and a file Uri for that
				// copy is what gets cropped.
				String path = getPathFromUri(cameraUri);
				String temppath = ImageUtils.createTempImage(
						UserInfoEditActivity.this, path);
				headImagePath = temppath;
				cropImage(Uri.fromFile(new File(temppath)));
				break;

			case REQUEST_CROP:
				if (data != null) {
					// A crop result without an Intent is dropped.
					handleCropResult(data);
				}
				break;
			}
		} else if (requestCode == REQUEST_CAMERA && cameraUri != null) {
			getContentResolver().delete(cameraUri, null, null);
		}
	}

	/**
	 * Returns the id of the first name, in sorted order, that contains the given text, so a short
	 * name can match a longer key. With no map or no match it returns "1".
	 */
	private String findCityId(String city) {
		if (cityIdMap != null) {
			Set<String> keySet = cityIdMap.keySet();
			for (String str : keySet) {
				if (str.contains(city)) {
					return cityIdMap.get(str);
				}
			}
		}
		return "1";
	}

	public void cropImage(Uri uri) {
		// Cleared first, so without external storage no output file is requested. return-data is
		// set either way, and handleCropResult reads the bitmap from the extras.
		cropOutputUri = null;
		if (FileUtils.hasSdcard()) {
			cameraDir = new File(Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera");
			headImagePath = cameraDir.getAbsolutePath() + "/"
					+ HEAD_TEMP_FILE_NAME;
			cropOutputUri = Uri.fromFile(new File(cameraDir,
					HEAD_TEMP_FILE_NAME));
		} else {
			DialogHelper.showToast(UserInfoEditActivity.this, "请安装SDCard");
		}

		// Asks for a square crop scaled to 300 by 300 px; aspectX and aspectY of 1 give the 1:1
		// ratio. The result returns under REQUEST_CROP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP);
	}

	private void handleCropResult(Intent data) {
		// The cropped Bitmap comes from the data extra. It is saved through ImageUtils.saveBitmap,
		// and the returned path becomes headImagePath before MSG_CROP_DONE starts the upload.
		final Bundle extras = data.getExtras();
		if (extras != null) {
			final Bitmap bitmap = extras.getParcelable("data");
			headImagePath = ImageUtils.saveBitmap(bitmap,
					HEAD_IMAGE_SIZE);
			handler.sendEmptyMessage(MSG_CROP_DONE);
		}
	}

	private String getPathFromUri(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle. The first row's DATA column
		// holds the file path.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@SuppressLint("InflateParams")
	private void showDatePicker(boolean isShowDate, boolean isShowTime) {
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		LayoutInflater inflater = LayoutInflater.from(this);
		ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(this);
		final View timepickerview = inflater.inflate(
				R.layout.time_picker_wheel, null);
		// The year wheel spans from 99 to 18 years before the current year. With current year Y,
		// the range is Y-99 to Y-18, which is 82 years.
		timePicker = new TimePickerHelper(timepickerview, isShowTime, year - 99,
				year - 18);
		timePicker.screenHeight = screenInfo.getScreenHeight();
		// A stored birthday presets the wheels, with the month lowered by one to the zero-based
		// form that the fallback call also uses. Without three parts the fallback date is used.
		if (birthdayParts != null && birthdayParts.length >= 3) {
			timePicker.setTime(Integer.parseInt(birthdayParts[0]),
					Integer.parseInt(birthdayParts[1]) - 1,
					Integer.parseInt(birthdayParts[2]), 0, 0);
		} else {
			timePicker.setTime(1990, 0, 1, 0, 0);
		}
		final CustomDialog dateDialog = new CustomDialog(this,
				R.style.customDialogStyle);
		dateDialog.setCanceledOnTouchOutside(true);
		dateDialog.getWindow().setWindowAnimations(
				R.style.commonAnimDialogStyle);
		dateDialog.setContentView(timepickerview);
		dateDialog.show();
		dateDialog.getWindow().setLayout(screenInfo.getScreenWidth(),
				LayoutParams.MATCH_PARENT);
		Button button_ok = (Button) timepickerview
				.findViewById(R.id.dialog_button_ok);
		Button button_cancel = (Button) timepickerview
				.findViewById(R.id.dialog_button_cancle);
		button_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dateDialog.dismiss();
				Message msg = handler.obtainMessage();
				msg.what = MSG_BIRTHDAY;
				// The string from getTime is posted as MSG_BIRTHDAY, where the handler checks it
				// against today.
				msg.obj = timePicker.getTime();
				handler.sendMessage(msg);
			}
		});
		button_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dateDialog.dismiss();
			}
		});

		// As in the avatar dialog, a touch on the picker that no child consumes closes it.
		timepickerview.setFocusableInTouchMode(true);
		timepickerview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (dateDialog != null && dateDialog.isShowing()) {
					dateDialog.dismiss();
					return true;
				}
				return false;
			}
		});
		// isShowDate false hides the three date wheels. onClick passes true.
		if (!isShowDate) {
			WheelView years = (WheelView) timepickerview.findViewById(R.id.year);
			years.setVisibility(View.GONE);
			WheelView months = (WheelView) timepickerview.findViewById(R.id.month);
			months.setVisibility(View.GONE);
			WheelView days = (WheelView) timepickerview.findViewById(R.id.day);
			days.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		// The loading dialog is closed before the window goes away, so it is not left attached to
		// a finished activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.finish();
	}
}
