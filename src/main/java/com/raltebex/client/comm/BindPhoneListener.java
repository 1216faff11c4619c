/*
 * Verifies or binds a phone number entered in a dialog, running the request on a background thread
 * and reporting the outcome as a Message. A click on the dialog's confirm control checks that both
 * the phone and code fields are filled, then takes one of two paths chosen by isOrder: bindPhone
 * posts to the bind endpoint and closes the dialog at once, while bindPhone_order posts to the
 * verification endpoint and closes it only after success. Both paths save a returned User through
 * the application's AppContext. Both then send what 1, 0 or -1 to the caller's bindHandler1, or to
 * the internal bindhandler when that is null, which shows toasts and may start the given Intent.
 */
package com.raltebex.client.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.User;
import com.raltebex.client.net.NetUtil;
import com.raltebex.client.view.JKDCommonDialog;
import com.lordebex.raltebex.R;

import java.util.TreeMap;

class BindPhoneListener implements View.OnClickListener {
    /**
     * Receiver created in the constructor and used only when bindHandler1 is null.
     */
    Handler bindhandler;
    private final JKDCommonDialog dialog;
    private final EditText et_phone;
    private final Context context;
    private final EditText et_code;
    /**
     * True selects the verification path in bindPhone_order; false selects the bind path in
     * bindPhone.
     */
    private final boolean isOrder;
    /**
     * Passed back unchanged in arg2 of every failure or exception message, so the receiver can
     * tell which flow sent it.
     */
    private final int type;
    /**
     * Receiver supplied by the caller; when it is non-null it gets every result and bindhandler
     * gets none.
     */
    private final Handler bindHandler1;

    public void onClick(View v) {

        // Clicks while the dialog is hidden do nothing.
        if (dialog.isShowing()) {// 绑定登录
            if (StringUtils.isEmpty(et_phone.getText().toString().trim())) {
                Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEmpty(et_code.getText().toString().trim())) {
                Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {

                if (!isOrder) {
                    bindPhone();
                    // In this path the dialog closes as soon as the request thread starts, before
                    // any result, so a failed bind is reported only by the handler's toast.
                    dialog.dismiss();
                } else {
                    // Here the dialog stays open, and bindPhone_order dismisses it only once the
                    // server reports success.
                    bindPhone_order();
                }
            }

        }

    }

    private void bindPhone_order() {
        String phoneString = et_phone.getText().toString().trim();

        // With no network nothing is sent and no message reaches any handler; only a toast
        // appears.
        if (NetUtil.isNetworkConnected(context)) {
            if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                Toast.makeText(context, R.string.login_phone_empty_hint,
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                Toast.makeText(context, R.string.login_code_empty_hint,
                        Toast.LENGTH_SHORT).show();
            } else {
                // The request runs off the UI thread, so UI work from here goes through
                // runOnUiThread or a handler.
                new Thread() {
                    public void run() {
                        Message msg = Message.obtain();
                        TreeMap<String, Object> params = new TreeMap<String, Object>();
                        params.put("mobile", et_phone.getText().toString()
                                .trim());
                        // The order flow sends type "0" along with mobile and code, while
                        // bindPhone sends no type.
                        params.put("type", "0");
                        params.put("code", et_code.getText().toString().trim());
                        try {
                            Result result = ApiResult.getResult(context,
                                    params, "https://shop.api3.example/jkd1/user/verification_mobile.htm",
                                    User.class);
                            // Only getSuccess() == 1 counts as success; any other value becomes
                            // what 0.
                            if (result.getSuccess() == 1) {
                                // The dismiss is posted to the UI thread through a cast, so in
                                // this flow the context must be an Activity.
                                msg.what = 1;
                                ((Activity) context).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                });

                                msg.obj = result.getObject();
                                // A success without a User object still sends what 1, with obj
                                // null, and saves nothing; saveUser requires the application
                                // context to be an AppContext.
                                if (msg.obj != null) {

                                    ((AppContext) context.getApplicationContext()).saveUser((User) msg.obj);
                                }
                            } else {
                                // When err_msg is empty, obj stays null on both routes, so a
                                // bindHandler1 receiver can get a null obj instead of a
                                // DialogAndStringBean.
                                msg.what = 0;
                                if (!TextUtils
                                        .isEmpty(result.getErr_msg())) {
                                    // In the order flow a caller's handler gets obj wrapping the
                                    // dialog together with the error text or exception; the
                                    // fallback bindhandler gets the bare string or exception, as
                                    // bindPhone sends them.
                                    msg.obj = bindHandler1 != null ? new UIUtil.DialogAndStringBean(dialog, result.getErr_msg(), null) : result.getErr_msg();
                                }
                                // The server's error code travels in arg1 whether or not any text
                                // came with it.
                                msg.arg1 = result.getErr_code();
                                msg.arg2 = type;
                            }
                        } catch (AppException e) {
                            e.printStackTrace();
                            // An AppException becomes what -1 with the exception in obj, wrapped
                            // with the dialog when bindHandler1 is set.
                            msg.what = -1;
                            msg.arg2 = type;
                            msg.obj = bindHandler1 != null ? new UIUtil.DialogAndStringBean(dialog, null, e) : e;
                        }
                        // Exactly one handler receives the message: bindHandler1 if present,
                        // otherwise bindhandler.
                        if (bindHandler1 != null)
                            bindHandler1.sendMessage(msg);
                        else
                            bindhandler.sendMessage(msg);
                    }
                    ;
                }.start();
            }
        } else {
            Toast.makeText(context, R.string.network_not_connected,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts mobile and code to the bind endpoint; unlike the order flow, failures carry the bare
     * error string or exception whichever handler receives them.
     */
    private void bindPhone() {
        String phoneString = et_phone.getText().toString().trim();

        if (NetUtil.isNetworkConnected(context)) {
            if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                Toast.makeText(context, R.string.login_phone_empty_hint,
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                Toast.makeText(context, R.string.login_code_empty_hint,
                        Toast.LENGTH_SHORT).show();
            } else {

                new Thread() {
                    public void run() {
                        Message msg = Message.obtain();
                        TreeMap<String, Object> params = new TreeMap<String, Object>();
                        params.put("mobile", et_phone.getText().toString()
                                .trim());
                        params.put("code", et_code.getText().toString().trim());

                        try {
                            Result result = ApiResult.getResult(context,
                                    params, "https://shop.api3.example/jkd1/user/bind_user_mobile.htm",
                                    User.class);
                            // Success dismisses nothing here because onClick has already closed
                            // the dialog.
                            if (result.getSuccess() == 1) {
                                msg.what = 1;
                                msg.obj = result.getObject();
                                if (msg.obj != null) {
                                    ((AppContext) context.getApplicationContext())
                                            .saveUser((User) msg.obj);
                                }

                            } else {
                                msg.what = 0;
                                if (!TextUtils
                                        .isEmpty(result.getErr_msg())) {
                                    msg.obj = result.getErr_msg();
                                }
                                msg.arg1 = result.getErr_code();
                                msg.arg2 = type;
                            }
                        } catch (AppException e) {
                            e.printStackTrace();
                            msg.what = -1;
                            msg.arg2 = type;
                            msg.obj = e;
                        }
                        if (bindHandler1 != null)
                            bindHandler1.sendMessage(msg);
                        else
                            bindhandler.sendMessage(msg);
                    }
                    ;
                }.start();
            }
        } else {
            Toast.makeText(context, R.string.network_not_connected,
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The intent is captured only by bindhandler, which starts it after a successful bind, and it
     * may be null.
     */
    BindPhoneListener(JKDCommonDialog dialog, EditText et_phone, Context context, EditText et_code, boolean isOrder, final Intent intent, int type, Handler bindHandler1) {
        this.dialog = dialog;
        this.et_phone = et_phone;
        this.context = context;
        this.et_code = et_code;
        this.isOrder = isOrder;
        this.type = type;
        this.bindHandler1 = bindHandler1;
        // Handler(Callback) without a Looper binds to the constructing thread's Looper, so the
        // listener must be built on a thread that has one, normally the main thread.
        this.bindhandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
                        // The activity starts only on the bindhandler route and only when an
                        // intent was given.
                        if (intent != null)
                            context.startActivity(intent);
                        break;
                    case 0:
                        if (msg.obj != null)
                            Toast.makeText(context, msg.obj.toString(),
                                    Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        // The cast holds because on this route a what of -1 always carries the
                        // bare AppException.
                        if (msg.obj != null) {
                            ((AppException) msg.obj).makeToast(context);
                        }
                        break;
                    default:

                }


                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing for this plain Handler.
                return false;
            }
        });
    }
}
