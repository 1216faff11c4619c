/*
 * Runs a shake screen: two self-reposting handler tasks animate idle images, and when the shake
 * detector reports a shake the screen plays a longer fade, vibrates, pauses detection and, 1.5
 * seconds later, opens a web page at the shake URL for a valid user or sends the user to login.
 * onResume registers the detector and gives it its listener. onPause unregisters it and drops the
 * pending delayed launch. The idle loops start in onCreate and are removed only in onDestroy, so
 * they keep running while the screen is paused.
 */
package com.raltebex.client.ui;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.gesture.ShakeDetector;
import com.raltebex.client.gesture.ShakeDetector.ShakeListener;
import com.lordebex.raltebex.R;

public class ShakeActivity extends BaseActivity implements OnClickListener {
	/**
	 * shakeUpImage and shakeDownImage are faded in opposite directions so one shows as the other
	 * hides; toggleTask swaps the two wave images.
	 */
	private ImageView shakeUpImage, shakeDownImage,waveImageWhite,waveImage;
	ShakeDetector shakeDetector = null;
	AlphaAnimation upAnimation;
	AlphaAnimation downAnimation;
	Vibrator vibrator;
	AppContext appContext7;
	private ImageView titleLeftImage;// 头的左边按钮
	private TextView titleText;// 头的标题
	/**
	 * Milliseconds between runs of shakeAnimTask.
	 */
	private int animInterval = 2000;
	/**
	 * Milliseconds between wave swaps; at 240 the pair swaps about four times a second.
	 */
	private int toggleInterval=240;
	/**
	 * While true, the next toggleTask run shows the white wave image.
	 */
	private boolean toggleState=true;
	/**
	 * Separate handlers let onPause and onDestroy each clear only their own group of callbacks.
	 */
	Handler upDownHandler = new Handler();
	Handler toggleHandler = new Handler();
	Handler shakeHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		
		appContext7 = (AppContext) getApplicationContext();

		shakeUpImage = (ImageView) findViewById(R.id.shakeImgUp);
		shakeDownImage = (ImageView) findViewById(R.id.shakeImgDown);
		waveImageWhite= (ImageView) findViewById(R.id.iv_waiquan_yaoyao1);
		waveImage= (ImageView) findViewById(R.id.iv_waiquan_yaoyao);
		
		shakeDownImage.setVisibility(View.INVISIBLE);
		shakeUpImage.setVisibility(View.VISIBLE);

		titleLeftImage = (ImageView) findViewById(R.id.titile_left_imageview);
		titleLeftImage.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.titile_text);
		titleText.setText(R.string.add_share_invite);
		titleText.setText("摇一摇有惊喜");
		titleText.setTextColor(Color.WHITE);

		vibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		
		// Each loop reposts itself, so a single post here starts it.
		toggleHandler.postDelayed(toggleTask, toggleInterval);		
		upDownHandler.postDelayed(shakeAnimTask, animInterval);
		// Created once here; sensor registration happens in onResume.
		shakeDetector = new ShakeDetector(this);
	}

	Runnable shakeAnimTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Reposting first keeps the loop alive even when starting an animation throws.
				// Each run fades for 180 ms, repeated 3 times in reverse, which is 4 passes or 720
				// ms, well inside the 2000 ms period.
				upDownHandler.postDelayed(this, animInterval);
				downAnimation = new AlphaAnimation(1.0f, 0.0f);
				downAnimation.setDuration(180);
				downAnimation.setRepeatCount(3);
				downAnimation.setRepeatMode(Animation.REVERSE);
				shakeDownImage.startAnimation(downAnimation);
				
				upAnimation = new AlphaAnimation(0.0f, 1.0f);
				upAnimation.setDuration(180);
				upAnimation.setRepeatCount(3);
				upAnimation.setRepeatMode(Animation.REVERSE);
				shakeUpImage.startAnimation(upAnimation);
			} catch (Exception ex) {
			}
		}
	};
	Runnable toggleTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Flips the flag and swaps which wave image is visible, so the pair blinks once
				// per toggleInterval.
				if (toggleState) {
					toggleState=false;
					waveImageWhite.setVisibility(View.VISIBLE);
					waveImage.setVisibility(View.INVISIBLE);
				}
				else{
					toggleState=true;
					waveImageWhite.setVisibility(View.INVISIBLE);
					waveImage.setVisibility(View.VISIBLE);
					
				}
				toggleHandler.postDelayed(this, toggleInterval);
			} catch (Exception ex) {
			}
		}
	};

	public void resetShake() {
	}

	@Override
	protected void onResume() {
		AppTrack.countViewWithTitle("JXWLoginPage", "示例网账号登陆页", "ozsru="
				+ appContext7.getLoginId());
		// Onpause unregisters the sensor, so it is registered again on each resume, and the
		// listener below is set again each time.
		if (shakeDetector != null) {
			shakeDetector.registerSensor();
		}
		resetShake();
		shakeDetector.setShakeListener(new ShakeListener() {

			@Override
			public void onShake() {
				startShakeAnimation();
				// Stops shake detection during the 1500 ms wait, so repeated shakes cannot queue
				// more launches.
				shakeDetector.unregisterSensor();
				vibrate();
				// Posted on shakeHandler so onPause can drop it if the screen leaves before it
				// runs.
				shakeHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Stops the vibration if it is still running and turns shake detection
						// back on before leaving.
						vibrator.cancel();
						shakeDetector.registerSensor();
						if (appContext7.isUserValid()) {
							Bundle bundle = new Bundle();
							
							 bundle.putString("web_url",ApiUrls.SHAKE_URL);
							bundle.putString("title", "摇一摇有惊喜");
							bundle.putBoolean("isShowBottom", false);
							appContext7.startActivityWithExtras(
									ShakeActivity.this, WebViewActivity.class,
									bundle);
						} else {
							Toast.makeText(ShakeActivity.this, "亲，请先登录",
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(ShakeActivity.this,
									UserLoginActivity.class));
						}

					}
				}, 1500);
			}
		});
		super.onResume();
	}

	public void startShakeAnimation() {
		downAnimation = new AlphaAnimation(1.0f, 0.0f);
		downAnimation.setDuration(180);
		downAnimation.setRepeatCount(20);
		downAnimation.setRepeatMode(Animation.REVERSE);
		shakeDownImage.startAnimation(downAnimation);
		
		upAnimation = new AlphaAnimation(0.0f, 1.0f);
		upAnimation.setDuration(180);
		upAnimation.setRepeatCount(20);
		upAnimation.setRepeatMode(Animation.REVERSE);
		shakeUpImage.startAnimation(upAnimation);
		
		// This replaces the 20-repeat reversing pair just started on the same views, so this
		// 5-repeat pair is what plays, and the fields end up holding it for onPause to cancel.
		downAnimation = new AlphaAnimation(0.0f, 1.0f);
		downAnimation.setDuration(180);
		downAnimation.setRepeatCount(5);
		shakeDownImage.startAnimation(downAnimation);
		
		upAnimation = new AlphaAnimation(1.0f, 0.0f);
		upAnimation.setDuration(180);
		upAnimation.setRepeatCount(5);
		shakeUpImage.startAnimation(upAnimation);
		
		AlphaAnimation mytranslateanimup2 = new AlphaAnimation(1.0f, 0.0f);
		mytranslateanimup2.setDuration(440);
		mytranslateanimup2.setRepeatCount(1);
		waveImage.startAnimation(mytranslateanimup2);
		
		AlphaAnimation mytranslateanimup3 = new AlphaAnimation(0.0f, 1.0f);
		mytranslateanimup3.setDuration(440);
		mytranslateanimup3.setRepeatCount(1);
		waveImageWhite.startAnimation(mytranslateanimup3);
		
	}

	// 手机震动效果
	public void vibrate() {
		// Waits 500 ms, vibrates 200 ms, pauses 500 ms, then vibrates 200 ms, for 1400 ms in all;
		// the repeat index -1 plays the pattern once.
		vibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	public void shake_activity_back(View view) {
		this.finish();
	}

	@Override
	protected void onPause() {
		// Cancels only the latest pair stored in these fields.
		if (upAnimation != null) {
			upAnimation.cancel();	
		}
		if (downAnimation != null) {
			downAnimation.cancel();
		}
		if (shakeDetector != null) {
			shakeDetector.unregisterSensor();
		}
		// A null token removes every pending callback on shakeHandler, including the delayed
		// launch.
		shakeHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops both self-reposting loops once the activity is destroyed.
		toggleHandler.removeCallbacks(toggleTask);
		upDownHandler.removeCallbacks(shakeAnimTask);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's left image is handled; it passes this activity to finishActivity.
		switch (v.getId()) {
		case R.id.titile_left_imageview:
			this.finishActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finishActivity(this);
	}
}
