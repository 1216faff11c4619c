/*
 * Click listener for the send-code button of the bind-phone dialog. It checks the phone field,
 * locks the button under a 60-second CodeCountdownTimer, and requests a code on a background
 * thread; callbackHandler then shows the result as a toast. The timer writes
 * DialogHelper.canSendCode on each tick and at the end, which the dialog's phone TextWatcher
 * reads. When the timer finishes it reveals the hint view.
 */
package com.raltebex.client.comm;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.bean.AuthCodeInfo;
import com.raltebex.client.bean.Result;
import com.raltebex.client.network.NetUtil;
import com.lordebex.raltebex.R;

import java.util.TreeMap;

final class SendCodeListener implements OnClickListener {
    /**
     * Views from the dialog that built this listener. The countdown keeps updating codeButton and
     * hintView for its full 60 seconds.
     */
    final EditText phoneEdit;
    final Context context;
    final Button codeButton;
    final TextView hintView;

    SendCodeListener(EditText et_phone, Context context,
            Button bt_code, TextView tv_bind_phone) {
        this.phoneEdit = et_phone;
        this.context = context;
        this.codeButton = bt_code;
        this.hintView = tv_bind_phone;
    }

    /**
     * Only emptiness of the trimmed phone text is checked here. The dialog's TextWatcher is what
     * enables the button for 11-character numbers.
     */
    @Override
    public void onClick(View arg0) {
        if (StringUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            Toast.makeText(context, "请输入绑定电话", Toast.LENGTH_SHORT).show();
        } else {
            requestCode();
        }
    }

    /**
     * The countdown starts before the request and runs whatever the outcome, so a failed or
     * refused request still locks the button for 60 seconds.
     */
    private void requestCode() {
        if (NetUtil.isNetworkAvailable(context)) {
            // 开始计时
            codeButton.setClickable(false);
            CodeCountdownTimer myCountthread = new CodeCountdownTimer(60000,
                    1000);
            myCountthread.start();

            new Thread() {
                @Override
                public void run() {
                    TreeMap<String, Object> params = new TreeMap<String, Object>();
                    params.put("mobile", phoneEdit.getText().toString()
                            .trim());
                    // obtainMessage targets callbackHandler, so the result is toasted on the
                    // thread that created this listener.
                    Message msg = callbackHandler.obtainMessage();
                    try {
                        Result result = ApiHelper.request(context,
                                params, ApiUrls.SEND_AUTH_CODE, AuthCodeInfo.class);

                        // Success is signalled by 3 here, not 1 as in DialogHelper's requests. The
                        // what codes 3, 4 and -1 have the same values as DialogHelper's
                        // MSG_SEND_CODE_SUCCESS, MSG_SHOW_TOAST and MSG_EXCEPTION.
                        if (result.getSuccess() == 3) {
                            msg.what = 3;
                            msg.obj = result.getObject();
                        } else { // fails
                            msg.what = 4;
                            if (!TextUtils.isEmpty(result.getErr_msg())) {
                                msg.obj = result.getErr_msg();
                            }
                            msg.arg1 = result.getErr_code();
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = -1;
                        msg.obj = e;
                    }
                    callbackHandler.sendMessage(msg);
                }

            }.start();
        } else {
            Toast.makeText(context, R.string.network_not_connected,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created with the listener, so it is bound to the Looper of the thread running
     * showBindPhoneDialogWithPhone. Returning false lets the Handler's own empty handleMessage run
     * as well.
     */
    Handler callbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 4:
                if (msg.obj != null) {
                    Toast.makeText(context, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                Toast.makeText(context, R.string.code_send_success_hint,
                        Toast.LENGTH_SHORT).show();
                break;
            case -1:
                if (msg.obj != null)
                    ((AppException) msg.obj).makeToast(context);
                break;
            }
            return false;
        }
    });

    /**
     * Drives the button's locked look and the shared canSendCode flag for the length given in the
     * constructor.
     */
    class CodeCountdownTimer extends CountDownTimer {
        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setClickable(true);
            DialogHelper.canSendCode = true;
            codeButton.setText(R.string.get_code);
            hintView.setVisibility(View.VISIBLE);
            codeButton
                    .setBackgroundResource(R.drawable.bg_red_white_corn);
            codeButton.setTextColor(Color.parseColor("#ff0000"));
        }

        /**
         * Runs at the start and about once per second afterwards. Integer division drops the
         * remainder, so 59400 ms left shows "59秒".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setClickable(false);
            DialogHelper.canSendCode = false;
            codeButton
                    .setBackgroundResource(R.drawable.bg_gray_white_unselect);
            codeButton.setTextColor(Color.parseColor("#a8a8a8"));
            codeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
