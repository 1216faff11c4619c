package com.raltebex.client.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppManager;

/**
 * BaseActivity for screens that hold support fragments: registers with AppManager while alive.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	public AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().removeActivity(this);
	}
}
