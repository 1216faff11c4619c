/*
 * Logs in with an account, or binds one to the signed-in user when the login_bind extra is "bind".
 * doLogin validates the fields, then a background thread calls LOGIN or BIND_ACCOUNT and posts a
 * Message to resultHandler on the main thread. On success the user is saved, push IDs are
 * uploaded, and the quick login, main login and this screen are finished. requestParams is one map
 * shared by the login request and the push upload, and it is cleared before each use.
 */
package com.raltebex.client.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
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
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.lordebex.raltebex.R;

import java.util.TreeMap;

/**
 * 账号登陆或绑定
 */
public class UserLoginJXActivity extends BaseActivity implements View.OnClickListener
{
	private static final int MSG_EXCEPTION = -1; // 请求异常
	private static final int MSG_LOGIN_FAILED = 0;// 服务端返回失败
	private static final int MSG_LOGIN_OK = 1;// 登陆成功

	private EditText jxUsernameEdit;// 用户名
	private EditText jxPasswordEdit;// 密码
	private TextView jxLoginButton;// 登录按钮
	/**
	 * Reused across requests; doLogin and uploadPushInfo clear it on the calling thread before
	 * their worker threads fill it.
	 */
	private TreeMap<String, Object> requestParams;
	private LoadingDialog loadingDialog;// 进度条
	private SharedPreferences pushPrefs;// 百度推送用户信息
	/**
	 * "bind" selects binding; null or any other value means login.
	 */
	private String loginAction;// 登陆的动作 ，是绑定，还是跟用户登陆

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login_jx);
		initViews();
	}

	private void initViews()
	{
		// Mode 0 is MODE_PRIVATE; userId and channelId are read from here in uploadPushInfo.
		pushPrefs = getSharedPreferences("BAIDUPUSHINFO", 0);
		
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			loginAction = b.getString("login_bind");
		}
		loadingDialog = new LoadingDialog(UserLoginJXActivity.this);
		loadingDialog.setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.titile_text)).setText(R.string.login_jx);
		findViewById(R.id.titile_left_imageview).setOnClickListener(this);

		jxUsernameEdit = (EditText) findViewById(R.id.et_jx_username);
		jxPasswordEdit = (EditText) findViewById(R.id.et_jx_pwdword);
		jxUsernameEdit.setFilters(new InputFilter[] { StringUtils.getInputFilter() });
		jxPasswordEdit.setFilters(new InputFilter[] { StringUtils.getInputFilter() });
		jxLoginButton = (TextView) findViewById(R.id.tv_jx_login);
		jxLoginButton.setOnClickListener(this);
		// Only "bind" changes the title; login keeps login_jx.
		if (!StringUtils.isEmpty(loginAction))
		{
			if ("bind".equals(loginAction))
			{
				((TextView) findViewById(R.id.titile_text)).setText("绑定云樽账户");
			}
		}
	}
	@Override
	public void onBackPressed()
	{
		// Back also returns RESULT_OK, which UserLoginActivity takes as its cue to dismiss its
		// loading dialog.
		super.onBackPressed();
		setResult(RESULT_OK);
		finishActivity(UserLoginJXActivity.this);
	}
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			// Same RESULT_OK reply as the back key.
			case R.id.titile_left_imageview:
				// 返回
				setResult(RESULT_OK);
				finishActivity(UserLoginJXActivity.this);
				break;
			case R.id.tv_jx_login:
				// 登录
				doLogin();
				break;
		}
	}

	/**
	 * 账号登陆或绑定
	 */
	private void doLogin()
	{
		// Checks run in order: username, password, network. There is no minimum password length
		// here.
		if (StringUtils.isEmpty(jxUsernameEdit.getText().toString().trim()))
		{
			DialogHelper.showToastRes(UserLoginJXActivity.this, R.string.login_jx_user_name_empty);
		}
		else if (StringUtils.isEmpty(jxPasswordEdit.getText().toString().trim()))
		{
			DialogHelper.showToastRes(UserLoginJXActivity.this, R.string.login_user_password_empty);
		}
		else if (!NetUtil.isNetworkAvailable(UserLoginJXActivity.this))
		{
			DialogHelper.showToastRes(UserLoginJXActivity.this, R.string.network_not_connected);
		}
		else
		{
			if (requestParams == null)
			{
				requestParams = new TreeMap<String, Object>();
			}
			else
			{
				requestParams.clear();
			}
			loadingDialog.show();
			new Thread()
			{
				public void run()
				{
					Message msg = resultHandler.obtainMessage();
					
					if ("bind".equals(loginAction))
					{
						requestParams.put("user_name", jxUsernameEdit.getText().toString().trim());
						requestParams.put("password", jxPasswordEdit.getText().toString().trim());
						requestParams.put("source", 1);
					}
					else
					{
						requestParams.put("user_name", jxUsernameEdit.getText().toString().trim());
						requestParams.put("password", jxPasswordEdit.getText().toString().trim());
						requestParams.put("source", 1);
					}

					try
					{
						Result result = null;
						// The endpoint follows loginAction, while the parameters are built with
						// the same keys and source 1 for both.
						if ("bind".equals(loginAction))
						{
							result = ApiHelper.request(UserLoginJXActivity.this, requestParams, ApiUrls.BIND_ACCOUNT, User.class);
						}
						else
						{
							result = ApiHelper.request(UserLoginJXActivity.this, requestParams, ApiUrls.LOGIN, User.class);
						}
						if (result.getSuccess() == 1)
						{
							msg.what = MSG_LOGIN_OK;
							// Login returns a new User tagged login_type 1; binding passes on the
							// current user from appContext.getUserInfo(), which the handler then
							// updates.
							if (!"bind".equals(loginAction))
							{
								User user = (User) result.getObject();
								user.login_type = 1;
								msg.obj = user;
							}
							else
							{
								msg.obj = appContext.getUserInfo();
							}
						}
						else
						{
							msg.what = MSG_LOGIN_FAILED;
							// An empty err_msg leaves obj null, so the failure shows no toast.
							if (!StringUtils.isEmpty(result.getErr_msg()))
							{
								msg.obj = result.getErr_msg();
							}
							msg.arg1 = result.getErr_code();
						}
					}
					catch (AppException e)
					{
						e.printStackTrace();
						msg.obj = e;
						msg.what = MSG_EXCEPTION;
					}
					resultHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	private Handler resultHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(android.os.Message msg)
		{
			// Every message first dismisses the loading dialog, whatever its code.
			if (loadingDialog != null && loadingDialog.isShowing())
			{
				loadingDialog.dismiss();
			}

			switch (msg.what)
			{
				case MSG_LOGIN_FAILED:
					if (msg.obj != null)
					{
						DialogHelper.showToast(UserLoginJXActivity.this, msg.obj.toString());
					}
					break;
				case MSG_EXCEPTION:
					if (msg.obj != null)
					{
						((AppException) msg.obj).makeToast(UserLoginJXActivity.this);
					}
					break;
				case MSG_LOGIN_OK:
					// Binding shows no success toast; only login does.
					if (!"bind".equals(loginAction))
					{
						DialogHelper.showToastRes(UserLoginJXActivity.this, R.string.login_success);

					}
					if (msg.obj != null)
					{
						User user = (User) msg.obj;
						// For a bind, the typed name and password are stored on the current user,
						// with type_jx set to 1, before it is saved.
						if ("bind".equals(loginAction))
						{
							user.jx_user_name = jxUsernameEdit.getText().toString().trim();
							user.jx_user_password = jxPasswordEdit.getText().toString().trim();
							user.type_jx = 1;
						}
						appContext.saveUser(user, true);
						// 上传 百度推送信息
						uploadPushInfo();
					}
					// Asks AppManager to finish the quick login and main login screens, then
					// closes this one, so a success leaves the whole login flow.
					AppManager.getInstance().finishActivity(UserLoginQuickActivity.class);
					AppManager.getInstance().finishActivity(UserLoginActivity.class);
					finishActivity(UserLoginJXActivity.this);
					break;
			}
			return false;
		}
	});

	/**
	 * 上传推送信息(百度推送的userId和channelId)
	 */
	private void uploadPushInfo()
	{
		// 不再带上登录时的账号和密码
		if (requestParams == null)
		{
			requestParams = new TreeMap<String, Object>();
		}
		else
		{
			requestParams.clear();
		}

		// The worker fills the map that was just cleared; missing preference values are sent as
		// empty strings, and failures are only printed.
		new Thread()
		{
			public void run()
			{

				if (pushPrefs != null)
				{
					requestParams.put("baidu_id", pushPrefs.getString("userId", ""));
					requestParams.put("baidu_channel_id", pushPrefs.getString("channelId", ""));
					try
					{
						// 上传百度Id到服务器
						ApiHelper.request(UserLoginJXActivity.this, requestParams, ApiUrls.UPLOAD_PUSH_INFO, null);
					}
					catch (AppException e)
					{
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	

	/**
	 * Turns the button red once the field holds any text and gray when it is empty.
	 */
	class JxPasswordWatcher implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if (s.length() > 0)
			{
				jxLoginButton.setBackgroundResource(R.drawable.bg_button_red_login);
			}
			else
			{
				jxLoginButton.setBackgroundResource(R.drawable.bg_button_gray_login);
			}
		}

	}
	

	@Override
	protected void onResume()
	{
		super.onResume();
		// 页面访问统计
		if (appContext.isUserIdNull())
		{
			AppTrack.countViewWithTitle("JXWLoginPage", "云樽账号登陆页", null);
		}
		else
		{
			AppTrack.countViewWithTitle("JXWLoginPage", "云樽账号登陆页", "ozsru=" + appContext.getLoginId());
		}
	}
}
