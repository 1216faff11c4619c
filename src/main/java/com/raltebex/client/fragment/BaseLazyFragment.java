package com.raltebex.client.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltebex.client.vary.VaryViewManager;

/**
 * Fragment of a ViewPager that loads only once its page is first shown. It inflates the layout
 * of getContentViewLayoutId() (or getLayoutId()), calls initViewsAndEvents, then on the first
 * visible moment onFirstUserVisible, lazyLoadData and onLazyInit; later onUserVisible, and on
 * leaving onUserInvisible and onLazyStop. The toggle and showLoading methods swap the loading
 * target view (getLoadingTargetView(), else getContentView()) for a loading, empty or error view.
 */
public abstract class BaseLazyFragment extends Fragment {

	private boolean prepared;
	private boolean firstVisible = true;
	private VaryViewManager varyViewManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = getContentViewLayoutId() != 0 ? getContentViewLayoutId() : getLayoutId();
		return inflater.inflate(layoutId, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViewsAndEvents();
		View target = getLoadingTargetView() != null ? getLoadingTargetView() : getContentView();
		if (target != null) {
			varyViewManager = new VaryViewManager(target);
		}
		prepared = true;
		if (getUserVisibleHint()) {
			userVisible();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!prepared) {
			return;
		}
		if (isVisibleToUser) {
			userVisible();
		} else {
			onUserInvisible();
			onLazyStop();
		}
	}

	private void userVisible() {
		if (firstVisible) {
			firstVisible = false;
			onFirstUserVisible();
			lazyLoadData();
			onLazyInit();
		} else {
			onUserVisible();
		}
	}

	protected int getContentViewLayoutId() {
		return 0;
	}

	protected int getLayoutId() {
		return 0;
	}

	protected abstract void initViewsAndEvents();

	protected void onFirstUserVisible() {
	}

	protected void onUserVisible() {
	}

	protected void onUserInvisible() {
	}

	protected void lazyLoadData() {
	}

	protected void onLazyInit() {
	}

	protected void onLazyStop() {
	}

	protected View getLoadingTargetView() {
		return null;
	}

	protected View getContentView() {
		return null;
	}

	protected void toggleShowLoading(boolean toggle) {
		if (toggle) {
			varyViewManager.showLoading(null);
		} else {
			varyViewManager.restore();
		}
	}

	protected void showLoading(boolean show) {
		toggleShowLoading(show);
	}

	protected void toggleShowEmpty(boolean toggle, String msg, View.OnClickListener onClickListener) {
		if (toggle) {
			varyViewManager.showEmpty(msg, onClickListener);
		} else {
			varyViewManager.restore();
		}
	}

	protected void toggleShowError(boolean toggle, String msg, View.OnClickListener onClickListener) {
		if (toggle) {
			varyViewManager.showError(msg, onClickListener);
		} else {
			varyViewManager.restore();
		}
	}

	protected void toggleNetworkError(boolean toggle, View.OnClickListener onClickListener) {
		if (toggle) {
			varyViewManager.showNetworkError(onClickListener);
		} else {
			varyViewManager.restore();
		}
	}
}
