/*
 * A guide page with no title bar; its one button opens MainActivity and closes the guide.
 */
package com.raltebex.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lordebex.raltebex.R;

/**
 * 新版本引导页: SplashScreen opens it after an app update; its button leads on to MainActivity.
 */
public class GuideViewActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide_view);
		findViewById(R.id.guide_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.guide_start) {
			startActivity(new Intent(GuideViewActivity.this, MainActivity.class));
			// Finishing keeps the guide off the back stack, so going back from MainActivity does
			// not return here.
			finish();
		}
	}
}
