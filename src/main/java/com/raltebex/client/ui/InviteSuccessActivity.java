/*
 * Shows the summary of a freshly sent drinking invite and offers ways to spread it. populateViews
 * copies the time, address, payment, head count, hint, invite id and image paths from the intent
 * into fields and views, and those fields feed every share text and URL built later. Taps open the
 * invite detail, open a share sheet for SMS, WeChat, Sina Weibo or QQ, pass a prepared bundle to
 * DialogHelper's share dialog, or close the whole flow. showShareDialog builds the sheet and
 * stores it in shareDialog. Each share target uses a local bitmap when a local path exists and a
 * remote image URL otherwise.
 */
package com.raltebex.client.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ImageUtils;
import com.raltebex.client.comm.ShareHelper;
import com.raltebex.client.view.CustomDialog;
import com.lordebex.raltebex.R;

/**
 * 功能描述：约酒令发送成功页
 *
 */
public class InviteSuccessActivity extends BaseActivity implements View.OnClickListener {
	private Button inviteFriendButton;   //邀请好友按钮
	private Button inviteShareButton;   //分享朋友圈
	private TextView titleTextView;      //标题
	private TextView timeView;         //时间
	private TextView addressView;      //地址
	private TextView paymentView;      //收费方式
	private TextView personNumView;    //人数
	private TextView mainHintView;     //说明
	private TextView rightTextView;
	private RelativeLayout sendLayout;
	private String mainHint;           //说明
	private String time;               //时间
	private String address;            //地址
	private TextView dialogTitleView;
	private Button cancelButton;
	/**
	 * Head count that the page labels as open-ended.
	 */
	private static final int PERSON_NUM_THRESHOLD = 8;
	/**
	 * Invite id from the intent, 0 when absent; it ends every detail and share URL.
	 */
	private int inviteId;
	/**
	 * Server-relative path; the share code prefixes it with ApiUrls.imageBaseUrl.
	 */
	private String imagePath;          //分享图片URL
	/**
	 * When non-empty, the share targets load a bitmap from this path instead of using the remote
	 * URL.
	 */
	private String localImagePath;    //本地分享图片
	/**
	 * Holds the latest sheet built by showShareDialog so the moments-share branch can close it.
	 */
	CustomDialog shareDialog;
	CustomDialog inviteDialog;


	private Handler handler = new Handler(new Handler.Callback() { // 消息处理

		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_invite_success);


		populateViews();
	}

	public void populateViews() {
		// Missing int extras fall back to 0 and missing strings to null; the strings go into the
		// views as they are.
		inviteId = getIntent().getIntExtra("invite_id", 0);            //约酒令id
		localImagePath = getIntent().getStringExtra("invite_success_local_image");   //本地分享图片
		imagePath = getIntent().getStringExtra("invite_success_image");              //分享图片URL
		time = getIntent().getStringExtra("invite_time");                            //时间
		address = getIntent().getStringExtra("invite_address");	                   //地址
		String paymentWay = getIntent().getStringExtra("paymentWay");                //收费方式
		int personNum = getIntent().getIntExtra("personNum", 0);                     //人数
		mainHint = getIntent().getStringExtra("mainHint");                           //说明
		sendLayout = (RelativeLayout) findViewById(R.id.rl_invite_send);
		sendLayout.setOnClickListener(this);
		mainHintView = (TextView) findViewById(R.id.tv_mian_invite);
		timeView = (TextView) findViewById(R.id.tv_time_invite);
		addressView = (TextView) findViewById(R.id.tv_address_invite);
		paymentView = (TextView) findViewById(R.id.tv_pay_invite);
		personNumView = (TextView) findViewById(R.id.tv_person_invite);

		titleTextView = (TextView) findViewById(R.id.titile_text);
		rightTextView = (TextView) findViewById(R.id.titile_right_text);
		inviteFriendButton = (Button) findViewById(R.id.but_invite_friend);   //邀请好友
		inviteShareButton = (Button) findViewById(R.id.but_invite_share);     //分享朋友圈

		inviteFriendButton.setOnClickListener(this);
		inviteShareButton.setOnClickListener(this);
		rightTextView.setOnClickListener(this);

		titleTextView.setText("约酒令发送成功");
		rightTextView.setText("完成");

		mainHintView.setText(mainHint);
		timeView.setText(time);
		addressView.setText(address);
		paymentView.setText(paymentWay);
		// A count of 8 reads "8人以上" (8 or more); any other count, such as 5, reads "5人".
		if (PERSON_NUM_THRESHOLD == personNum) {
			personNumView.setText(String.valueOf(personNum) + "人以上");
		} else {
			personNumView.setText(String.valueOf(personNum) + "人");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppTrack.countViewWithTitle("PublishInviteSuccessPage", "发布约酒成功页",
				"ozsru=" + appContext.getOzsru());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.rl_invite_send:                         //跳转约酒令详情
			// Opens the detail page for this invite without finishing this page, then applies
			// DialogHelper's page transition.
			Intent i = new Intent(this, InviteDetailActivity.class);
			i.putExtra("invite_id", inviteId);
			startActivity(i);
			DialogHelper.animateNextPage(this);
			break;

		case R.id.but_invite_friend:                       //邀请好友

			// Builds and shows a fresh share sheet on every tap, titled 邀请好友.
			showShareDialog("邀请好友");

			if (inviteDialog != null && inviteDialog.isShowing()) {
				inviteDialog.dismiss();
			}

			break;

		case R.id.but_invite_share:                            //分享朋友圈
			Bundle b1 = new Bundle();
			// Title and content carry the same sentence built from the hint, time and address; the
			// web URL points at this invite's page on webBaseUrl, e.g. id 12 gives
			// "/invite/view/12".
			b1.putString("title", "亲，我正在用【畅饮通】发起一个" + mainHint + "的酒局," + time + "在" + address + ",一定要来哟！");
			b1.putString("content", "亲，我正在用【畅饮通】发起一个" + mainHint + "的酒局," + time + "在" + address + ",一定要来哟！");
			b1.putString("image_path", ApiUrls.imageBaseUrl + imagePath);
			b1.putString("web_url", ApiUrls.webBaseUrl + "/invite/view/" + inviteId);


			/*获取本地bitmap*/
			Bitmap b = ImageUtils.loadLocalBitmap(localImagePath, this);
			// The bundle and the bitmap loaded from localImagePath go together to DialogHelper's
			// share dialog.
			DialogHelper.showShareDialog(this, b1, b);

			// Closes any sheet left open from the invite-friend button.
			if (shareDialog != null && shareDialog.isShowing()) {
				shareDialog.dismiss();
			}

			break;

		case R.id.titile_right_text:               //完成
			// Closes every activity AppManager tracks except AddInviteActivity, then this one,
			// ending the invite flow.
			AppManager.getInstance().finishAllExcept(AddInviteActivity.class);
			finish();
			DialogHelper.animateNextPage(this);

			break;

		default:
			break;

		}
	}

	/**
	 * 功能描叙：分享对话框界面
	 *
	 * @param title
	 */
	public void showShareDialog(String title) {
		// A new dialog is created on every call; the previous one is not reused.
		final CustomDialog dialog = new CustomDialog(this, R.style.customDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.view_common_dialog, null);
		ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(this);
		cancelButton = (Button) view.findViewById(R.id.but_cancel_invite);
		dialogTitleView = (TextView) view.findViewById(R.id.tv_share_text);
		dialogTitleView.setText(title);

		((Button) view.findViewById(R.id.but_button1)).setVisibility(View.GONE);
		((ImageView) view.findViewById(R.id.iv_image1)).setImageResource(R.drawable.ic_share_book);
		((ImageView) view.findViewById(R.id.iv_image2)).setImageResource(R.drawable.ic_share_wxin);
		((ImageView) view.findViewById(R.id.iv_image3)).setImageResource(R.drawable.ic_share_sina);
		((ImageView) view.findViewById(R.id.iv_image4)).setImageResource(R.drawable.ic_qq_btn);

		((TextView) view.findViewById(R.id.tv_text1)).setText(R.string.phonebook);
		((TextView) view.findViewById(R.id.tv_text2)).setText(R.string.weixin);
		((TextView) view.findViewById(R.id.tv_text3)).setText(R.string.sinafriend);
		((TextView) view.findViewById(R.id.tv_text4)).setText(R.string.qqfridend);

		LinearLayout ll_share_img = (LinearLayout) view.findViewById(R.id.ll_share_img);

		Rect rect = new Rect();
		View viewSize = view.findViewById(R.id.dialog_phone_judge);
		viewSize.getWindowVisibleDisplayFrame(rect);

		// The cancel button spans the width (-1 is MATCH_PARENT) and is 45 dp high, with 30 dp
		// side margins and a 40 dp top margin, placed below the icon row; dipToPx converts each
		// size to pixels for this screen.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, DialogHelper.dipToPx(this, 45));
		lp.leftMargin = DialogHelper.dipToPx(this, 30);
		lp.rightMargin = DialogHelper.dipToPx(this, 30);
		lp.topMargin = DialogHelper.dipToPx(this, 40);
		lp.addRule(RelativeLayout.BELOW, ll_share_img.getId());

		cancelButton.setLayoutParams(lp);

		/* 短信分享 */
		view.findViewById(R.id.ll_layout1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 短信
						try {
							// smsto: with no number opens the SMS composer with no recipient, and
							// sms_body pre-fills the invite sentence; if no app handles it, a
							// toast is shown instead.
							Uri uri = Uri.parse("smsto:");
							Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
							intent.putExtra("sms_body", "亲，我正在用【畅饮通】发起一个" + mainHint + "的酒局," + time + "在" + address + ",一定要来哟！");

							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(InviteSuccessActivity.this, "wuwu~没有找到对应的应用市场",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

		// Only dismisses the sheet; nothing is shared.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		/* 微信分享 */
		view.findViewById(R.id.ll_layout2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 微信
						Bitmap image_native = null;
						String image_path = "";
						// Exactly one image source is set: the bitmap from localImagePath when
						// that path is non-empty, otherwise the remote URL, leaving the other null
						// or empty.
						if (!TextUtils.isEmpty(localImagePath)) {
							image_native = ImageUtils.loadLocalBitmap(localImagePath, InviteSuccessActivity.this);
						} else {
							image_path = ApiUrls.imageBaseUrl + imagePath;
						}

						// Title and content both end with the share link on shareBaseUrl, while
						// web_url uses webBaseUrl; both links end with the invite id.
						String title = "亲，我正在用【畅饮通】发起一个"
								+ mainHint + "的酒局," + time + "在" + address + ",一定要来哟！"
								+ ApiUrls.shareBaseUrl + "/invite/view/" + inviteId;
						String content = "亲，我正在用【畅饮通】发起一个"
								+ mainHint + "的酒局," + time + "在" + address + ",一定要来哟！"
								+ ApiUrls.shareBaseUrl + "/invite/view/" + inviteId;
						String web_url = ApiUrls.webBaseUrl + "/invite/view/" + inviteId;
						ShareHelper.getInstance(InviteSuccessActivity.this).shareToWeixin(title, content, image_path, image_native, web_url);
					}
				});

		/* 新浪微博分享 */
		view.findViewById(R.id.ll_layout3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 新浪
						Bitmap image_native = null;
						String image_path = "";
						if (!TextUtils.isEmpty(localImagePath)) {
							image_native = ImageUtils.loadLocalBitmap(localImagePath, InviteSuccessActivity.this);
						} else {
							image_path = ApiUrls.imageBaseUrl + imagePath;
						}
						// Weibo takes a single text, which carries the share link, plus the same
						// image choice and web URL as the other targets.
						String content = "亲，我正在用【畅饮通】发起一个" + mainHint + "的酒局," + time + "在" + address + ",一定要来哟！" + ApiUrls.shareBaseUrl + "/invite/view/" + inviteId;
						String web_url = ApiUrls.webBaseUrl + "/invite/view/" + inviteId;
						ShareHelper.getInstance(InviteSuccessActivity.this).shareToSina(content, image_path, image_native, web_url);
					}

				});

		/* QQ分享 */
		view.findViewById(R.id.ll_layout4).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// QQ
						Bitmap image_native = null;
						String image_path = "";
						if (!TextUtils.isEmpty(localImagePath)) {
							image_native = ImageUtils.loadLocalBitmap(localImagePath, InviteSuccessActivity.this);
						} else {
							image_path = ApiUrls.imageBaseUrl + imagePath;
						}
						String title = "亲，我正在用【畅饮通】发起一个"
								+ mainHint + "的酒局," + time + "在" + address + ",一定要来哟！"
								+ ApiUrls.shareBaseUrl + "/invite/view/" + inviteId;
						String content = "亲，我正在用【畅饮通】发起一个"
								+ mainHint + "的酒局," + time + "在" + address + ",一定要来哟！"
								+ ApiUrls.shareBaseUrl + "/invite/view/" + inviteId;
						String web_url = ApiUrls.webBaseUrl + "/invite/view/" + inviteId;

						// QQ gets the same title, content, image choice and URL as WeChat.
						ShareHelper.getInstance(InviteSuccessActivity.this).shareToQQ(title, content, image_path, image_native, web_url);
					}
				});

		dialog.setContentView(view);
		// Stored so the moments-share branch in onClick can dismiss it.
		shareDialog = dialog;
		// Animations are set before show so the opening transition uses them.
		dialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
		dialog.show();

		// Stretched to the screen width and full height; touches that no child consumes reach the
		// root view's listener below.
		dialog.getWindow().setLayout(screenInfo.getScreenWidth(),
				RelativeLayout.LayoutParams.MATCH_PARENT);

		view.setFocusableInTouchMode(true);
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Any touch reaching the root view dismisses the sheet and is consumed; once the
				// sheet is gone, touches pass on.
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
					return true;
				}

				return false;
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
