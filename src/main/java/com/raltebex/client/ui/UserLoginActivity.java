/*
 * Runs the login screen: password login, a link that either opens quick phone login or restores
 * the password form, the separate account login screen, registration, password recovery, and three
 * social logins. Password and social logins run their request on a new background thread, which
 * fills a Message and posts it to resultHandler. The handler dismisses the loading dialog first,
 * then shows an error, continues a social login against the server, or saves the user and leaves
 * the screen. A social SDK reply arrives as AUTH_LOGIN_CODE with the AuthUser in obj and the login
 * type in arg1, which starts thirdPartyLogin and a second pass through the same handler. An SMS
 * content observer is registered in initViews and unregistered in onDestroy.
 */
package com.raltebex.client.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 用户登录界面
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener
{

	private TextView titleView;// 标题
	private TextView registerView;// 注册
	private TextView forgetPasswordView;// 忘记密码
	private TextView phoneLoginView;
	private EditText usernameEdit;// 用户名 或 手机号
	private EditText passwordEdit;// 密码
	private Button loginButton;// 登录按钮
	private AppContext appCtx;
	private SharedPreferences pushPrefs;// 百度推送用户信息
	private LoadingDialog loadingDialog;// 进度条
	private Bundle intentExtras;// 传递过来的内容
	private String fromActivity;// 最初请求的Activity
	/**
	 * Message code for a social SDK reply handled by resultHandler; it stays apart from the MSG_
	 * codes -1, 0 and 1.
	 */
	public static final int AUTH_LOGIN_CODE = 100;// 第三方授权成功
	public static final int JX_LOGIN_REQUEST_CODE = 101;
	public static final int FORGET_PASSWORD_REQUEST_CODE = 1000;
	public static final int LOGIN_TYPE_TWO = 2;
	public static final int LOGIN_TYPE_FOUR = 4;
	/**
	 * Only this type makes thirdPartyLogin also send open_unionid.
	 */
	public static final int LOGIN_TYPE_THREE = 3;
	/**
	 * Codes set by the worker threads and read by resultHandler; each one fixes the type that
	 * msg.obj must have.
	 */
	private static final int MSG_EXCEPTION = -1; // 请求异常
	private static final int MSG_LOGIN_FAILED = 0;// 服务端返回失败
	private static final int MSG_LOGIN_OK = 1;// 登陆成功
	private Button secondaryButton;
	private SmsObserver smsObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		appCtx = (AppContext) getApplicationContext();
		loadExtras();
		initViews();
	}

	/**
	 * 加载跳转过来的传递信息
	 */
	private void loadExtras()
	{
		// May be null when the screen is started without extras; returnToCaller checks for that.
		intentExtras = getIntent().getExtras();
	}

	private void initViews()
	{
		// Mode 0 is MODE_PRIVATE; uploadPushInfo reads userId and channelId from these
		// preferences.
		pushPrefs = getSharedPreferences("BAIDUPUSHINFO", 0);
		
		loadingDialog = new LoadingDialog(UserLoginActivity.this);
		loadingDialog.setCanceledOnTouchOutside(false);
		// 返回按钮
		findViewById(R.id.titile_left_imageview).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.titile_text);
		titleView.setText(R.string.user_login);
		registerView = (TextView) findViewById(R.id.titile_right_text);
		registerView.setText(R.string.register);
		registerView.setOnClickListener(this);

		forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);
		forgetPasswordView.setOnClickListener(this);
		phoneLoginView = (TextView) findViewById(R.id.tv_phone_login);
		phoneLoginView.setOnClickListener(this);

		loginButton = (Button) findViewById(R.id.bt_login);
		loginButton.setOnClickListener(this);
		
		// 第三方账号登录入口
		findViewById(R.id.tv_login_jx).setOnClickListener(this);
		findViewById(R.id.tv_login_wx).setOnClickListener(this);
		findViewById(R.id.tv_login_qq).setOnClickListener(this);
		findViewById(R.id.tv_login_sina).setOnClickListener(this);
		
		usernameEdit = (EditText) findViewById(R.id.et_login_username);
		passwordEdit = (EditText) findViewById(R.id.et_login_password);
		passwordEdit.addTextChangedListener(new PasswordWatcher());
		// 注册短信变化监听
		if (smsObserver == null)
		{
			// The observer is built once per activity instance and given resultHandler and the
			// password field.
			smsObserver = new SmsObserver(UserLoginActivity.this, resultHandler, passwordEdit);
		}
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// 访问用户登录页面
		if (appCtx.isUserIdNull())
		{
			AppTrack.countViewWithTitle("LoginPage", "用户登录页", null);
		}
		else
		{
			AppTrack.countViewWithTitle("LoginPage", "用户登录页", "ozsru=" + appCtx.getLoginId());
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// The app handler is notified only when orderState is 0; tab 0, 1 or 3 is sent as the
		// message what, and any other tab sends nothing, e.g. tab 2.
		if(MainActivity.orderState==0) {
			switch (MainActivity.selectedTab) 
			{
			case 0:
				appCtx.getHandler().sendEmptyMessage(0);
				break;
			case 1:
				appCtx.getHandler().sendEmptyMessage(1);
				break;
			case 3:
				appCtx.getHandler().sendEmptyMessage(3);
				break;
			default:
				break;
			}
		}
		finish();
		// Also finishes the coupon and notice screens if AppManager still holds them, so leaving
		// here takes them off the back stack too.
		if (AppManager.getInstance().getActivity(UserCouponActivity.class)!=null) {
			AppManager.getInstance().getActivity(UserCouponActivity.class).finish();
		}
		if (AppManager.getInstance().getActivity(MineNoticeActivity.class)!=null) {
			AppManager.getInstance().getActivity(MineNoticeActivity.class).finish();
		}
		// Exit animation only; 0 means no enter animation for the screen shown next.
		overridePendingTransition(0, R.anim.dialog_exit);
	}
	/**
	 * 回到最初请求的Activity
	 */
	protected void returnToCaller()
	{
		// Relaunches the class named in from_activity and forwards every original extra; an
		// unknown class name is only printed. This screen is finished either way.
		if (intentExtras != null)
		{
			fromActivity = intentExtras.getString("from_activity");
			if (!StringUtils.isEmpty(fromActivity))
			{
				try
				{
					Class clazz = Class.forName(fromActivity);
					appCtx.startActivityWithExtras(UserLoginActivity.this, clazz, intentExtras);
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
		finishActivity(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			// 取消
			case R.id.titile_left_imageview:
				// Same steps as onBackPressed.
				if(MainActivity.orderState==0) {
					switch (MainActivity.selectedTab) 
					{
					case 0:
						appCtx.getHandler().sendEmptyMessage(0);
						break;
					case 1:
						appCtx.getHandler().sendEmptyMessage(1);
						break;
					case 3:
						appCtx.getHandler().sendEmptyMessage(3);
						break;
					default:
						break;
					}
				}
				finish();
				if (AppManager.getInstance().getActivity(UserCouponActivity.class)!=null) {
					AppManager.getInstance().getActivity(UserCouponActivity.class).finish();
				}
				if (AppManager.getInstance().getActivity(MineNoticeActivity.class)!=null) {
					AppManager.getInstance().getActivity(MineNoticeActivity.class).finish();
				}
				overridePendingTransition(0, R.anim.dialog_exit);
				break;
			// 登录
			case R.id.bt_login:
				doLogin();
				break;
			// 忘记密码
			case R.id.tv_forget_password:
				Intent intent = new Intent(UserLoginActivity.this, UserPasswordCodeActivity.class);
				// With this request code, onActivityResult puts the returned phone into the
				// username field.
				startActivityForResult(intent, FORGET_PASSWORD_REQUEST_CODE);
				DialogHelper.animateNextPage(this);
				break;
			// 手机快速登录
			case R.id.tv_phone_login:
				// The link's text acts as the mode flag: login_quick opens the quick login screen,
				// login_normal restores the password form, and any other text does nothing.
				if (phoneLoginView.getText().toString().equals(getString(R.string.login_quick)))
				{
					startActivityAnimated(this, UserLoginQuickActivity.class);
				}
				else if (phoneLoginView.getText().toString().equals(getString(R.string.login_normal)))
				{
					titleView.setText(R.string.user_login);
					loginButton.setText(R.string.login);
					// Full width, 16 dp margins on top, left and right, none at the bottom.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = DialogHelper.dipToPx(this, 16.0F);
					lp.rightMargin = DialogHelper.dipToPx(this, 16.0F);
					lp.leftMargin = DialogHelper.dipToPx(this, 16.0F);
					loginButton.setLayoutParams(lp);
					usernameEdit.setTextSize(16);
					usernameEdit.setText("");
					passwordEdit.setText("");
					passwordEdit.addTextChangedListener(new PasswordWatcher());
					phoneLoginView.setText(R.string.login_quick);
					forgetPasswordView.setVisibility(View.VISIBLE);
					secondaryButton.setVisibility(View.GONE);
					usernameEdit.setHint(R.string.login_user_name);
					passwordEdit.setHint(R.string.password);
					usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
					// The username length limit is Integer.MAX_VALUE, so in effect none; the
					// password is capped at 30 characters. Both fields also pass through
					// StringUtils' input filter.
					usernameEdit.setFilters(new InputFilter[] {StringUtils.getInputFilter(), new InputFilter.LengthFilter(Integer.MAX_VALUE)});
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordEdit.setFilters(new InputFilter[] {StringUtils.getInputFilter(), new InputFilter.LengthFilter(30)});
					phoneLoginView.setTextColor(getResources().getColor(R.color.comm_mainbody));
				}
				break;
			// JX账号登录
			case R.id.tv_login_jx:
				// login_bind = login makes the account screen log in rather than bind; its
				// RESULT_OK reply only dismisses the loading dialog here.
				Bundle b = new Bundle();
				b.putString("login_bind", "login");
				Intent intent2 = new Intent(UserLoginActivity.this, UserLoginJXActivity.class);
				intent2.putExtras(b);
				startActivityForResult(intent2, JX_LOGIN_REQUEST_CODE);
				DialogHelper.animateNextPage(this);
				break;
			// 微信
			case R.id.tv_login_wx:
				// Shown before the SDK call; it is dismissed by the next message resultHandler
				// receives, whatever its code.
				loadingDialog.show();
				SocialLogin.getInstance(this, resultHandler).loginWeixin();
				break;
			// QQ
			case R.id.tv_login_qq:
				loadingDialog.show();
				SocialLogin.getInstance(this, resultHandler).loginQq();
				break;
			// 新浪微博
			case R.id.tv_login_sina:
				loadingDialog.show();
				SocialLogin.getInstance(this, resultHandler).loginSina();
				break;
			// 注册
			case R.id.titile_right_text:
				startActivityAnimated(this, UserPhoneRegisterActivity.class);
				break;
		}
	}

	/**
	 * 登录
	 */
	private void doLogin()
	{
		// Checks run in order: empty username, empty password (both trimmed), then length. A
		// trimmed password under 6 characters gets neither a toast nor a request.
		if (StringUtils.isEmpty(usernameEdit.getText().toString().trim()))
		{
			DialogHelper.showToastRes(UserLoginActivity.this, R.string.login_user_name_empty);
		}
		else if (StringUtils.isEmpty(passwordEdit.getText().toString().trim()))
		{
			DialogHelper.showToastRes(UserLoginActivity.this, R.string.login_user_password_empty);
		}
		else if (passwordEdit.getText().toString().trim().length() >= 6)
		{
			if (!NetUtil.isNetworkAvailable(UserLoginActivity.this))
			{
				DialogHelper.showToastRes(UserLoginActivity.this, R.string.network_not_connected);
			}
			else
			{
				// A fresh map is made for each request, so keys from an earlier
				// request are never sent again.
				final TreeMap<String, Object> loginParams = new TreeMap<String, Object>();
				loadingDialog.show();
				new Thread()
				{
					public void run()
					{
						Message msg = resultHandler.obtainMessage();

						// The fields are read on the worker thread just before the request, and
						// trimmed values are sent; source is 0 on this path.
						loginParams.put("user_name", usernameEdit.getText().toString().trim());
						loginParams.put("password", passwordEdit.getText().toString().trim());
						loginParams.put("source", 0);
						try
						{
							// A success value of 1 means the result object is the mapped User.
							Result result = ApiHelper.request(UserLoginActivity.this, loginParams, ApiUrls.LOGIN,
									User.class);
							if (result.getSuccess() == 1)
							{
								msg.what = MSG_LOGIN_OK;
								User user = (User) result.getObject();
								// Password login is tagged 0; social logins take their type from
								// arg1, and the account screen uses 1.
								user.login_type = 0;
								msg.obj = user;
							}
							else
							{
								msg.what = MSG_LOGIN_FAILED;
								// With an empty err_msg, obj stays null and the handler shows
								// nothing; arg1 holds the error code, but the handler does not
								// read it.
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
							// With MSG_EXCEPTION the handler casts obj to AppException.
							// Any other obj type here would fail that cast.
							msg.what = MSG_EXCEPTION;
						}
						// resultHandler was created on the main thread, so the result is handled
						// there and not on this worker.
						resultHandler.sendMessage(msg);
					}
				}.start();
			}
		}
	}

	/**
	 * 第三方登录
	 */
	private void thirdPartyLogin(final AuthUser authUser, final int login_type)
	{
		// Called from resultHandler on AUTH_LOGIN_CODE, after that message has already dismissed
		// the dialog, so this request runs with no dialog showing. With no network it shows a
		// toast and sends nothing.
		if (!NetUtil.isNetworkAvailable(UserLoginActivity.this))
		{
			DialogHelper.showToastRes(UserLoginActivity.this, R.string.network_not_connected);
		}
		else
		{
			final TreeMap<String, Object> authParams = new TreeMap<String, Object>();
			
			new Thread()
			{
				public void run()
				{
					Message msg = resultHandler.obtainMessage();

					// The profile fields come from the AuthUser given by the social SDK reply.
					authParams.put("source", authUser.source);
					authParams.put("nickname", authUser.nickname);
					authParams.put("open_id", authUser.open_id);
					authParams.put("head_image", authUser.head_image);
					if (login_type == LOGIN_TYPE_THREE)
					{
						authParams.put("open_unionid", authUser.unionid);
					}
					try
					{
						Result result = ApiHelper.request(UserLoginActivity.this, authParams, ApiUrls.AUTH_LOGIN, User.class);
						if (result.getSuccess() == 1)
						{
							msg.what = MSG_LOGIN_OK;
							User user = (User) result.getObject();
							// The user keeps the social login type passed in arg1, so the saved
							// user records how it signed in.
							user.login_type = login_type;
							msg.obj = user;
						}
						else
						{
							msg.what = MSG_LOGIN_FAILED;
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
	

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity, the
	 * main thread. Every message first dismisses the loading dialog. Returning false lets Handler
	 * fall back to its own handleMessage, which does nothing here.
	 */
	private Handler resultHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(android.os.Message msg)
		{
			if (loadingDialog != null && loadingDialog.isShowing())
			{
				loadingDialog.dismiss();
			}

			switch (msg.what)
			{
				case MSG_LOGIN_FAILED:
					if (msg.obj != null)
					{
						DialogHelper.showToast(UserLoginActivity.this, msg.obj.toString());
					}
					break;
				case MSG_EXCEPTION:
					// obj is an AppException only when what is MSG_EXCEPTION; the workers set the
					// two together.
					if (msg.obj != null)
					{
						((AppException) msg.obj).makeToast(UserLoginActivity.this);
					}
					break;
				case AUTH_LOGIN_CODE:
					if (msg.obj != null)
					{
						// arg1 carries the social login type and becomes login_type in
						// thirdPartyLogin.
						AuthUser authUser = (AuthUser) msg.obj;
						// 第三方登录
						thirdPartyLogin(authUser, msg.arg1);
					}
					break;
				case MSG_LOGIN_OK:
					DialogHelper.showToastRes(UserLoginActivity.this, R.string.login_success);
					if (msg.obj != null)
					{
						appCtx.saveUser((User) msg.obj, true);
					}
					// 上传 百度推送信息
					uploadPushInfo();

					// RESULT_OK tells a caller that used startActivityForResult that login
					// succeeded.
					setResult(RESULT_OK);

					// With orderState 0 the app handler gets what 2 and this screen closes;
					// otherwise returnToCaller relaunches from_activity before closing.
					if (MainActivity.orderState == 0)
					{
						appCtx.getHandler().sendEmptyMessage(2);
						finishActivity(UserLoginActivity.this);// 销毁登录界面
					}
					else
					{
						// 返回到调用登录的Activity
						returnToCaller();
					}
					break;
			}
			return false;
		}
	});

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in initViews.
		if (smsObserver != null)
		{
			getContentResolver().unregisterContentObserver(smsObserver);
		}
	}

	
	/**
	 * 上传推送信息(百度推送的userId和channelId)
	 */
	private void uploadPushInfo()
	{
		// Runs on its own thread after the handler has started closing the screen. Any
		// AppException is only printed, and missing preference values are sent as empty strings.
		final TreeMap<String, Object> pushParams = new TreeMap<String, Object>();

		new Thread()
		{
			public void run()
			{

				if (pushPrefs != null)
				{
					pushParams.put("baidu_id", pushPrefs.getString("userId", ""));
					pushParams.put("baidu_channel_id", pushPrefs.getString("channelId", ""));
					try
					{
						// 上传百度Id到服务器
						ApiHelper.request(UserLoginActivity.this, pushParams, ApiUrls.UPLOAD_PUSH_INFO, null);
					}
					catch (AppException e)
					{
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies are handled; cancelled results change nothing.
		if (resultCode == RESULT_OK)
		{
			// 账号登录界面返回
			if (requestCode == JX_LOGIN_REQUEST_CODE)
			{
				if (loadingDialog != null && loadingDialog.isShowing())
				{
					loadingDialog.dismiss();
				}
			}
			else if (requestCode == FORGET_PASSWORD_REQUEST_CODE)
			{
				// A RESULT_OK reply with no Intent is ignored.
				if (data == null)
				{
					return;
				}
				// Puts the phone from the recovery screen into the username field and clears the
				// password so a new one is typed.
				usernameEdit.setText(data.getStringExtra("phone"));
				passwordEdit.clearComposingText();
				passwordEdit.requestFocus();
				passwordEdit.setText("");
			}
		}
	}

	class PasswordWatcher implements TextWatcher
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
			// Red from 6 characters up, gray below. doLogin checks the trimmed length, so "12345 "
			// turns the button red but is still rejected there.
			if (s.length() >= 6)
			{
				loginButton.setBackgroundResource(R.drawable.common_button_red_select);
			}
			else
			{
				loginButton.setBackgroundResource(R.drawable.bg_button_gray_login);
			}
		}

	}

}
