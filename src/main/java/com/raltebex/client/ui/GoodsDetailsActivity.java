/*
 * Shows one product of one shop and lets the user put it in that shop's cart, buy it, or open
 * related goods and the shop page. The shop and goods ids come from the launch extras. Each
 * onResume fetches the goods details, then the recommended goods for the same ids, then has the
 * cart controller load the cart, so the three requests always run in that order. The goods
 * response sets the price, stock, on-sale and shop fields that later decide the add button, the
 * count stepper and the cart panel. A ShoppingCartController subclass reads those fields and views
 * through its overrides and calls back into them when the cart changes, while a BaseCartAdapter
 * forwards add, remove and popup actions to that controller.
 */
package com.raltebex.client.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.api.request.GoodsDetailsRequest;
import com.raltebex.api.request.RecommendedGoodsRequest;
import com.raltebex.client.adapter.CartAdapter;
import com.raltebex.client.adapter.GoodsActAdapter;
import com.raltebex.client.adapter.GoodsAdapter;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.cart.CartListener;
import com.raltebex.client.cart2.BaseCartAdapter;
import com.raltebex.client.cart2.ShoppingCartController;
import com.raltebex.client.bean.BuyProduct;
import com.raltebex.client.bean.GoodsInfo;
import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.bean.ShoppingCart;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.state.BusyStateManager;
import com.raltebex.client.state.listener.StateObserver;
import com.raltebex.client.view.LinearListView;
import com.raltebex.client.view.MyGridView;
import com.raltebex.client.view.MyListView;
import com.raltebex.client.view.banner.ConvenientBanner;
import com.raltebex.client.view.banner.holder.BannerHolderCreator;
import com.raltebex.client.view.banner.holder.impl.BannerHolder;
import com.lordebex.raltebex.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品详情页面
 */

public class GoodsDetailsActivity extends BaseActivity implements
		View.OnClickListener, StateObserver {

	/************************** view ************************************/
	/** 加载进等待框 */
	private LinearLayout loadingLayout;
	/** 填充内容的布局 */
	private RelativeLayout contentLayout;
	/** 等待框子view */
	private ImageView loadingIcon;
	/** 返回按钮 */
	private ImageView backIcon;
	/** 广告显示的banner */
	private ConvenientBanner banner;
	/** 相关商品 */
	private MyGridView recommendGridView;
	/** 商品名字 */
	private TextView goodsNameText;
	/** 商品介绍标题 */
	private TextView introTitleText;
	/** 商品价钱 */
	private TextView priceText;
	/** 商品原价 */
	private TextView originalPriceText;
	/** 选中和加入购物车 */
	private Button addCartButton;
	/** 添加、减少商品的layout选择state */
	private LinearLayout reductionLayout;
	/** 减少商品图片 */
	private ImageView reduceGoodIcon;
	/** 显示当前商品的购买数量 */
	private TextView goodCountText;
	/** 增加商品的图片 */
	private ImageView addGoodIcon;
	/** 直接购买 */
	private TextView directBuyText;
	/** 商品补货 */
	private TextView replenishmentText;
	/** 下架textview */
	private TextView offShelfText;
	/** 广告栏的图片地址 */
	private List<String> bannerPics;

	/** 店铺信息layout */
	private RelativeLayout shopInfoLayout;
	/** 商铺名字 **/
	private TextView shopNameText;
	/** 品论等级 */
	private RatingBar shopRatingBar;
	/** 起送价 */
	private TextView minimumPriceText;
	/** 距离 */
	private TextView distanceText;
	/** 共售出多少商品 */
	private TextView totalSalesText;
	/** 体验店铺的布局 */
	private LinearLayout experienceLayout;
	/** 体验店铺 */
	private TextView experienceStoreText;
	/** 进入店铺提示 */
	private TextView lookShopText;
	/** 头部购物车 */
	private FrameLayout cartLayout;
	/** 商品总数 **/
	private TextView totalCountText;
	/** 总价格 **/
	private TextView totalPriceText;
	/** 满足多少钱即可免除配送 */
	private TextView carFreeText;
	/** 购物像、去结算的父容器布局 */
	private FrameLayout bottomLayout;
	/** 去结算的layout **/
	private RelativeLayout commitLayout;
	/** 去结算 */
	private TextView commitText;
	/** 购物车信息的layout */
	private RelativeLayout cartInfoLayout;
	/** 商品详情 列表展示购物车内容 */
	private MyListView cartListView;
	/** 泡出购物车的container */
	private RelativeLayout popContainer;
	/** 展开后列表父控件 */
	private RelativeLayout cartItemLayout;
	/** 店铺关闭 **/
	private RelativeLayout shopCloseLayout;
	/** 清除购物车 **/
	private TextView clearCartView;
	/** 店铺关闭说明 **/
	private TextView shopCloseText;
	/** 购物车的空白layout */
	private RelativeLayout cartEmptyLayout;
	/** 商品活动列表 */
	private LinearListView actListView;
	/** 商品详情 分割线 */
	private View detailLine;

	/** 请求的shopId */
	private int shopId;

	/**
	 * Latest recommended-goods response; bindGoodsList copies its goodsList into the grid's own
	 * list.
	 */
	private MyGoodsList.GoodsType goodsType;

	/**
	 * Latest goods details response, null until the first successful load; cart callbacks check it
	 * before reading the goods or shop fields.
	 */
	private GoodsInfo goodsInfo;
	// 推荐商品列表
	private List<MyGoodsList.Goods> goodsList = new ArrayList<MyGoodsList.Goods>();
	// 推荐商品适配器
	private GoodsAdapter goodsAdapter;

	/**
	 * Empty list handed to the grid adapter when it is first built; later cart callbacks give the
	 * adapter new bought products through setBuyProducts, not through this list.
	 */
	private List<BuyProduct> buyProducts = new ArrayList<BuyProduct>();

	/**
	 * Goods id from the extras; stays 0 when the extras or the key are missing, because
	 * Bundle.getInt returns 0 for an absent key.
	 */
	private int goodsId;

	/**
	 * Receives add, remove and popup actions from this screen, the recommend grid and the cart
	 * list; it is created before the views so the CartAdapter gets a non-null instance.
	 */
	private CartListener cartBinder;

	/**
	 * Created after the views exist, because its overrides hand those views back; cartBinder
	 * reaches it only at call time through getActionListener.
	 */
	private ShoppingCartController cartHelper;

	/**
	 * Cleared after the first successful bind, so the banner images are built once per instance
	 * and later reloads only update text and buttons.
	 */
	private boolean firstBind = true;

	private CartAdapter cartAdapter;

	/**
	 * Shop busy flag from the goods response; "1" greys out and disables the add button.
	 */
	private String isBusy;

	/**
	 * Shop business flag from the goods response; "0" greys out and disables the add button.
	 */
	private String isBusiness;

	/**
	 * Stays -2 until an on-sale response sets it; an off-shelf response (is_onsale 2) leaves the
	 * old value. The values -1, 0 and above 0 pick different buttons in bindGoodsDetails and the
	 * count check in onClick.
	 */
	private int stock = -2;

	/**
	 * Free-shipping amount from the shop info, handed to the cart controller as its threshold.
	 */
	private double freeAmount;

	/**
	 * Copy of is_onsale; the value 2, like stock 0, keeps the add button hidden in every cart
	 * callback.
	 */
	private int onSaleState;

	private double deliveryFee;

	private GoodsActAdapter actAdapter;

	/**
	 * The same list object is held by actAdapter, so it is refilled in place and never reassigned.
	 */
	private List<GoodsInfo.Pact> pactList = new ArrayList<GoodsInfo.Pact>();

	/**
	 * Static, so all open instances of this screen share it. Add and remove taps set it; while it
	 * is true, showSameCartGoods does not overwrite the grid's bought quantities. Opening a
	 * recommended product and pressing back clear it.
	 */
	private static boolean cartEdited = false;
	
    /**
     * Lets other classes set the shared flag.
     */
    public static void setCartEdited(boolean edited) {
        cartEdited = edited;
    }

	/**
	 * Steps run in order: extras first, since the cart controller uses shopId; initCartHelper
	 * before initViews so the CartAdapter gets the binder; initViews before initCartView, whose
	 * overrides return views; listeners last. Registering with BusyStateManager makes onChanged
	 * reload the goods, and onDestroy undoes it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_details);
		loadIntentExtras();
		BusyStateManager.getInstance().register(this);
		initCartHelper();
		initViews();
		initCartView();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter exists only after showBanner has set the pages, so on the first show nothing
		// is restarted here and showBanner starts paging itself.
		if (banner.getAdapter() != null) {
			banner.startTurning(5000L);
		}
		// Runs on the first show and on each return, so goods, recommendations and cart are
		// fetched again each time; with no network nothing loads and the loading view stays up.
		if (NetUtil.isNetworkAvailable(GoodsDetailsActivity.this)) {
			loadGoodsInfo();
		} else {
			Toast.makeText(
					GoodsDetailsActivity.this,
					GoodsDetailsActivity.this.getResources().getString(
							R.string.network_not_connected), Toast.LENGTH_SHORT)
					.show();

		}

		// The view report always carries the goods and shop ids, for example "id=12&sid=5" for
		// goods 12 in shop 5; the login id is put in front only when a user id is present.
		if (appContext.isUserIdNull()) {
			AppTrack.countViewWithTitle("GoodsPage",
					"商品详情页", "id=" + goodsId + "&sid=" + shopId);
		} else {
			AppTrack.countViewWithTitle("GoodsPage",
					"商品详情页", "ozsru="
							+ appContext.getLoginId() + "&id=" + goodsId
							+ "&sid=" + shopId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paging stops while the screen is hidden; onResume starts it again.
		banner.stopTurning();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusyStateManager.getInstance().unregister(this);
	}

	/**
	 * Either id stays 0 when the extras or its key are missing.
	 */
	public void loadIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shopId = bundle.getInt("shop_id");
			goodsId = bundle.getInt("goods_id");
		}
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {

		Animation mAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_anim);
		// A linear interpolator keeps the spinning loading icon at a constant speed.
		LinearInterpolator mAccelerator = new LinearInterpolator();
		mAnimation.setInterpolator(mAccelerator);

		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading_layout);
		loadingIcon = (ImageView) findViewById(R.id.iv_wai);
		loadingIcon.startAnimation(mAnimation);

		contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		backIcon = (ImageView) findViewById(R.id.left_back);
		banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
		recommendGridView = (MyGridView) findViewById(R.id.shop_detail_gridview);
		goodsNameText = (TextView) findViewById(R.id.goods_name);
		introTitleText = (TextView) findViewById(R.id.introduction_title);
		priceText = (TextView) findViewById(R.id.goods_price);
		originalPriceText = (TextView) findViewById(R.id.goods_original_price);
		// Strike-through marks the original price as the one before the discount.
		originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		addCartButton = (Button) findViewById(R.id.add_shopping_cart);
		reductionLayout = (LinearLayout) findViewById(R.id.add_reduction_layout);
		directBuyText = (TextView) findViewById(R.id.direct);
		reduceGoodIcon = (ImageView) findViewById(R.id.reduce_good_image);
		goodCountText = (TextView) findViewById(R.id.current_good_count);
		addGoodIcon = (ImageView) findViewById(R.id.add_good_image);
		replenishmentText = (TextView) findViewById(R.id.replenishment);
		offShelfText = (TextView) findViewById(R.id.off_the_shelf);

		shopInfoLayout = (RelativeLayout) findViewById(R.id.shop_info_layout);
		shopNameText = (TextView) findViewById(R.id.shop_name);
		shopRatingBar = (RatingBar) findViewById(R.id.shop_appraise);
		// Sets the rating bar drawable bounds to a 12dp square converted to pixels.
		shopRatingBar.getProgressDrawable().setBounds(0, 0,
				DialogHelper.dipToPx(this, 12.0F), DialogHelper.dipToPx(this, 12.0F));
		minimumPriceText = (TextView) findViewById(R.id.play_price);
		distanceText = (TextView) findViewById(R.id.shop_distance);
		totalSalesText = (TextView) findViewById(R.id.shop_total_sales);
		experienceLayout = (LinearLayout) findViewById(R.id.experience_layout);
		experienceStoreText = (TextView) findViewById(R.id.experience_store);
		lookShopText = (TextView) findViewById(R.id.look_shop);

		cartLayout = (FrameLayout) findViewById(R.id.shopping_car_layout);
		totalCountText = (TextView) findViewById(R.id.total_count_text);
		totalPriceText = (TextView) findViewById(R.id.total_price_text);
		carFreeText = (TextView) findViewById(R.id.car_free_text);
		bottomLayout = (FrameLayout) findViewById(R.id.shopping_bottom_layout);
		cartInfoLayout = (RelativeLayout) findViewById(R.id.shopping_info_layout);
		commitLayout = (RelativeLayout) findViewById(R.id.commit_layout);
		commitText = (TextView) findViewById(R.id.commit_text);
		popContainer = (RelativeLayout) findViewById(R.id.pop_container);
		cartItemLayout = (RelativeLayout) findViewById(R.id.shoppingcar_item_layout);
		cartEmptyLayout = (RelativeLayout) findViewById(R.id.shoppingcar_empty_layout);
		clearCartView = (TextView) findViewById(R.id.clear_shopping_image);
		cartListView = (MyListView) findViewById(R.id.shopping_car_list);
		// cartBinder was already set by initCartHelper; the adapter starts with no item list.
		cartAdapter = new CartAdapter(this, null, cartBinder);
		cartListView.setAdapter(cartAdapter);
		shopCloseLayout = (RelativeLayout) findViewById(R.id.shop_close_layout);
		shopCloseText = (TextView) findViewById(R.id.shop_close_textview);

		detailLine = findViewById(R.id.goods_detail_line);
		actListView = (LinearListView) findViewById(R.id.lv_act_list);
		actAdapter = new GoodsActAdapter(this, pactList);
		actListView.setAdapter(actAdapter);
	}

	private void setListeners() {
		// Each recommended item opens a new instance of this screen with that item's shop and
		// goods ids; position indexes goodsList, the list the grid adapter shows. cartEdited is
		// cleared first so the new page takes its bought quantities from the cart.
		recommendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("shop_id", goodsList.get(position).shop_id);
				bundle.putInt("goods_id", goodsList.get(position).goods_id);
				cartEdited = false;
				appContext.startActivityWithExtras(GoodsDetailsActivity.this,
						GoodsDetailsActivity.class, bundle);
			}
		});

		backIcon.setOnClickListener(this);
		addCartButton.setOnClickListener(this);
		shopInfoLayout.setOnClickListener(this);
		reductionLayout.setOnClickListener(this);
		addGoodIcon.setOnClickListener(this);
		reduceGoodIcon.setOnClickListener(this);
		lookShopText.setOnClickListener(this);
	}

	/**
	 * Called from onResume, onChanged and onSessionExpired. A response with mSuccess 1 binds the
	 * goods and chains the recommended request; any other value shows the server message and ends
	 * the chain, so recommendations and cart are not loaded. An HTTP failure shows a toast chosen
	 * by its error code.
	 */
	private void loadGoodsInfo() {
		ApiRequest<JSONObject> api = new GoodsDetailsRequest(shopId, goodsId);

		RootResultLoader<GoodsInfo> warpperApi = new RootResultLoader<GoodsInfo>(
				api);

		ResultCallback<GoodsInfo> mGoodsDetailsCallBack = new ResultCallback<GoodsInfo>() {
			@Override
			public void deliverSuccess(RootResult<GoodsInfo> data) {
				if (data.mSuccess == 1) {
					goodsInfo = data.mData;
					bindGoodsInfo();
					loadGoodsType();
				} else {
					Toast.makeText(GoodsDetailsActivity.this, data.mErrorMsg,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void deliverFailure(int errorCode, String errorMsg) {
				AppException.http(errorCode).makeToast(
						GoodsDetailsActivity.this);
			}
		};
		warpperApi.load(mGoodsDetailsCallBack, GoodsInfo.class);
	}

	/**
	 * Runs only after a successful goods load, so isBusy and isBusiness are already set when
	 * bindGoodsList builds the grid adapter.
	 */
	private void loadGoodsType() {
		ApiRequest<JSONObject> api = new RecommendedGoodsRequest(shopId, goodsId);

		RootResultLoader<MyGoodsList.GoodsType> warpperApi = new RootResultLoader<MyGoodsList.GoodsType>(
				api);

		ResultCallback<MyGoodsList.GoodsType> mGoodsDetailsProCallBack = new ResultCallback<MyGoodsList.GoodsType>() {
			@Override
			public void deliverSuccess(RootResult<MyGoodsList.GoodsType> data) {
				if (data.mSuccess == 1) {
					goodsType = data.mData;
					bindGoodsList();
					// The loading view is swapped for the content only once; later reloads find it
					// already gone.
					if (loadingLayout.getVisibility() == View.VISIBLE) {
						loadingLayout.setVisibility(View.GONE);
						loadingIcon.clearAnimation();
						contentLayout.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(GoodsDetailsActivity.this, data.mErrorMsg,
							Toast.LENGTH_SHORT).show();
				}
				// Loaded last, so showSameCartGoods sees goodsInfo, stock and the grid adapter
				// already set; this happens whatever mSuccess is, but not after an HTTP failure.
				cartHelper.loadCart();
			}

			@Override
			public void deliverFailure(int errorCode, String errorMsg) {
				AppException.http(errorCode).makeToast(
						GoodsDetailsActivity.this);
			}
		};
		warpperApi.load(mGoodsDetailsProCallBack, MyGoodsList.GoodsType.class);
	}

	private void bindGoodsInfo() {
		if (goodsInfo == null) {
			return;
		}
		if (firstBind) {
			buildBannerPics();
			firstBind = false;
		}
		bindGoodsDetails();
	}

	/**
	 * Reuses the list if one exists. Pact entries are searched for the act_type 8 icon only when
	 * there is at least one image; with several such entries the last one's iconUrl wins. An empty
	 * img_list gives an empty list and a null icon.
	 */
	private void buildBannerPics() {
		if (bannerPics != null) {
			bannerPics.clear();
		} else {
			bannerPics = new ArrayList<String>();
		}

		String mSpecialImgUrl = null;
		if (goodsInfo.img_list.size() > 0) {
			for (int i = 0; i < goodsInfo.img_list.size(); i++) {
				bannerPics.add(goodsInfo.img_list.get(i).img);
			}
			for (int i = 0; i < goodsInfo.pact_list.size(); i++) {
				if (goodsInfo.pact_list.get(i).act_type == 8) {
					mSpecialImgUrl = goodsInfo.pact_list.get(i).iconUrl;
				}
			}

		}
		showBanner(bannerPics, mSpecialImgUrl);
	}

	private void showBanner(List<String> bannerPics, String mSpecialImgUrl) {
		/** 只有一张或没有图片时不循环 */
		if (bannerPics.size() <= 1) {
			banner.setCanLoop(false);
		}
		// The first call sets the holder factory, the pictures, the icon, a default drawable and
		// two indicator drawables; later calls only notify the banner.
		if (banner.getAdapter() == null) {
			banner.setPages(new BannerHolderCreator() {
				@Override
				public Object createHolder() {
					return new BannerHolder();
				}
			}, bannerPics, mSpecialImgUrl,
					R.drawable.ic_default_goodsdetail).setPageIndicator(
					new int[] { R.drawable.page_indicator_white,
							R.drawable.page_indicator_focused_red });

		} else {
			banner.notifyDataSetChanged();
		}
		banner.startTurning(5000L);
	}

	private void bindGoodsDetails() {

		// Kept so that cart callbacks can hide the add button for off-shelf goods.
		onSaleState = goodsInfo.is_onsale;

		// A min_price of "-1" shows just goods_price; otherwise, for goods_price "20" and
		// min_price "15", the price reads the money symbol with 15 and the struck original shows
		// the symbol with 20.
		if (goodsInfo.min_price.equals("-1")) {
			priceText.setText(GoodsDetailsActivity.this.getResources()
					.getString(R.string.moneySymbol) + goodsInfo.goods_price);
			originalPriceText.setVisibility(View.GONE);
		} else {
			originalPriceText.setVisibility(View.VISIBLE);
			originalPriceText.setText(GoodsDetailsActivity.this.getResources()
					.getString(R.string.moneySymbol) + goodsInfo.goods_price);
			priceText.setText(GoodsDetailsActivity.this.getResources()
					.getString(R.string.moneySymbol) + goodsInfo.min_price);

		}
		/** goods is onsale or off the shelf */
		if (goodsInfo.is_onsale == 1) {
			if (offShelfText.getVisibility() == View.VISIBLE) {
				offShelfText.setVisibility(View.GONE);
			}
			/** inventory */
			if (goodsInfo.stock == -1) {
				// Stock -1 hides direct buy; 0 hides add and stepper and shows restock and direct
				// buy; above 0 hides restock and shows direct buy. Any other negative value
				// matches no branch and leaves stock unchanged.
				directBuyText.setVisibility(View.GONE);
				stock = goodsInfo.stock;
			} else if (goodsInfo.stock == 0) {
				addCartButton.setVisibility(View.GONE);
				reductionLayout.setVisibility(View.GONE);
				replenishmentText.setVisibility(View.VISIBLE);
				directBuyText.setVisibility(View.VISIBLE);
				stock = goodsInfo.stock;
			} else if (goodsInfo.stock > 0) {
				replenishmentText.setVisibility(View.GONE);
				directBuyText.setVisibility(View.VISIBLE);
				stock = goodsInfo.stock;
			}
		} else if (goodsInfo.is_onsale == 2) {
			// Off shelf hides add, stepper and restock and shows the off-shelf label; direct buy
			// hides only for stock -1. An is_onsale other than 1 or 2 changes nothing here.
			if (goodsInfo.stock == -1) {
				directBuyText.setVisibility(View.GONE);
			} else {
				directBuyText.setVisibility(View.VISIBLE);
			}
			offShelfText.setVisibility(View.VISIBLE);
			addCartButton.setVisibility(View.GONE);
			reductionLayout.setVisibility(View.GONE);
			replenishmentText.setVisibility(View.GONE);
		}

		// When shopInfo is null the name, shop fields and busy flags keep their earlier values.
		if (goodsInfo.shopInfo != null) {
			deliveryFee = goodsInfo.shopInfo.delivery;
			isBusy = goodsInfo.shopInfo.is_busy;
			isBusiness = goodsInfo.shopInfo.is_business;
			freeAmount = goodsInfo.shopInfo.free;
			// The button is only disabled here; showSameCartGoods enables it again when the cart
			// loads.
			if (isBusy.equals("1") || isBusiness.equals("0")) {
				addCartButton.setClickable(false);
				addCartButton
						.setBackgroundResource(R.drawable.shape_button_gray_goodsdetail);
			}
			if (!StringUtils.isEmpty(goodsInfo.sub_title)) {
				goodsNameText.setText(goodsInfo.goods_name + " ("
						+ goodsInfo.sub_title + ")");
			} else {
				goodsNameText.setText(goodsInfo.goods_name);
			}
			if (!TextUtils.isEmpty(goodsInfo.act_title)) {
				introTitleText.setVisibility(View.VISIBLE);
				introTitleText.setText(goodsInfo.act_title);
			} else {
				introTitleText.setVisibility(View.GONE);
			}
			shopNameText.setText(goodsInfo.shopInfo.shop_name);
			shopRatingBar.setRating(Float.parseFloat(goodsInfo.shopInfo.star));
			// The minimum is cast to int, so 20.5 shows as "20元起送".
			minimumPriceText.setText((int) goodsInfo.shopInfo.minimum + "元起送");
			// Ranges of 1000 or more show in km with one decimal, for example 1530 gives "1.5km";
			// smaller ranges show whole metres, for example 800 gives "800m".
			distanceText
					.setText(goodsInfo.shopInfo.ranges >= 1000 ? (new DecimalFormat(
							"0.0")).format((double) goodsInfo.shopInfo.ranges
							/ (double) 1000)
							+ "km"
							: (int) goodsInfo.shopInfo.ranges + "m");
			totalSalesText.setText("共售出" + goodsInfo.shopInfo.count + "件商品");
			/** 是否是体验店 */
			if (goodsInfo.shopInfo.shop_type == 0) {
				// Type 0 hides the experience layout, type 1 shows it with the type name; other
				// values leave it as it was.
				experienceLayout.setVisibility(View.GONE);
				experienceStoreText.setText("");
			} else if (goodsInfo.shopInfo.shop_type == 1) {
				experienceLayout.setVisibility(View.VISIBLE);
				experienceStoreText.setText("" + goodsInfo.shopInfo.shopTypeName);
			}
		}

		// An act_type 8 entry is used as the banner icon, so a list holding only that entry hides
		// the activity list and its line.
		if (goodsInfo.pact_list.size() == 0
				|| (goodsInfo.pact_list.size() == 1 && goodsInfo.pact_list
						.get(0).act_type == 8)) {
			actListView.setVisibility(View.GONE);
			detailLine.setVisibility(View.GONE);
		} else {
			actListView.setVisibility(View.VISIBLE);
			detailLine.setVisibility(View.VISIBLE);
		}

		// Both branches end with the list holding exactly the new pact entries.
		if (pactList.isEmpty()) {
			pactList.addAll(goodsInfo.pact_list);
		} else {
			pactList.clear();
			pactList.addAll(goodsInfo.pact_list);
		}
		actAdapter.notifyDataSetChanged();
		actListView.populate();
	}

	/**
	 * A null goodsType leaves the grid empty. The first call builds the adapter with the shop
	 * flags current at that moment; later calls hand over the list again and notify.
	 */
	private void bindGoodsList() {
		goodsList.clear();
		if (goodsType != null) {
			for (int i = 0; i < goodsType.goodsList.size(); i++) {
				goodsList.add(goodsType.goodsList.get(i));
			}
		}
		if (goodsAdapter == null) {
			goodsAdapter = new GoodsAdapter(this, shopId, goodsList,
					buyProducts, isBusy, isBusiness);
			goodsAdapter.setGoodsOperation(cartBinder);
			recommendGridView.setAdapter(goodsAdapter);
		} else {
			goodsAdapter.setGoods(goodsList);
			goodsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 加入购物车 */
		case R.id.add_shopping_cart:
			// For a cart of the same shop one item is added directly; otherwise the controller
			// handles the add through confirmAddToCart.
			cartEdited = true;
			if (cartHelper.isSameCartShop()) {
				/* 操作购物车数据+1 */
				cartBinder.onAdd(shopId, goodsId, false);
			} else {
				cartHelper.confirmAddToCart(0, true, goodsId);
			}
			break;
		/* 商品数量减少 */
		case R.id.reduce_good_image:
			/* 操作购物车数据-1 */
			cartEdited = true;
			// Removes one of this goods from the cart.
			cartBinder.onRemove(shopId, goodsId, false);
			break;
		/* 增加商品个数 */
		case R.id.add_good_image:
			// Stock -1 skips the count check and opens the popup. Otherwise, with count 5 and
			// stock 5 a no-inventory toast shows and no popup opens, while count 4 opens it; an
			// empty count text does nothing.
			cartEdited = true;
			if (stock == -1) {
				cartBinder.onShowPopup(v, shopId, goodsId);
				return;
			}
			if (!StringUtils.isEmpty(goodCountText.getText().toString().trim())) {
				if (Integer.parseInt(goodCountText.getText().toString().trim()) >= stock) {
					Toast.makeText(
							GoodsDetailsActivity.this,
							goodsNameText.getText().toString()
									+ GoodsDetailsActivity.this.getResources()
											.getString(
													R.string.goods_no_inventory),
							Toast.LENGTH_LONG).show();
					return;
				}
				cartBinder.onShowPopup(v, shopId, goodsId);
			}
			break;
		case R.id.shop_info_layout:
			openShopGoods();
			break;
		case R.id.look_shop:
			openShopGoods();
			break;
		case R.id.left_back:
			// Like onBackPressed, an expanded cart is collapsed before the screen is closed, but
			// cartEdited is not cleared here.
			if(cartHelper.isCartExpanded()){
				cartHelper.onStop();
			} else {
				this.finishActivity(GoodsDetailsActivity.this);
			}
			break;
		}
	}

	private void initCartView() {
		// Most overrides hand the controller this screen's views; those that return fields read
		// them at call time, so they see the latest goods response.
		cartHelper = new ShoppingCartController(this, shopId, appContext) {

			// Enables the add button again and gives the grid the cart's quantities unless
			// cartEdited is set. For a cart holding this goods with buy_no 2, the stepper shows
			// "2" and the add button hides; entries for other goods show the add button again.
			// Missing goods, stock 0 or off-shelf goods return before the buttons change. An empty
			// cart clears the count and hides the stepper.
			@Override
			public void showSameCartGoods(ShoppingCart cartBean) {
				if (!addCartButton.isClickable()) {
					addCartButton
							.setBackgroundResource(R.drawable.bg_button_red_login);
					addCartButton.setClickable(true);
				}
				if (!cartEdited && goodsAdapter != null) {
					goodsAdapter.setBuyProducts(cartBean.buyProductList);
					goodsAdapter.notifyDataSetChanged();
				}

				if (cartBean.buyProductList.size() > 0) {
					for (int i = 0; i < cartBean.buyProductList.size(); i++) {
						if (goodsInfo == null) {
							return;
						}
						if (stock == 0 || onSaleState == 2) {
							return;
						}
						if (cartBean.buyProductList.get(i).goods_id == goodsInfo.goods_id
								&& cartBean.buyProductList.get(i).buy_no >= 1) {
							goodCountText.setText(""
									+ cartBean.buyProductList.get(i).buy_no);
							reductionLayout.setVisibility(View.VISIBLE);
							addCartButton.setVisibility(View.GONE);
							return;
						} else {
							if (addCartButton.getVisibility() == View.GONE) {
								addCartButton.setVisibility(View.VISIBLE);
								reductionLayout.setVisibility(View.GONE);
							}
						}
					}
				} else {
					goodCountText.setText("");
					reductionLayout.setVisibility(View.GONE);
					if (stock == 0 || onSaleState == 2) {
						return;
					}
					addCartButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public TextView getPriceText() {
				return totalPriceText;
			}

			@Override
			public MyListView getGoodsListView() {
				return cartListView;
			}

			@Override
			public RelativeLayout getListContainer() {
				return cartItemLayout;
			}

			@Override
			public CartAdapter getCartAdapter() {
				return cartAdapter;
			}

			@Override
			public double getFreeShippingThreshold() {
				return freeAmount;
			}

			@Override
			public RelativeLayout getCartPanelView() {
				return popContainer;
			}

			@Override
			public FrameLayout getEmptyLayout() {
				return bottomLayout;
			}

			@Override
			public TextView getShippingText() {
				return carFreeText;
			}

			@Override
			public TextView getSettleText() {
				return commitText;
			}

			@Override
			public RelativeLayout getSettleButton() {
				return commitLayout;
			}

			@Override
			public TextView getStateText() {
				return shopCloseText;
			}

			@Override
			public RelativeLayout getStateLayout() {
				return shopCloseLayout;
			}

			@Override
			public TextView getCountText() {
				return totalCountText;
			}

			@Override
			public FrameLayout getCheckoutBar() {
				return cartLayout;
			}

			@Override
			public String getBusyState() {
				return isBusy;
			}

			@Override
			public String getCloseState() {
				return isBusiness;
			}

			// Marks the grid adapter with business "0" and busy "1", hides the stepper and greys
			// out and disables the add button.
			@Override
			public void clearStateViews() {
				if (goodsAdapter != null) {
					goodsAdapter.setIsBusiness("0");
					goodsAdapter.setIsBusy("1");
					goodsAdapter.notifyDataSetChanged();
				}

				if (reductionLayout.getVisibility() == View.VISIBLE) {
					reductionLayout.setVisibility(View.GONE);
					if (stock != 0 && onSaleState != 2) {
						addCartButton.setVisibility(View.VISIBLE);
					}
				}

				if (addCartButton.getVisibility() == View.VISIBLE
						|| addCartButton.isClickable()) {
					addCartButton.setClickable(false);
					addCartButton
							.setBackgroundResource(R.drawable.shape_button_gray_goodsdetail);
				}
			}

			// Gives 0 until the goods response with shop info has arrived.
			@Override
			public double getMinimumOrder() {
				return goodsInfo != null && goodsInfo.shopInfo != null ? goodsInfo.shopInfo.minimum : 0;
			}

			// Clears the grid's bought quantities and brings back the add button unless the goods
			// are out of stock or off shelf.
			@Override
			public void resetSettleState() {
				if (goodsAdapter != null) {
					goodsAdapter.setBuyProducts((List<BuyProduct>) null);
					goodsAdapter.notifyDataSetChanged();
				}
				if (addCartButton.getVisibility() == View.GONE || reductionLayout.getVisibility() == View.VISIBLE) {
					if (stock != 0 && onSaleState != 2) {
						addCartButton.setVisibility(View.VISIBLE);
					}
					reductionLayout.setVisibility(View.GONE);
					goodCountText.setText("");
				}
			}

			@Override
			public void setCart(ShoppingCart cart) {
				// Opens order confirmation with the serialized cart under "orderinfo".
				Bundle bd = new Bundle();
				bd.putSerializable("orderinfo", cart);
				startActivityWithBundle(GoodsDetailsActivity.this,
						ConfirmOrderActivity.class, bd);
			}

			@Override
			public FrameLayout getCartHeader() {
				return GoodsDetailsActivity.this.cartLayout;
			}

			@Override
			public RelativeLayout getToggleButton() {
				return GoodsDetailsActivity.this.cartEmptyLayout;
			}

			@Override
			public TextView getTipText() {
				return GoodsDetailsActivity.this.clearCartView;
			}

			@Override
			public RelativeLayout getOverlayLayout() {
				return GoodsDetailsActivity.this.cartInfoLayout;
			}

			@Override
			public AppContext getAppContext() {
				return GoodsDetailsActivity.this.appContext;
			}

			@Override
			public String getShopName() {
				return GoodsDetailsActivity.this.shopNameText.getText()
						.toString().trim();
			}

			@Override
			public void onSessionExpired() {
				// Reloading the goods also chains the recommendations and cart reload.
				loadGoodsInfo();
			}

			// Reads the field at call time, so it holds the fee from the latest goods response.
			public double getDeliveryFee() {
				return deliveryFee;
			}

			@Override
			public double getSettleMinimum() {
				// Same value as getMinimumOrder.
				return getMinimumOrder();
			}
		};
	}

	/**
	 * Both overrides read the fields at call time, so getActionListener returns the controller
	 * that initCartView creates later in onCreate.
	 */
	private void initCartHelper() {
		cartBinder = new BaseCartAdapter(this) {

			@Override
			public TextView getCountView() {
				return totalCountText;
			}

			@Override
			public ShoppingCartController getActionListener() {
				return cartHelper;
			}
		};
	}

	private void openShopGoods() {
		Bundle bundle = new Bundle();
		// The shop id is passed as a string, unlike the int extra this screen reads.
		bundle.putString("shop_id", String.valueOf(shopId));
		appContext.startActivityWithExtras(GoodsDetailsActivity.this,
				MyGoodListActivity.class, bundle);
	}

	@Override
	public void onBackPressed() {
		// Clears the shared flag, then collapses an expanded cart instead of leaving the screen.
		cartEdited = false;
		if(cartHelper.isCartExpanded()){
			cartHelper.onStop();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onChanged() {
		loadGoodsInfo();
	}
}
