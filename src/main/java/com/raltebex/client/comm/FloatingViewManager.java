package com.raltebex.client.comm;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Lazily created singleton that lays a full-screen view over the activity window; a tap on the
 * view removes it.
 */
public class FloatingViewManager {

    private static FloatingViewManager INSTANCE = null;

    private FloatingViewManager() {
    }

    public static FloatingViewManager getInstance() {

        synchronized (FloatingViewManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new FloatingViewManager();
            }
        }

        return INSTANCE;
    }

    private WindowManager windowManager;

    /**
     * Main-looper handler; message 1 adds the stored view.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    // The window type depends on Build.BRAND; TYPE_SYSTEM_ALERT needs the overlay
                    // permission.
                    if (Build.BRAND.equals("Xiaomi")) { // 小米手机
                        params.type = WindowManager.LayoutParams.TYPE_TOAST;
                    } else {
                        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    }
                    params.format = PixelFormat.RGBA_8888;
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    params.width = DisplayUtil.getScreenWidth(context);
                    params.height = DisplayUtil.getScreenHeight(context);
                    // If the last activity was null or finishing, windowManager keeps the value
                    // from an earlier show, or stays null after a dismiss. A view already in a
                    // window is not added again.
                    if (windowManager != null && view != null && view.getParent() == null) {
                        windowManager.addView(view, params);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View view;
    private Context context;

    public void show(Activity activity, View view) {
        this.view = view;
        this.context = activity;
        if (activity != null && !activity.isFinishing()) {
            windowManager = activity.getWindowManager();
        }
        // The view is added 500 ms later on the main thread. A second show before then queues
        // another add, which finds the newest view already added. view must not be null, or the
        // next line throws.
        handler.sendEmptyMessageDelayed(1, 500);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (windowManager != null && view != null) {
                    // Removes the tapped view, so a view still shown from an earlier show can be
                    // removed too.
                    windowManager.removeView(v);
                }

            }
        });
    }

    /**
     * Takes down the view that the activity's show put up, and lets go of the activity; the
     * screen calls it when it is destroyed.
     */
    public void dismiss(Activity activity) {
        if (context != activity) {
            return;
        }
        handler.removeMessages(1);
        if (windowManager != null && view != null && view.getParent() != null) {
            windowManager.removeView(view);
        }
        view = null;
        context = null;
        windowManager = null;
    }
}
