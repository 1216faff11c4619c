/*
 * Runs the second step of password recovery: it receives the phone and verified code from
 * UserPasswordCodeActivity, lets the user enter and confirm a new password, and sends all four
 * values to the server on a worker thread. The thread reports through the shared handler, which
 * dismisses the loading dialog. On success the handler returns RESULT_OK with the phone and
 * finishes, and that result in turn closes the first step. A checkbox, tapped directly or through
 * its surrounding row, switches both fields between plain and hidden text.
 */
package com.raltebex.client.ui;

import android.content.Intent;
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

import com.a.a.AppTrack;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.lordebex.raltebex.R;

import java.util.TreeMap;

/**
 * 找回密码 第二步页面
 */
public class UserPasswordSaveActivity extends BaseActivity implements View.OnClickListener {
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILED = 0;
    private static final int MSG_EXCEPTION = -1;
    private EditText passwordEditText;
    private EditText confirmEditText;
    private CheckBox showPasswordCheckBox;
    private Button saveButton;
    /**
     * Reused across save attempts: it is created on the first save and cleared on later ones, so
     * entries from an earlier attempt are not sent again.
     */
    private TreeMap<String, Object> params;
    /**
     * Set only from the starting Intent's phone and pwd_code extras. Both stay null when there are
     * no extras, and savePassword then rejects the save.
     */
    private String phone, code;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_save);
        initViews();

    }

    private void initViews() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            phone = bundle.getString("phone");
            code = bundle.getString("pwd_code");
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);

        findViewById(R.id.titile_left_imageview).setOnClickListener(this);
        ((TextView) findViewById(R.id.titile_text)).setText(R.string.password_find);
        passwordEditText = (EditText) findViewById(R.id.et_passwordd);

        confirmEditText = (EditText) findViewById(R.id.et_psd_againn);
        passwordEditText.setFilters(new InputFilter[]{StringUtils.getInputFilter()});
        passwordEditText.setTypeface(Typeface.DEFAULT);
        confirmEditText.setFilters(new InputFilter[]{StringUtils.getInputFilter()});

        // Only the confirmation field drives the save button's styling.
        confirmEditText.addTextChangedListener(new PasswordTextWatcher());

        saveButton = (Button) findViewById(R.id.bt_save_password);
        saveButton.setOnClickListener(this);

        // Tapping the row around the checkbox also toggles it, and both routes end in
        // PasswordVisibilityListener.
        findViewById(R.id.rl_cb_password).setOnClickListener(this);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.cb_password_show);
        showPasswordCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener());

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titile_left_imageview:
                finishActivity(this);
                break;
            case R.id.rl_cb_password:
                if (showPasswordCheckBox.isChecked()) {
                    showPasswordCheckBox.setChecked(false);
                } else {
                    showPasswordCheckBox.setChecked(true);
                }
                break;

            case R.id.bt_save_password:

                savePassword();
                break;

            default:
                break;
        }
    }

    /**
     * Checks in order that the step-one data is present, the password is non-empty, the
     * confirmation is non-empty, both match after trimming, the length is at least 6, and a
     * network is available. The first failing check shows a toast and stops. For example, "abc12"
     * typed twice passes the match check but fails the length check.
     */
    private void savePassword() {
        if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)) {
            DialogHelper.showToastRes(UserPasswordSaveActivity.this, R.string.password_again_get_code);
            return;
        }
        if (StringUtils.isEmpty(passwordEditText.getText().toString().trim())) {
            DialogHelper.showToastRes(UserPasswordSaveActivity.this, R.string.password_empty);
            return;
        }
        if (StringUtils.isEmpty(confirmEditText.getText().toString().trim())) {
            DialogHelper.showToastRes(UserPasswordSaveActivity.this, R.string.password_again_empty);
            return;
        }
        if (!passwordEditText.getText().toString().trim().equals(confirmEditText.getText().toString().trim())) {
            DialogHelper.showToastRes(UserPasswordSaveActivity.this, R.string.password_different);
            return;
        }
        if (confirmEditText.getText().toString().trim().length() < 6) {
            DialogHelper.showToastRes(UserPasswordSaveActivity.this, R.string.password_empty);
            return;
        }
        if (!NetUtil.isNetworkAvailable(UserPasswordSaveActivity.this)) {
            DialogHelper.showToastRes(UserPasswordSaveActivity.this, R.string.network_not_connected);
            return;
        }

        if (params == null) {
            params = new TreeMap<String, Object>();
        } else {
            params.clear();
        }
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                // The fields are read on the worker thread, so the values sent are those present
                // when it runs.
                Message msg = handler.obtainMessage();
                try {
                    params.put("mobile", phone);
                    params.put("code", code);
                    params.put("password", passwordEditText.getText().toString().trim());
                    // Both the password and its confirmation are sent, under password and
                    // tr_password.
                    params.put("tr_password", confirmEditText.getText().toString().trim());
                    Result result = ApiHelper.request(UserPasswordSaveActivity.this, params, ApiUrls.FIND_PASSWORD_SAVE, null);
                    if (result.getSuccess() == 1) {
                        msg.what = MSG_SUCCESS;
                    } else {
                        msg.what = MSG_FAILED;
                        if (!StringUtils.isEmpty(result.getErr_msg())) {
                            msg.obj = result.getErr_msg();
                        }
                        msg.arg1 = result.getErr_code();
                    }

                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = MSG_EXCEPTION;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }

        }.start();


    }

    /**
     * The Handler is built with the activity, so it runs on the main thread. It dismisses the
     * loading dialog before acting on msg.what, and returning false lets the plain Handler's empty
     * handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case MSG_SUCCESS:
                    // The phone goes back in the result Intent, which UserPasswordCodeActivity
                    // forwards unchanged to its own caller.
                    Intent intent = new Intent();
                    intent.putExtra("phone", phone);
                    setResult(RESULT_OK, intent);
                    DialogHelper.showToastRes(UserPasswordSaveActivity.this, R.string.new_password_save_success);
                    finishActivity(UserPasswordSaveActivity.this);
                    break;
                case MSG_FAILED:
                    if (msg.obj != null) {
                        DialogHelper.showToast(UserPasswordSaveActivity.this, msg.obj.toString());
                    }
                    break;
                case MSG_EXCEPTION:
                    if (msg.obj != null) {
                        ((AppException) msg.obj).makeToast(UserPasswordSaveActivity.this);
                    }
                    break;

            }
            return false;
        }
    });

    /**
     * When checked, both fields show their passwords as plain text; when unchecked, the password
     * variation is restored. Changing the input type is what reveals or hides the characters.
     */
    private class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                confirmEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                // TextView switches to a monospace face when given a password input type, so
                // DEFAULT is set again after each change to the first field.
                passwordEditText.setTypeface(Typeface.DEFAULT);
            } else {

                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                confirmEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEditText.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * Styles the save button red at 6 or more characters in the confirmation field and grey below
     * that, matching the 6-character minimum in savePassword. Only the style changes.
     */
    class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() >= 6) {
                saveButton.setBackgroundResource(R.drawable.common_button_red_select);
            } else {
                saveButton.setBackgroundResource(R.drawable.bg_button_gray_login);
            }
        }
    }

    /**
     * Reports the same page name as the first step but with the second-step title. The login id is
     * added only when a user id is present.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appContext = (AppContext) getApplicationContext();
        if (appContext.isUserIdNull()) {
            AppTrack.countViewWithTitle("ForgetPwdFirstPage", "找回密码第二步", null);
        } else {
            AppTrack.countViewWithTitle("ForgetPwdFirstPage", "找回密码第二步", "ozsru=" + appContext.getLoginId());
        }
    }
}
