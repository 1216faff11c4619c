/*
 * Feeds a fragment ViewPager with one page per category. The page count and page titles come from
 * the category list, while getItem returns the fragment at the same index, or null once the index
 * passes the end of the fragment list. destroyItem has an empty body, so the superclass never
 * removes a page that leaves view.
 */
package com.raltebex.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltebex.client.bean.MyGoodsList;

import java.util.List;

public class ImagesContainerPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments = null;
	private List<MyGoodsList.GoodsType> categories = null;
	private TextView titleView;

	public ImagesContainerPagerAdapter(List<Fragment> mFragments,
			FragmentManager fm,List<MyGoodsList.GoodsType> categoryList) {
		super(fm);
		this.categories = categoryList;
		fragments = mFragments;
	}

	@Override
	public Fragment getItem(int index) {
		return fragments.size() <= index ? null : fragments.get(index);
	}

	@Override
	public int getCount() {
		return categories != null ? categories.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return categories != null ? categories.get(position).goods_type_name : null;
	}
	
	// Pages are intentionally kept alive
	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
		
	}
}
