/*
 * Lets a user submit feedback text with an optional contact number, sends it to the server on a
 * background thread and reacts to the reply on the main thread. A tap on submit checks the
 * content, shows the loading dialog and calls submitFeedback. Its worker builds a signed URL,
 * issues a GET, parses the JSON reply and sends a Message to handler. The handler closes the
 * dialog and then does one of three things: it swaps to the success layout and starts the
 * countdown, opens the login page, or toasts the server's error. The countdown runnable and the
 * handler share countdown and successTextView, and the runnable reposts itself until it finishes
 * the activity.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.lordebex.raltebex.R;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：意见反馈页面
 *
 */
@SuppressLint("HandlerLeak")
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleTextView;
	Button submitButton;            // 提交反馈意见按钮
	LoadingDialog progressDialog;   // 加载框
	private ImageView backImageView;
	TextView faqTextView;
	EditText contentEdit;           // 反馈内容
	EditText phoneEdit;             // 用户提交的手机号
	LinearLayout successLayout;      // 反馈成功页面
	LinearLayout feedbackLayout;    // 反馈页面

	private TextView successTextView;
	/**
	 * Seconds shown on the success page, decremented once per tick; the activity finishes on the
	 * tick after it reaches 0.
	 */
	private int countdown = 3;
	/**
	 * Delay in milliseconds between countdown ticks.
	 */
	private int countdownDelay = 1000;

	/**
	 * Values for Message.what; MSG_ERROR is 0, the same value an obtained Message keeps when what
	 * is never set.
	 */
	protected static final int MSG_SUCCESS = 1;
	protected static final int MSG_LOGIN_REQUIRED = 4;
	protected static final int MSG_ERROR = 0;

	/**
	 * Created in a field initializer, so it binds to the main thread that builds the activity, and
	 * handleMessage runs there even though the submit worker sends the messages.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is closed before any branch, so every reply, success or not, ends
			// the spinner.
			if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
			}
			switch(msg.what){
			case MSG_SUCCESS: {
				Toast.makeText(FeedbackActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
				successLayout.setVisibility(View.VISIBLE);
				feedbackLayout.setVisibility(View.GONE);

				showSuccessCountdown();
				break;
			}
			// Reached for err_code 9001; the server's message is toasted, then the login page is
			// started.
			case MSG_LOGIN_REQUIRED: {
				String errorMsg = (String)msg.obj;
				Toast.makeText(FeedbackActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				startActivityAnimated(UserLoginActivity.class);

				break;
			}
			case MSG_ERROR: {
				String errorMsg = (String)msg.obj;
				Toast.makeText(FeedbackActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

				break;
			}
			}
		}

		private void showSuccessCountdown() {
			// Looked up here rather than in onCreate; the runnable writes to this field, so it
			// must be set before the first tick, which comes countdownDelay later.
			successTextView = (TextView)findViewById(R.id.tv_feedback_suc);
			handler.postDelayed(countdownRunnable, countdownDelay);

		}

	};

	Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// With countdown at 3 and a 1000 ms delay, ticks at 1, 2, 3 and 4 seconds show 3,
				// 2, 1 and 0, and the fifth tick sees -1 and finishes; reposting before setText
				// keeps the chain queued even if setText throws.
				if (countdown >= 0) {
					handler.postDelayed(this, countdownDelay);
					successTextView.setText(countdown +  "秒后自动返回");
				} else {
					finish();
				}

				countdown--;
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_feedback);
		submitButton = (Button) findViewById(R.id.but_advice_feedback);
		submitButton.setOnClickListener(this);  // 提交反馈意见按钮
		progressDialog = new LoadingDialog(this);  //加载框

		backImageView = (ImageView)findViewById(R.id.titile_left_imageview);
		backImageView.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.et_phone_feedback);
		contentEdit = (EditText) findViewById(R.id.et_content_feedback);
		faqTextView = (TextView) findViewById(R.id.titile_right_text);
		faqTextView.setOnClickListener(this);
		faqTextView.setText("常见问题");

		successLayout = (LinearLayout) findViewById(R.id.ll_feedback_suc);
		feedbackLayout = (LinearLayout) findViewById(R.id.ll_feedback);

		titleTextView = (TextView)findViewById(R.id.titile_text);
		titleTextView.setText("吐槽有礼");
	}

	protected void onResume() {
		super.onResume();
		if (appContext.isGuest()) {
			AppTrack.countViewWithTitle("FeedbackPage",
					"吐槽有礼页", null);
		} else {
			AppTrack.countViewWithTitle("FeedbackPage",
					"吐槽有礼页", "ozsru=" + appContext.getOzsru());
		}

	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.but_advice_feedback:      // 提交反馈意见按钮
			// Both fields are trimmed; only the content is required, so the phone may be sent
			// empty.
			String content = contentEdit.getText().toString().trim();
			String phone = phoneEdit.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(FeedbackActivity.this, "请输入反馈的内容", Toast.LENGTH_SHORT).show();
				return ;
			}
			submitFeedback(phone, content);

			break;

		case R.id.titile_left_imageview:
			finishActivity(this);
			break;

		case R.id.titile_right_text:
			// Opens the FAQ address in the web view page, passing isShowBottom as false.
			Bundle b = new Bundle();
			b.putString("web_url", ApiUrls.faqUrl);
			b.putBoolean("isShowBottom", false);
			appContext.startActivityWithBundle(this, WebViewActivity.class, b);

			break;
		default:
			break;
		}
	}

	/**
	 * Submit the feedback content.
	 * @param contact
	 * @param message
	 */
	private void submitFeedback(final String contact, final String message) {
		if (progressDialog != null) {
			progressDialog.show();
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				// TreeMap keeps the parameters in key order, contact before message, when they are
				// handed to buildSignedUrl.
				TreeMap<String, Object> params = new TreeMap<String, Object>();
				params.put("contact", contact);
				params.put("message", message);
				String url = NetUtil.buildSignedUrl(FeedbackActivity.this, ApiUrls.feedbackUrl, params);
				Message msg = Message.obtain();
				try {
					String json_feed = NetUtil.doGet(url);
					if(!StringUtils.isEmpty(json_feed)) {
						JSONObject jsonStr = new JSONObject(json_feed);
						// All three fields are read before success is checked, so a reply missing
						// any of them raises JSONException and ends in the generic failure toast.
						String err_msg = jsonStr.getString("err_msg");
						int err_code = jsonStr.getInt("err_code");
						int success = jsonStr.getInt("success");
						if(1 == success){
							msg.what = MSG_SUCCESS;
						}else if (err_code == 9001) {
							msg.what = MSG_LOGIN_REQUIRED;
							msg.obj = err_msg; // the handler toasts it before opening login
						} else {
							msg.what = MSG_ERROR;
							msg.obj = err_msg;
						}
					} else {
						// An empty reply leaves what at 0, which is MSG_ERROR, so this text is
						// toasted as an error.
						msg.obj = "提交失败，请稍后重试";
					}

					handler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = MSG_ERROR;
					msg.obj = "提交失败，请稍后重试";
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = MSG_ERROR;
					msg.obj = "提交失败，请稍后重试";
					handler.sendMessage(msg);
				}
			}
		}).start();

	}
	public void onBackPressed() {
		super.onBackPressed();
		finishActivity(this);
	}
}
