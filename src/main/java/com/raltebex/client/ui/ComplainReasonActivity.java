/*
 * Lets the user pick a complaint reason for an order and submit it. onCreate reads the order id
 * from the intent extras, hides the message box and submit button, and starts loadRemarks on a
 * worker thread. Every network result comes back to the main thread as a Message to handler, which
 * builds the radio list or shows errors. Radio taps record the chosen remark in shared fields that
 * onClick checks before submitComplaint sends the order, the remark and the typed text. A
 * successful submit swaps the form for the success layout.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.adapter.BaseListAdapter2;
import com.raltebex.client.bean.RemarkList;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.lordebex.raltebex.R;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 投诉理由页
 *
 ****/
@SuppressLint("HandlerLeak")
public class ComplainReasonActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backImage;

	private TextView titleText;

	private TextView contentText;

	private EditText messageEdit;

	Button submitButton;

	private LinearLayout contentLayout;

	LinearLayout successLayout;

	LoadingDialog loadingDialog;

	/**
	 * Selection state written by the radio click listener and read by onClick and submitComplaint;
	 * isOtherReason is true only when the last reason in the list was picked.
	 */
	String remarkName = "";
	String remarkId = "";
	boolean isOtherReason = false;

	RemarkList remarkResult;
	/**
	 * Stays false until a radio is tapped; submit is refused while it is false, and getView
	 * compares a row's id with remarkId only once it is true.
	 */
	boolean hasSelectedReason = false;

	// message to return main thread
	protected static final int MSG_REMARKS_LOADED = 0;
	protected static final int MSG_LOAD_LOGIN_ERROR = 1;
	protected static final int MSG_LOAD_ERROR = 2;
	protected static final int MSG_APP_EXCEPTION = 3;
	protected static final int MSG_SUBMIT_SUCCESS = 4;
	protected static final int MSG_SUBMIT_LOGIN_ERROR = 5;
	protected static final int MSG_SUBMIT_ERROR = 6;
	protected static final int MSG_SHOW_CONTENT_MESSAGE = 7;

	String orderId = "";

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message ends a pending request, so the dialog is dismissed first; loadRemarks
			// never shows it, which is why isShowing guards the dismiss.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
				case MSG_REMARKS_LOADED:

					// The input and button stay invisible from onCreate until the reasons arrive,
					// so nothing can be submitted before there is a list to choose from.
					messageEdit.setVisibility(View.VISIBLE);
					submitButton.setVisibility(View.VISIBLE);

					List<RemarkList.RemarkInfo> remarks = (List<RemarkList.RemarkInfo>) msg.obj;
					ListView lv_cancelorder_reason = (ListView) findViewById(R.id.lv_complain_reason);

					BaseListAdapter2<RemarkList.RemarkInfo, ListView> jkdBaseAdapter = new BaseListAdapter2<RemarkList.RemarkInfo, ListView>(
							ComplainReasonActivity.this, remarks) {

						@Override
						public View getView(final int position, View convertView, ViewGroup parent) {
							// Each row is inflated fresh without reusing convertView, and its
							// radio is tagged with its position so the click listener can find
							// sibling radios in the ListView.
							View v = View.inflate(ComplainReasonActivity.this,
							                      R.layout.item_cancelorder_reason_list, null);
							RadioButton rb = (RadioButton) v.findViewById(R.id.rb_resaon);
							rb.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									hasSelectedReason = true;
									remarkId = remarks.get(position).remark_id;
									remarkName = remarks.get(position).remark_name;
									// Reset before the position check: with four reasons, tapping
									// position 3 sets isOtherReason, while positions 0 to 2 leave
									// it false even after an earlier tap on 3.
									isOtherReason = false;
									clearOtherSelections(position);
									// the last reason requires a written message
									if (position == (remarks.size() - 1))
										isOtherReason = true;
								}

								// Only rows currently attached to the ListView are found by tag;
								// rows scrolled out are re-bound by getView, where setChecked
								// restores their state from remarkId.
								private void clearOtherSelections(final int position) {
									for (int i = 0; i < remarks.size(); i++) {
										if (i != position) {
											RadioButton rb = (RadioButton) lv_cancelorder_reason.findViewWithTag("rb" + i);
											if (rb != null) {
												rb.setChecked(false);
											}
										}
									}

								}
							});
							rb.setTag("rb" + position);
							// Recomputes the checked state on every bind, so a re-created row
							// shows checked only for the recorded remarkId.
							rb.setChecked(hasSelectedReason && remarkId.equals(remarks.get(position).remark_id));
							rb.setText(remarks.get(position).remark_name);
							return v;
						}
					};
					lv_cancelorder_reason.setAdapter(jkdBaseAdapter);

					break;
				case MSG_LOAD_LOGIN_ERROR:
					String errorMsg4 = (String) msg.obj;
					Toast.makeText(ComplainReasonActivity.this, errorMsg4, Toast.LENGTH_SHORT).show();
					// A load that ends with err code 9001 shows the server text and opens the
					// login screen.
					startActivityAnimated(UserLoginActivity.class);
					break;
				case MSG_LOAD_ERROR:
					String errorMsg2 = (String) msg.obj;
					Toast.makeText(ComplainReasonActivity.this, errorMsg2, Toast.LENGTH_SHORT).show();
					break;

				case MSG_APP_EXCEPTION:
					AppException exception = (AppException) msg.obj;
					exception.makeToast(ComplainReasonActivity.this);

					break;
				case MSG_SUBMIT_SUCCESS:

					Toast.makeText(ComplainReasonActivity.this, "投诉成功!", Toast.LENGTH_SHORT).show();
					// Success hides the form and shows the success layout; the activity stays open
					// until the user leaves.
					contentLayout.setVisibility(View.GONE);
					successLayout.setVisibility(View.VISIBLE);
					break;
				case MSG_SUBMIT_LOGIN_ERROR:
					String errorMsg1 = (String) msg.obj;
					Toast.makeText(ComplainReasonActivity.this, errorMsg1, Toast.LENGTH_SHORT).show();
					startActivityAnimated(UserLoginActivity.class);
					break;
				case MSG_SUBMIT_ERROR:
					String errorMsg = (String) msg.obj;
					Toast.makeText(ComplainReasonActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					break;
				// Sent when the remark load returns err code 9015: the form is replaced by the
				// success layout, and the server message replaces contentText only if it is
				// non-empty.
				case MSG_SHOW_CONTENT_MESSAGE:
					String msgStr = (String) msg.obj;
					contentLayout.setVisibility(View.GONE);
					successLayout.setVisibility(View.VISIBLE);
					if (!StringUtils.isEmpty(msgStr)) {
						contentText.setText(msgStr);
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_reason);

		submitButton = (Button) findViewById(R.id.but_complain_message);
		submitButton.setOnClickListener(this);

		contentLayout = (LinearLayout) findViewById(R.id.ll_complain_content);
		contentText = (TextView) findViewById(R.id.tv_complain_content);
		successLayout = (LinearLayout) findViewById(R.id.ll_complain_suc);
		messageEdit = (EditText) findViewById(R.id.complain_message);

		loadingDialog = new LoadingDialog(this);

		backImage = (ImageView) findViewById(R.id.titile_left_imageview);
		backImage.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.titile_text);
		titleText.setText("投诉");

		messageEdit.setVisibility(View.INVISIBLE);
		submitButton.setVisibility(View.INVISIBLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras orderId stays empty and is still sent with both requests.
			orderId = (String) bundle.getCharSequence("orderid");
		}

		loadRemarks();
	}

	private void loadRemarks() {
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				try {
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("order_id", orderId);
					map.put("remark_type", "6");
					// Runs off the main thread because ApiHelper.request blocks; the Message
					// carries the remark list, an error string or the AppException to handler.
					Result result = ApiHelper.request(ComplainReasonActivity.this, map, ApiUrls.REMARK_LIST_URL, RemarkList.class);
					if (result.getSuccess() == 1) {
						remarkResult = (RemarkList) result.getObject();
						// A success flag with no parsed object is reported as a load error rather
						// than as an empty list.
						if (remarkResult != null) {
							msg.what = MSG_REMARKS_LOADED;
							msg.obj = remarkResult.remarkList;

						} else {
							msg.what = MSG_LOAD_ERROR;
							msg.obj = "数据解析异常";
						}
					} else {
						if (result.getErr_code() == 9001) {
							msg.what = MSG_LOAD_LOGIN_ERROR;
							msg.obj = result.getErr_msg();
						} else if (result.getErr_code() == 9015) {
							msg.what = MSG_SHOW_CONTENT_MESSAGE;
							msg.obj = result.getErr_msg();
						} else {
							msg.obj = result.getErr_msg();
							msg.what = MSG_LOAD_ERROR;
						}
					}

				} catch (AppException e) {
					msg.obj = e;
					msg.what = MSG_APP_EXCEPTION;

				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (appContext.isGuest()) {
			com.a.a.AppTrack.countViewWithTitle("ComplainPage","投诉页",null);
		} else {
			com.a.a.AppTrack.countViewWithTitle("ComplainPage","投诉页","ozsru="+ appContext.getLoginId());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.titile_left_imageview:
				finishActivity(this);
				break;
			case R.id.but_complain_message:
				// Submit needs a selected reason, and for the last reason also non-empty text; any
				// other reason sends whatever text was typed, possibly none.
				if (!hasSelectedReason) {
					Toast.makeText(this, "请选择投诉原因", Toast.LENGTH_SHORT).show();
					return;
				} else if (isOtherReason && StringUtils.isEmpty(messageEdit.getText().toString())) {
					Toast.makeText(this, "请填写投诉原因", Toast.LENGTH_SHORT).show();
					return;
				}
				submitComplaint();
				break;
		}
	}

	private void submitComplaint() {
		// The network check comes before the dialog is shown, so an offline tap only toasts and
		// leaves the form unchanged.
		if (NetUtil.isNetworkAvailable(this)) {
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("order_id", orderId);
					map.put("remark_id", remarkId);
					map.put("reason", messageEdit.getText().toString().trim());
					// The complaint goes out as a signed GET built by NetUtil rather than through
					// ApiHelper, so the reply JSON is parsed here by hand.
					String url = NetUtil.buildSignedUrl(ComplainReasonActivity.this, ApiUrls.COMPLAIN_SUBMIT_URL, map);
					Message msg = Message.obtain();
					try {
						String json_feed = NetUtil.doGet(url);
						if (!StringUtils.isEmpty(json_feed)) {
							JSONObject jsonStr = new JSONObject(json_feed);
							// getString and getInt throw JSONException when a key is missing,
							// which ends in the same parse-error message as an empty body.
							String err_msg = jsonStr.getString("err_msg");
							int err_code = jsonStr.getInt("err_code");
							int success = jsonStr.getInt("success");
							// success is checked first, so err_code matters only on failure; 9001
							// routes to login and any other code just toasts err_msg.
							if (1 == success) {
								msg.what = MSG_SUBMIT_SUCCESS;
							} else if (err_code == 9001) {
								msg.what = MSG_SUBMIT_LOGIN_ERROR;
								msg.obj = err_msg;
							} else {
								msg.what = MSG_SUBMIT_ERROR;
								msg.obj = err_msg;
							}
						} else {
							msg.what = MSG_SUBMIT_ERROR;
							msg.obj = "数据解析异常";
						}

					} catch (AppException | JSONException e) {
						msg.what = MSG_SUBMIT_ERROR;
						msg.obj = "数据解析异常";
					}
					handler.sendMessage(msg);
				}
			}).start();
		} else {
			Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishActivity(this);
	}
}
