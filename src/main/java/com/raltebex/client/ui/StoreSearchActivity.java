/*
 * Searches the goods of one shop by keyword, shows the results page by page in a pull-to-refresh
 * grid, and lets the user fill a cart and go on to order confirmation. Shop id, state and price
 * limits come from intent extras and are shared by the goods adapter and an anonymous
 * ShoppingCartController, which reads this screen's views and values through its getter hooks. A
 * search from the sure button, a pull gesture or a state change runs loadGoods, whose success path
 * goes through updateGoodsList. The fields pageIndex, firstPage and maxPage carry the paging state
 * between these calls. The screen registers with BusyStateManager in onCreate and unregisters in
 * onDestroy.
 */
package com.raltebex.client.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.raltebex.api.request.ShopSearchRequest;
import com.raltebex.client.adapter.CartAdapter;
import com.raltebex.client.adapter.GoodsAdapter;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.bean.BuyProduct;
import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.bean.ShoppingCart;
import com.raltebex.client.cart.CartListener;
import com.raltebex.client.cart2.BaseCartAdapter;
import com.raltebex.client.cart2.ShoppingCartController;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.state.BusyStateManager;
import com.raltebex.client.state.listener.StateObserver;
import com.raltebex.client.view.ClearEditText;
import com.raltebex.client.view.HeaderGridView;
import com.raltebex.client.view.MyListView;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 店内搜索界面
 */
public class StoreSearchActivity extends BaseActivity implements View.OnClickListener, StateObserver {
	/** 每页加载的商品数量 */
	private static final int PAGE_SIZE = 10;
	private ShoppingCartController cartController;
	private TextView sureButton, totalCountText, totalPriceText, carFreeText, clearShoppingImage, noSuchThing;
	private PullToRefreshGridView refreshGridView;
	private ClearEditText searchEdit;
	private LinearLayout leftLayout;
	private GridView gridView;
	private GoodsAdapter goodsAdapter;
	private FrameLayout shoppingCarLayout, bottomLayout;
	private RelativeLayout popContainer, shoppingCarEmptyLayout, shoppingCarItemLayout, loadDataLayout, shoppingInfoLayout, commitLayout;
	private RelativeLayout shopCloseLayout;
	/**
	 * Replaced by a new callback on every loadGoods call.
	 */
	private ResultCallback<MyGoodsList.GoodsType> goodsCallback;
	private MyGoodsList.GoodsType goodsType;
	private List<MyGoodsList.Goods> goodsList = new ArrayList<MyGoodsList.Goods>();
	private List<BuyProduct> buyProducts = new ArrayList<BuyProduct>();
	private MyListView shoppingCarList;
	private CartListener cartCallback;
	private CartAdapter cartAdapter;
	private TextView shopCloseText,commitText;// 店铺休息提示
	/**
	 * Total page count, recomputed from proCount on each successful result; it stays 0 until the
	 * first success, so a pull-up before then only shows the no-more-data toast.
	 */
	private int maxPage;
	/**
	 * True means the next successful result replaces goodsList and false means it is appended; on
	 * failure, false also makes loadGoods roll pageIndex back.
	 */
	private boolean firstPage = true;
	/**
	 * One-based page number sent with the next search request.
	 */
	private int pageIndex = 1;
	private String shopId;// 店铺id
	/**
	 * Both state strings are handed to the adapter and the controller, and onChanged overwrites
	 * them from BusyStateManager.
	 */
	private String isBusiness; // 是否营业中
	private String isBusy;// 是否繁忙
	private double minimumAmount; // 起送价
	private double freeAmount;// 免配送费价格
	private double deliveryFee;// 配送费用
	private String shopName;// 店铺名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_store_search);
        // Must run before findViews and the controller, because both parse shopId and the goods
        // adapter is built with isBusy and isBusiness.
        readIntentExtras();
        BusyStateManager.getInstance().register(this);
        // Created before findViews, which passes it to both adapters; its getters read
        // totalCountText and cartController when called, so fields assigned later are still
        // returned.
        this.cartCallback = new BaseCartAdapter(this) {
            @Override
            public TextView getCountView() {
                return totalCountText;
            }

            @Override
            public ShoppingCartController getActionListener() {
                return cartController;
            }
        };
        findViews();
        // Integer.parseInt throws NumberFormatException if the shop_id extra is missing or not a
        // decimal integer, so that extra is a precondition of this screen.
        this.cartController = new ShoppingCartController(this, Integer.parseInt(shopId),appContext) {

            @Override
            public void resetSettleState() {
                if (goodsAdapter != null) {
                    // Clears the buy products held by the adapter so the grid items no longer show
                    // cart quantities.
                    goodsAdapter.setBuyProducts(null);
                    goodsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void showSameCartGoods(ShoppingCart shopCartBean) {
                if (goodsAdapter != null) {
                    // Gives the adapter the cart's product list so the grid cells can show what is
                    // already in the cart.
                    goodsAdapter.setBuyProducts(shopCartBean.buyProductList);
                    goodsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void clearStateViews() {
                if (goodsAdapter != null) {
                    goodsAdapter.setIsBusiness(isBusiness);
                    goodsAdapter.setIsBusy(isBusy);
                    goodsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void setCart(ShoppingCart shopCart) {
                Bundle bundle = new Bundle();
                // The cart goes to ConfirmOrderActivity as a Serializable under the key
                // "orderinfo".
                bundle.putSerializable("orderinfo", shopCart);
                startActivityWithBundle(StoreSearchActivity.this, ConfirmOrderActivity.class, bundle);
            }

            @Override
            public TextView getPriceText() {
                return totalPriceText;
            }

            @Override
            public MyListView getGoodsListView() {
                return shoppingCarList;
            }

            @Override
            public RelativeLayout getListContainer() {
                return shoppingCarItemLayout;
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
            public double getMinimumOrder() {
                return minimumAmount;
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

            // getCheckoutBar and getCartHeader both return the same shoppingCarLayout frame.
            @Override
            public FrameLayout getCheckoutBar() {
                return shoppingCarLayout;
            }

            @Override
            public String getBusyState() {
                return isBusy;
            }

            @Override
            public String getCloseState() {
                return isBusiness;
            }

            @Override
            public FrameLayout getCartHeader() {
                return shoppingCarLayout;
            }

            @Override
            public RelativeLayout getToggleButton() {
                return shoppingCarEmptyLayout;
            }

            @Override
            public TextView getTipText() {
                return clearShoppingImage;
            }

            @Override
            public RelativeLayout getOverlayLayout() {
                return shoppingInfoLayout;
            }

			@Override
			public AppContext getAppContext() {
				return appContext;
			}

            @Override
            public String getShopName() {
                return shopName;
            }

            @Override
            public void onSessionExpired() {
                // Reloads the search with the current pageIndex and firstPage values, then the
                // cart.
                loadGoods();
                cartController.loadCart();
            }

            public double getDeliveryFee() {
                return deliveryFee;
            }

            // Returns the same minimumAmount as getMinimumOrder.
            @Override
            public double getSettleMinimum() {
                return minimumAmount;
            }
        };
        bindListeners();

    }

    /**
     * With no extras bundle, every field keeps its default (null or 0.0). A missing string key
     * gives null and a missing double key gives 0.0.
     */
    private void readIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shopId = bundle.getString("shop_id");
			isBusiness = bundle.getString("is_business");
			isBusy = bundle.getString("is_busy");
			shopName = bundle.getString("shop_name");
			minimumAmount = bundle.getDouble("minimum");
			freeAmount = bundle.getDouble("free");
			deliveryFee = bundle.getDouble("delivery");
		}
	}

	@Override
	protected void onResume() {
		// The cart is reloaded on every resume, including the first one after onCreate. When
		// offline, only a toast is shown.
		super.onResume();
		if (NetUtil.isNetworkAvailable(this)) {
            this.cartController.loadCart();
		} else {
			Toast.makeText(this, this.getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
		}
		// The page view is tracked with a login id tag only when a user id is present.
		if(appContext.isUserIdNull()){
			com.a.a.AppTrack.countViewWithTitle("SearchShopInPage", "店内搜索页", null);
		}else{
			com.a.a.AppTrack.countViewWithTitle("SearchShopInPage", "店内搜索页", "ozsru="+appContext.getLoginId());
		}
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		sureButton.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (goodsList != null) {
					Bundle bundle = new Bundle();
					// The detail screen receives the shop id as an int and the goods id of the
					// item at the clicked position in goodsList.
					bundle.putInt("shop_id", Integer.parseInt(shopId));
					bundle.putInt("goods_id", goodsList.get(position).goods_id);
					startActivityWithBundle(StoreSearchActivity.this, GoodsDetailsActivity.class, bundle);
				}
			}
		});

	}

	private void findViews() {
		sureButton = (TextView) findViewById(R.id.sure);
		searchEdit = (ClearEditText) findViewById(R.id.et_search);
		leftLayout = (LinearLayout) findViewById(R.id.left_layout);

		shoppingCarLayout = (FrameLayout) findViewById(R.id.shopping_car_layout);
		totalCountText = (TextView) findViewById(R.id.total_count_text);
		totalPriceText = (TextView) findViewById(R.id.total_price_text);
		carFreeText = (TextView) findViewById(R.id.car_free_text);

		popContainer = (RelativeLayout) findViewById(R.id.pop_container);
		shoppingCarEmptyLayout = (RelativeLayout) findViewById(R.id.shoppingcar_empty_layout);
		shoppingCarItemLayout = (RelativeLayout) findViewById(R.id.shoppingcar_item_layout);
		clearShoppingImage = (TextView) findViewById(R.id.clear_shopping_image);
		shoppingCarList = (MyListView) findViewById(R.id.shopping_car_list);
		cartAdapter = new CartAdapter(this, null, cartCallback);
		shoppingCarList.setAdapter(cartAdapter);
		bottomLayout = (FrameLayout) findViewById(R.id.shopping_bottom_layout);

		shopCloseLayout = (RelativeLayout) findViewById(R.id.shop_close_layout);
		shopCloseText = (TextView) findViewById(R.id.shop_close_textview);
		commitLayout = (RelativeLayout) findViewById(R.id.commit_layout);
		commitText = (TextView) findViewById(R.id.commit_text);
		shoppingInfoLayout = (RelativeLayout) findViewById(R.id.shopping_info_layout);
		refreshGridView = (PullToRefreshGridView) findViewById(R.id.home_shop_listView);
		// BOTH turns on pull-down, which reloads page one, and pull-up, which loads the next page;
		// both are handled by refreshListener. Gestures are blocked while a refresh runs.
		refreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshGridView.setPullToRefreshOverScrollEnabled(false);
		refreshGridView.setScrollingWhileRefreshingEnabled(false);
		refreshGridView.setOnRefreshListener(refreshListener);
		gridView = (HeaderGridView) refreshGridView.getRefreshableView();
		// The adapter is built over the goodsList and buyProducts lists held by this activity.
		goodsAdapter = new GoodsAdapter(this, Integer.parseInt(shopId), goodsList, buyProducts, isBusy, isBusiness);
		goodsAdapter.setGoodsOperation(cartCallback);
		gridView.setAdapter(goodsAdapter);
		// Hidden until a search returns at least one item.
		gridView.setVisibility(View.GONE);
		noSuchThing = (TextView) findViewById(R.id.no_such_thing);
		loadDataLayout = (RelativeLayout) findViewById(R.id.load_data_layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finishActivity(this);
			break;
		case R.id.sure:
			// A blank or whitespace-only query sends no request and only shows a toast.
			if(!TextUtils.isEmpty(searchEdit.getText().toString().trim())){
				// Shows the loading layout, hides both the result grid and the empty text, and
				// restarts paging at page one before requesting.
				loadDataLayout.setVisibility(View.VISIBLE);
				if(noSuchThing.getVisibility() == View.VISIBLE){
					noSuchThing.setVisibility(View.GONE);
				}
				if(gridView.getVisibility() == View.VISIBLE){
					gridView.setVisibility(View.GONE);				}
				pageIndex = 1;
				firstPage = true;
				loadGoods();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The trimmed query is tracked with the click, plus a login id tag when a user id
				// is present.
				if(appContext.isUserIdNull()){
					com.a.a.AppTrack.countClickWithTitle("SearchInShopPage", "店内搜索页", searchEdit.getText().toString().trim(), null);				
				}else{
					com.a.a.AppTrack.countClickWithTitle("SearchInShopPage", "店内搜索页", searchEdit.getText().toString().trim(), "ozsru="+appContext.getLoginId());
				}
			}else{
				Toast.makeText(this, "请输入商品名称", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载商品列表
	 */
	private void loadGoods() {
		if (NetUtil.isNetworkAvailable(this)) {
			// The trimmed query is sent with the current pageIndex; a new search from the button
			// resets it to 1 first.
			ApiRequest<JSONObject> api = new ShopSearchRequest(shopId, searchEdit.getText().toString().trim(), pageIndex);
			// The loader wraps the request and hands its parsed result to goodsCallback.
			RootResultLoader<MyGoodsList.GoodsType> jsonApi = new RootResultLoader<MyGoodsList.GoodsType>(api);
			goodsCallback = new ResultCallback<MyGoodsList.GoodsType>() {
				@Override
				public void deliverSuccess(RootResult<MyGoodsList.GoodsType> data) {
					// An mSuccess of 1 is treated as success. Any other value hides the loader,
					// stops the pull indicator and shows the server's error message.
					if (data.mSuccess == 1) {
						goodsType = data.mData;
						updateGoodsList();
						loadDataLayout.setVisibility(View.GONE);
					}else{
						loadDataLayout.setVisibility(View.GONE);
						refreshGridView.onRefreshComplete();
						Toast.makeText(StoreSearchActivity.this, data.mErrorMsg, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void deliverFailure(int errorCode, String errorMsg) {
					// Keeps whatever was shown before the failure. If earlier results exist the
					// grid is shown, otherwise the empty text replaces a visible grid.
					loadDataLayout.setVisibility(View.GONE);
					if (goodsList.size() > 0) {
						if (gridView.getVisibility() == View.GONE) {
							gridView.setVisibility(View.VISIBLE);
							noSuchThing.setVisibility(View.GONE);
						}
					} else {
						if (gridView.getVisibility() == View.VISIBLE) {
							gridView.setVisibility(View.GONE);
							noSuchThing.setVisibility(View.VISIBLE);
						}
					}
					// Undoes the increment from onPullUpToRefresh so the next pull-up asks for the
					// same page again. For example, a failed page 2 sets pageIndex back to 1, and
					// the next pull-up requests 2.
					if(!firstPage){
						pageIndex --;
					}
					refreshGridView.onRefreshComplete();
					AppException.http(errorCode).makeToast(StoreSearchActivity.this);
				}
			};
			jsonApi.load(goodsCallback, MyGoodsList.GoodsType.class);
		} else {
			// Stops the pull indicator, since no callback will arrive to do it.
			refreshGridView.onRefreshComplete();
			Toast.makeText(this, this.getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 刷新
	 */
	private PullToRefreshBase.OnRefreshListener2<GridView> refreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
		// 下拉刷新
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Restarts from page one, so the next result replaces the list.
			pageIndex = 1;
			firstPage = true;
			loadGoods();
		}

		// 上拉加载

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Loads more only while pages remain. For example, with maxPage 3 and pageIndex 3 the
			// user gets the no-more-data toast and no request is sent.
			if (pageIndex < maxPage) {
				pageIndex++;
				firstPage = false;
				loadGoods();
			} else {
				Toast.makeText(StoreSearchActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
				refreshGridView.onRefreshComplete();
			}
		}
	};

	/**
	 * 更新商品列表
	 */
	protected void updateGoodsList() {
		if (goodsType != null) {
			// Rounds proCount up to whole pages of PAGE_SIZE. For example, 23 gives 23 / 10 + 1 =
			// 3, 20 gives exactly 2, and 0 gives 0.
			maxPage = goodsType.proCount % PAGE_SIZE != 0 ? goodsType.proCount / PAGE_SIZE + 1 : goodsType.proCount / PAGE_SIZE;
			// On the first page the old results are dropped. Later pages are appended to the same
			// list.
			if (firstPage) {
				goodsList.clear();
			}
			goodsList.addAll(goodsType.goodsList);
			goodsAdapter.setGoods(goodsList);
			goodsAdapter.setIsBusiness(isBusiness);
			goodsAdapter.setIsBusy(isBusy);
			goodsAdapter.notifyDataSetChanged();
			
			// Toggles between the grid and the empty text, and only sets visibility when the
			// current state differs.
			if (goodsList.size() > 0) {
				if (gridView.getVisibility() == View.GONE) {
					gridView.setVisibility(View.VISIBLE);					
					noSuchThing.setVisibility(View.GONE);
				}
			} else {
				if (noSuchThing.getVisibility() == View.GONE) {
					gridView.setVisibility(View.GONE);					
					noSuchThing.setVisibility(View.VISIBLE);
				}
			}
		}

		// Runs whether or not goodsType is set, so the pull indicator is always released after a
		// response.
		refreshGridView.onRefreshComplete();
	}

    @Override
    public void onChanged() {
        // Takes the latest business and busy state from the shared manager, then reloads goods and
        // cart so adapter and cart show it. The goods reload starts again from the first page.
        this.isBusiness = BusyStateManager.getInstance().getBusiness();
        this.isBusy = BusyStateManager.getInstance().getBusy();
        pageIndex = 1;
        firstPage = true;
        loadGoods();
        cartController.loadCart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the manager stops calling onChanged on this
        // activity once it is destroyed.
        BusyStateManager.getInstance().unregister(this);
    }
}
