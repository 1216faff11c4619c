/*
 * Runs the quick-login screen, where the user signs in with a phone number and an SMS code or
 * through a social login, and the server returns a user on success. Each network call runs on a
 * new worker thread that posts exactly one Message to the activity's handler, and the handler's
 * switch on msg.what drives every UI reaction: toasts, the 60-second resend countdown, saving the
 * user and closing the login screens. Social login results come back to the handler as
 * MSG_AUTH_USER and start a second server call through loginWithAuthUser. Text watchers restyle
 * the code and login buttons as the fields change. The SMS content observer is registered in
 * initViews and unregistered in onDestroy.
 */
package com.raltebex.client.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.a.a.AppTrack;
import com.raltebex.client.bean.AuthUser;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.SmsObserver;
import com.raltebex.client.comm.SocialLogin;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.lordebex.raltebex.R;

import java.util.TreeMap;

/**
 * 用户登录
 * 
 */
public class UserLoginQuickActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleText;//页面标题
	private EditText phoneInput;//手机号
	private EditText codeInput;//验证码
	private Button loginButton;//登陆按钮
	private Button getCodeButton;//获取验证码
	private TextView registerText;// 注册
	private TextView phoneLoginText;// 手机号登陆
	private TextView quickLoginRuleText;//快捷登录协议
	/**
	 * Message codes put into msg.what by the worker threads; the handler's switch maps each one to
	 * a UI reaction.
	 */
	private static final int MSG_EXCEPTION = -1;
	private static final int MSG_FAILURE = 0;
	private static final int MSG_SUCCESS = 1;
	public static final int MSG_CODE_SENT = 2;
	private static final int MSG_SEND_CODE_FAILURE = 3;
	private static final int MSG_SEND_CODE_EXCEPTION = 4;
	/**
	 * Carries an AuthUser in msg.obj and its login type in msg.arg1; the handler passes both on to
	 * loginWithAuthUser.
	 */
	public static final int MSG_AUTH_USER = 100;
	/**
	 * When msg.arg1 equals this value, loginWithAuthUser also sends the unionid to the server.
	 */
	public static final int LOGIN_TYPE_THIRD_PARTY = 3;// UNIONID
	public static final int REQUEST_JX_LOGIN = 101;// 九西登录
	public static final int REQUEST_FORGET_PASSWORD = 1000;// 忘记密码
	public static final int LOGIN_TYPE_SMS = 2;
	public static final int LOGIN_TYPE_QQ = 4;
	/**
	 * Created in initViews on the main thread, so its callback runs on the UI thread even though
	 * worker threads send to it.
	 */
	private Handler handler;//处理异步线程返回的结果
	/**
	 * Replaced each time a code is sent and cancelled in onDestroy so it cannot tick after the
	 * views are gone.
	 */
	private CodeCountDownTimer countDownTimer;// 计时器
	private SmsObserver smsObserver;
	/**
	 * Assigned in onResume; the handler's success branch depends on it to save the logged-in user.
	 */
	private AppContext appContext;
	private SharedPreferences pushPreferences;
	/**
	 * Shown before requests and social logins; the handler dismisses it on every message, whatever
	 * its type.
	 */
	private LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login_quick);
		initViews();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		// Keeps an existing handler (and the callback it holds) if initViews runs again.
		if (handler == null) {
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// Dismissing before the switch means every result, success or failure, closes
					// the spinner.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					switch (msg.what) {
					case MSG_AUTH_USER:
						if (msg.obj != null) {
							AuthUser authUser = (AuthUser) msg.obj;
							loginWithAuthUser(authUser, msg.arg1);
						}
						break;
					case MSG_CODE_SENT:
						// Counts down 60000 ms and ticks every 1000 ms, so the resend button stays
						// locked for about 60 seconds.
						countDownTimer = new CodeCountDownTimer(60000, 1000);
						countDownTimer.start();
						DialogHelper.showToastRes(UserLoginQuickActivity.this, R.string.code_send_success_hint);
						break;
					case MSG_SEND_CODE_EXCEPTION:
						// Re-enables the button that sendCode disabled, so the user can ask for a
						// code again.
						getCodeButton.setClickable(true);
						if (msg.obj != null) {
							((AppException) msg.obj).makeToast(UserLoginQuickActivity.this);
						}
						break;
					case MSG_FAILURE:
						if (msg.obj != null) {
							DialogHelper.showToast(UserLoginQuickActivity.this, msg.obj.toString());
						}
						break;
					// Success saves the returned user, starts the push-info upload on its own
					// thread, then closes the other login screen and this one.
					case MSG_SUCCESS:
						DialogHelper.showToastRes(UserLoginQuickActivity.this, R.string.login_success);
						if (msg.obj != null) {
							appContext.saveUser((User) msg.obj,true);
						}
						//上传百度推送的信息
						uploadPushInfo();
						//关闭登录页面
						AppManager.getInstance().finishActivity(UserLoginActivity.class);
						UserLoginQuickActivity.this.finishActivity(UserLoginQuickActivity.this);
						break;
					case MSG_EXCEPTION:
						if (msg.obj != null) {
							((AppException) msg.obj).makeToast(UserLoginQuickActivity.this);
						}
						break;
					case MSG_SEND_CODE_FAILURE:
						getCodeButton.setClickable(true);
						if (msg.obj != null) {
							DialogHelper.showToast(UserLoginQuickActivity.this, msg.obj.toString());
						}
						break;
					default:
						break;
					}
					// Returning false lets the Handler's own handleMessage run as well after this
					// callback.
					return false;
				}
			});
		}
		// uploadPushInfo reads its userId and channelId entries from this file.
		pushPreferences = getSharedPreferences("BAIDUPUSHINFO", MODE_PRIVATE);
		loadingDialog = new LoadingDialog(this);
		// Stops a tap outside the spinner from hiding it while a request is still running.
		loadingDialog.setCanceledOnTouchOutside(false);
		findViewById(R.id.titile_left_imageview).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.titile_text);
		titleText.setText(R.string.login_quick);
		loginButton = (Button) findViewById(R.id.bt_login);// 登录按钮
		loginButton.setOnClickListener(this);
		loginButton.setText(R.string.login_verifying);
		registerText = (TextView) findViewById(R.id.titile_right_text);// 注册
		registerText.setText(R.string.register);
		registerText.setOnClickListener(this);
		phoneLoginText = (TextView) findViewById(R.id.tv_phone_login);
		phoneLoginText.setOnClickListener(this);
		(findViewById(R.id.tv_phone_login)).setOnClickListener(this);// 手机号登录
		getCodeButton = (Button) findViewById(R.id.bt_code_login);
		getCodeButton.setOnClickListener(this);
		findViewById(R.id.tv_login_jx).setOnClickListener(this);// 九西登录
		findViewById(R.id.tv_login_wx).setOnClickListener(this);// 微信登录
		findViewById(R.id.tv_login_qq).setOnClickListener(this);// QQ登录
		findViewById(R.id.tv_login_sina).setOnClickListener(this);// sina登录
		findViewById(R.id.tv_forget_password).setOnClickListener(this);// 忘记密码
		quickLoginRuleText = (TextView) findViewById(R.id.quick_login_rule);
		quickLoginRuleText.setOnClickListener(this);
		// Colors characters at indexes 7 through 14 (the end index 15 is exclusive), so the rule
		// text must be at least 15 characters long.
		SpannableStringBuilder style = new SpannableStringBuilder(quickLoginRuleText.getText().toString());
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comm_blue_color)), 7, 15,
				android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		quickLoginRuleText.setText(style);
		phoneInput = (EditText) findViewById(R.id.et_login_username);
		codeInput = (EditText) findViewById(R.id.et_login_password);
		phoneInput.addTextChangedListener(new PhoneTextWatcher());
		codeInput.addTextChangedListener(new PasswordTextWatcher());
        // The length filter caps the phone field at 11 characters, so PhoneTextWatcher only ever
        // sees lengths from 0 to 11.
        phoneInput.setFilters(new InputFilter[]{
        		StringUtils.getInputFilter(),
        		new InputFilter.LengthFilter(11) });
        codeInput.setFilters(new InputFilter[]{ StringUtils.getInputFilter() });
        // The observer is given the handler and the code field; it is registered on all SMS
        // content URIs, child URIs included.
        if(smsObserver == null){
        	smsObserver = new SmsObserver(UserLoginQuickActivity.this,handler,codeInput);
        }
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);// 注册短信变化监听
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched on every resume, before any login result can reach the handler.
		appContext = (AppContext) getApplicationContext();
		// Logs the page view, adding the login id as an extra parameter only when a user id is
		// already stored.
		if (appContext.isUserIdNull()) {
			AppTrack.countViewWithTitle("QuickLoginPage","手机号快捷登陆页",null);
		}else{
			AppTrack.countViewWithTitle("QuickLoginPage","手机号快捷登陆页","ozsru=" + appContext.getLoginId());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quick_login_rule:
			Bundle bundle = new Bundle();
			bundle.putString("web_url", ApiUrls.QUICK_LOGIN_RULE);
			bundle.putBoolean("isShowBottom", false);
			startActivityWithBundle(this, WebViewActivity.class, bundle);
			break;
		case R.id.bt_code_login:// 获取验证码
			sendCode();
			break;
		case R.id.bt_login:
			loginWithCode();
			break;
		case R.id.titile_left_imageview:
			finishActivity(this);
			break;
		case R.id.tv_forget_password:
			// The result comes back in onActivityResult with a "phone" extra that refills the
			// phone field.
			startActivityForResult(new Intent(this, UserPasswordCodeActivity.class), REQUEST_FORGET_PASSWORD);
			hideSoftInput();
			break;
		case R.id.tv_login_jx:
			Bundle extras = new Bundle();
			extras.putString("login_bind", "login");
			Intent intentJX = new Intent(UserLoginQuickActivity.this, UserLoginJXActivity.class);
			intentJX.putExtras(extras);
			// Tagged with "login_bind" = "login"; on RESULT_OK, onActivityResult only dismisses
			// the spinner.
			startActivityForResult(intentJX, REQUEST_JX_LOGIN);
			hideSoftInput();// 隐藏键盘
			break;
		case R.id.tv_phone_login:
			finishActivity(this);
			break;
		case R.id.tv_login_wx:
			// The spinner stays up until the handler gets its next message, such as the
			// MSG_AUTH_USER result of this social login.
			loadingDialog.show();
			SocialLogin.getInstance(UserLoginQuickActivity.this, handler).loginWeixin();
			break;
		case R.id.tv_login_qq:
			loadingDialog.show();
			SocialLogin.getInstance(UserLoginQuickActivity.this, handler).loginQq();
			break;
		case R.id.tv_login_sina:
			loadingDialog.show();
			SocialLogin.getInstance(UserLoginQuickActivity.this, handler).loginSina();
			break;
			case R.id.titile_right_text:// 注册
				startActivityAnimated(this, UserPhoneRegisterActivity.class);
				break;
			default:
			break;
		}
	}

	private void sendCode() {
		// Both checks use the trimmed text; for example, "12345" has length 5, not 11, so the
		// phone_error_hint toast shows and no request is sent.
		if (StringUtils.isEmpty(phoneInput.getText().toString().trim())) {
			DialogHelper.showToastRes(this, R.string.phone_empty_hint);
			return;
		}else if (phoneInput.getText().toString().trim().length()!=11) {
			DialogHelper.showToastRes(this, R.string.phone_error_hint);
			return;
		}
		if (!NetUtil.isNetworkAvailable(this)) {
			DialogHelper.showToastRes(this, R.string.network_not_connected);
			return;
		}
		// Each request gets a fresh map here and fills it on its own worker thread.
		final TreeMap<String, Object> requestParams = new TreeMap<String, Object>();
		// Locked before the request; it is unlocked again by the failure and exception branches of
		// the handler or by the countdown's onFinish.
		getCodeButton.setClickable(false);
		loadingDialog.show();
		new Thread() {
			public void run() {
				Result result;
				Message msg = handler.obtainMessage();
				requestParams.put("mobile", phoneInput.getText().toString().trim());
				try {
					result = ApiHelper.request(UserLoginQuickActivity.this, requestParams, ApiUrls.SEND_LOGIN_CODE, null);
					// Only success == 1 counts as sent; any other value becomes
					// MSG_SEND_CODE_FAILURE with the server's message, if it has one.
					if (result.getSuccess() == 1) {
						msg.what = MSG_CODE_SENT;
					} else {
						msg.what = MSG_SEND_CODE_FAILURE;
						if (!TextUtils.isEmpty(result.getErr_msg())) {
							msg.obj = result.getErr_msg();
						}
						// The error code rides in arg1, but the handler shows only msg.obj.
						msg.arg1 = result.getErr_code();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = MSG_SEND_CODE_EXCEPTION;
					msg.obj = e;
				}
				// Exactly one message is sent per request, on both the result path and the
				// exception path.
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 使用手机号和短信验证码登录
	 */
	private void loginWithCode() {
		// Unlike sendCode, this checks only that the phone field is not empty, not that it has 11
		// digits.
		if (StringUtils.isEmpty(phoneInput.getText().toString().trim())) {
			DialogHelper.showToastRes(this, R.string.phone_empty_hint);
			return;
		}
		if (StringUtils.isEmpty(codeInput.getText().toString().trim())) {
			DialogHelper.showToastRes(this, R.string.code_empty_hint);
			return;
		}
		if (!NetUtil.isNetworkAvailable(this)) {
			DialogHelper.showToastRes(this, R.string.network_not_connected);
			return;
		}
		final TreeMap<String, Object> requestParams = new TreeMap<String, Object>();
		loadingDialog.show();
		new Thread() {
			public void run() {
				Result result;
				Message msg = handler.obtainMessage();
				requestParams.put("mobile", phoneInput.getText().toString().trim());
				requestParams.put("code", codeInput.getText().toString().trim());
				try {
					// Passing User.class asks ApiHelper to parse the response body into a User,
					// which getObject then returns.
					result = ApiHelper.request(UserLoginQuickActivity.this, requestParams, ApiUrls.QUICK_LOGIN, User.class);
					if (result.getSuccess() == 1) {
						msg.what = MSG_SUCCESS;
						User user = (User)(result.getObject());
						// Code logins are marked with type 0; third-party logins carry the type
						// that came in msg.arg1.
						user.login_type = 0;
						msg.obj = user;
					} else {
						msg.what = MSG_FAILURE;
						if (!StringUtils.isEmpty(result.getErr_msg())) {
							msg.obj = result.getErr_msg();
						}
						msg.arg1 = result.getErr_code();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.obj = e;
					msg.what = MSG_EXCEPTION;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 使用用户信息登陆
	 * @param authUser 用户信息
	 * @param login_type 用户信息类型
	 */
	private void loginWithAuthUser(AuthUser authUser, int login_type) {
		// Nothing here shows the spinner, and the handler already dismissed it when MSG_AUTH_USER
		// arrived.
		if (!NetUtil.isNetworkAvailable(this)) {
			DialogHelper.showToastRes(this, R.string.network_not_connected);
			return;
		}
		final TreeMap<String, Object> requestParams = new TreeMap<String, Object>();
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				Result result;
				requestParams.put("source", authUser.source);
				requestParams.put("nickname", authUser.nickname);
				requestParams.put("open_id", authUser.open_id);
				requestParams.put("head_image", authUser.head_image);
				// For example, a login with arg1 of 3 sends five fields, and one with arg1 of 4
				// sends only the four basic fields.
				if (login_type == LOGIN_TYPE_THIRD_PARTY) {
					requestParams.put("open_unionid", authUser.unionid);
				}
				try {
					result = ApiHelper.request(UserLoginQuickActivity.this, requestParams, ApiUrls.THIRD_PARTY_LOGIN, User.class);
					if (result.getSuccess() == 1) {
						msg.what = MSG_SUCCESS;
						User user = (User)(result.getObject());
						user.login_type = login_type;
						msg.obj = user;
					} else {
						msg.what = MSG_FAILURE;
						if (!StringUtils.isEmpty(result.getErr_msg())) {
							msg.obj = result.getErr_msg();
						}
						msg.arg1 = result.getErr_code();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.obj = e;
					msg.what = MSG_EXCEPTION;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the timer and unregistering the observer ends their callbacks into this
		// activity's views and handler.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if(smsObserver != null){
			getContentResolver().unregisterContentObserver(smsObserver);
		}
	}

	/**
	 * 短信倒计时
	 * 
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the clickable yellow style that PhoneTextWatcher uses for a full 11-digit
			// number.
			getCodeButton.setClickable(true);
			getCodeButton.setText(R.string.get_code);
			getCodeButton.setBackgroundResource(R.drawable.bg_yellow_white);
			getCodeButton.setTextColor(getResources().getColor(R.color.yellow));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setClickable(false);
			getCodeButton.setBackgroundResource(R.drawable.bg_gray_white_unselect);
			getCodeButton.setTextColor(getResources().getColor(R.color.comm_assistbody));
			// Shows whole seconds left, rounded down; for example, 42300 ms left shows "42秒".
			getCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 手机号观察者
	 * 
	 */
	class PhoneTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable edit) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// At 11 characters the button takes the active yellow style and below 11 it turns
			// gray; this changes only the look, while sendCode does the real length check.
			if (s.length() == 11) {
				getCodeButton.setBackgroundResource(R.drawable.bg_yellow_white);
				getCodeButton.setTextColor(getResources().getColor(R.color.yellow));
			} else if (s.length() < 11) {
				getCodeButton.setBackgroundResource(R.drawable.bg_gray_white_unselect);
				getCodeButton.setTextColor(getResources().getColor(R.color.comm_assistbody));
			}
		}
	}

	/**
	 * 密码观察者
	 * 
	 */
	class PasswordTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable edit) {
			// The login button's background follows whether the code field has any text;
			// loginWithCode still checks the trimmed value.
			if (edit.length() > 0) {
				loginButton.setBackgroundResource(R.drawable.common_button_red_select);
			} else {
				loginButton.setBackgroundResource(R.drawable.bg_button_gray_login);
			}
		}
	}

	/**
	 * 上传百度推送信息
	 */
	private void uploadPushInfo() {
		final TreeMap<String, Object> requestParams = new TreeMap<String, Object>();
		new Thread() {
			@Override
			public void run() {
				// Missing entries are sent as empty strings, and any exception is only printed, so
				// a failed upload never reaches the handler or the user.
				if (pushPreferences != null) {
					requestParams.put("baidu_id", pushPreferences.getString("userId", ""));
					requestParams.put("baidu_channel_id", pushPreferences.getString("channelId", ""));
					try {
						ApiHelper.request(UserLoginQuickActivity.this, requestParams, ApiUrls.UPLOAD_PUSH_INFO, null);
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancel, are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_JX_LOGIN:// 九西登录成功后关闭logindialog
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case REQUEST_FORGET_PASSWORD:
				if (data != null) {
					// Puts the phone number returned by the forgot-password screen into the phone
					// field and moves focus to the code field.
					phoneInput.setText(data.getStringExtra("phone"));
					codeInput.requestFocus();
				}
				break;
			default:
				break;
			}
		}
	}
}
