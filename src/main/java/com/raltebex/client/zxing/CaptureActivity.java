/*
 * Opens the camera while the screen is in front and feeds the luminance of each preview frame to a
 * zxing reader. On the first successful decode it closes the camera for good and acts on the text.
 * "coupon" sends the trimmed text to ADD_COUPON on a worker thread, and the outcome comes back
 * through a main-thread Handler; other callers get http and https addresses opened in
 * WebViewActivity, and any other text stays on screen. The camera and the preview surface can
 * become ready in either order, so whichever of openCamera and surfaceCreated runs second starts
 * the preview.
 */
package com.raltebex.client.zxing;

import java.util.TreeMap;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.ui.BaseActivity;
import com.raltebex.client.ui.UserLoginActivity;
import com.raltebex.client.ui.WebViewActivity;
import com.lordebex.raltebex.R;

/**
 * Scans a code with the camera: each preview frame is decoded with zxing until one holds a code.
 * The callers start it without waiting for a result, so the scan is used here, by "fromActivity":
 * "coupon" adds the scanned serial number as a coupon (ADD_COUPON); otherwise (辨真伪, 防伪码) a
 * scanned web address opens in WebViewActivity, and any other text is shown.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * Message codes that the coupon thread sends to handler.
	 */
	private static final int MSG_ADD_OK = 1;
	private static final int MSG_ADD_FAIL = 2;
	private static final int MSG_EXCEPTION = 3;

	private String fromActivity;
	Camera camera;
	private SurfaceHolder holder;
	private TextView resultText;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Set on the first decode; after that, frames are ignored and onResume does not reopen the
	 * camera.
	 */
	private boolean decoded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fromActivity = extras.getString("fromActivity");
		}
		findViewById(R.id.titile_left_imageview).setOnClickListener(this);
		((TextView) findViewById(R.id.titile_text)).setText(StringUtils.isEmpty(fromActivity)
				? getString(R.string.capture_title) : fromActivity);
		resultText = (TextView) findViewById(R.id.tv_capture_result);
		holder = ((SurfaceView) findViewById(R.id.sv_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!decoded) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is released on every pause, and onResume reopens it until a code has been
		// read.
		closeCamera();
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			// Camera.open throws a RuntimeException when the camera is in use or cannot be
			// reached, and returns null when there is no back-facing camera; both cases show the
			// no-camera text.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			resultText.setText(R.string.capture_no_camera);
			return;
		}
		camera.setPreviewCallback(this);
		// If the surface is not ready yet, surfaceCreated starts the preview later.
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			resultText.setText(R.string.capture_no_camera);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame arrives for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			// Only the preview stops here; the camera stays open until onPause.
			camera.stopPreview();
		}
	}

	/** A preview frame (NV21: its first width*height bytes are the luminance). */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (decoded || data == null || cam == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The luminance plane needs width*height bytes, e.g. 307200 for a 640x480 preview; shorter
		// buffers are skipped.
		if (size == null || data.length < size.width * size.height) {
			return;
		}
		String text;
		try {
			// Uses the whole frame as the crop, not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (NotFoundException e) {
			// No code in this frame, so scanning goes on with the next one.
			return;
		} finally {
			// The reader's state is reset after every frame, whether a code was found or not.
			reader.reset();
		}
		// decoded goes true before the camera closes, so no later frame decodes again and onResume
		// leaves the camera closed.
		decoded = true;
		closeCamera();
		handleDecode(text);
	}

	private void handleDecode(String text) {
		resultText.setText(text);
		if ("coupon".equals(fromActivity)) {
			addCoupon(text.trim());
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			Bundle bundle = new Bundle();
			bundle.putString("web_url", text);
			bundle.putBoolean("isShowBottom", false);
			startActivityWithBundle(this, WebViewActivity.class, bundle);
			finish();
		}
	}

	private void addCoupon(final String sn) {
		// The request runs off the main thread, and its outcome is sent back to handler as a
		// Message.
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				TreeMap<String, Object> params = new TreeMap<String, Object>();
				params.put("sn", sn);
				try {
					Result result = ApiHelper.request(CaptureActivity.this, params, ApiUrls.ADD_COUPON, null);
					// A success value of 1 means the coupon was added; otherwise the error code
					// and message travel in arg1 and obj.
					if (result.getSuccess() == 1) {
						msg.what = MSG_ADD_OK;
					} else {
						msg.what = MSG_ADD_FAIL;
						msg.arg1 = result.getErr_code();
						msg.obj = result.getErr_msg();
					}
				} catch (AppException e) {
					msg.what = MSG_EXCEPTION;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created on the main thread while the activity is built, so its callback runs there and can
	 * touch the views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADD_OK:
				DialogHelper.showToastRes(CaptureActivity.this, R.string.add_success);
				finishActivity(CaptureActivity.this);
				break;
			case MSG_ADD_FAIL:
				// Error code 9001 opens the login screen, and other failures show the server's
				// message when there is one; in both cases the scanner stays open with the camera
				// closed.
				if (msg.arg1 == 9001) {
					startActivityAnimated(UserLoginActivity.class);
				} else if (msg.obj != null && !StringUtils.isEmpty(msg.obj.toString())) {
					DialogHelper.showToast(CaptureActivity.this, msg.obj.toString());
				}
				break;
			case MSG_EXCEPTION:
				((AppException) msg.obj).makeToast(CaptureActivity.this);
				break;
			}
			return true;
		}
	});

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titile_left_imageview) {
			finishActivity(this);
		}
	}
}
