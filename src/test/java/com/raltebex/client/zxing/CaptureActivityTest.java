/*
 * Drives CaptureActivity through Robolectric's camera shadow. The preview size is set to 320x240,
 * frames are pushed through the preview callback, and once a QR text decodes, the activity must
 * start WebViewActivity with that text as web_url, finish, and release the camera. Frames are
 * built with ZXing's QRCodeWriter, and an all-zero frame decodes to nothing and leaves the
 * activity scanning.
 */
package com.raltebex.client.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.raltebex.client.TestRunner;
import com.raltebex.client.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The scanner: a camera frame holding a QR code is decoded and acted on (辨真伪: the scanned page opens). */
@RunWith(TestRunner.class)
public class CaptureActivityTest {

	/**
	 * These must match the preview size set in start(), because the decoder reads each frame as W
	 * by H.
	 */
	private static final int W = 320, H = 240;

	/** An NV21 frame whose luminance shows text as a QR code (white around it). */
	private static byte[] frame(String text) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// NV21 holds W*H luminance bytes followed by W*H/2 chroma bytes: 76800 + 38400 = 115200
		// here. The chroma is left at zero, and only the luminance carries the code.
		byte[] nv21 = new byte[W * H * 3 / 2];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// Centres the 200x200 code: the offsets are (320-200)/2 = 60 and (240-200)/2 = 20,
				// so the code covers x 60..259 and y 20..219, with white around it.
				int qx = x - (W - 200) / 2, qy = y - (H - 200) / 2;
				boolean black = qx >= 0 && qy >= 0 && qx < 200 && qy < 200 && qr.get(qx, qy);
				// (byte) 255 is -1 as a Java byte but reads as luminance 255 (white) when taken
				// unsigned.
				nv21[y * W + x] = (byte) (black ? 0 : 255);
			}
		}
		return nv21;
	}

	private static CaptureActivity start(String from) {
		Intent intent = new Intent().putExtra("fromActivity", from);
		// setup() runs the activity through create, start and resume, and the fromActivity extra
		// is set in the launching intent before that.
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		// The preview size is changed after setup and before any frame is delivered, so every
		// callback frame is read at W by H.
		Camera.Parameters params = activity.camera.getParameters();
		params.setPreviewSize(W, H);
		activity.camera.setParameters(params);
		return activity;
	}

	@Test
	public void scannedAddressOpensInWebView() throws Exception {
		CaptureActivity activity = start("辨真伪");
		Camera camera = activity.camera;
		// All-zero luminance is a uniformly black image with no finder patterns, so nothing
		// decodes and no activity starts.
		shadowOf(camera).invokePreviewCallback(new byte[W * H * 3 / 2]); // an empty frame: keeps scanning
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(camera).invokePreviewCallback(frame("http://m.shop.example/verify?code=A1"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://m.shop.example/verify?code=A1", next.getStringExtra("web_url"));
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
	}
}
