/*
 * Loads the shop category list and builds one ImagesListFragment page per goods type in a tabbed
 * ViewPager, alongside a search icon and a radio button that switches pages. initViewsAndEvents
 * finds the views, several of them stored in public static fields that outlive the instance until
 * onDestroy clears them. onFirstUserVisible shows loading and calls loadGoods, whose callback
 * stores the result in goodsList and calls showGoodsTypes to rebuild the fragments, tabs and
 * adapter. Selecting a tab passes the position and category id to that page's fragment and records
 * a click event.
 */
package com.raltebex.client.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.api.request.ShopCategoryListRequest;
import com.raltebex.client.adapter.ImagesContainerPagerAdapter;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.bean.MyGoodsList.GoodsType;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.smartlayout.SmartTabLayout;
import com.raltebex.client.ui.SearchShopGoodsActivity;
import com.raltebex.client.view.FlowLayout;
import com.raltebex.client.view.XViewPager;
import com.lordebex.raltebex.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImagesContainerFragment extends BaseLazyFragment implements OnClickListener{
	private RadioButton cateRadio;
	private RadioButton shopRadio;
	/**
	 * Static views are shared by every instance; onDestroy clears them only when tabLayout belongs
	 * to this fragment's activity.
	 */
	public static RelativeLayout cateRootLayout;
	private  ImageView searchIcon;
	private LinearLayout contentLayout;
	private AppContext appContext;
	private XViewPager viewPager;
	public static SmartTabLayout tabLayout;
	public static FlowLayout flowLayout;
	public static LinearLayout scrollLayout;
	public static boolean isLoaded = false;
	public static boolean isShown = false;
	private MainCateFragment cateFragment;
	/**
	 * goodsTypes and fragments are parallel: index i holds a tab's data in one and its page
	 * fragment in the other.
	 */
	List<GoodsType> goodsTypes = new ArrayList<GoodsType>();
	private Bundle args;
    private MyGoodsList goodsList;
    private ResultCallback<MyGoodsList> apiCallback;
    /**
     * Server error code treated as having no categories, shown as the empty view instead of an
     * error.
     */
    public static final String NO_DATA_CODE = "3106";
	private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
	protected int getContentViewLayoutId() {
		return R.layout.fragment_main_type;
	}

	@Override
	protected void initViewsAndEvents() {
		cateFragment = new MainCateFragment();
		appContext = (AppContext) getActivity().getApplication();
		contentLayout = (LinearLayout) getView().findViewById(R.id.ll_content_layout);

		flowLayout = (FlowLayout) getView().findViewById(R.id.flowlayout);
		scrollLayout = (LinearLayout) getView().findViewById(R.id.scoll_layout);
		cateRadio = (RadioButton) getView().findViewById(R.id.rb_cate);
		shopRadio = (RadioButton) getView().findViewById(R.id.rb_shop);
		searchIcon = (ImageView) getView().findViewById(R.id.search_product);
		cateRootLayout = (RelativeLayout) getView().findViewById(R.id.cate_rl);

		viewPager = (XViewPager) getView().findViewById(R.id.fragment_images_pager);
		tabLayout = (SmartTabLayout) getView().findViewById(R.id.fragment_images_tab_smart);

		// Only shopRadio and searchIcon use this listener; cateRadio is only checked from code.
		shopRadio.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
	}

	@Override
	protected void onFirstUserVisible() {
		toggleShowLoading(true);
        loadGoods();
    }
	@Override
	protected void onUserVisible() {

	}

	@Override
	protected void onUserInvisible() {

	}

	@Override
	protected View getLoadingTargetView() {
		return contentLayout;
	}
    public void loadGoods() {
		// Hiding the flow layout and tabs first keeps old tabs out of sight during a reload; the
		// null checks cover static fields cleared by onDestroy.
		if (flowLayout!=null){
			flowLayout.removeAllViews();
			flowLayout.setVisibility(View.GONE);
		}
		if (tabLayout!=null){
			tabLayout.setVisibility(View.GONE);
		}

        // Offline: loading is hidden, a network error with retry is shown, and no request is sent.
        if (!NetUtil.isNetworkAvailable(getActivity())) {
			toggleShowLoading(false);
            toggleNetworkError(true, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadGoods();
                }
            });
            Toast.makeText(getActivity(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        ApiRequest<JSONObject> api = new ShopCategoryListRequest("0");
        RootResultLoader<MyGoodsList> warpperApi = new RootResultLoader<MyGoodsList>(api);
        apiCallback = new ResultCallback<MyGoodsList>() {

            @Override
            public void deliverSuccess(RootResult<MyGoodsList> data) {
                // Success hides loading and rebuilds the pages from the new data.
                if (data.mSuccess == 1) {
					toggleShowLoading(false);
                    goodsList = data.mData;
					showGoodsTypes();
                }
				// The error code is checked independently of the flag: success 0 with "3106" shows
				// the empty view, success 0 with any other code shows an error with retry.
				if(NO_DATA_CODE.equals(data.mErrorCode))
					toggleShowEmpty(true,"很抱歉，没有找到相关内容",null);
				else if (data.mSuccess != 1) {
					toggleShowLoading(false);
					toggleShowError(true, "请求超时，请稍后重试...", new OnClickListener() {

						@Override
						public void onClick(View v) {
							loadGoods();
						}
					});
				}
            }

            @Override
            public void deliverFailure(int errorCode, String errorMsg) {
				// Loading is hidden before the toast and the retry error view appear.
				toggleShowLoading(false);
                AppException.http(errorCode).makeToast(getActivity());
                toggleShowError(true, "请求超时，请稍后重试...", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadGoods();
                    }
                });
            }
        };
        warpperApi.load(apiCallback, MyGoodsList.class);
	}
    private void showGoodsTypes() {
        // Without data the method returns, leaving the tabs hidden as loadGoods left them.
        if (goodsList == null || goodsList.list == null)
            return;
		if (fragments!=null && goodsTypes !=null){
			// Clearing both lists and the flow layout keeps a reload from adding duplicate pages.
			fragments.clear();
			goodsTypes.clear();
			flowLayout.removeAllViews();
		}
        // one page per goods type, each receiving its category and labels
        for (int i = 0; i < goodsList.list.size(); i++) {
			// Only category_id, name and labels are copied into a fresh GoodsType.
			GoodsType baseEntity = new GoodsType();
			baseEntity.category_id=goodsList.list.get(i).category_id;
			baseEntity.goods_type_name = goodsList.list.get(i).goods_type_name;
			baseEntity.labelList = goodsList.list.get(i).labelList;
			goodsTypes.add(baseEntity);

			// The flow layout is shown only when the first type has at least one label; the check
			// depends on index 0 alone.
			if( goodsTypes!=null && goodsTypes.get(0).labelList !=null && goodsTypes.get(0).labelList.size()>0){
				flowLayout.setVisibility(View.VISIBLE);
				
			}
			args = new Bundle();
            // The id goes in as a string (7 becomes "7"), and the label list is cast to
            // Serializable for the bundle, so its runtime type must be serializable.
            args.putString("category_id", "" + baseEntity.category_id );
			args.putSerializable("labelList", (Serializable) baseEntity.labelList);
            args.putString("labelName", goodsList.list.get(i).goods_type_name);
				fragments.add(ImagesListFragment.newInstance(args));
        }
		tabLayout.setVisibility(View.VISIBLE);
		// The adapter uses the activity's fragment manager and takes goodsTypes along with the
		// pages.
		viewPager.setAdapter(new ImagesContainerPagerAdapter(fragments, getActivity().getSupportFragmentManager(), goodsTypes));
		tabLayout.setViewPager(viewPager);

		tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {


				// instantiateItem returns the page fragment at that position, which then gets the
				// position and its category id as a string.
				ImagesListFragment fragment = (ImagesListFragment)viewPager.getAdapter().instantiateItem(viewPager, position);
				fragment.onResult(position,""+ goodsTypes.get(position).category_id);
				// The login id is added to the tracking call only when a user id is present.
				if (appContext.isUserIdNull()){
					AppTrack.countClickWithTitle("CategoryPage","分类页","分类名称:" + goodsTypes.get(position).goods_type_name,null);
				}else {
					AppTrack.countClickWithTitle("CategoryPage","分类页","分类名称:" + goodsTypes.get(position).goods_type_name,"ozsru="+appContext.getLoginId());
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
    }
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rb_shop:
				// cateFragment is the instance created in initViewsAndEvents; selecting page 1
				// also checks cateRadio.
				if (cateFragment!=null){
					cateFragment.selectPage(1);
					cateRadio.setChecked(true);
				}
				break;
			case R.id.search_product:
				appContext.startActivity(getActivity(), SearchShopGoodsActivity.class);
				break;
				default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Comparing the context keeps a newer instance's views when an older fragment from another
		// activity is destroyed.
		if (tabLayout != null && tabLayout.getContext() == getActivity()) {
			cateRootLayout = null;
			tabLayout = null;
			flowLayout = null;
			scrollLayout = null;
		}
	}
}
