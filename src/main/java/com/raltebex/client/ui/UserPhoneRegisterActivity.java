/*
 * Phone-number registration screen: the user enters an 11-digit phone number, requests an SMS
 * code, then submits the code and a password of at least 6 characters. Each network call runs on a
 * plain thread that fills a TreeMap, calls ApiHelper.request and posts one Message tagged with a
 * MSG_ code to handler. On the main thread, handler dismisses the loading dialog and updates the
 * UI. A successful registration saves the user and uploads push ids, then either shows a hint
 * dialog or closes the login screens and this one. initViews registers the SmsObserver and
 * onDestroy unregisters it; onDestroy also cancels the resend countdown.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.CustomDialog;
import com.lordebex.raltebex.R;

import java.util.TreeMap;

/**
 * 用户手机注册（快速注册）页面
 **/
public class UserPhoneRegisterActivity extends BaseActivity implements OnClickListener {
	/**
	 * These values travel in msg.what from the request threads to handler; any other value falls
	 * through to the default branch.
	 */
	private final static int MSG_EXCEPTION = -1; // 异常
	private final static int MSG_ERROR = 0; // 出错
	private final static int MSG_REGISTER_SUCCESS = 1; // 注册成功
	private final static int MSG_CODE_SENT = 2; // 验证码已经发送
	private final static int MSG_CODE_ERROR = 3; // 请求验证码失败
	private final static int MSG_SEND_CODE_FAILED = 4; // 发送验证码异常
	private final static int MSG_CLEAR_PAGES = 5; // 关闭登录注册页面

	private Button getCodeButton; // 获取验证码 按钮
	private Button submitButton; // 注册 按钮
	private CheckBox showPasswordCheckBox;

	/**
	 * Set in initViews from getApplicationContext. It hides BaseActivity's field of the same name.
	 */
	private AppContext appContext;
	/**
	 * Only uploadPushInfo reads it, using the keys userId and channelId.
	 */
	private SharedPreferences pushPreferences;

	private EditText phoneEditText; // 手机号输入框
	private EditText codeEditText; // 验证码输入框
	private EditText passwordEditText; // 新密码输入框


	/**
	 * Set from the server result when MSG_REGISTER_SUCCESS arrives.
	 */
	private User user; // 用户对象

	/**
	 * Created only once thanks to the null check in initViews.
	 */
	private SmsObserver smsObserver; // 短信监听对象

	/** 验证码倒计时对象 **/
	private CodeCountDownTimer countDownTimer;

	/** 请求中的加载对话框 **/
	private LoadingDialog loadingDialog;

	/**
	 * 处理子线程结果
	 **/
	private Handler handler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs for every message, including codes the switch ignores. It is skipped once the
			// activity is finishing.
			if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case MSG_ERROR:
				if (msg.obj != null) {
					DialogHelper.showToast(UserPhoneRegisterActivity.this, msg.obj.toString());
				}
				break;
			case MSG_CODE_SENT:
				// Counts down 60000 ms in 1000 ms ticks, keeping the code button disabled until
				// onFinish.
				countDownTimer = new CodeCountDownTimer(60000, 1000);
				countDownTimer.start();
				DialogHelper.showToastRes(UserPhoneRegisterActivity.this, R.string.code_send_success_hint);
				break;
			case MSG_EXCEPTION:
				if (msg.obj != null) {
					((AppException) msg.obj).makeToast(UserPhoneRegisterActivity.this);
				}
				break;
			case MSG_CODE_ERROR:
				// Re-enables the button so the user can ask for a code again after the server
				// refused.
				getCodeButton.setClickable(true);
				if (msg.obj != null) {
					DialogHelper.showToast(UserPhoneRegisterActivity.this, msg.obj.toString());
				}
				break;
			case MSG_SEND_CODE_FAILED:
				getCodeButton.setClickable(true);
				if (msg.obj != null) {
					((AppException) msg.obj).makeToast(UserPhoneRegisterActivity.this);
				}
				break;
			case MSG_REGISTER_SUCCESS:
				// getObject was parsed as User because submitRegister passed User.class.
				user = (User) msg.obj;
				appContext.saveUser(user);

				// Runs on its own thread and does not wait for or report its result.
				uploadPushInfo();

				// When is_exist is 1, the hint dialog is shown and closing the pages waits for its
				// confirm button, which sends MSG_CLEAR_PAGES.
				if (user.is_exist == 1) {
					showRegisteredHintDialog();
				} else {
					// 用户名脱敏显示
					String username = user.user_name;
					// Only 11-character names are masked: "13812345678" gives "138" + "*****" +
					// "678" = "138*****678". Names of any other length are sent unchanged.
					if (username.length() == 11) {
						username = username.substring(0, 3) + "*****" + username.substring(8);
					}
					String title = "注册成功页";
					String refer = "ozsru=" + appContext.getLoginId();
					com.a.a.AppTrack.countViewWithTitle("RegisterSuccessPage", title, "username=" + username + "&" + refer);

					// 关闭快速登录页面
					if (AppManager.getInstance().getActivity(UserLoginQuickActivity.class) != null) {
						// getActivity is called twice: once to test for null, once to finish.
						AppManager.getInstance().getActivity(UserLoginQuickActivity.class).finish();
					}
					// 关闭登录页面
					if (AppManager.getInstance().getActivity(UserLoginActivity.class) != null) {
						AppManager.getInstance().getActivity(UserLoginActivity.class).finish();
					}
					// 关闭当前页面
					UserPhoneRegisterActivity.this.finishActivity(UserPhoneRegisterActivity.this);
				}
				break;
			// Closes the same pages as the new-account branch of MSG_REGISTER_SUCCESS.
			case MSG_CLEAR_PAGES:
				if (AppManager.getInstance().getActivity(UserLoginQuickActivity.class) != null) {
					AppManager.getInstance().getActivity(UserLoginQuickActivity.class).finish();
				}
				if (AppManager.getInstance().getActivity(UserLoginActivity.class) != null) {
					AppManager.getInstance().getActivity(UserLoginActivity.class).finish();
				}
				UserPhoneRegisterActivity.this.finishActivity(UserPhoneRegisterActivity.this);
				break;
			default:
				break;
			}
			// The Handler is built without a handleMessage override, so returning false adds no
			// further handling.
			return false;
		}
	});

	/**
	 * 控件初始化
	 **/
	private void initViews() {
		// The push ids are read from this preferences file in uploadPushInfo.
		pushPreferences = getSharedPreferences("BAIDUPUSHINFO", Context.MODE_PRIVATE);

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);

		// onResume reads this field, which depends on onCreate having run initViews first.
		appContext = (AppContext) getApplicationContext();

		findViewById(R.id.titile_left_imageview).setOnClickListener(this);
		((TextView) findViewById(R.id.titile_text)).setText(R.string.phone_register);
		findViewById(R.id.tv_register_rule).setOnClickListener(this);

		phoneEditText = (EditText) findViewById(R.id.et_phone);
		phoneEditText.addTextChangedListener(new PhoneTextWatcher());
		codeEditText = (EditText) findViewById(R.id.et_code);
		passwordEditText = (EditText) findViewById(R.id.et_passwordd);

		// The 11-character cap keeps the phone field in step with the length checks against 11
		// here and in PhoneTextWatcher.
		phoneEditText.setFilters(new InputFilter[] { StringUtils.createInputFilter(), new InputFilter.LengthFilter(11)});
		codeEditText.setFilters(new InputFilter[] { StringUtils.createInputFilter() });
		passwordEditText.setFilters(new InputFilter[] { StringUtils.createInputFilter() });

		submitButton = (Button) findViewById(R.id.bt_submit);
		getCodeButton = (Button) findViewById(R.id.bt_code_phone_register);

		submitButton.setOnClickListener(this);
		passwordEditText.addTextChangedListener(new PasswordTextWatcher());

		findViewById(R.id.rl_cb_password).setOnClickListener(this);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.cb_register_password_show);
		showPasswordCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener());

		getCodeButton.setOnClickListener(this);

		if (smsObserver == null) {
			// The observer is handed the same handler and the code input field.
			smsObserver = new SmsObserver(this, handler, codeEditText);
		}
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
	}

	/**
	 * 手机输入文本变化监听类
	 **/
	class PhoneTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Exactly 11 characters highlights the code button and shorter input greys it. The
			// length filter keeps input from going past 11.
			if (s.length() == 11) {
				getCodeButton.setBackgroundResource(R.drawable.bg_yellow_white);
				getCodeButton.setTextColor(getResources().getColor(R.color.yellow));
			} else if (s.length() < 11) {
				getCodeButton.setBackgroundResource(R.drawable.bg_gray_white_unselect);
				getCodeButton.setTextColor(getResources().getColor(R.color.comm_assistbody));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * 密码输入文本变化监听类
	 **/
	class PasswordTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only the look changes; submitRegister still rejects passwords shorter than 6
			// characters.
			if (s.length() >= 6) {
				submitButton.setBackgroundResource(R.drawable.common_button_red_select);
			} else {
				submitButton.setBackgroundResource(R.drawable.bg_button_gray_login);
			}
		}
	}

	/** 密码明文、密文切换 **/
	private class PasswordVisibilityListener implements OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// Without the password variation the text shows in plain form. The typeface is set
				// in both branches so the field keeps the default font after each switch.
				passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				passwordEditText.setTypeface(Typeface.DEFAULT);
			} else {
				passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordEditText.setTypeface(Typeface.DEFAULT);
			}
		}
	};

	/**
	 * 验证码按钮倒计时类
	 **/
	class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the enabled look and the original label once the 60 seconds end.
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
			// Whole seconds left: 42300 ms shows "42秒".
			getCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back finishes through the same finishActivity helper that BaseActivity's onBackPressed
		// uses.
		UserPhoneRegisterActivity.this.finishActivity(UserPhoneRegisterActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.activity_user_phone_register);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			// Cancelling stops the timer's callbacks from touching the button after destroy.
			countDownTimer.cancel();
		}
		getContentResolver().unregisterContentObserver(smsObserver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_left_imageview:
			UserPhoneRegisterActivity.this.finishActivity(UserPhoneRegisterActivity.this);
			break;
		case R.id.bt_submit: // 提交注册
			submitRegister();
			break;
		case R.id.rl_cb_password:
			// The surrounding row toggles the checkbox, which fires PasswordVisibilityListener.
			if (showPasswordCheckBox.isChecked()) {
				showPasswordCheckBox.setChecked(false);
			} else {
				showPasswordCheckBox.setChecked(true);
			}
			break;
		case R.id.bt_code_phone_register: // 注册页面请求验证码
			requestSmsCode();
			break;
		case R.id.tv_register_rule: // 查看注册协议
			Bundle bundle = new Bundle();
			// Both values are passed to WebViewActivity as intent extras.
			bundle.putString("web_url", ApiUrls.REGISTER_RULE_URL);
			bundle.putBoolean("isShowBottom", false);
			startActivityWithBundle(UserPhoneRegisterActivity.this, WebViewActivity.class, bundle);
			break;
		}
	}

	/**
	 * 显示已注册过的提示对话框
	 **/
	@SuppressLint("InflateParams")
	private void showRegisteredHintDialog() {
		final CustomDialog hint_dialog = new CustomDialog(this, R.style.customDialogStyle);
		// With outside touches and back both disabled, the dialog closes only through tv_sure.
		hint_dialog.setCanceledOnTouchOutside(false);
		hint_dialog.setCancelable(false);
		View view = LayoutInflater.from(this).inflate(R.layout.view_custom_dialog, null);
		hint_dialog.setContentView(view);

		view.findViewById(R.id.dialog_view).setVisibility(View.VISIBLE);
		view.findViewById(R.id.tv_hint).setVisibility(View.GONE);
		view.findViewById(R.id.line_1).setVisibility(View.GONE);

		((TextView) view.findViewById(R.id.content)).setText(R.string.password_change_hint);
		view.findViewById(R.id.tv_sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hint_dialog.dismiss();
				// The pages are closed through the handler's MSG_CLEAR_PAGES branch.
				handler.sendEmptyMessage(MSG_CLEAR_PAGES);
			}
		});
		hint_dialog.show();
	}

	/**
	 * 注册页面请求验证码
	 **/
	private void requestSmsCode() {
		// The checks run in order: empty, then exactly 11 characters, then network; each failure
		// shows one toast and sends nothing.
		if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
			DialogHelper.showToastRes(this, R.string.phone_empty_hint);
		} else if (phoneEditText.getText().toString().trim().length() != 11) {
			DialogHelper.showToastRes(this, R.string.phone_error_hint);
		} else if (!NetUtil.isNetworkAvailable(this)) {
			DialogHelper.showToastRes(this, R.string.network_not_connected);
		} else {
			// Each request thread uses its own map, so user_name, code and password are never
			// sent to SEND_CODE_URL.
			// Disabled before the thread starts to block duplicate sends. It is re-enabled by
			// MSG_CODE_ERROR, by MSG_SEND_CODE_FAILED, or when the countdown finishes.
			getCodeButton.setClickable(false);
			loadingDialog.show();
			new Thread() {
				public void run() {
					TreeMap<String, Object> requestParams = new TreeMap<String, Object>();
					// obtainMessage sets handler as the message target.
					Message msg = handler.obtainMessage();
					requestParams.put("mobile", phoneEditText.getText().toString().trim());
					try {
						Result result = ApiHelper.request(UserPhoneRegisterActivity.this, requestParams, ApiUrls.SEND_CODE_URL, null);
						// A success value of 1 counts as sent. Otherwise obj gets err_msg only
						// when it is non-empty, and arg1 gets err_code, which handler does not
						// read.
						if (result.getSuccess() == 1) {
							msg.what = MSG_CODE_SENT;
						} else {
							msg.what = MSG_CODE_ERROR;
							if (!TextUtils.isEmpty(result.getErr_msg())) {
								msg.obj = result.getErr_msg();
							}
							msg.arg1 = result.getErr_code();
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = MSG_SEND_CODE_FAILED;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				};
			}.start();
		}
	}

	/**
	 * 提交注册
	 **/
	private void submitRegister() {
		// Same phone checks as requestSmsCode, then code, then password. A password under 6
		// characters ends the call with the password_empty toast.
		if (StringUtils.isEmpty(phoneEditText.getText().toString().trim())) {
			DialogHelper.showToastRes(this, R.string.phone_empty_hint);
		} else if (phoneEditText.getText().toString().trim().length() != 11) {
			DialogHelper.showToastRes(this, R.string.phone_error_hint);
		} else if (StringUtils.isEmpty(codeEditText.getText().toString().trim())) {
			Toast.makeText(this, R.string.code_empty_hint, Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(codeEditText.getText().toString().trim())) {
			Toast.makeText(this, R.string.code_empty_hint, Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(passwordEditText.getText().toString().trim())) {
			Toast.makeText(this, R.string.password_empty_hint, Toast.LENGTH_SHORT).show();
		} else if (passwordEditText.getText().toString().trim().length() < 6) {
			// 密码不足6位时不提交
			Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
		} else {
			// Connectivity is checked only after every field check has passed.
			if (!NetUtil.isNetworkAvailable(this)) {
				DialogHelper.showToastRes(this, R.string.network_not_connected);
			} else {
				loadingDialog.show();
				new Thread() {
					public void run() {
						TreeMap<String, Object> requestParams = new TreeMap<String, Object>();
						Message msg = handler.obtainMessage();
						// The phone number is sent as user_name.
						requestParams.put("user_name", phoneEditText.getText().toString().trim());
						requestParams.put("code", codeEditText.getText().toString().trim());
						requestParams.put("password", passwordEditText.getText().toString().trim());
						try {
							Result result = ApiHelper.request(UserPhoneRegisterActivity.this, requestParams, ApiUrls.REGISTER_URL, User.class);
							if (result.getSuccess() == 1) {
								msg.what = MSG_REGISTER_SUCCESS;
								// getObject returns the User parsed by ApiHelper.
								msg.obj = result.getObject();
							} else {
								msg.what = MSG_ERROR;
								if (!TextUtils.isEmpty(result.getErr_msg())) {
									msg.obj = result.getErr_msg();
								}
								msg.arg1 = result.getErr_code();
							}
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = MSG_EXCEPTION;
							msg.obj = e;
						}
						handler.sendMessage(msg);
					};
				}.start();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String title = "快速注册页";
		String refer = null;
		// refer stays null when there is no user id; otherwise it is built from the login id.
		if (appContext.isUserIdNull()) {
			refer = null;
		} else {
			refer = "ozsru=" + appContext.getLoginId();
		}
		com.a.a.AppTrack.countViewWithTitle("QuickRegisterPage", title, refer);
	}

	/**
	 * 注册成功之后上传百度推送信息
	 **/
	private void uploadPushInfo() {
		// Failures are only printed. Nothing is sent when pushPreferences is still null.
		new Thread() {
			public void run() {
				if (pushPreferences != null) {
					TreeMap<String, Object> params = new TreeMap<String, Object>();
					// Missing preference keys are sent as empty strings.
					params.put("baidu_id", pushPreferences.getString("userId", ""));
					params.put("baidu_channel_id", pushPreferences.getString("channelId", ""));
					try {
						ApiHelper.request(UserPhoneRegisterActivity.this, params, ApiUrls.UPLOAD_PUSH_URL, null);
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

}
