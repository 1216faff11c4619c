/*
 * Runs the first step of password recovery: the user enters an 11-character phone number, asks the
 * server to send a verification code, then submits the number and code to be checked. Each network
 * call runs on a new background thread that fills a Message and posts it to the shared handler,
 * which dismisses the loading dialog and updates the UI on the main thread. A successful check
 * opens UserPasswordSaveActivity for a result carrying the phone and code, and an OK result from
 * it is passed on to this activity's own caller. A 60-second Countdown keeps the code button
 * disabled between sends, and an SmsObserver on the SMS provider is given the handler and the code
 * field.
 */
package com.raltebex.client.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.a.a.AppTrack;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.SmsObserver;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.lordebex.raltebex.R;

import java.util.TreeMap;

/**
 * 找回密码 第一步页面
 */
public class UserPasswordCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for Message.what. Submit outcomes and code-request outcomes go through the same
     * handler, so all six must stay distinct.
     */
    private static final int MSG_SUBMIT_SUCCESS = 1;
    private static final int MSG_SUBMIT_FAILED = 0;
    private static final int MSG_SUBMIT_EXCEPTION = -1;
    private static final int MSG_CODE_SENT = 2;
    private static final int MSG_CODE_FAILED = 3;
    private static final int MSG_CODE_EXCEPTION = 4;
    private EditText phoneEditText;
    private EditText codeEditText;
    private Button codeButton;
    private Button submitButton;
    /**
     * A new Countdown is created on each successful code send. onDestroy cancels it so its ticks
     * stop touching the button once the activity is gone.
     */
    private Countdown countdown;
    private SmsObserver smsObserver;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_code);
        initViews();

    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);

        findViewById(R.id.titile_left_imageview).setOnClickListener(this);
        ((TextView) findViewById(R.id.titile_text)).setText(R.string.password_find);

        phoneEditText = (EditText) findViewById(R.id.et_user_phone);
        codeEditText = (EditText) findViewById(R.id.et_find_pwd_code);
        // LengthFilter(11) caps input at 11 characters, the same length that requestCode, submit
        // and PhoneTextWatcher test for.
        phoneEditText.setFilters(new InputFilter[]{StringUtils.getInputFilter(), new InputFilter.LengthFilter(11)});
        codeEditText.setFilters(new InputFilter[]{StringUtils.getInputFilter()});

        phoneEditText.addTextChangedListener(new PhoneTextWatcher());
        codeEditText.addTextChangedListener(new CodeTextWatcher());

        codeButton = (Button) findViewById(R.id.bt_code_findpwd);
        codeButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.bt_submit);
        submitButton.setOnClickListener(this);

        if (smsObserver == null) {
            smsObserver = new SmsObserver(this, handler, codeEditText);
        }
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(smsObserver);
        if (countdown != null) {
            countdown.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titile_left_imageview:
                finishActivity(this);
                break;
            case R.id.bt_code_findpwd:
                requestCode();
                break;
            case R.id.bt_submit:
                submit();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK closes this page, and the child's Intent, which holds the phone, is
        // forwarded unchanged to this page's caller. Any other result, such as backing out of the
        // second step, leaves this page open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finishActivity(this);
        }
    }

    /**
     * Checks that the trimmed phone is non-empty and exactly 11 characters and that a network is
     * available, then requests a code on a worker thread. A failing check shows a toast and
     * returns before the button is disabled or the dialog is shown.
     */
    private void requestCode() {
        if (StringUtils.isEmpty(phoneEditText.getText().toString().trim())) {
            DialogHelper.showToastRes(UserPasswordCodeActivity.this, R.string.phone_empty_hint);
            return;
        }
        if (phoneEditText.getText().toString().trim().length() != 11) {
            DialogHelper.showToastRes(UserPasswordCodeActivity.this, R.string.phone_error_hint);
            return;
        }
        if (!NetUtil.isNetworkAvailable(UserPasswordCodeActivity.this)) {
            DialogHelper.showToastRes(UserPasswordCodeActivity.this, R.string.network_not_connected);
            return;
        }

        // Disabled before the request so repeated taps do not send again. The handler re-enables
        // it on MSG_CODE_FAILED or MSG_CODE_EXCEPTION; on success the countdown keeps it disabled
        // until onFinish.
        codeButton.setClickable(false);
        // Each request gets its own map so keys from an earlier call are not sent again and no
        // running request shares it. TreeMap keeps the keys in sorted order.
        final TreeMap<String, Object> requestParams = new TreeMap<String, Object>();
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                // obtainMessage binds the message to handler, so sendMessage below delivers it to
                // handleMessage on the main thread, where views may be changed.
                Message msg = handler.obtainMessage();
                try {
                    requestParams.put("mobile", phoneEditText.getText().toString().trim());
                    requestParams.put("code", codeEditText.getText().toString().trim());
                    requestParams.put("type", 1);
                    Result result = ApiHelper.request(UserPasswordCodeActivity.this, requestParams, ApiUrls.FIND_PASSWORD_SEND_CODE, null);
                    // A success value of 1 means the code was sent. Otherwise a non-empty server
                    // message goes in obj for the toast, and the error code goes in arg1.
                    if (result.getSuccess() == 1) {
                        msg.what = MSG_CODE_SENT;
                    } else {
                        msg.what = MSG_CODE_FAILED;
                        if (!StringUtils.isEmpty(result.getErr_msg())) {
                            msg.obj = result.getErr_msg();
                        }
                        msg.arg1 = result.getErr_code();
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = MSG_CODE_EXCEPTION;
                    msg.obj = e;
                }
                // Sent on both the result path and the AppException path, so the handler dismisses
                // the loading dialog in either case.
                handler.sendMessage(msg);
            }

        }.start();

    }

    /**
     * Applies the same phone checks as requestCode and also requires a non-empty code, then asks
     * the server to verify the pair on a worker thread.
     */
    private void submit() {
        if (StringUtils.isEmpty(phoneEditText.getText().toString().trim())) {
            DialogHelper.showToastRes(UserPasswordCodeActivity.this, R.string.phone_empty_hint);
            return;
        }
        if (phoneEditText.getText().toString().trim().length() != 11) {
            DialogHelper.showToastRes(UserPasswordCodeActivity.this, R.string.phone_error_hint);
            return;
        }
        if (StringUtils.isEmpty(codeEditText.getText().toString().trim())) {
            DialogHelper.showToastRes(UserPasswordCodeActivity.this, R.string.code_empty_hint);
            return;
        }


        final TreeMap<String, Object> submitParams = new TreeMap<String, Object>();
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                // The fields are read on the worker thread, so the values sent are whatever the
                // fields hold when the thread runs.
                submitParams.put("mobile", phoneEditText.getText().toString().trim());
                submitParams.put("code", codeEditText.getText().toString().trim());
                try {
                    Result result = ApiHelper.request(UserPasswordCodeActivity.this, submitParams, ApiUrls.FIND_PASSWORD_CHECK_CODE, null);
                    if (result.getSuccess() == 1) {
                        msg.what = MSG_SUBMIT_SUCCESS;

                    } else {
                        msg.what = MSG_SUBMIT_FAILED;
                        if (!StringUtils.isEmpty(result.getErr_msg())) {
                            msg.obj = result.getErr_msg();
                        }
                        msg.arg1 = result.getErr_code();
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = MSG_SUBMIT_EXCEPTION;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }

        }.start();

    }

    /**
     * The Handler is built while the activity is constructed, so it uses the main thread's Looper.
     * Each result first dismisses the loading dialog, and msg.what then selects the reaction.
     * Returning false lets the plain Handler's empty handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case MSG_CODE_SENT:
                    countdown = new Countdown(60 * 1000, 1000);
                    countdown.start();
                    DialogHelper.showToastRes(UserPasswordCodeActivity.this, R.string.code_send_success_hint);
                    break;
                /**
                 * 请求验证码接口失败
                 */
                case MSG_CODE_FAILED:
                    codeButton.setClickable(true);
                    if (msg.obj != null) {
                        DialogHelper.showToast(UserPasswordCodeActivity.this, msg.obj.toString());
                    }
                    break;
                //请求接口抛出异常
                case MSG_CODE_EXCEPTION:
                    codeButton.setClickable(true);
                    if (msg.obj != null) {
                        ((AppException) msg.obj).makeToast(UserPasswordCodeActivity.this);
                    }
                    break;


                /**
                 * 提交接口成功
                 */
                case MSG_SUBMIT_SUCCESS:
                    // Passes the phone and code to the next step under the keys phone and
                    // pwd_code, which UserPasswordSaveActivity reads back from its extras.
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phoneEditText.getText().toString().trim());
                    bundle.putString("pwd_code", codeEditText.getText().toString().trim());
                    Intent intent = new Intent(UserPasswordCodeActivity.this, UserPasswordSaveActivity.class);
                    intent.putExtras(bundle);
                    // onActivityResult ignores this request code (1000) and looks only at the
                    // result code.
                    startActivityForResult(intent, 1000);
                    DialogHelper.animateNextPage(UserPasswordCodeActivity.this);
                    break;

                /**
                 * 提交接口异常 失败
                 */

                case MSG_SUBMIT_EXCEPTION:
                    // Submit failures only show a message. The fields keep their input, and the
                    // submit button is never disabled, so the user can retry.
                    if (msg.obj != null) {
                        ((AppException) msg.obj).makeToast(UserPasswordCodeActivity.this);
                    }
                    break;

                case MSG_SUBMIT_FAILED:
                    if (msg.obj != null) {
                        DialogHelper.showToast(UserPasswordCodeActivity.this, msg.obj.toString());
                    }
                    break;

            }
            return false;
        }
    });


    /**
     * 获取验证码倒计时
     */
    class Countdown extends CountDownTimer {

        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        /**
         * Once the 60 s have elapsed, makes the button clickable again and restores its label and
         * yellow styling.
         */
        @Override
        public void onFinish() {
            codeButton.setClickable(true);
            codeButton.setText(R.string.get_code);
            codeButton.setBackgroundResource(R.drawable.bg_yellow_white);
            codeButton.setTextColor(getResources().getColor(R.color.yellow));

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Reapplied on every tick, so if PhoneTextWatcher restyles the button during the
            // countdown, this overrides it within a second.
            codeButton.setClickable(false);
            codeButton.setBackgroundResource(R.drawable.bg_gray_white_unselect);
            codeButton.setTextColor(getResources().getColor(R.color.comm_assistbody));
            // Integer division truncates the remainder. For example, 59,400 ms left gives 59 and
            // shows 59秒.
            codeButton.setText(millisUntilFinished / 1000 + "秒");

        }


    }

    /**
     * Styles the code button yellow when the phone has exactly 11 characters and grey when it has
     * fewer; LengthFilter(11) prevents longer input. Only the style changes, not clickability, so
     * requestCode still does its own checks.
     */
    class PhoneTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() == 11) {
                codeButton.setBackgroundResource(R.drawable.bg_yellow_white);
                codeButton.setTextColor(getResources().getColor(R.color.yellow));
            } else if (s.length() < 11) {
                codeButton.setBackgroundResource(R.drawable.bg_gray_white_unselect);
                codeButton.setTextColor(getResources().getColor(R.color.comm_assistbody));
            }


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Styles the submit button red once any code is entered and grey when the field is empty. Only
     * the style changes; submit still rejects an empty code.
     */
    class CodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                submitButton.setBackgroundResource(R.drawable.common_button_red_select);
            } else {
                submitButton.setBackgroundResource(R.drawable.bg_button_gray_login);
            }
        }
    }

    /**
     * Refreshes appContext on every resume and reports a page view. The login id is passed as the
     * third argument only when a user id is present.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appContext = (AppContext) getApplicationContext();
        if (appContext.isUserIdNull()) {
            AppTrack.countViewWithTitle("ForgetPwdFirstPage", "找回密码第一步", null);
        } else {
            AppTrack.countViewWithTitle("ForgetPwdFirstPage", "找回密码第一步", "ozsru=" + appContext.getLoginId());
        }
    }
}
