/*
 * Shows the push switch and a log-out button. The switch reads "push" with a default of true, so a
 * fresh install shows push on, and each toggle is committed at once. The log-out button is shown
 * only while logged in, and onResume checks this again so the button reflects a login made on
 * another screen.
 */
package com.raltebex.client.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.DialogHelper;
import com.lordebex.raltebex.R;

/**
 * Settings: the push switch (prefs "BAIDUPUSHINFO", key "push", read by SplashScreen at start)
 * and log-out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private SharedPreferences pushPrefs;
	private AppContext appContext;
	private Button logoutButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		appContext = (AppContext) getApplication();
		pushPrefs = getSharedPreferences("BAIDUPUSHINFO", MODE_PRIVATE);

		findViewById(R.id.titile_left_imageview).setOnClickListener(this);
		((TextView) findViewById(R.id.titile_text)).setText(R.string.setting_title);
		CheckBox pushCheck = (CheckBox) findViewById(R.id.cb_push);
		// The initial state is set before the listener is attached, so loading it writes nothing
		// back.
		pushCheck.setChecked(pushPrefs.getBoolean("push", true));
		pushCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pushPrefs.edit().putBoolean("push", isChecked).commit();
			}
		});
		logoutButton = (Button) findViewById(R.id.bt_logout);
		logoutButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		logoutButton.setVisibility(appContext.isLoggedIn() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_left_imageview:
			finishActivity(this);
			break;
		case R.id.bt_logout:
			// Log-out clears the stored login, shows a toast and closes the screen.
			appContext.clearLoginState();
			DialogHelper.showToastRes(this, R.string.logout_success);
			finishActivity(this);
			break;
		}
	}
}
