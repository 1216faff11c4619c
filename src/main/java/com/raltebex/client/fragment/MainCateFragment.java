/*
 * Hosts two pager pages, the goods images container at position 0 and the shop list at position 1,
 * in a pager kept in a static field. It registers with BusyStateManager and for the
 * CHANGE_LOCATON_INFO broadcast when the activity is created, and releases both in onDestroyView.
 * A busy-state change reloads goods and restarts the shop list from page 1, while a location
 * broadcast reloads only the goods page.
 */
package com.raltebex.client.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltebex.client.comm.AppContext;
import com.raltebex.client.state.BusyStateManager;
import com.raltebex.client.state.listener.StateObserver;
import com.raltebex.client.view.CustomViewPager;
import com.lordebex.raltebex.R;

public class MainCateFragment extends GlobalFragment implements ViewPager.OnPageChangeListener, StateObserver {

	private View rootView;
	private AppContext appContext;

	/**
	 * Static, so each onCreateView overwrites it with the newest instance's pager.
	 */
	public static CustomViewPager viewPager;

	/**
	 * Index 0 holds the images page and index 1 the shop page, matching the branch in
	 * instantiateItem.
	 */
	private BaseLazyFragment[] fragments;
	private int currentPage;
	private ImagesContainerFragment imagesFragment;
	private CateShopFragment shopFragment;

	public MainCateFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent and returned as this fragment's view.
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_new_buy, null);

		viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 初始化控件
		appContext = (AppContext) getActivity().getApplication();

		// Registered for busy-state changes until onDestroyView, so onChanged may arrive at any
		// point in between.
		BusyStateManager.getInstance().register(this);

		// Fresh instances. If the fragment manager already holds pages from an earlier state,
		// instantiateItem swaps them in.
		imagesFragment = new ImagesContainerFragment();
		shopFragment = new CateShopFragment();
		setupViewPager();
		registerLocationReceiver();
	}


	private void setupViewPager() {
		fragments = new BaseLazyFragment[] { imagesFragment, shopFragment };

		// Uses the activity's fragment manager rather than a child manager.
		FragmentPagerAdapter fragmentAdapter = new FragmentPagerAdapter(
				getActivity().getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// super may return a fragment the manager already holds. Storing it in the array
				// and the fields makes onChanged and the receiver reach the pages actually shown.
				BaseLazyFragment fragment = (BaseLazyFragment) super.instantiateItem(container, position);
				fragments[position] = fragment;
				// getCount is 2, so any position other than 0 is the shop page.
				if (position == 0) {
					imagesFragment = (ImagesContainerFragment) fragment;
				} else {
					shopFragment = (CateShopFragment) fragment;
				}
				return fragment;
			}
		};

		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(fragmentAdapter);
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		selectPage(currentPage);

	}

	public void selectPage(int position) {
		if (viewPager != null) {
			// Skips the call when the page is already current, which is the case when reached from
			// onPageSelected. smoothScroll false makes the jump immediate.
			if (viewPager.getCurrentItem() != position) {
				currentPage = position;
				viewPager.setCurrentItem(currentPage, false);// 跳转某一页
			}
		}
	}


	@Override
	public void onChanged() {
		if (imagesFragment != null) {
			imagesFragment.loadGoods();
		}

		if (shopFragment != null) {
			// The shop list restarts at page 1 before it loads again.
			shopFragment.setPage(1);
			shopFragment.loadShops();
		}
	}

	/**
	 * 监听切换地址广播
	 */
	private class LocationChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("CHANGE_LOCATON_INFO")) {
				// 刷新数据

				if (imagesFragment != null) {
					imagesFragment.loadGoods();
				}
				// the shop page reloads itself from its own receiver, which takes the new coordinates

			}
		}
	}

	private LocationChangeReceiver locationReceiver = null;

	/**
	 * Registers only while attached to an activity. Otherwise locationReceiver stays null and
	 * onDestroyView skips the unregister.
	 */
	private void registerLocationReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CHANGE_LOCATON_INFO");
		if (getActivity() != null) {
			locationReceiver = new LocationChangeReceiver();
			getActivity().registerReceiver(locationReceiver, intentFilter);
		}
	}

	@Override
	public void onDestroyView() {
		if (locationReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(locationReceiver);
			// Cleared so a later onDestroyView does not unregister the same receiver twice.
			locationReceiver = null;
		}
		BusyStateManager.getInstance().unregister(this);
		super.onDestroyView();
	}

}
