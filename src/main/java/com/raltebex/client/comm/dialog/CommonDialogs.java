/*
 * Builds modal dialogs from inflated layouts: a one-button confirm dialog, a two-button choice
 * dialog and a share sheet. The two button dialogs work the same way: texts are applied only when
 * non-empty, so the layout's own text stays otherwise, then each button dismisses the dialog
 * before calling the matching callback method. Both are made non-cancelable, so a button press is
 * the only way the user closes them. The share sheet casts the context to Activity and hands each
 * chosen option to the ShareHelper instance for that activity.
 */
package com.raltebex.client.comm.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ShareHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.comm.dialog.callback.OneButtonCallback;
import com.raltebex.client.comm.dialog.callback.TwoButtonCallback;
import com.raltebex.client.view.CustomDialog;
import com.lordebex.raltebex.R;

/**
 * 通用对话框类
 *
 */
public class CommonDialogs {

	/**
	 * 显示单个按钮对话框的
	 * 
	 * @param context
	 *            上下文（例如 this）
	 * @param title_msg
	 *            标题(例如：“您的支付失败，请重新支付”)
	 * @param buttonText
	 *            的名称（例如：“确认”）
	 * @param callback
	 *            回调函数
	 */
	public static void showOneButtonDialog(final Context context,
			String title_msg, String buttonText, final OneButtonCallback callback) {
		// The view is inflated with no parent; it becomes the dialog's content only at
		// setContentView below.
		View view = LayoutInflater.from(context).inflate(
				R.layout.comm_dialog_one_button, null);
		final CustomDialog dialog = new CustomDialog(context,
				R.style.customDialogStyle);
		TextView titleMsg = (TextView) view.findViewById(R.id.dialog_title);
		// A null or empty title leaves whatever text the layout defines.
		if (!StringUtils.isEmpty(title_msg)) {
			titleMsg.setText(title_msg);
		}

		Button ok = (Button) view.findViewById(R.id.dialog_button_ok);
		if (!StringUtils.isEmpty(buttonText)) {
			ok.setText(buttonText);
		}
		// Dismissing first means the dialog is already closed when onConfirm runs; the isShowing
		// check skips dismiss if it is gone, but the callback is still called.
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (callback != null) {
					callback.onConfirm();
				}
			}
		});

		dialog.setContentView(view);
		// Together with setCancelable(false), neither an outside touch nor the back key closes the
		// dialog, so the button is the only exit.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 显示两个按钮的对话框
	 * 
	 * @param context
	 *            上下文（例如 this）
	 * @param title_msg
	 *            标题(例如：“您的支付失败，请重新支付”)
	 * @param leftButtonText
	 *            左边按钮的名称（例如：“取消”）
	 * @param rightButtonText
	 *            右边按钮的名称（例如：“确认”）
	 * @param callback
	 *            回调函数
	 */
	public static void showTwoButtonDialog(final Context context,
			String title_msg, String leftButtonText, String rightButtonText,
			final TwoButtonCallback callback) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.comm_dialog_two_button, null);
		final CustomDialog dialog = new CustomDialog(context,
				R.style.customDialogStyle);
		TextView titleMsg = (TextView) view.findViewById(R.id.dialog_title);
		if (!StringUtils.isEmpty(title_msg)) {
			titleMsg.setText(title_msg);
		}
		Button ok = (Button) view.findViewById(R.id.dialog_button_ok);
		// The left text goes to the cancel button and the right text to the ok button, matching
		// onLeftClick and onRightClick below.
		Button cancel = (Button) view.findViewById(R.id.dialog_button_cancle);
		if (!StringUtils.isEmpty(leftButtonText)) {
			cancel.setText(leftButtonText);
		}
		if (!StringUtils.isEmpty(rightButtonText)) {
			ok.setText(rightButtonText);
		}

		// The right (ok) button calls onRightClick after dismissing; a null callback just closes
		// the dialog.
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (callback != null) {
					callback.onRightClick();
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (callback != null) {
					callback.onLeftClick();
				}
			}
		});

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 显示分享对话框，每个分享选项先关闭对话框再分享
	 */
	@SuppressLint("InflateParams") 
	public static void showShareDialog(final Context context,
			final String title, final String content, final String imgPath,
			final String webUrl) {
		// The context must be an Activity, or this cast throws ClassCastException; while the
		// activity is finishing, only a toast is shown.
		if (!((Activity) context).isFinishing()) {
			final CustomDialog share_dialog = new CustomDialog(context,
					R.style.customDialogStyle);
			ActivityDisplayInfo screenInfo = new ActivityDisplayInfo((Activity) context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.view_common_dialog2, null);
			// This layout's extra button is hidden, so the sheet offers only the four share rows
			// and the cancel button.
			view.findViewById(R.id.but_button1).setVisibility(View.GONE);
			share_dialog.setContentView(view);
			view.findViewById(R.id.ll_share1).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each share row closes the sheet before starting its share, passing
							// null for the fourth argument.
							share_dialog.dismiss();
							ShareHelper.getInstance((Activity) context)
									.shareToWeixin(title, content, imgPath,
											null, webUrl);
						}
					});
			view.findViewById(R.id.ll_share2).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							share_dialog.dismiss();
							ShareHelper.getInstance((Activity) context)
									.shareToWeixinCircle(title, content, imgPath,
											null, webUrl);
						}
					});
			view.findViewById(R.id.ll_share3).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							share_dialog.dismiss();
							// Sina gets title and content joined with no separator, e.g. "Hi" and
							// "there" become "Hithere".
							ShareHelper
									.getInstance((Activity) context)
									.shareToSina(title + content, imgPath, null,
											webUrl);
						}
					});

			view.findViewById(R.id.ll_share4).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							share_dialog.dismiss();
							ShareHelper.getInstance((Activity) context)
									.shareToQZone(title, content, imgPath,
											null, webUrl);
						}
					});

			view.findViewById(R.id.but_cancel_invite).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							share_dialog.dismiss();
						}
					});
			share_dialog.show();
			// Once shown, the window is stretched to the screen width reported by
			// ActivityDisplayInfo and to full height, and given the common dialog animation.
			share_dialog.getWindow().setLayout(screenInfo.getScreenWidth(),
					LayoutParams.MATCH_PARENT);
			share_dialog.getWindow().setWindowAnimations(
					R.style.commonAnimDialogStyle);
			// A touch on the root view that no child handles dismisses the sheet and consumes the
			// event; once the sheet is closed, touches are passed on.
			view.setOnTouchListener(new OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (null != share_dialog && share_dialog.isShowing()) {
						share_dialog.dismiss();
						return true;
					}
					return false;
				}
			});
		} else {
			Toast.makeText(context, "操作过于频繁", Toast.LENGTH_SHORT).show();
		}
	}
}
