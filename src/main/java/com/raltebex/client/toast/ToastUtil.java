/*
 * Shows toasts from any thread, using the application Context captured when the class loads. A
 * call on the main thread shows the toast at once. A call from any other thread wraps the text and
 * duration in a ToastBean and posts it to a main-looper Handler, which shows it later.
 */
package com.raltebex.client.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.raltebex.client.comm.AppContext;

public class ToastUtil {

	private static Context appContext = AppContext.getContext();

	private static final int MSG_SHOW_TOAST = 1;

	private static Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SHOW_TOAST:
				// Messages with any other what value or payload type are ignored.
				if (msg.obj != null && msg.obj instanceof ToastBean) {
					ToastBean bean = (ToastBean) msg.obj;
					Toast.makeText(appContext, bean.text, bean.duration).show();
				}
				break;
			}
		}
	};

	public static void showToast(String text, int duration) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// 如果当前的线程不是主线程，使用Handler去显示Toast
			ToastBean bean = new ToastBean();
			bean.text = text;
			bean.duration = duration;
			Message msg = Message.obtain();
			msg.what = MSG_SHOW_TOAST;
			msg.obj = bean;
			handler.sendMessage(msg);
		} else {
			// 如果当前的线程是主线程，直接显示Toast
			Toast.makeText(appContext, text, duration).show();
		}
	}

	public static void showToastRes(int strId, int duration) {
		// The string is resolved on the calling thread, before the thread check in showToast.
		String text = appContext.getResources().getString(strId);
		showToast(text, duration);
	}

	static class ToastBean {
		private String text; // Toast显示的文本
		private int duration; // Toast显示的时长
	}
}
