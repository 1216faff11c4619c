/*
 * Lets a user set a password by typing it twice, checking the pair on the device and then posting
 * it to the SET_PASSWORD endpoint on a background thread. The worker thread never touches the
 * views. It packs the outcome into a Message for the handler, which dismisses the loading dialog
 * and then shows an error, shows the server's message, or marks the cached user as having a
 * password and closes the screen. A text watcher on the second field recolours the save button,
 * and a checkbox switches both fields between masked and plain text.
 */
package com.raltebex.client.ui;

import android.graphics.Typeface;
import android.os.Bundle;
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

import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.lordebex.raltebex.R;

import java.util.TreeMap;

/**
 * @ClassName: UserPasswordSetActivity
 * @Description: 设置密码
 */
public class UserPasswordSetActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText passwordEdit;// 修改的密码输入
	private EditText passwordAgainEdit;// 修改的密码再次输入
	private CheckBox showPasswordCheck;// 密码显示checkbox
	private Button saveButton;// 保存按钮

	/**
	 * Shown just before each request; the handler dismisses it on every reply, so it stays visible
	 * only while a request is running.
	 */
	private LoadingDialog loadingDialog;

	private static final int MSG_ERROR = -1;// 请求异常
	private static final int MSG_MESSAGE = 0;// 请求错误返回
	private static final int MSG_SUCCESS = 1;// 保存成功

	/**
	 * Built during field initialisation, so it is bound to the looper of the thread creating the
	 * activity, the main thread; this is how the worker thread hands its result back to UI code.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case MSG_ERROR:// 请求异常
				if (msg.obj != null) {
					((AppException) msg.obj).makeToast(UserPasswordSetActivity.this);
				}
				break;
			case MSG_SUCCESS:// 保存成功
				// Records the new state in the cached user and persists it through appContext, so
				// the stored copy agrees with the server after a success.
				User user = appContext.getUserInfo();
				user.is_setpass = 1;
				appContext.saveUser(user);
				DialogHelper.showToastRes(UserPasswordSetActivity.this,
						R.string.save_success);
				finishActivity(UserPasswordSetActivity.this);
				break;
			case MSG_MESSAGE:// 请求错误返回
				if (msg.obj != null) {
					DialogHelper.showToast(UserPasswordSetActivity.this,
							msg.obj.toString());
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
		setContentView(R.layout.activity_password_set);
		initView();
	}

	/**
	 * @Title: initView
	 * @Description: 各个View的初始化
	 */
	private void initView() {

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);

		findViewById(R.id.titile_left_imageview).setOnClickListener(this);// 返回按钮
		findViewById(R.id.tv_pwd_set_late).setOnClickListener(this);// 稍后设置
		((TextView) findViewById(R.id.titile_text))
				.setText(R.string.password_set); // 标题赋值
		passwordEdit = (EditText) findViewById(R.id.et_password);// 密码
		passwordAgainEdit = (EditText) findViewById(R.id.et_password_again);// 密码
		passwordEdit.setFilters(new InputFilter[] { StringUtils.getInputFilter() }); // 过滤对应的密码中不能出现的字符
		passwordAgainEdit.setFilters(new InputFilter[] { StringUtils.getInputFilter() }); // 过滤对应的密码中不能出现的字符
		// Only the confirmation field is watched, so the button colour follows the length of the
		// second entry, not the first.
		passwordAgainEdit.addTextChangedListener(new PasswordLengthWatcher());// 密码监听
		passwordEdit.setTypeface(Typeface.DEFAULT);
		saveButton = (Button) findViewById(R.id.bt_save_password);// 保存按钮
		saveButton.setOnClickListener(this);
		findViewById(R.id.rl_cb_password).setOnClickListener(this);

		showPasswordCheck = (CheckBox) findViewById(R.id.cb_password_show);// 密码显示checkbox
		showPasswordCheck
				.setOnCheckedChangeListener(new PasswordVisibilityListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_left_imageview:// 返回按钮
			finishActivity(this);
			break;
		// Tapping the row around the checkbox flips its state, which fires
		// PasswordVisibilityListener just as a direct tap would.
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
		case R.id.tv_pwd_set_late:// 稍后设置
			finishActivity(this);
			break;
		}
	}

	/**
	 * @Title: savePassword
	 * @Description: 保存设置密码
	 */
	private void savePassword() {
		// Checks run in order and stop at the first failure: empty first entry, empty second
		// entry, mismatch, then length under 6, all on trimmed text. For example "abc" typed twice
		// passes the match test and fails the length test, since 3 < 6.
		if (StringUtils.isEmpty(passwordEdit.getText().toString()
				.trim())) {
			DialogHelper.showToastRes(this, R.string.password_empty);
		} else if (StringUtils.isEmpty(passwordAgainEdit.getText()
				.toString().trim())) {
			DialogHelper.showToastRes(this, R.string.password_again_empty);
		} else if (!passwordEdit.getText().toString().trim()
				.equals(passwordAgainEdit.getText().toString().trim())) {
			DialogHelper.showToastRes(this, R.string.password_different);
		} else if (passwordAgainEdit.getText().toString().trim().length() < 6) {
			DialogHelper.showToastRes(this, R.string.password_empty);
		} else {// 请求新密码
			// Network availability is checked only after the local checks pass, so the field
			// messages come first.
			if (!NetUtil.isNetworkAvailable(UserPasswordSetActivity.this)) {
				DialogHelper.showToastRes(UserPasswordSetActivity.this,
						R.string.network_not_connected);
			} else {
				final TreeMap<String, Object> params = new TreeMap<String, Object>();
				params.put("password", passwordEdit.getText().toString().trim());
				params.put("re_password",passwordAgainEdit.getText().toString().trim());
				loadingDialog.show();
				new Thread() {
					public void run() {
						Message msg = handler.obtainMessage();
						try {
							Result result = ApiHelper
									.request(UserPasswordSetActivity.this,
											params, ApiUrls.SET_PASSWORD, null);
							// A success flag of 1 means saved. Any other value becomes
							// MSG_MESSAGE, carrying err_msg only when it is non-empty; otherwise
							// obj stays null and the handler shows nothing.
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
						// Sent on every path, including the exception path, so the loading dialog
						// is always dismissed.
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
			// Counts raw characters, including spaces that savePassword trims, so "abcde " turns
			// the button red here (6) but fails there (5). Colour is the only effect, and the
			// button stays clickable either way.
			if (s.length() >= 6) {
				saveButton.setBackgroundResource(R.drawable.common_button_red_select);
			} else {
				saveButton.setBackgroundResource(R.drawable.bg_button_gray_login);
			}
		}
	}

	/** 密码是否可见 */
	private class PasswordVisibilityListener implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Switching an Android field to or from the password variation changes its font, so
			// the first field's typeface is set back to the default after each switch.
			if (isChecked) {
				// 显示密码
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				passwordEdit.setTypeface(Typeface.DEFAULT);
				passwordAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				// 隐藏密码
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordEdit.setTypeface(Typeface.DEFAULT);
				passwordAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}
}
