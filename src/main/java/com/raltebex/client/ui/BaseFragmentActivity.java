package com.raltebex.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.DialogHelper;

/**
 * BaseActivity for screens that hold support fragments: registers with AppManager while alive,
 * and opens and closes pages with the app's transitions.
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

	public void startActivityWithBundle(Activity context, Class<?> activity, Bundle bundle) {
		Intent intent = new Intent(context, activity);
		intent.putExtras(bundle);
		startActivity(intent);
		DialogHelper.animateNextPage(context);
	}

	/** Finishes the activity with the back-page transition. */
	public void finishWithAnim(Activity context) {
		context.finish();
		DialogHelper.animateLastPage(context);
	}
}
