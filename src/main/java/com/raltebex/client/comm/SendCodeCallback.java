/*
 * Turns send-code results from SendCodeThread into toasts: 3 shows the success string, 4 shows the
 * server's error text when there is any, and -1 shows the AppException's own toast, while other
 * values do nothing.
 */
package com.raltebex.client.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lordebex.raltebex.R;

class SendCodeCallback implements Handler.Callback {
    final SendCodeListener listener;
    private final Context context;

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                Toast.makeText(context, R.string.code_send_success_hint, Toast.LENGTH_SHORT)
                        .show();
                break;
            case 4:
                if (msg.obj != null) {
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case -1:
                if (msg.obj != null) {
                    ((AppException) msg.obj).makeToast(context);
                }
                break;

            default:
                break;
        }
        // Returning false lets the owning Handler's handleMessage see the message too.
        return false;
    }

    SendCodeCallback(SendCodeListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }
}
