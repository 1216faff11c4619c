/*
 * Lets a user change the password using an SMS verification code. The phone number arrives as the
 * "mobile" intent extra, one button requests a code from the server, and a second request sends
 * that code together with the new password typed twice. Both requests run on background threads
 * and report back through one handler with distinct message codes; the handler dismisses the
 * loading dialog and updates the UI. After a code is sent, a 60-second countdown keeps the code
 * button disabled. An SmsObserver registered on the SMS content provider is handed the same
 * handler and the code field. The observer and the timer are both released in onDestroy.
 */
package com.raltebex.client.ui;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.a.a.AppTrack;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.SmsObserver;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.lordebex.raltebex.R;

import java.util.TreeMap;

/**
 * @ClassName: UserPasswordUpdateActivity
 * @Description: 修改密码修改页面
 */
public class UserPasswordUpdateActivity extends BaseActivity implements View.OnClickListener {
	private TextView phoneText;// 手机号码
	private EditText codeEdit;// 验证码输入
	private EditText newPasswordEdit;// 修改的密码输入
	private EditText passwordAgainEdit;// 修改的密码再次输入
	private CheckBox showPasswordCheck;// 密码显示checkbox
	private Button savePasswordButton;// 保存按钮
	private Button getCodeButton;// 获取验证码按钮

	private SmsObserver smsObserver;// 短信监听处理
	/**
	 * Shared by requestCode and savePassword; each clears it before use, so keys from one request
	 * do not carry over into the next.
	 */
	private TreeMap<String, Object> requestParams;// 请求参数记录
	private LoadingDialog loadingDialog;

	private static final int MSG_ERROR = -1;// 请求异常
	private static final int MSG_MESSAGE = 0;// 请求错误返回
	private static final int MSG_SUCCESS = 1;// 保存成功
	/**
	 * MSG_CODE_FAILED and MSG_CODE_ERROR differ from MSG_MESSAGE and MSG_ERROR in that they also
	 * re-enable the code button, which requestCode disables.
	 */
	private static final int MSG_CODE_SENT = 2;// 验证码已发送
	private static final int MSG_CODE_FAILED = 3;// 请求失败返回
	private static final int MSG_CODE_ERROR = 4;// 请求异常返回

	/**
	 * Null until the first code is sent, replaced by a new timer on each MSG_CODE_SENT, and
	 * cancelled in onDestroy.
	 */
	private CodeCountDownTimer countDownTimer;// 验证码倒计时

	/**
	 * Bound to the main looper because it is built while the activity is constructed, so the
	 * worker threads and the SmsObserver can pass results back to UI code through it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case MSG_ERROR: // 请求异常
				if (msg.obj != null) {
					((AppException) msg.obj).makeToast(UserPasswordUpdateActivity.this);
				}
				break;
			case MSG_SUCCESS:// 保存成功
				User user = appContext.getUserInfo();
				user.is_setpass = 1;
				appContext.saveUser(user);
				DialogHelper.showToastRes(UserPasswordUpdateActivity.this, R.string.save_success);
				// Asks AppManager to finish UserPasswordCodeActivity as well as this screen.
				AppManager.getInstance().finishActivity(UserPasswordCodeActivity.class);
				finishActivity(UserPasswordUpdateActivity.this);
				break;
			case MSG_CODE_SENT:
				// 60 * 1000 ms with 1000 ms ticks gives about sixty onTick calls, each relabelling
				// the button with the seconds left.
				countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);// 定时器开始
				countDownTimer.start();
				DialogHelper.showToastRes(UserPasswordUpdateActivity.this, R.string.code_send_success_hint);
				break;
			case MSG_MESSAGE:// 请求错误返回
				if (msg.obj != null) {
					DialogHelper.showToast(UserPasswordUpdateActivity.this, msg.obj.toString());
				}
				break;
			case MSG_CODE_FAILED:// 请求失败返回
				// requestCode made the button unclickable before sending, so the failure paths
				// restore it; without this the user could not ask for a code again.
				getCodeButton.setClickable(true);
				if (msg.obj != null) {
					DialogHelper.showToast(UserPasswordUpdateActivity.this, msg.obj.toString());
				}
				break;
			case MSG_CODE_ERROR:// 请求异常返回
				getCodeButton.setClickable(true);
				if (msg.obj != null) {
					((AppException) msg.obj).makeToast(UserPasswordUpdateActivity.this);
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_update);

		initView();// 初始化View
	}

	/**
	 * @Title: initView
	 * @Description: 各个View的初始化
	 */
	private void initView() {
		// Stays null when there are no extras or no mobile entry; phoneText is then left unchanged
		// and the phone checks reject an empty value.
		String phone = null;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			phone = b.getString("mobile");
		}
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);

		findViewById(R.id.titile_left_imageview).setOnClickListener(this);// 返回按钮
		((TextView) findViewById(R.id.titile_text)).setText(R.string.password_update); // 标题赋值
		phoneText = (TextView) findViewById(R.id.tv_update_phone);
		codeEdit = (EditText) findViewById(R.id.et_update_code);
		newPasswordEdit = (EditText) findViewById(R.id.et_update_pwd);// 密码
		passwordAgainEdit = (EditText) findViewById(R.id.et_update_pwd_again);// 密码

		// Attached before the phone is set at the end of initView, so filling in an 11-character
		// number from the extra fires the watcher and colours the code button.
		phoneText.addTextChangedListener(new PhoneTextWatcher());
		codeEdit.setFilters(new InputFilter[] { StringUtils.getInputFilter() }); // 过滤对应的密码中不能出现的字符
		newPasswordEdit.setFilters(new InputFilter[] { StringUtils.getInputFilter() }); // 过滤对应的密码中不能出现的字符
		passwordAgainEdit.setFilters(new InputFilter[] { StringUtils.getInputFilter() }); // 过滤对应的密码中不能出现的字符
		passwordAgainEdit.addTextChangedListener(new PasswordLengthWatcher());// 密码监听
		newPasswordEdit.setTypeface(Typeface.DEFAULT);

		savePasswordButton = (Button) findViewById(R.id.bt_save_password);// 保存按钮
		getCodeButton = (Button) findViewById(R.id.bt_code_update);// 获取验证码按钮

		getCodeButton.setOnClickListener(this);
		savePasswordButton.setOnClickListener(this);
		findViewById(R.id.rl_cb_password).setOnClickListener(this);

		showPasswordCheck = (CheckBox) findViewById(R.id.cb_password_show);// 密码显示checkbox
		showPasswordCheck.setOnCheckedChangeListener(new PasswordVisibilityListener());

		// 动态注册监听短信的变化
		if (smsObserver == null) {
			// The null check keeps a single observer instance; it receives the handler and
			// codeEdit to work with.
			smsObserver = new SmsObserver(this, handler, codeEdit);
		}
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

		if (!StringUtils.isEmpty(phone)) {
			phoneText.setText(phone);
		}

	}

	/** 注销该短信监听 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering the observer and cancelling the countdown stop either one from calling
		// back into this activity after it is destroyed.
		getContentResolver().unregisterContentObserver(smsObserver);
		if (countDownTimer != null) {
			countDownTimer.cancel();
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
		case R.id.titile_left_imageview:// 返回按钮
			finishActivity(this);
			break;
		case R.id.rl_cb_password:
			if (showPasswordCheck.isChecked()) {
				showPasswordCheck.setChecked(false);
			} else {
				showPasswordCheck.setChecked(true);
			}
			break;
		case R.id.bt_save_password:// 保存按钮
			savePassword();
			break;
		case R.id.bt_code_update:// 获取验证码按钮
			requestCode();
			break;
		}
	}

	/**
	 * @Title: requestCode
	 * @Description: 请求短信验证码
	 */
	private void requestCode() {
		// Checks the trimmed phone text for emptiness, then for exactly 11 characters, then for a
		// network connection; a 10- or 12-character number stops at the second check.
		if (StringUtils.isEmpty(phoneText.getText().toString().trim())) {
			DialogHelper.showToastRes(this, R.string.phone_empty_hint); // 手机号码为空
		} else if (phoneText.getText().toString().trim().length() != 11) {
			DialogHelper.showToastRes(this, R.string.phone_error_hint); // 手机号码格式不正确
		} else if (!NetUtil.isNetworkAvailable(UserPasswordUpdateActivity.this)) {
			DialogHelper.showToastRes(UserPasswordUpdateActivity.this, R.string.network_not_connected);
		} else {
			// Disabled before the request so repeated taps cannot send twice. MSG_CODE_SENT leaves
			// it disabled for the countdown, and the two failure codes re-enable it.
			getCodeButton.setClickable(false);
			if (requestParams == null) {
				requestParams = new TreeMap<String, Object>();
			} else {
				requestParams.clear();
			}

			loadingDialog.show();
			new Thread() {
				public void run() {
					Message msg = handler.obtainMessage();

					try {
						// requestParams was just cleared and nothing is added, so the map passed
						// here holds no entries.
						Result result = ApiHelper.request(UserPasswordUpdateActivity.this, requestParams,
								ApiUrls.GET_UPDATE_PASSWORD_CODE, null);
						if (result.getSuccess() == 1) {
							msg.what = MSG_CODE_SENT;
						} else {
							msg.what = MSG_CODE_FAILED;
							if (!StringUtils.isEmpty(result.getErr_msg()))
								msg.obj = result.getErr_msg();
							msg.arg1 = result.getErr_code();
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = MSG_CODE_ERROR;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * @Title: savePassword
	 * @Description: 保存设置密码
	 */
	private void savePassword() {
		// Validation order is: phone empty, phone not 11 characters, code empty, first password
		// empty, second empty, passwords differ, then trimmed length under 6. Only the first
		// failing check shows a message.
		if (StringUtils.isEmpty(phoneText.getText().toString().trim())) {
			DialogHelper.showToastRes(this, R.string.phone_empty_hint);
		} else if (phoneText.getText().toString().trim().length() != 11) {
			DialogHelper.showToastRes(this, R.string.phone_error_hint);
		} else if (StringUtils.isEmpty(codeEdit.getText().toString().trim())) {
			DialogHelper.showToastRes(this, R.string.code_empty_hint);
		} else if (StringUtils.isEmpty(newPasswordEdit.getText().toString().trim())) {
			DialogHelper.showToastRes(this, R.string.password_empty);
		} else if (StringUtils.isEmpty(passwordAgainEdit.getText().toString().trim())) {
			DialogHelper.showToastRes(this, R.string.password_again_empty);
		} else if (!newPasswordEdit.getText().toString().trim()
				.equals(passwordAgainEdit.getText().toString().trim())) {
			DialogHelper.showToastRes(this, R.string.password_different);
		} else if (passwordAgainEdit.getText().toString().trim().length() < 6) {
			DialogHelper.showToastRes(this, R.string.password_empty);
		} else {// 请求新密码
			if (!NetUtil.isNetworkAvailable(UserPasswordUpdateActivity.this)) {
				DialogHelper.showToastRes(UserPasswordUpdateActivity.this,
						R.string.network_not_connected);
			} else {
				if (requestParams == null) {
					requestParams = new TreeMap<String, Object>();
				} else {
					requestParams.clear();
				}
				loadingDialog.show();
				new Thread() {
					public void run() {
						Message msg = handler.obtainMessage();
						try {
							// The three values are read from the fields inside the worker thread,
							// just before the request, into the map cleared on the UI thread
							// above.
							requestParams.put("code",
									codeEdit.getText().toString().trim());
							requestParams.put("new_password",
									newPasswordEdit.getText().toString().trim());
							requestParams.put("re_password",
									passwordAgainEdit.getText().toString()
											.trim());
							Result result = ApiHelper.request(
									UserPasswordUpdateActivity.this,
									requestParams, ApiUrls.UPDATE_PASSWORD, null);
							// Only a success flag of 1 counts; any other result sends err_msg
							// (when non-empty) and err_code in arg1 to the handler.
							if (result.getSuccess() == 1) {
								msg.what = MSG_SUCCESS;
							} else {
								msg.what = MSG_MESSAGE;
								if (!StringUtils.isEmpty(result.getErr_msg()))
									msg.obj = result.getErr_msg();
								msg.arg1 = result.getErr_code();
							}
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = MSG_ERROR;
							msg.obj = e;
						}
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	}

	/** 密码输入监听 */
	class PasswordLengthWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Counts untrimmed characters, so it can disagree with the trimmed length checked in
			// savePassword; it changes only the button background.
			if (s.length() >= 6) {
				savePasswordButton.setBackgroundResource(R.drawable.common_button_red_select);
			} else {
				savePasswordButton.setBackgroundResource(R.drawable.bg_button_gray_login);
			}
		}
	}

	/** 密码是否可见 */
	private class PasswordVisibilityListener implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Setting the password variation changes an Android field's font, so the first field's
			// typeface is reset after each switch; the second field's is left as it is.
			if (isChecked) {
				// 显示密码
				newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				passwordAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				newPasswordEdit.setTypeface(Typeface.DEFAULT);
			} else {
				// 隐藏密码
				newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				newPasswordEdit.setTypeface(Typeface.DEFAULT);
				passwordAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}

	/**
	 * @ClassName: CodeCountDownTimer
	 * @Description: 验证码倒计时
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Returns the button to its clickable yellow state once the 60 seconds run out.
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
			// Integer division truncates, so 59800 ms left shows as 59 followed by the seconds
			// suffix.
			getCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * @ClassName: PhoneTextWatcher
	 * @Description: 手机号码输入监听
	 */
	class PhoneTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Exactly 11 characters marks the button as ready and fewer greys it; more than 11
			// leaves the colour unchanged. Only colour changes here, because clickability is
			// handled by requestCode, the handler and the timer.
			if (arg0.length() == 11) {
				getCodeButton.setBackgroundResource(R.drawable.bg_yellow_white);
				getCodeButton.setTextColor(getResources().getColor(R.color.yellow));
			} else if (arg0.length() < 11) {
				getCodeButton.setBackgroundResource(R.drawable.bg_gray_white_unselect);
				getCodeButton.setTextColor(getResources().getColor(R.color.comm_assistbody));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports a page view with a fixed key and title; when logged in, the login id is appended
		// to a tag string as the third argument, otherwise null is passed.
		if(appContext.isNotLogin()){
    		AppTrack.countViewWithTitle("ModifyPasswordPage","修改密码页",null);
    		
    	}else{
    		AppTrack.countViewWithTitle("ModifyPasswordPage","修改密码页","ozsru="+appContext.getLoginId());
    	}
	}
}
