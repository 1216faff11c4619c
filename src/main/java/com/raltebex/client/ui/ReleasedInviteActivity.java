/*
 * Shows the details of one drinks invite and lets its owner cancel it. onCreate reads the invite
 * id and an is-ended flag from the launching intent and binds the views. loadInvite then fetches
 * the invite on a worker thread. Both that fetch and cancelInvite post a Message whose arg1
 * carries a result code to messageHandler, which dismisses the shared loading dialog and then
 * fills the header, pay label and joiner list, or shows a toast. Cancelling starts at the
 * title-bar button and goes through a confirmation dialog; a successful cancel finishes the
 * activity.
 */
package com.raltebex.client.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.adapter.BaseListAdapter2;
import com.raltebex.client.adapter.InviteReleaseAdapter;
import com.raltebex.client.bean.ReleasedInvite;
import com.raltebex.client.bean.ReleasedInvite.JoinList.Person;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.CircleImageView;
import com.raltebex.client.view.CustomDialog;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleasedInviteActivity extends BaseActivity implements OnClickListener {
	private static final int MSG_LOAD_OK = 0;
	private static final int MSG_ERROR = 1;
	private static final int MSG_EXCEPTION = 2;
	/**
	 * Serves as the server error code checked in loadInvite and as the arg1 code handled by its
	 * own case in messageHandler; 9001 stays clear of the 0 to 6 message codes.
	 */
	private final static int ERR_CODE_NEED_LOGIN = 9001;
	protected static final int MSG_CANCEL_OK = 3;
	protected static final int MSG_CANCEL_FAIL = 4;
	protected static final int MSG_RESERVED_5 = 5;
	protected static final int MSG_RESERVED_6 = 6;
	private ImageView titleLeftImage;
	private LoadingDialog loadingDialog;
	BaseListAdapter2<Person, ListView> baseAdapter;
	ListView joinListView;
	ReleasedInvite invite;
	InviteReleaseAdapter joinAdapter;
	LinearLayout sexLayout;
	ImageView sexIcon; // 性别
	CircleImageView userPhoto;
	TextView nameText;
	TextView ageText;
	TextView timeText;
	TextView themeText;
	TextView payText;
	TextView personStatusText; // 已生几人聚会
	TextView personNumText; // 报名人数
	TextView titleText;
	/**
	 * Read from the "inviter_id" extra and sent as the "invite_id" parameter to both the detail
	 * and the cancel request; 0 means the extra was absent, and it blocks cancelling.
	 */
	int inviterId;
	int isEnd;
	TextView rightText; // 取消邀约

	/**
	 * Starts empty and is replaced only when a response carries joinList.list, so a response
	 * without joinList reports no sign-ups on the first load.
	 */
	List<Person> persons = new ArrayList<Person>(); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_invite);

		inviterId = getIntent().getIntExtra("inviter_id", 0);
		// Must be read before bindViews, because bindViews sets the cancel button's visibility
		// from it.
		isEnd = getIntent().getIntExtra("is_end", 0); // 是否为活动结束的界面：0（否），1（是）
		bindViews();
		initViews();
	}

	private void bindViews() {
		sexLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		userPhoto = (CircleImageView) findViewById(R.id.own_photo);
		userPhoto.setOnClickListener(this);
		sexIcon = (ImageView) findViewById(R.id.iv_sex_invite);
		nameText = (TextView) findViewById(R.id.tv_name_invite);
		ageText = (TextView) findViewById(R.id.iv_age_invite);
		timeText = (TextView) findViewById(R.id.tv_time_invite);
		themeText = (TextView) findViewById(R.id.tv_main_invite);
		payText = (TextView) findViewById(R.id.tv_pay_invite);
		personStatusText = (TextView) findViewById(R.id.tv_person_invite);
		personNumText = (TextView) findViewById(R.id.tv_invite_personnum);
		titleText = (TextView) findViewById(R.id.titile_text);
		titleText.setText("我的酒局");
		rightText = (TextView) findViewById(R.id.titile_right_text);
		rightText.setText("取消");
		rightText.setTextColor(Color.WHITE);
		rightText.setOnClickListener(this);
		// With isEnd 1 the cancel text is hidden and with 0 it is shown; any other value keeps the
		// visibility from the layout.
		if (1 == isEnd) {
			rightText.setVisibility(View.GONE);
		}
		// 是否为已过期邀约（否：显示取消, 是：取消按钮不显示）
		if (isEnd == 0) {
			rightText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps only the date part and reorders it, so "Y-M-D h:m" becomes "M月D日/Y年". Input that does
	 * not split into exactly two space-separated parts, with a date of three dash-separated parts,
	 * yields an empty string.
	 */
	private String formatStartTime(String date) {
		StringBuffer strBuff = new StringBuffer();
		String[] ymd_hs = date.split(" "); // 切割成两个数组
		if (2 == ymd_hs.length) {
			String[] year_month_day = ymd_hs[0].split("-");
			if (3 == year_month_day.length) {
				String year = year_month_day[0];
				String month = year_month_day[1];
				String day = year_month_day[2];
				strBuff.append(month + "月" + day + "日");
				strBuff.append("/");
				strBuff.append(year + "年");
			}
		}
		return strBuff.toString();
	}

	public void initViews() {
		// The dialog must exist before loadInvite runs, since loadInvite shows it and
		// messageHandler dismisses it.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		joinListView = (ListView) findViewById(R.id.lv_join_list);
		titleLeftImage = (ImageView) findViewById(R.id.titile_left_imageview);
		titleLeftImage.setOnClickListener(this);
		// 加载邀约数据
		loadInvite();
	}

	/**
	 * 自定义handler
	 */
	public Handler messageHandler = new Handler() {
		// Runs on the thread that created the activity, so the worker threads' results reach the
		// views here. The result code travels in arg1, not in what.
		@Override
		public void handleMessage(Message msg) {
			// Every message, whether success or failure, ends the loading state started by
			// loadInvite or cancelInvite.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Message.obtain leaves arg1 at 0, which equals MSG_LOAD_OK, so a message the worker
			// never filled lands in that case with a null obj and only dismisses the dialog.
			switch (msg.arg1) {
			case MSG_LOAD_OK: // 加载成功
				ReleasedInvite result = (ReleasedInvite) msg.obj;
				if (result != null) {
					// Without joinList the header uses the invite-style icons and the date from
					// formatStartTime, and the list and its heading are hidden. The break below
					// then leaves the switch before the joiner path.
					if (null == result.joinList) {
						personNumText.setVisibility(View.GONE);
						joinListView.setVisibility(View.GONE);
						if (!StringUtils.isEmpty(result.user_img)) {
							ImageLoaderHelper.display(result.user_img,
									userPhoto, ImageLoaderHelper.buildOptions(R.drawable.ic_user_def,false));
						}
						// Sex 1 and 2 pick the male or female icon and background; any other value
						// leaves both untouched.
						if (1 == result.sex) {
							sexIcon.setBackgroundResource(R.drawable.ic_invite_man);
							sexLayout.setBackgroundResource(R.drawable.bg_button_blue_trans);
						} else if (2 == result.sex) {
							sexIcon.setBackgroundResource(R.drawable.ic_invite_woman);
							sexLayout.setBackgroundResource(R.drawable.bg_button_red_trans);
						}
						nameText.setText(result.user_name);
						ageText.setText(String.valueOf(result.age));
						timeText.setText(formatStartTime(result.start_time));
						themeText.setText(result.theme);

						// pay_type is a string code from "0" to "3"; any other value leaves the
						// label as it was.
						if ("0".equals(result.pay_type)) {
							payText.setText("我付");
						} else if ("1".equals(result.pay_type)) {
							payText.setText("AA制");
						} else if ("2".equals(result.pay_type)) {
							payText.setText("你付");
						} else if ("3".equals(result.pay_type)) {
							payText.setText("石头剪刀布");
						}
						// Exactly 8 shows "8人以上" and 0 shows the no-sign-up text; any other count
						// shows the number, so 3 gives "3人".
						if (persons.size() == 0) {
							personStatusText.setText("暂无人报名哦");
						} 
						else if(persons.size() == 8) {
							personStatusText.setText(persons.size()+"人以上");
						}else {
							personStatusText.setText(persons.size() + "人");
						}
					 	break; 
					}
					// If joinList exists but its list is null, nothing changes beyond the dialog
					// being dismissed.
					if (null != result.joinList.list) {
						// Replaces the shared list, so the status text and the adapter below use
						// this response's joiners.
						persons = result.joinList.list;
						
						if (!StringUtils.isEmpty(result.user_img)) {
							ImageLoaderHelper.display(result.user_img, userPhoto,
									ImageLoaderHelper.buildOptions(R.drawable.ic_user_def,false));
						}
						if(result.sex == 1) {
							sexIcon.setBackgroundResource(R.drawable.man);
							sexLayout.setBackgroundResource(R.drawable.bg_button_blue_trans);
						}
						else if(result.sex == 2){
							sexIcon.setBackgroundResource(R.drawable.girl);
							sexLayout.setBackgroundResource(R.drawable.bg_button_women_trans);
						}
						
						// The "赴约人" heading and the list are shown only when at least one person
						// has joined.
						if (persons.size() == 0) {
							personNumText.setVisibility(View.GONE);
							joinListView.setVisibility(View.GONE);
						} else {
							personNumText.setVisibility(View.VISIBLE);
							joinListView.setVisibility(View.VISIBLE);
							personNumText.setText("赴约人");
						}
						nameText.setText(result.user_name);
						ageText.setText(String.valueOf(result.age));
						// Cuts the start time at its last colon, so a time part of 19:30:00 shows
						// as 19:30.
						timeText.setText(result.start_time.substring(0, result.start_time.lastIndexOf(":")));
						if(!StringUtils.isEmpty(result.theme)){
							themeText.setText(result.theme.trim());
						}

						if ("0".equals(result.pay_type)) {
							payText.setText("我付");
						} else if ("1".equals(result.pay_type)) {
							payText.setText("AA制");
						} else if ("2".equals(result.pay_type)) {
							payText.setText("你付");
						} else if ("3".equals(result.pay_type)) {
							payText.setText("石头剪刀布");
						}
						if (persons.size() == 0) {
							personStatusText.setText("暂无人报名哦");
						} 
						else if(persons.size() == 8) {
							personStatusText.setText(persons.size()+"人以上");
						}else {
							// Here a count such as 3 reads "已有3人赴约" rather than the plain "3人"
							// used in the branch without joinList.
							personStatusText.setText("已有" + persons.size()
									+ "人赴约");
						}
						
						// The adapter receives the joiner list, the invite id, and the list and
						// heading views. It is built anew on each successful load from the current
						// persons.
						joinAdapter = new InviteReleaseAdapter(ReleasedInviteActivity.this, persons,inviterId,joinListView,personNumText);
						joinListView.setAdapter(joinAdapter);
						joinAdapter.notifyDataSetChanged();
					}
				}
				break;
			case MSG_ERROR:
				String errorMsg2 = (String) msg.obj;
				Toast.makeText(ReleasedInviteActivity.this, errorMsg2,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_EXCEPTION:
				((AppException) msg.obj).makeToast(ReleasedInviteActivity.this);
				break;
			case MSG_CANCEL_OK:
				Toast.makeText(ReleasedInviteActivity.this, "取消成功",
						Toast.LENGTH_SHORT).show();
				// A successful cancel closes the screen; the server's err_msg carried in obj is
				// not shown.
				finish();
				break;
			case MSG_CANCEL_FAIL:
				String errorMsg3 = (String) msg.obj;
				Toast.makeText(ReleasedInviteActivity.this, errorMsg3,
						Toast.LENGTH_SHORT).show();
				break;
			case ERR_CODE_NEED_LOGIN:
				String errorMsg1 = (String) msg.obj;
				Toast.makeText(ReleasedInviteActivity.this, errorMsg1,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};


	private void loadInvite() {
		// Without a network only the toast appears; no dialog is shown and no thread is started.
		if (NetUtil.isNetworkAvailable(this)) {
			loadingDialog.show();
			new Thread() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					try {
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("invite_id", inviterId);
						ReleasedInvite releasedInvite = new ReleasedInvite();
				        // The request gets a fresh ReleasedInvite along with its class, and when
				        // success is 1 the parsed invite comes back through getObject.
				        Result result = ApiHelper.requestInviteDetail(ReleasedInviteActivity.this,
				        		params, ApiUrls.RELEASED_INVITE_DETAIL,ReleasedInvite.class,releasedInvite);
						// A success with a null object leaves arg1 at 0 and obj null, which the
						// handler treats as an empty load.
						if (result.getSuccess() == 1) {
							ReleasedInvite releasedInvite1 = (ReleasedInvite) result.getObject();
							if (releasedInvite1 != null) {
								msg.arg1 = MSG_LOAD_OK;
								msg.obj = releasedInvite1;
							}
						}  else if(result.getErr_code() == ERR_CODE_NEED_LOGIN){
							msg.arg1 = ERR_CODE_NEED_LOGIN;
							msg.obj = result.getErr_msg();
						}  else {
							msg.obj = result.getErr_msg();
							msg.arg1 = MSG_ERROR;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.arg1 = MSG_EXCEPTION;
					}
					// Sent on every path, including after an exception, so the loading dialog is
					// dismissed.
					messageHandler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(ReleasedInviteActivity.this,
					R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_left_imageview:
			finishActivity(this);
			break;
		case R.id.own_photo://看我的卡片
			// Opens the card of the logged-in user, passing that user's id as a string under
			// "invite_user_id"; without a login it opens the login screen instead.
			if(VersionUtils.isLoggedIn()){
				Bundle bundle = new Bundle();
				bundle.putString("invite_user_id", VersionUtils.getLoginUser().user_id+"");
				Intent intent = new Intent(ReleasedInviteActivity.this, InviterCardingActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				startActivity(new Intent(ReleasedInviteActivity.this,UserLoginActivity.class));
			}
			break;
		case R.id.titile_right_text:
			showCancelDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载取消邀约的dialog
	 */
	public void showCancelDialog() {
		// Builds a confirmation dialog from view_judge_dialog. Touching outside does not close it,
		// so the user must pick a button or press back.
		final CustomDialog dialog = new CustomDialog(ReleasedInviteActivity.this,
				R.style.customDialogStyle);
		View view = LayoutInflater.from(ReleasedInviteActivity.this).inflate(
				R.layout.view_judge_dialog, null);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_line1 = (TextView) view.findViewById(R.id.dialog_line1);
		TextView dialog_line2 = (TextView) view.findViewById(R.id.dialog_line2);
		Button button_ok = (Button) view.findViewById(R.id.dialog_button_ok);
		Button button_cancel = (Button) view
				.findViewById(R.id.dialog_button_cancle);

		// The warning sentence is split across the title and the first line; the second line is
		// made visible but left empty.
		dialog_title.setText("真的要取消约酒么？记得提醒已经赴约");
		dialog_line1.setText("的小伙伴，他们还在等你");
		dialog_line2.setVisibility(View.VISIBLE);
		dialog_line2.setText("");
		button_ok.setText("确定");
		button_cancel.setText("取消");

		// 确定
		button_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog.isShowing()) {
					// 取消接口
					if (inviterId != 0) {
						cancelInvite(inviterId);
					}
					dialog.dismiss();
				}
			}
		});
		// 取消
		button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back closes the dialog and the whole activity; returning false leaves the key
				// event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					ReleasedInviteActivity.this.finish();
				}
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * 取消邀约接口
	 */
	private void cancelInvite(final int invite_base_id) {
		// Unlike loadInvite, there is no network check before the loading dialog is shown.
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				TreeMap<String, Object> params = new TreeMap<String, Object>();
				params.put("invite_id", invite_base_id);
				// Unlike the detail fetch, this builds a signed URL from the key-sorted TreeMap
				// parameters and parses the JSON reply directly.
				String url = NetUtil.buildSignedUrl(ReleasedInviteActivity.this,
						ApiUrls.CANCEL_INVITE, params);
				Message msg = Message.obtain();
				try {
					String json = NetUtil.doGet(url);
					// An empty reply leaves arg1 at 0, so the handler only dismisses the dialog
					// and the activity stays open.
					if (!StringUtils.isEmpty(json)) {
						JSONObject jsonStr = new JSONObject(json);
						// Both fields are required. If either is missing, getString or getInt
						// throws JSONException, which becomes an MSG_ERROR toast showing the
						// parser's message.
						String err_msg = jsonStr.getString("err_msg");
						int success = jsonStr.getInt("success");
						if (1 == success) {
							msg.obj = err_msg;
							msg.arg1 = MSG_CANCEL_OK;
						} else {
							msg.arg1 = MSG_CANCEL_FAIL;
							msg.obj = err_msg;
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.obj = e;
					msg.arg1 = MSG_EXCEPTION;
				} catch (JSONException e) {
					e.printStackTrace();
					msg.obj = e.getMessage();
					msg.arg1 = MSG_ERROR;
				}
				messageHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishActivity(this);
	}
}
