/*
 * Shows one shop's goods as a tabbed pager with one fragment per category, plus a bottom cart
 * panel that leads to order confirmation. Goods are fetched by loadGoods on every resume, on
 * busy-state changes and on session expiry. A successful reply goes to bindShopInfo, which stores
 * the shop's price and state rules, fills the header, rebuilds the category fragments and then
 * asks the cart controller to load the cart. The ShoppingCartController subclass built in onCreate
 * reads this activity's views and rules through getters. It reports cart changes back through
 * showSameCartGoods or resetSettleState, and refreshCart pushes those products into the current
 * page's goods adapter. cartHelper is handed to every fragment so item actions reach that same
 * controller.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.api.request.ShopCategoryListRequest;
import com.raltebex.client.adapter.CartAdapter;
import com.raltebex.client.adapter.GoodsAdapter;
import com.raltebex.client.adapter.ImagesContainerPagerAdapter;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.bean.BuyProduct;
import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.bean.ShoppingCart;
import com.raltebex.client.cart2.BaseCartAdapter;
import com.raltebex.client.cart2.ShoppingCartController;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.CartAnimHelper;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.fragment.ImagesShoppingListFragment;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.smartlayout.SmartTabLayout;
import com.raltebex.client.state.BusyStateManager;
import com.raltebex.client.state.listener.StateObserver;
import com.raltebex.client.view.CustomDialog;
import com.raltebex.client.view.FlowLayout;
import com.raltebex.client.view.MyListView;
import com.raltebex.client.view.XViewPager;
import com.lordebex.raltebex.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 店内商品列表
 */
public class MyGoodListActivity extends BaseFragmentActivity implements OnClickListener, StateObserver {
    private static final String TAG = "MyGoodListActivity";
    //-------------------page控件元素-------------------------------
    public SmartTabLayout tabLayout;
    public FlowLayout flowLayout;
    public LinearLayout scrollLayout;
    /**
     * Static, so these are shared by every instance of the activity and outlive any single one.
     */
    public static List<BuyProduct> buyProducts = new ArrayList<BuyProduct>();
    public static boolean isTabVisible;
    public static boolean isCartVisible;
    private ImageView searchImage;
    private TextView titleText;
    private RelativeLayout subTitleLayout;
    private TextView subText;
    private ImageView subCloseImage;
    private ImageView sactImage;
    private XViewPager goodsPager;
    private TextView totalCountText; // 总的数量
    private RelativeLayout cartItemLayout;//完整的购物车
    /**
     * Together with cartItemLayout, its visibility tells whether the cart list is open;
     * onBackPressed and the handler both require both to be visible before hiding the cart.
     */
    private RelativeLayout popContainer;
    //----------------购物车相关元素-------------------------------
    private FrameLayout cartLayout;
    private RelativeLayout commitLayout;
    private TextView commitText;
    private TextView carFreeText;
    private TextView totalPriceText;
    //----------------底部购物车相关元素-------------------------------
    private FrameLayout bottomLayout;//底部 购物车初始layout
    private RelativeLayout shopCloseLayout;
    private TextView shopCloseText;
    private RelativeLayout emptyCartLayout;
    private TextView clearCartText;
    private MyListView cartList;
    private CartAdapter cartAdapter;
    //----------------头部-------------------------------
    private ImageView backImage;
    private ImageView tellImage;
    //----------------悬浮-------------------------------
    private RelativeLayout shoppingInfoLayout;
    /**
     * Latest cart reported by the controller; it is null before the first report and after
     * resetSettleState. refreshCart and onPageSelected push it into the current page.
     */
    private ShoppingCart shoppingCart;
    //----------------------初始化获取的值-------------------------------
    private Bundle intentExtras;
    /**
     * Replaced on each loadGoods call, so only the newest request's callback is referenced here.
     */
    private ResultCallback<MyGoodsList> goodsCallback;
    private CustomDialog phoneDialog;//拨号对话框
    private MyGoodsList goodsList;
    private GoodsAdapter goodsAdapter;
    /**
     * Both numbers are re-read from goodsList each time showPhoneDialog runs, so they follow the
     * latest loaded shop info.
     */
    private String shopMobile_ = null;
    private String shopMobile1_ = null;

    /**
     * Set by either dialog button just before the dialer is opened, together with the chosen
     * number and the time of the tap.
     */
    private boolean hasDialed = false;
    private String dialedNumber;
    private long dialTime;
    /**
     * Holds the same fragments as goodsFragments in the same order; this list feeds the pager
     * adapter, while the typed list lets refreshCart reach each page's goods adapter.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Rebuilt for each category inside bindGoodsPages, so it ends up holding the last category's
     * arguments.
     */
    private Bundle fragmentArgs = null;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (popContainer.getVisibility() == View.VISIBLE && cartItemLayout.getVisibility() == View.VISIBLE) {
                        CartAnimHelper.hideCart(cartItemLayout, popContainer, cartLayout, shoppingInfoLayout, 0);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    //---------------------初始化值-------------------------
    private double freePrice;
    private double minimumPrice;
    private String isBusiness;
    private String isBusy;
    private String shopId;
    private String shopName;
    private double deliveryFee;//配送费
    private AppContext appContext;
    /**
     * Index of the selected tab. It is kept across rebuilds so a reload reopens the same tab, and
     * it also decides which fragment refreshCart updates.
     */
    private int currentPage;

    /**
     * Created at the end of onCreate; cartHelper's getActionListener returns this field when
     * called, so it is null for any call made before then.
     */
    private ShoppingCartController cartPresenter;
    private BaseCartAdapter cartHelper;

    /**
     * Cleared and refilled together with fragments, so index i is always the fragment on page i.
     */
    private List<ImagesShoppingListFragment> goodsFragments = new ArrayList<ImagesShoppingListFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_activity_goods_list);

        tabLayout = (SmartTabLayout) findViewById(R.id.fragment_images_tab_smart);
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        scrollLayout = (LinearLayout) findViewById(R.id.scoll_layout);

        // Registration makes onChanged reload the goods when the busy state changes; onDestroy
        // removes it.
        BusyStateManager.getInstance().register(this);
        AppManager.getAppManager().addActivity(this);
        appContext = (AppContext) getApplication();
        // Must run before the controller is built below, because the controller parses shopId.
        readIntentArgs();
        // cartHelper is created here, before any load can reach bindGoodsPages and hand it to the
        // fragments.
        initCartViews();
        initTitleViews();
        initShopViews();

        // The shop_id extra must be an integer string. A missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException, and onCreate fails before the controller
        // exists.
        cartPresenter = new ShoppingCartController(this, Integer.parseInt(shopId), appContext) {
            // Drops the stored cart and clears the product counts shown on the current page.
            @Override
            public void resetSettleState() {
                //结算状态重置
                shoppingCart = null;
                refreshCart(shoppingCart);
            }

            // Stores the controller's cart and shows its products on the current page.
            @Override
            public void showSameCartGoods(
                    ShoppingCart shopCartBean) {
                shoppingCart = shopCartBean;
                refreshCart(shoppingCart);
            }

            // goodsAdapter is the current page's adapter as last set by refreshCart; this pushes
            // the latest business and busy flags into it and redraws.
            @Override
            public void clearStateViews() {
                if (goodsAdapter != null) {
                    goodsAdapter.setIsBusiness(isBusiness);
                    goodsAdapter.setIsBusy(isBusy);
                    goodsAdapter.notifyDataSetChanged();
                }
            }

            // Opens order confirmation with the whole cart passed as a serializable extra under
            // "orderinfo".
            @Override
            public void setCart(ShoppingCart shopCart) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderinfo", shopCart);
                startActivityWithBundle(MyGoodListActivity.this, ConfirmOrderActivity.class, bundle);
            }

            // The getters below give the controller this activity's views and rules. Each returns
            // the field's value at call time, so swapping a view or reloading rules is seen on the
            // next call.
            @Override
            public TextView getPriceText() {
                return totalPriceText;
            }

            @Override
            public RelativeLayout getOverlayLayout() {
                return shoppingInfoLayout;
            }

            @Override
            public MyListView getGoodsListView() {
                return cartList;
            }

            @Override
            public RelativeLayout getListContainer() {
                return cartItemLayout;
            }

            @Override
            public FrameLayout getCartHeader() {
                return cartLayout;
            }

            @Override
            public CartAdapter getCartAdapter() {
                return cartAdapter;
            }

            @Override
            public double getFreeShippingThreshold() {
                return freePrice;
            }

            @Override
            public RelativeLayout getCartPanelView() {
                return popContainer;
            }

            // Returns the bottom bar that is shown before the cart opens.
            @Override
            public FrameLayout getEmptyLayout() {
                return bottomLayout;
            }

            @Override
            public double getMinimumOrder() {
                return minimumPrice;
            }

            @Override
            public RelativeLayout getToggleButton() {
                return emptyCartLayout;
            }

            // Returns the same view as getCartHeader.
            @Override
            public FrameLayout getCheckoutBar() {
                return cartLayout;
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
            public TextView getTipText() {
                return clearCartText;
            }

            @Override
            public TextView getCountText() {
                return totalCountText;
            }

            @Override
            public AppContext getAppContext() {
                return appContext;
            }

            @Override
            public String getShopName() {
                return shopName;
            }

            // Reloads the whole goods list; its success path ends in cartPresenter.loadCart, so
            // the cart is fetched again as well.
            @Override
            public void onSessionExpired() {
                loadGoods("");
            }

            public double getDeliveryFee() {
                return deliveryFee;
            }

            // Returns the same minimum as getMinimumOrder.
            @Override
            public double getSettleMinimum() {
                return minimumPrice;
            }

            // Both state getters return the raw strings from the latest response, which is "0" or
            // "1" as handled by showShopState and onClick.
            @Override
            public String getBusyState() {
                return isBusy;
            }

            @Override
            public String getCloseState() {
                return isBusiness;
            }
        };
    }

    /**
     * With no extras, shopId stays null, and the controller construction in onCreate then throws.
     */
    private void readIntentArgs() {
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            shopId = intentExtras.getString("shop_id");
        }
    }

    /**
     * Every header view routes its clicks to this activity's onClick, which dispatches on the view
     * id.
     */
    private void initTitleViews() { //初始化头部
        titleText = (TextView) this.findViewById(R.id.titile_text);
        backImage = (ImageView) findViewById(R.id.titile_left_back);
        tellImage = (ImageView) findViewById(R.id.titile_right_tell);
        searchImage = (ImageView) findViewById(R.id.titile_right_search);
        titleText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        tellImage.setOnClickListener(this);
        searchImage.setOnClickListener(this);

        subTitleLayout = (RelativeLayout) findViewById(R.id.shop_sub_title_layout);
        subText = (TextView) findViewById(R.id.shop_sub_text);
        subCloseImage = (ImageView) findViewById(R.id.shop_sub_close);
        subCloseImage.setOnClickListener(this);

        sactImage = (ImageView) findViewById(R.id.sacr_image);
        sactImage.setOnClickListener(this);
        // The ad image stays hidden until bindShopInfo finds an image URL.
        sactImage.setVisibility(View.GONE);
    }

    /**
     * Only looks up views and sets listeners; the cart list views are set up in initCartViews.
     */
    private void initShopViews() {
        totalCountText = (TextView) findViewById(R.id.total_count_text);
        totalPriceText = (TextView) findViewById(R.id.total_price_text);
        carFreeText = (TextView) findViewById(R.id.car_free_text);
        commitLayout = (RelativeLayout) findViewById(R.id.commit_layout);
        commitLayout.setOnClickListener(this);
        commitText = (TextView) findViewById(R.id.commit_text);

        cartLayout = (FrameLayout) findViewById(R.id.shopping_car_layout);
        cartLayout.setOnClickListener(this);
        popContainer = (RelativeLayout) findViewById(R.id.pop_container);
        cartItemLayout = (RelativeLayout) findViewById(R.id.shoppingcar_item_layout);//购物车元素

        bottomLayout = (FrameLayout) findViewById(R.id.shopping_bottom_layout);

        shopCloseLayout = (RelativeLayout) findViewById(R.id.shop_close_layout);
        shopCloseText = (TextView) findViewById(R.id.shop_close_textview);

        shoppingInfoLayout = (RelativeLayout) findViewById(R.id.shopping_info_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadGoods("");
        if (appContext.isNotLogin()) {
            AppTrack.countViewWithTitle("GoodsListInShopPage", "店内商品列表页", null);
        } else {
            AppTrack.countViewWithTitle("GoodsListInShopPage", "店内商品列表页", "ozsru=" + appContext.getLoginUid());
        }
    }

    /**
     * 显示店铺状态
     *
     * @param state 0:是店铺打烊 1:店铺繁忙
     */
    public void showShopState(String state) {
        // Any value other than "0" or "1" changes nothing. Neither branch shows the bottom or cart
        // bars again.
        if ("0".equals(state)) {
            shopCloseLayout.setVisibility(View.VISIBLE);
            shopCloseText.setText(getResources().getText(R.string.shop_close_tip));
            bottomLayout.setVisibility(View.GONE);
            cartLayout.setVisibility(View.GONE);
        } else if ("1".equals(state)) {
            shopCloseLayout.setVisibility(View.VISIBLE);
            shopCloseText.setText(getResources().getText(R.string.shop_busy_tip));
            bottomLayout.setVisibility(View.GONE);
            cartLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载分类商品信息
     */
    private void loadGoods(String keyWords) {
        // Without a network, only a toast is shown and all loaded state stays as it was.
        if (NetUtil.isNetworkAvailable(this)) {
            ApiRequest<JSONObject> api = new ShopCategoryListRequest(shopId);
            // Wraps the raw JSON request so the reply is parsed into a RootResult of MyGoodsList
            // before the callback runs.
            RootResultLoader<MyGoodsList> warpperApi = new RootResultLoader<>(api);
            goodsCallback = new ResultCallback<MyGoodsList>() {
                @Override
                public void deliverSuccess(RootResult<MyGoodsList> data) {
                    // Only mSuccess equal to 1 with non-null data binds anything; any other reply
                    // is dropped without a message.
                    if (data.mSuccess == 1) {
                        goodsList = data.mData;
                        if (goodsList != null) {
                            bindShopInfo(goodsList);
                        }
                    }
                }

                @Override
                public void deliverFailure(int errorCode, String errorMsg) {
                    // HTTP failures are turned into a toast by the error code.
                    AppException.http(errorCode).makeToast(MyGoodListActivity.this);
                }
            };
            warpperApi.load(goodsCallback, MyGoodsList.class);
        } else {
            Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    private void bindGoodsPages() { //商品界面和tab界面绑定
        // Skipped once the activity is finishing, because the response can arrive after the user
        // has left.
        if (!isFinishing()) {
            // Both lists are emptied together so they stay index-aligned with the new categories.
            if (fragments != null) {
                fragments.clear();
            }
            if (goodsFragments != null) {
                goodsFragments.clear();
            }

            // With no categories, both lists stay empty and no new pager adapter is set, so
            // refreshCart finds no page to update.
            if (goodsList.list != null && !goodsList.list.isEmpty()) {
                for (int i = 0; i < goodsList.list.size(); i++) {
                    fragmentArgs = new Bundle();
                    // Launch extras are copied first, so the shop and category keys written next
                    // override any same-named extras. For example, category 15 at index 2 gets
                    // "category_id" = "15" on page 2.
                    fragmentArgs.putAll(intentExtras);
                    fragmentArgs.putString("shop_id", goodsList.shopInfo.shop_id);
                    fragmentArgs.putString("is_business", goodsList.shopInfo.is_business);
                    fragmentArgs.putString("is_busy", goodsList.shopInfo.is_busy);
                    fragmentArgs.putString("category_id", "" + goodsList.list.get(i).category_id);

                    // The cast requires labelList to be Serializable at runtime; otherwise
                    // ClassCastException is thrown here.
                    fragmentArgs.putSerializable("labelList", (Serializable) goodsList.list.get(i).labelList);

                    ImagesShoppingListFragment imagesShoppingListFragment = ImagesShoppingListFragment.newInstance(fragmentArgs);
                    // Gives each fragment cartHelper so its add and remove actions reach
                    // cartPresenter.
                    imagesShoppingListFragment.setGoodsOperation(cartHelper);
                    goodsFragments.add(imagesShoppingListFragment);
                    fragments.add(imagesShoppingListFragment);
                }
                goodsPager = (XViewPager) findViewById(R.id.fragment_images_pager);
                // A new adapter is built on every successful load, from the fresh fragments and
                // category list.
                goodsPager.setAdapter(new ImagesContainerPagerAdapter(fragments, getSupportFragmentManager(), goodsList.list));
                // Restores the tab selected before the reload.
                goodsPager.setCurrentItem(currentPage);
                tabLayout.setViewPager(goodsPager);
                tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // currentPage is updated before refreshCart, so the cart goes to the newly
                        // shown page. For example, moving from tab 0 to tab 3 sets it to 3, and
                        // refreshCart then updates goodsFragments.get(3).
                        currentPage = position;
                        // The fragment for the new page is obtained through the pager adapter.
                        ImagesShoppingListFragment click = (ImagesShoppingListFragment) goodsPager.getAdapter().instantiateItem(goodsPager, position);
                        refreshCart(shoppingCart);
                        // Passes the page index and its category id as a string to the selected
                        // fragment.
                        click.onResult(position, "" + goodsList.list.get(position).category_id);

                        // Category taps are tracked with the category name, plus the user id when
                        // logged in.
                        if (appContext.isNotLogin()) {
                            AppTrack.countClickWithTitle("GoodsListInShopPage", "店内商品列表页", "分类名称:" + goodsList.list.get(position).goods_type_name, null);
                        } else {
                            AppTrack.countClickWithTitle("GoodsListInShopPage", "店内商品列表页", "分类名称:" + goodsList.list.get(position).goods_type_name, "ozsru=" + appContext.getLoginUid());
                        }
                    }
                });
            }
        }
    }

    private void initCartViews() {
        // getCountView and getActionListener return fields at call time. Only the action listener
        // changes later, when onCreate assigns cartPresenter.
        cartHelper = new BaseCartAdapter(this) {

            @Override
            public TextView getCountView() {
                return totalCountText;
            }

            @Override
            public ShoppingCartController getActionListener() {
                return cartPresenter;
            }
        };
        clearCartText = (TextView) findViewById(R.id.clear_shopping_image);
        cartList = (MyListView) findViewById(R.id.shopping_car_list);
        emptyCartLayout = (RelativeLayout) findViewById(R.id.shoppingcar_empty_layout);
        // shoppingCart is still null at this point, so the list starts with no cart.
        cartAdapter = new CartAdapter(this, shoppingCart, cartHelper);
        cartList.setAdapter(cartAdapter);
    }

    /**
     * The rule fields are stored first because bindGoodsPages and the controller's getters read
     * them. The pages are then rebuilt before loadCart, so a cart report finds the current
     * fragments.
     */
    private void bindShopInfo(MyGoodsList myGoodsList) {
        freePrice = myGoodsList.shopInfo.free; //免配送费标准
        minimumPrice = myGoodsList.shopInfo.minimum; //起送价格
        isBusiness = myGoodsList.shopInfo.is_business;
        isBusy = myGoodsList.shopInfo.is_busy;
        shopName = myGoodsList.shopInfo.shop_name;
        deliveryFee = myGoodsList.shopInfo.delivery;
        // An empty shop name leaves the previous title in place.
        if (!TextUtils.isEmpty(myGoodsList.shopInfo.shop_name)) {
            titleText.setText(myGoodsList.shopInfo.shop_name);
        }
        if (!TextUtils.isEmpty(myGoodsList.shopInfo.sact_img)) {
            sactImage.setVisibility(View.VISIBLE);
            ImageLoaderHelper.display(myGoodsList.shopInfo.sact_img, sactImage,
                    ImageLoaderHelper.buildOptions(R.drawable.ic_goods_list_ad, false)); // 活动广告图
        } else {
            sactImage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(myGoodsList.shopInfo.sub_title)) {
            subText.setText(myGoodsList.shopInfo.sub_title);
        } else {
            // An empty subtitle hides the whole subtitle row; the close button in onClick hides it
            // as well.
            subTitleLayout.setVisibility(View.GONE);
        }
        bindGoodsPages();
        cartPresenter.loadCart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titile_text:
                // Shop details open only after a goods load has succeeded.
                if (null != shopId && goodsList != null) {
                    Bundle args = new Bundle();
                    args.putString("shop_id", shopId);
                    startActivityWithBundle(this, ShopDetailsActivity.class, args);
                }
                break;
            case R.id.sacr_image:
                if (null != goodsList && !TextUtils.isEmpty(goodsList.shopInfo.sact_url)) { //活动广告
                    Bundle args = new Bundle();
                    args.putString("web_url", goodsList.shopInfo.sact_url);
                    args.putBoolean("isShowBottom", true);
                    startActivityWithBundle(this, WebViewActivity.class, args);
                }
                break;
            case R.id.shop_sub_close:
                subTitleLayout.setVisibility(View.GONE);
                break;
            case R.id.titile_left_back:
                finishWithAnim(this);
                break;
            case R.id.titile_right_tell:
                if (goodsList != null) {
                    // Only is_business equal to "0" blocks calling; a busy shop can still be
                    // called.
                    if ("0".equals(goodsList.shopInfo.is_business)) {
                        Toast.makeText(MyGoodListActivity.this, "店铺已打烊", Toast.LENGTH_SHORT).show();
                    } else {
                        showPhoneDialog();
                    }
                }
                break;
            case R.id.titile_right_search:
                // Search gets the same shop rules, so it can show prices and states the same way;
                // its return triggers onActivityResult.
                if (null != goodsList) {
                    Bundle args = new Bundle();
                    args.putString("shop_id", shopId);
                    args.putString("shop_name", shopName);
                    args.putString("is_business", goodsList.shopInfo.is_business);
                    args.putString("is_busy", goodsList.shopInfo.is_busy);
                    args.putDouble("free", goodsList.shopInfo.free);
                    args.putDouble("minimum", goodsList.shopInfo.minimum);
                    args.putDouble("delivery", goodsList.shopInfo.delivery);
                    Intent intent = new Intent(this, StoreSearchActivity.class);
                    intent.putExtras(args);
                    startActivityForResult(intent, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cart is reloaded for any request or result code, so changes made in search show up
        // here.
        super.onActivityResult(requestCode, resultCode, data);
        //返回时更新购物车
        cartPresenter.loadCart();
    }

    @Override
    public void onBackPressed() {
        // A first back press closes the open cart list; only with the list closed does back finish
        // the activity.
        if (popContainer.getVisibility() == View.VISIBLE && cartItemLayout.getVisibility() == View.VISIBLE) {
            CartAnimHelper.hideCart(cartItemLayout, popContainer, cartLayout, shoppingInfoLayout, 0);
        } else {
            finish();
        }

    }

    private void refreshCart(ShoppingCart shopCart) { //刷新购物车
        // Only the adapter of the page at currentPage is updated, and it is also stored in
        // goodsAdapter for clearStateViews. Other pages get their counts when they are selected.
        // If currentPage is out of range, nothing changes.
        for (int i = 0; i < goodsFragments.size(); i++) {
            if (currentPage == i) {
                goodsAdapter = goodsFragments.get(i).getGoodsAdapter();
                // The fragment may not have built its adapter yet, in which case it is skipped.
                if (goodsAdapter != null) {
                    if (shopCart != null) {
                        goodsAdapter.setBuyProducts(shopCart.buyProductList);
                        goodsAdapter.notifyDataSetChanged();
                    } else {
                        // A null cart clears the product counts shown on the page.
                        goodsAdapter.setBuyProducts((List<BuyProduct>) null);
                        goodsAdapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }

    // 拨打店铺电话
    private void showPhoneDialog() {
        if (goodsList != null) {
            shopMobile_ = goodsList.shopInfo.mobile;
            shopMobile1_ = goodsList.mobile1;
        }
        // When both numbers are empty, only a toast is shown and no dialog is created.
        if (StringUtils.isEmpty(shopMobile_) && StringUtils.isEmpty(shopMobile1_)) {
            DialogHelper.showToast(this, "该店铺没有电话");
        } else {

            // A new dialog is built on each call, and phoneDialog holds the latest one for the
            // button listeners.
            phoneDialog = new CustomDialog(this, R.style.customDialogStyle);
            View view = LayoutInflater.from(this).inflate(
                    R.layout.view_phone_dialog_bottom, null);
            phoneDialog.setContentView(view);
            phoneDialog.setCanceledOnTouchOutside(true);
            final Button mobileBt = (Button) view.findViewById(R.id.dialog_button1);
            final Button mobile1Bt = (Button) view.findViewById(R.id.dialog_button2);
            // Both numbers fill both buttons. With a single number, it always goes on the second
            // button, and the first button and its divider are hidden. For example, if mobile is
            // empty and mobile1 is set, mobile1Bt shows mobile1.
            if (!StringUtils.isEmpty(shopMobile_) && !StringUtils.isEmpty(shopMobile1_)) {
                mobileBt.setText(shopMobile_);
                mobile1Bt.setText(shopMobile1_);
            } else if (!StringUtils.isEmpty(shopMobile_) && StringUtils.isEmpty(shopMobile1_)) {
                mobile1Bt.setText(shopMobile_);
                mobileBt.setVisibility(View.GONE);
                view.findViewById(R.id.line1).setVisibility(View.GONE);
            } else if (StringUtils.isEmpty(shopMobile_) && !StringUtils.isEmpty(shopMobile1_)) {
                mobile1Bt.setText(shopMobile1_);
                mobileBt.setVisibility(View.GONE);
                view.findViewById(R.id.line1).setVisibility(View.GONE);
            }

            phoneDialog.show();
            // The window size is set after show, and the content view fills the screen, so the
            // touch listener below closes the dialog on touches anywhere that the buttons do not
            // take.
            phoneDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT); //设置宽高
            phoneDialog.getWindow().setWindowAnimations(
                    R.style.commonAnimDialogStyle);

            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ((phoneDialog != null) && phoneDialog.isShowing()) {
                        phoneDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            mobileBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneDialog.dismiss();
                    hasDialed = true;
                    dialedNumber = mobileBt.getText().toString();
                    dialTime = System.currentTimeMillis();
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to place the call.
                    Intent phone_intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + dialedNumber));
                    startActivity(phone_intent);

                }
            });
            mobile1Bt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneDialog.dismiss();
                    hasDialed = true;
                    dialedNumber = mobile1Bt.getText().toString();
                    dialTime = System.currentTimeMillis();
                    Intent phone_intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + dialedNumber));
                    startActivity(phone_intent);

                }
            });
            view.findViewById(R.id.dialog_button_cancle).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            phoneDialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onChanged() {
        loadGoods("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the manager stops calling this activity after
        // it is destroyed.
        BusyStateManager.getInstance().unregister(this);
    }
}
