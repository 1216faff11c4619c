/*
 * Runs the screen that binds a mobile number to the user's account in two server calls: requesting
 * a verification code, then submitting the number and code. Each call validates the fields on the
 * UI thread, then runs ApiHelper.request on a new background thread and posts the outcome as a
 * Message to the handler field. The handler dismisses the loading dialog, then starts the
 * 60-second resend countdown, shows errors, or saves the returned User and closes the screen. The
 * two text watchers only restyle the buttons, and an SmsObserver watching the SMS provider is
 * registered on create and unregistered on destroy.
 */
package com.raltebex.client.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.User;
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
 *
 * @Description:手机绑定
 */
public class UserPhoneBindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown before each request thread starts and dismissed at the top of every handler callback,
     * so each request outcome closes it.
     */
    private LoadingDialog loadingDialog;
    private AppContext appContext;

    /**
     * Values for Message.what that the background threads send and the handler switches on; they
     * only need to be distinct from one another.
     */
    private final static int MSG_CODE_EXCEPTION = 4;
    private final static int MSG_CODE_FAIL = 3;
    private final static int MSG_CODE_SUCCESS = 2;
    private final static int MSG_BIND_SUCCESS = 1;
    private final static int MSG_BIND_FAIL = 0;
    private final static int MSG_BIND_EXCEPTION = -1;

    private EditText phoneEditText;
    private EditText codeEditText;
    private Button getCodeButton;
    private Button bindButton;
    /**
     * Created anew on each successful code request; onDestroy cancels the latest one so no tick
     * touches the button after the screen is gone.
     */
    private CodeCountDownTimer countDownTimer;
    /**
     * One map is shared by both requests: it is cleared before each new request and filled inside
     * the worker thread, so it holds only the keys of the latest call.
     */
    private TreeMap<String, Object> requestParams;
    /**
     * Gets the same handler and code field as this screen; the null check in initViews stops a
     * second instance from being created.
     */
    private SmsObserver smsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_phone_bind);
        initViews();
    }

    /**
     * Must run after setContentView, because every findViewById here looks up a view in
     * activity_user_phone_bind.
     */
    private void initViews(){
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        appContext = (AppContext) getApplicationContext();

        findViewById(R.id.titile_left_imageview).setOnClickListener(this);
        ((TextView)findViewById(R.id.titile_text)).setText(R.string.bind_phone);
        getCodeButton = (Button) findViewById(R.id.bt_code_bind);
        getCodeButton.setOnClickListener(this);

        phoneEditText = (EditText) findViewById(R.id.et_phone_bind);
        codeEditText = (EditText) findViewById(R.id.et_code_bind);

        // LengthFilter(11) caps the phone field at 11 characters, which matches the exact length
        // of 11 that requestCode and bindPhone require.
        phoneEditText.setFilters(new InputFilter[]{StringUtils.getInputFilter(),new InputFilter.LengthFilter(11)});
        codeEditText.setFilters(new InputFilter[]{StringUtils.getInputFilter()});

        phoneEditText.addTextChangedListener(new PhoneTextWatcher());
        codeEditText.addTextChangedListener(new CodeTextWatcher());

        bindButton = (Button) findViewById(R.id.bt_bind);
        bindButton.setOnClickListener(this);

        if(smsObserver == null){
            smsObserver = new SmsObserver(this, handler,codeEditText);
        }
        getContentResolver().registerContentObserver(Uri.parse("content://sms/") , true, smsObserver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titile_left_imageview:
                finishActivity(this);
                break;
            case R.id.bt_code_bind:
                requestCode();//获取验证码
                break;
            case R.id.bt_bind:
                bindPhone();//绑定
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity(this);
    }

    /**
     * Undoes the observer registration from initViews and stops any running countdown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(smsObserver != null){
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    /**
     * 获取验证码
     */
    private void requestCode() {
        // The number is trimmed before both checks, so whitespace alone counts as empty, and "
        // 1234567890 " with 10 real digits fails the length check.
        if(StringUtils.isEmpty(phoneEditText.getText().toString().trim())){
            DialogHelper.showToastRes(this, R.string.phone_empty_hint);
        }else if(!(phoneEditText.getText().toString().trim().length() == 11)){
            DialogHelper.showToastRes(this, R.string.phone_error_hint);
        }else{
            if(!NetUtil.isNetworkAvailable(this)){
                DialogHelper.showToastRes(this, R.string.network_not_connected);
            }else{
                if (requestParams == null) {
                    requestParams = new TreeMap<String, Object>();
                } else {
                    requestParams.clear();
                }
                // Locked before the call so a second tap cannot start a parallel request; it is
                // unlocked again only by the fail and exception branches or by the countdown's
                // onFinish.
                getCodeButton.setClickable(false);
                loadingDialog.show();
                new Thread(){
                    @Override
                    public void run() {
                        // The message is taken from the handler here, so every branch below only
                        // sets what, obj or arg1 before the single sendMessage at the end.
                        Message msg = handler.obtainMessage();
                        requestParams.put("mobile", phoneEditText.getText().toString().trim());
                        try {
                            Result res = ApiHelper.request(UserPhoneBindActivity.this, requestParams, ApiUrls.URL_GET_BIND_CODE, null);
                            // Only a success value of exactly 1 counts as sent; any other value
                            // goes to the failure branch.
                            if (res.getSuccess() == 1) {
                                msg.what = MSG_CODE_SUCCESS;
                            } else {
                                msg.what = MSG_CODE_FAIL;
                                // obj is left null when the server sends no message, and the
                                // handler then shows nothing for this failure.
                                if(!TextUtils.isEmpty(res.getErr_msg())){
                                    msg.obj = res.getErr_msg();
                                }
                                msg.arg1 = res.getErr_code();
                            }
                        } catch (AppException e) {
                            e.printStackTrace();
                            // The exception itself rides in obj so the handler can call its
                            // makeToast on the UI thread.
                            msg.what = MSG_CODE_EXCEPTION;
                            msg.obj = e;
                        }
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        }
    }

    /**
     * 手机绑定
     */
    private void bindPhone() {
        // Runs the same phone checks as requestCode, then also requires a non-blank code; the bind
        // button is never disabled, so a repeated tap starts another request.
        if(StringUtils.isEmpty(phoneEditText.getText().toString().trim())){
            DialogHelper.showToastRes(this, R.string.phone_empty_hint);
        }else if (!(phoneEditText.getText().toString().trim().length() == 11)) {
            DialogHelper.showToastRes(this,R.string.phone_error_hint);
        }else if (StringUtils.isEmpty(codeEditText.getText().toString().trim())) {
            DialogHelper.showToastRes(this,R.string.code_empty_hint);
        }else{
            if(!NetUtil.isNetworkAvailable(this)){
                DialogHelper.showToastRes(this, R.string.network_not_connected);
            }else{
                if (requestParams == null) {
                    requestParams = new TreeMap<String, Object>();
                } else {
                    requestParams.clear();
                }
                loadingDialog.show();
                new Thread(){
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        requestParams.put("mobile", phoneEditText.getText().toString().trim());
                        requestParams.put("code", codeEditText.getText().toString().trim());
                        requestParams.put("ip", "");
                        try {
                            // Passing User.class tells the helper what type to build for the
                            // result object, which the success branch hands to the handler.
                            Result res = ApiHelper.request(UserPhoneBindActivity.this, requestParams, ApiUrls.URL_BIND_PHONE, User.class);
                            if (res.getSuccess() == 1) {
                                msg.what = MSG_BIND_SUCCESS;
                                // The handler saves this object to AppContext only when it is not
                                // null, but it finishes the screen in either case.
                                msg.obj = res.getObject();
                            } else {
                                msg.what = MSG_BIND_FAIL;
                                if(!StringUtils.isEmpty(res.getErr_msg())){
                                    msg.obj = res.getErr_msg();
                                }
                                msg.arg1 = res.getErr_code();
                            }
                        } catch (AppException e) {
                            e.printStackTrace();
                            msg.obj = e;
                            msg.what = MSG_BIND_EXCEPTION;
                        }
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        }
    }

    /**
     * 倒计时
     *
     */
    class CodeCountDownTimer extends CountDownTimer {

        /**
         * Both values are in milliseconds; the handler builds it with 60000 and 1000, so it runs
         * for one minute and ticks about once a second.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Returns the button to its enabled text and yellow style, which allows a new code
            // request.
            getCodeButton.setClickable(true);
            getCodeButton.setText(R.string.get_code);
            getCodeButton.setBackgroundResource(R.drawable.bg_yellow_white);
            getCodeButton.setTextColor(getResources().getColor(R.color.yellow));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Reapplies the locked gray style on every tick, because PhoneTextWatcher can turn the
            // button yellow while the countdown is still running.
            getCodeButton.setClickable(false);
            getCodeButton.setBackgroundResource(R.drawable.bg_gray_white_unselect);
            getCodeButton.setTextColor(getResources().getColor(R.color.comm_assistbody));
            // Integer division truncates, so 45,300 ms left shows as "45秒" and anything under 1000
            // ms shows "0秒".
            getCodeButton.setText((millisUntilFinished / 1000) + "秒");
        }
    }

    class PhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Changes only the look of the code button and never its clickability. A length of
            // exactly 11 turns it yellow, a shorter length turns it gray, and a longer length
            // cannot occur because of the LengthFilter.
            if (s.length() == 11) {
                getCodeButton.setBackgroundResource(R.drawable.bg_yellow_white);
                getCodeButton.setTextColor(getResources().getColor(R.color.yellow));
            } else if (s.length() < 11) {
                getCodeButton.setBackgroundResource(R.drawable.bg_gray_white_unselect);
                getCodeButton.setTextColor(getResources().getColor(R.color.comm_assistbody));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    class CodeTextWatcher implements TextWatcher {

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
            // Turns the bind button red once the code field has any character, including spaces,
            // although bindPhone trims the code before checking it.
            if (s.length() > 0) {
                bindButton.setBackgroundResource(R.drawable.common_button_red_select);
            } else {
                bindButton.setBackgroundResource(R.drawable.bg_button_gray_login);
            }
        }
    }

    /**
     * Built with the default Handler constructor during field setup, so it is bound to the main
     * thread's looper and its callbacks can safely touch views and dialogs.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("deprecation")
        @Override
        public boolean handleMessage(Message msg) {
            // Runs before the switch, so the dialog closes for every message type, including ones
            // with no matching case.
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case MSG_BIND_SUCCESS://绑定成功
                    if(msg.obj != null){
                        appContext.saveUser((User)msg.obj);
                    }
                    finish();
                    break;
                case MSG_BIND_FAIL:
                    if(msg.obj != null){
                        DialogHelper.showToast(UserPhoneBindActivity.this, msg.obj.toString());
                    }
                    break;
                case MSG_CODE_SUCCESS://请求验证码成功
                    // Re-enabling the button on success is left to the timer's onFinish, which
                    // keeps it locked for the full minute.
                    countDownTimer = new CodeCountDownTimer(60000, 1000);
                    countDownTimer.start();
                    DialogHelper.showToastRes(UserPhoneBindActivity.this, R.string.code_send_success_hint);
                    break;
                case MSG_CODE_FAIL:
                    // A failed or exceptional code request releases the lock set in requestCode at
                    // once, with no countdown.
                    getCodeButton.setClickable(true);
                    if(msg.obj != null){
                        DialogHelper.showToast(UserPhoneBindActivity.this, msg.obj.toString());
                    }
                    break;
                case MSG_CODE_EXCEPTION:
                    getCodeButton.setClickable(true);
                    if(msg.obj != null){
                        ((AppException) msg.obj).makeToast(UserPhoneBindActivity.this);
                    }
                    break;
                case MSG_BIND_EXCEPTION:
                    if(msg.obj != null){
                        ((AppException) msg.obj).makeToast(UserPhoneBindActivity.this);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run, after this callback
            // has dealt with the message.
            return false;
        }
    });
}
