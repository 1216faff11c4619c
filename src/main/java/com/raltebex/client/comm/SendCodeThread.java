/*
 * Runs the send-code request off the UI thread by posting the trimmed phone number to the send
 * endpoint, then turns the Result into one Message: what 3 with the AuthCodeInfo object, 4 with
 * the error text and code, or -1 with the AppException.
 */
package com.raltebex.client.comm;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import com.raltebex.client.bean.AuthCodeInfo;
import com.raltebex.client.bean.Result;

import java.util.TreeMap;

/**
 * Requests a verification code for the number in et_phone and always reports the outcome to
 * listener.callbackHandler.
 */
class SendCodeThread extends Thread {
    final SendCodeListener listener;
    private final EditText et_phone;
    private final Context context;

    public void run() {
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("mobile", et_phone.getText().toString().trim());
        // Obtained from callbackHandler so that the sendMessage call below delivers it there.
        Message msg = listener.callbackHandler.obtainMessage();
        try {
            Result result = ApiResult.getResult(context, params,
                    "https://shop.api3.example/jkd1/send/mobile_send.htm", AuthCodeInfo.class);
            // This endpoint's success value is 3, not 1 as in the bind flows, and the same value
            // is reused as what.
            if (result.getSuccess() == 3) {
                msg.what = 3;
                msg.obj = result.getObject();
            } else {
                msg.what = 4;
                if (!TextUtils.isEmpty(result.getErr_msg())) {

                    msg.obj = result.getErr_msg();
                }

                // The server's error code travels in arg1 even when err_msg is empty and obj stays
                // null.
                msg.arg1 = result.getErr_code();

            }
        } catch (AppException e) {
            e.printStackTrace();
            msg.what = -1;
            msg.obj = e;


        }
        listener.callbackHandler.sendMessage(msg);
    }

    SendCodeThread(SendCodeListener listener, EditText et_phone, Context context) {
        this.listener = listener;
        this.et_phone = et_phone;
        this.context = context;
    }
}
