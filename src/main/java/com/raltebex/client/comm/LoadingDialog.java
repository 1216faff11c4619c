/*
 * Shows a loading dialog with an inner and an outer image; the outer one is spun by loading_anim
 * with a linear interpolator. show and dismiss do nothing while the owning activity is null or
 * finishing. A back-key press is reported to an optional CancelListener.
 */
package com.raltebex.client.comm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.lordebex.raltebex.R;

public class LoadingDialog extends Dialog {

	private CancelListener listener;
	
	public interface CancelListener {
		public void onCancelled();
	}

	private ImageView innerImage;
	private ImageView outerImage;
	private Animation animation;
	private LinearInterpolator interpolator;

	public LoadingDialog(Context context) {
		super(context, R.style.customDialogStyleNotDim);
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		this.activity = (Activity) context;
	}

	public LoadingDialog(Context context, String content) {
		super(context, R.style.customDialogStyleNotDim);
		this.activity = (Activity) context;
	}

	private LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.activity = (Activity) context;
	}

	public void setCancelListener(CancelListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_loading);
		
		innerImage = (ImageView) findViewById(R.id.iv_nei);
		outerImage = (ImageView) findViewById(R.id.iv_wai);
		innerImage.setImageResource(R.drawable.common_loading_in);
		outerImage.setImageResource(R.drawable.common_loading_out);
		
		// 加载动画
		animation = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
		interpolator = new LinearInterpolator();
		animation.setInterpolator(interpolator);
		//开始动画
		outerImage.startAnimation(animation);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key starts tracking and returns true, so it is consumed here, and the
			// listener is told on key-down. Other keys return false.
			event.startTracking();
			ret = true;
			if (listener != null) {
				listener.onCancelled();
			}
		}

		return ret;
	}
	
	Activity activity;
	@Override
	public void dismiss() {
		if(activity == null || activity.isFinishing()){
		}else {
			super.dismiss();
		}
	};

	@Override
	public void show() {
		if(activity == null || activity.isFinishing()){
		}else {
			// The first super.show runs onCreate, which finds the images and starts the animation,
			// so outerImage is set before the line below uses it.
			super.show();
			
			if (outerImage.getAnimation() == null) {
				if (animation == null) {
					animation = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
					interpolator = new LinearInterpolator();
					animation.setInterpolator(interpolator);
				}
				
				outerImage.startAnimation(animation);
				
			} else {
				// A running animation is cleared and started again, so every show begins the spin
				// from the start.
				outerImage.clearAnimation();
				if (animation == null) {
					animation = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
					interpolator = new LinearInterpolator();
					animation.setInterpolator(interpolator);
				}
				outerImage.startAnimation(animation);
			}
		}
	}

}
