/*
 * Runs a shop page's cart bar: it loads the cart from the server, adds goods, clears the cart and
 * submits it for checkout, then redraws the count, total, minimum-order hint and shipping text on
 * views that a subclass supplies through abstract getters. Each network call builds a request and
 * wraps it in a RootResultLoader. Its callback sends mSuccess == 1 to a success handler, any other
 * reply to an error handler, and turns transport failures into a toast. The handlers share the
 * fields cart, lastGoodsCount, isSameCart and isPanelExpanded. Clicks reach the work through the
 * CartActionListener methods onRefresh, onStop and onStart, whose names do not match what they do
 * here.
 */
package com.raltebex.client.cart2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.api.request.ClearCartRequest;
import com.raltebex.api.request.CheckCartRequest;
import com.raltebex.api.request.CartListRequest;
import com.raltebex.client.adapter.CartAdapter;
import com.raltebex.client.api.callback.ResultCallback;
import com.raltebex.client.api.callback.RootResultLoader;
import com.raltebex.client.api.request.AddToCartApi;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.bean.ShoppingCart;
import com.raltebex.client.cart.CartActionListener;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.CartAnimHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.comm.dialog.CommonDialogs;
import com.raltebex.client.comm.dialog.callback.OneButtonCallback;
import com.raltebex.client.comm.dialog.callback.TwoButtonCallback;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.state.BusyStateManager;
import com.raltebex.client.ui.BaseActivity;
import com.raltebex.client.ui.BaseFragmentActivity;
import com.raltebex.client.ui.GoodsDetailsActivity;
import com.raltebex.client.ui.MyGoodListActivity;
import com.raltebex.client.ui.StoreSearchActivity;
import com.raltebex.client.view.MyListView;
import com.lordebex.raltebex.R;

import org.json.JSONObject;

/**
 * Subclasses provide every view, the shop's closed and busy flags and its price thresholds, and
 * this class holds all cart logic and server traffic.
 */
public abstract class ShoppingCartController implements View.OnClickListener, CartActionListener {

	/**
	 * Compared with cart.shoppingCartShop.shop_id to tell whether the loaded cart belongs to the
	 * shop shown on this page.
	 */
	private int shopId;
	private Context context;
	private AppContext appContext;
	/**
	 * Replaced by each successful load or add response and null until the first one; submitOrder
	 * sends it and the clear flow empties its list in place.
	 */
	private ShoppingCart cart;
	/**
	 * Number of line items, not the sum of quantities, after the last load or add; a value of 0
	 * suppresses the slide animation on the next add.
	 */
	private int lastGoodsCount = 0;
	private boolean isSameCart, isPanelExpanded;
	/**
	 * One field serves both loadCart and addGoods, so whichever of them ran last owns it.
	 */
	private ResultCallback<ShoppingCart> cartCallback;
	private ResultCallback addCallback;
	private ResultCallback submitCallback;
	
	/**
	 * 构造方法
	 * @param context
	 * @param shopId
	 * @param appContext
	 */
	public ShoppingCartController(Context context, int shopId, AppContext appContext) {
		this.context = context;
		this.shopId = shopId;
		this.appContext = appContext;
		// The abstract getters run here, inside the superclass constructor and before the subclass
		// constructor body, so they must not depend on subclass fields assigned there.
		initListeners();
	}


	@Override
	public void onClick(View v) {
		// Dispatch is by view id in this order, so if two of these views shared an id, only the
		// first matching branch would run: settle submits, header and toggle open or close the
		// panel, and the tip opens the clear-cart dialog.
		if (v.getId() == getSettleButton().getId()) {
			onRefresh();
		} else if (v.getId() == getCartHeader().getId()) {
			onStop();
		} else if (v.getId() == getToggleButton().getId()) {
			onStop();
		} else if (v.getId() == getTipText().getId()) {
			onStart();
		}
	}

	
	/**
	 * 设置购物车视图的相关点击监听事件
	 */
	private void initListeners() {
		getSettleButton().setOnClickListener(this);// 结算按钮
		getCartHeader().setOnClickListener(this); // 展开或收起购物车面板
		getToggleButton().setOnClickListener(this); // 展开或收起购物车面板
		getTipText().setOnClickListener(this); // 弹出清空购物车的提示
		
	}
	
	/**
	 * 加载购物车的方法
	 */
	public void loadCart() {
		ApiRequest<JSONObject> api = new CartListRequest(String.valueOf(shopId));
		RootResultLoader<ShoppingCart> loader = new RootResultLoader<ShoppingCart>(api);
		cartCallback = new ResultCallback<ShoppingCart>() {
			@Override
			public void deliverSuccess(RootResult<ShoppingCart> data) {
				// Only mSuccess == 1 counts as success; any other value goes to the error path
				// with the server's code and message.
				if (data.mSuccess == 1) {
					onCartLoaded(data);
				} else {
					onCartLoadError(data);
				}
			}
			@Override
			public void deliverFailure(int errorCode, String errorMsg) {
				AppException.http(errorCode).makeToast(context);
			}
		};
		loader.load(cartCallback, ShoppingCart.class);
	}

	/**
	 * 加载购物车成功的回调
	 *
	 */
	private void onCartLoaded(RootResult<ShoppingCart> data) {
		// The new cart replaces the old one before any check, so a failed check below still leaves
		// this response in the field.
		cart = data.mData;
		if (cart.shoppingCartShop != null && cart.buyProductList.size() != 0) {
			CartAdapter adapter = getCartAdapter();
			if (adapter != null) {
				adapter.setCart(cart);
				adapter.notifyDataSetChanged();
			}
			if (getCountText().getVisibility() == View.GONE) {
				getCountText().setVisibility(View.VISIBLE);
			}
			if (!getCheckoutBar().isClickable()) {
				getCheckoutBar().setClickable(true);
			}
			// A cart from this shop goes through refreshCartView, which checks the closed and busy
			// states first; a cart from another shop skips those checks and draws its shipping
			// text from the cart's own shop.
			if (cart.shoppingCartShop.shop_id == shopId) {
				refreshCartView(false, true);
			} else {
				updateCartViews(false, false);
			}
			lastGoodsCount = cart.buyProductList.size();// 用于统计当前的商品项数
		} else {
			// With no shop or no items, the bar is reset to the empty layout, which shows this
			// shop's own minimum.
			refreshCartView(true, false);
		}
	}
	
	/**
	 * 加载购物车失败的回调
	 * @param data 返回的根格式json对象
	 */
	private void onCartLoadError(RootResult<ShoppingCart> data) {
		// mErrorCode is parsed as an int, so a null or non-numeric code throws here. Code 9109
		// also clears the server cart and resets the bar to empty.
		switch (Integer.parseInt(data.mErrorCode)) {
		case 9109:
			clearCartThenAdd(false, -1);
			Toast.makeText(context, data.mErrorMsg, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(context, data.mErrorMsg, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * 添加商品到购物车的请求
	 * @param shopId 商店的id
	 * @param goodsId 商品的id
	 * @param buyNo 商品数量
	 */
	public void addGoods(int shopId, int goodsId, int buyNo) {
		ApiRequest<JSONObject> api = new AddToCartApi(String.valueOf(shopId), buyNo, goodsId);
		RootResultLoader<ShoppingCart> loader = new RootResultLoader<ShoppingCart>(api);
		cartCallback = new ResultCallback<ShoppingCart>() {
			@Override
			public void deliverSuccess(RootResult<ShoppingCart> data) {
				if (data.mSuccess == 1) {
					onAddGoodsSuccess(data);
				} else {
					onAddGoodsError(data);
				}
			}
			@Override
			public void deliverFailure(int errorCode, String errorMsg) {
				AppException.http(errorCode).makeToast(context);
			}
		};
		loader.load(cartCallback, ShoppingCart.class);
	}
	
	/**
	 * 添加商品到购物车的回调
	 *
	 */
	private void onAddGoodsSuccess(RootResult<ShoppingCart> data) {
		cart = data.mData;
		// If the add reply holds no items, the cart is cleared on the server and the bar reset,
		// instead of drawing an empty list.
		if (!isCartEmpty() && cart.buyProductList.size() > 0) {
			CartAdapter adapter = getCartAdapter();
			if (adapter != null) {
				adapter.setCart(cart);
				adapter.notifyDataSetChanged();
			}
			if (getCountText().getVisibility() == View.GONE) {
				getCountText().setVisibility(View.VISIBLE);
			}
			if (!getCheckoutBar().isClickable()) {
				getCheckoutBar().setClickable(true);
			}
			// Unlike loading, both branches call updateCartViews directly, so the closed and busy
			// layout is not re-checked after an add.
			if (cart.shoppingCartShop.shop_id == shopId) {
				updateCartViews(false, true);
			} else {
				updateCartViews(false, false);
			}
			// Example: with lastGoodsCount 2 and a reply of 3 items while the panel is visible,
			// the animation plays; going from 0 to 1, or adding to an item already in the list,
			// does not animate.
			if (lastGoodsCount != 0 && lastGoodsCount != cart.buyProductList.size() && getCartPanelView().getVisibility() == View.VISIBLE) {
				CartAnimHelper.slideCartImageUp(context, getGoodsListView(), getGoodsListView().getAdapter(), getCheckoutBar());// 商品项数变化且面板展开时播放动画
			}
			lastGoodsCount = cart.buyProductList.size();// 用于统计当前的商品项数
		} else {
			clearCartThenAdd(false, -1);
		}
	}
	
	/**
	 * 添加商品到购物车的错误回调
	 * @param data 返回的根格式json对象
	 */
	private void onAddGoodsError(RootResult<ShoppingCart> data) {
		// Every branch ends with the server's toast. 9109 closes related pages, 9111, 9112 and
		// 9911 only notify the busy-state observers, and 9914 hands over to the subclass's session
		// handling.
		switch (Integer.parseInt(data.mErrorCode)) {
		case 9109:
			closeRelatedPages();
			Toast.makeText(context, data.mErrorMsg, Toast.LENGTH_SHORT).show();
			break;
		case 9111:
		case 9112:
			BusyStateManager.getInstance().notifyObservers();
			Toast.makeText(context, data.mErrorMsg, Toast.LENGTH_SHORT).show();
			break;
		case 9911:
			BusyStateManager.getInstance().notifyObservers();
			Toast.makeText(context, data.mErrorMsg, Toast.LENGTH_SHORT).show();
			break;
		case 9914:
			onSessionExpired();
			Toast.makeText(context, data.mErrorMsg, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(context, data.mErrorMsg, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 需要关闭的页面在此定义
	 */
	protected void closeRelatedPages() {
		// The clear request is asynchronous, so the activities below are removed and observers
		// notified before the server answers. Protected, so subclasses can change which pages
		// close.
		clearCartThenAdd(false, -1);
		BaseActivity goodsDetailActivity = (BaseActivity) AppManager.getInstance().findActivity(GoodsDetailsActivity.class);
		if (goodsDetailActivity != null) {
			AppManager.getInstance().removeActivity(goodsDetailActivity);// 关闭商品详情页
		}
		BaseActivity storeSearchActivity = (BaseActivity) AppManager.getInstance().findActivity(StoreSearchActivity.class);
		if (storeSearchActivity != null) {
			AppManager.getInstance().removeActivity(storeSearchActivity);// 关闭商品搜索页
		}
		BaseFragmentActivity myGoodListActivity = (BaseFragmentActivity) AppManager.getInstance().findActivity(MyGoodListActivity.class);
		if (myGoodListActivity != null) {
			AppManager.getInstance().removeActivity(myGoodListActivity);// 关闭全部商品页
		}
		BusyStateManager.getInstance().notifyObservers();
	}
	
	/**
	 * 弹出错误对话框的方法
	 * @param errorCode 错误码
	 * @param errorMsg 错误信息
	 */
	private void showErrorDialog(final String errorCode, String errorMsg) {
		// The error code is parsed only when the user confirms, not when the dialog opens.
		CommonDialogs.showOneButtonDialog(context, errorMsg, context.getResources().getString(R.string.know), new OneButtonCallback() {

			@Override
			public void onConfirm() {
				// onStop toggles the panel, so it is called only while the panel is marked
				// expanded, which collapses it.
				if (isPanelExpanded) {
					onStop();
				}
				switch (Integer.parseInt(errorCode)) {
				// 9912 marks the shop closed and 9913 marks it busy before notifying. 9910, 9911
				// and 9914 only notify, and other codes change nothing.
				case 9912:
					BusyStateManager.getInstance().setBusiness("0");
					BusyStateManager.getInstance().notifyObservers();
					break;
				case 9913:
					BusyStateManager.getInstance().setBusy("1");
					BusyStateManager.getInstance().notifyObservers();
					break;
				case 9910:
				case 9911:
				case 9914:
					BusyStateManager.getInstance().notifyObservers();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 弹出对话框判断是否需要清空购物车
	 * @param cartState 购物车状态 0：购物车中已有其他店铺的商品 1：使用当前购物车的提示
	 * @param isClearBeforeAdd 判断是否需要清空购物车
	 * @param goods_id 商品id
	 */
	@SuppressLint("InflateParams") 
	public void confirmAddToCart(final int cartState, final boolean isClearBeforeAdd, final int goods_id) {
		// The tracking event carries the login id only when a user id exists.
		if(appContext.isUserIdNull()){
			AppTrack.countClickWithTitle("GoodsListInShopPage", "店内商品列表", "添加购物车非同一家店铺情况", null);
		}else{
			AppTrack.countClickWithTitle("GoodsListInShopPage", "店内商品列表", "添加购物车非同一家店铺情况", "ozsru="+appContext.getLoginId());
		}
		String tip = null;
		// State 0 with a named cart shop gives a message naming that shop. Any other case starts
		// with the generic text, and state 1 then replaces it with a resource string.
		if (cart != null && cart.shoppingCartShop != null && cartState == 0) {
			if (!StringUtils.isEmpty(cart.shoppingCartShop.shop_name)) {
				tip = "购物车已有【" + cart.shoppingCartShop.shop_name + "】的商品，清空购物车才能加入此商品。";
			} else {
				tip = "清空购物车";
			}
		} else {
			tip = "清空购物车";
		}

		if (cartState == 1) {
			tip = context.getResources().getString(R.string.current_shopping_car_tip);
		}

		CommonDialogs.showTwoButtonDialog(context, tip, context.getResources().getString(R.string.current_shopping_car_cancle), context
				.getResources().getString(R.string.current_shopping_car_sure), new TwoButtonCallback() {
			@Override
			public void onLeftClick() {
			}
			@Override
			public void onRightClick() {
				// The left button only closes the dialog. The right one clears the cart, then adds
				// goods_id when isClearBeforeAdd is true, and does nothing if no cart was ever
				// loaded.
				if (cart != null) {
					clearCartThenAdd(isClearBeforeAdd, goods_id);
				}
			}
		});

	}
	
	/**
	 * 提交订单数据
	 */
	private void submitOrder() {
		// The current cart is sent as it stands, and the result type passed to load is null
		// because only success and error matter.
		ApiRequest<JSONObject> api = new CheckCartRequest(String.valueOf(shopId), cart);
		RootResultLoader loader = new RootResultLoader<>(api);
		submitCallback = new ResultCallback() {
			@Override
			public void deliverSuccess(RootResult data) {
				if (data.mSuccess == 1) {
					onSubmitSuccess(data);
				} else {
					onSubmitError(data);
				}
			}
			@Override
			public void deliverFailure(int errorCode, String errorMsg) {
				AppException.http(errorCode).makeToast(context);
			}
		};
		loader.load(submitCallback, null);
	}
	
	/**
	 * 提交订单成功的回调
	 * @param data 返回的根格式json对象
	 */
	protected void onSubmitSuccess(RootResult<?> data) {
		// The current cart is passed to the subclass, and the panel is collapsed if it is open.
		setCart(cart);
		if(isCartExpanded()){
			onStop();// 如果购物车面板展开的话，则收起购物车面板
		}
	}
	
	/**
	 * 提交订单失败的回调
	 * @param data 返回的根格式json对象
	 */
	protected void onSubmitError(RootResult<?> data) {
		// A failed submit with no message shows nothing.
		if (data.mErrorMsg != null) {
			showErrorDialog(data.mErrorCode, data.mErrorMsg);
		}
	}
	
	
	/**
	 * 清空购物车，需要时再加入商品
	 * @param isClearCartBeforeAdd
	 * @param goods_id
	 */
	private void clearCartThenAdd(final boolean isClearCartBeforeAdd, final int goods_id) {
		// Clears the whole server cart. When isClearCartBeforeAdd is true, it then adds one unit
		// of goods_id, but only while the shop is neither closed nor busy.
		ApiRequest<JSONObject> api = new ClearCartRequest();
		RootResultLoader loader = new RootResultLoader<>(api);
		addCallback = new ResultCallback() {
			@Override
			public void deliverSuccess(RootResult data) {
				if (data.mSuccess == 1) {
					// A non-success reply falls through without change. On success the local list
					// is emptied and the panel hidden before the branch, so both paths start from
					// a collapsed, empty bar.
					if (cart != null)
						cart.buyProductList.clear();
					getCartAdapter().notifyDataSetChanged();
					CartAnimHelper.hideCart(getListContainer(), getCartPanelView(), getCheckoutBar(),
							getOverlayLayout(), 0);
					isPanelExpanded = false;
					if (!isClearCartBeforeAdd) {
						isPanelExpanded = false;
						refreshCartView(true, false);
					} else {
						// Closed ("0") is checked before busy ("1"). Either one shows the state
						// layout and updates the shared BusyStateManager instead of adding the
						// goods.
						if("0".equals(getCloseState())){
							showShopStatus("0");
							BusyStateManager.getInstance().setBusiness("0");
						}else if("1".equals(getBusyState())){
							showShopStatus("1");
							BusyStateManager.getInstance().setBusy("1");
						}else{
							addGoods(shopId, goods_id, 1);
						}					
					}
				}
			}		
			@Override
			public void deliverFailure(int errorCode, String errorMsg) {
				AppException.http(errorCode).makeToast(context);
			}
		};
		loader.load(addCallback, null);
	}
	
	
	/**
	 * 刷新购物车
	 * @param cartIsNull 购物车是否为空
	 * @param isSameCart  是否为同一商店的购物车
	 */
	private void refreshCartView(boolean cartIsNull, boolean isSameCart) {
		// Closed takes precedence over busy. The normal layout is restored only when it was
		// hidden, then the totals are redrawn.
		if("0".equals(getCloseState())){
			showShopStatus("0");
		}else if("1".equals(getBusyState())){
			showShopStatus("1");
		}else{
			// 显示正常视图
			if (getEmptyLayout().getVisibility() == View.GONE) {
				getEmptyLayout().setVisibility(View.VISIBLE);
				getCheckoutBar().setVisibility(View.VISIBLE);
				getStateLayout().setVisibility(View.GONE);
			}
			updateCartViews(cartIsNull, isSameCart);
		}
	}


	/**
	 * 更新购物车
	 * @param cartIsNull ：true表示购物车为空，false表示更新购物车
	 * @param isSameCart  : 如果商品为同一商店的购物车则为true否则为false
	 */
	private void updateCartViews(boolean cartIsNull, boolean isSameCart) {
		// Example: items with buy_no 2 at goods_price "3.5" and buy_no 1 at "10" give count 3 and
		// price 17.0. Each goods_price goes through Double.parseDouble, so a non-numeric price
		// throws.
		if (!cartIsNull) {
			int count = 0;// 总商品数
			double price = 0;// 总价
			for (int i = 0; i < cart.buyProductList.size(); i++) {
				count = count + cart.buyProductList.get(i).buy_no;
				double no = cart.buyProductList.get(i).buy_no;
				price = price + (Double.parseDouble(cart.buyProductList.get(i).goods_price) * no);
			}
			getCountText().setText("" + count);
			getPriceText().setText("¥" + StringUtils.formatPrice(price));

			// 判断是否超过起送价
			double difference = price - cart.shoppingCartShop.minimum;
			// With a minimum of 20, difference is -3, so the bar shows the shortfall of 3 on a
			// gray button. Reaching the minimum shows the commit text, and onRefresh submits only
			// when the settle text equals that same string.
			if (difference >= 0) {
				getSettleText().setTextSize(16);
				getSettleText().setText(context.getResources().getString(R.string.commit_textview));
				getSettleButton().setBackgroundColor(context.getResources().getColor(R.color.comm_red_color));
			} else {
				getSettleText().setTextSize(14);
				getSettleText().setText("还差" + "¥" + StringUtils.formatPrice(Math.abs(difference)) + "起送");
				getSettleButton().setBackgroundColor(context.getResources().getColor(R.color.gray_bg));
			}

			// For this shop, shipping text comes from the subclass getters. A positive minimum
			// order with threshold 0 shows free delivery, a positive threshold shows its value,
			// and a minimum of 0 or less always shows free delivery.
			if (isSameCart) {// 在购物车为当前商店时
				this.isSameCart = true;					
				showSameCartGoods(cart);
				if (getMinimumOrder() > 0) {
					if(getFreeShippingThreshold()==0){
						getShippingText().setText(context.getResources().getString(R.string.shop_free));
					}else{
						getShippingText().setText("满" + StringUtils.formatPrice(getFreeShippingThreshold())+ "元免配送费");
					}		
				} else {
					getShippingText().setText(context.getResources().getString(R.string.shop_free));
				}
			} else {// 在购物车为其他商家的时候
				// For another shop's cart, the same choice uses that shop's delivery and free
				// fields from the cart.
				this.isSameCart = false;
				if(cart != null){
					if(cart.shoppingCartShop.delivery > 0){
						if(cart.shoppingCartShop.free == 0){
							getShippingText().setText(context.getResources().getString(R.string.shop_free));
						}else{
							getShippingText().setText("满" + StringUtils.formatPrice(cart.shoppingCartShop.free)+ "元免配送费");
						}		
					} else {
						getShippingText().setText(context.getResources().getString(R.string.shop_free));
					}
				}
			}
		} else {
			// The empty state counts as this shop's cart, disables checkout taps, hides the count
			// and shows this shop's own minimum.
			this.isSameCart = true;	
			getCountText().setText("");
			getPriceText().setText("¥ 0");
			getCheckoutBar().setClickable(false);
			getCountText().setVisibility(View.GONE);
			getSettleText().setText("¥" + StringUtils.formatPrice(getSettleMinimum())+ "起送");
			getSettleText().setTextSize(14);
			if (getMinimumOrder() > 0) {
				if(getFreeShippingThreshold()==0){
					getShippingText().setText(context.getResources().getString(R.string.shop_free));
				}else{
					getShippingText().setText("满" + StringUtils.formatPrice(getFreeShippingThreshold())+ "元免配送费");
				}		
			} else {
				getShippingText().setText(context.getResources().getString(R.string.shop_free));
			}
			resetSettleState();
			getSettleButton().setBackgroundColor(context.getResources().getColor(R.color.shopping_cart_settlement));
		}
	}
	
	   /**
	    * 提示店铺歇业或很忙
	    * @param type  //0-歇业，1-很忙
	    */
	public void showShopStatus(String type){	
		// Earlier state views are cleared first. A type other than "0" or "1" only clears and
		// leaves the layouts as they were.
		clearStateViews();	
	   if("0".equals(type)){
			getStateLayout().setVisibility(View.VISIBLE);
			getStateText().setText(context.getResources().getText(R.string.shop_close_tip));
			getEmptyLayout().setVisibility(View.GONE);
			getCheckoutBar().setVisibility(View.GONE);
		}else if("1".equals(type)){
			getStateLayout().setVisibility(View.VISIBLE);
			getStateText().setText(context.getResources().getText(R.string.shop_busy_tip));
			getEmptyLayout().setVisibility(View.GONE);
			getCheckoutBar().setVisibility(View.GONE);
		}
	}	
	
	
	/**
	 * 判断购物车是否为空
	 * @return boolean  true为空 false为不为空
	 */
	public boolean isCartEmpty() {
		// A null cart, a null list and an empty list all count as empty, so callers need no null
		// checks of their own.
		if (cart == null || cart.buyProductList == null || cart.buyProductList.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断购物车为当前商店
	 * @return boolean  true 当前商店 false 为其他商店
	 */
	public boolean isSameCartShop() {
		// Last value set by updateCartViews. It starts false until the first draw, and the empty
		// state sets it true.
		return isSameCart;
	}
	
	/** 
	 * 购物车面板是否展开
	 * @return boolean
	 */
	public boolean isCartExpanded() {
		// Tracks the panel as toggled here rather than reading view visibility, and the clear flow
		// resets it to false.
		return isPanelExpanded;
	}

// ---------------------------------------------------------------------------------------------------------------------------------------------	
	/*
	抽象方法
	 */
	public abstract TextView getSettleText();// 结算文字

	public abstract RelativeLayout getSettleButton();// 结算按钮
	
	/**
	 * Free-shipping threshold of this shop. A value of 0 selects the free-delivery text, and it is
	 * read only when the minimum order is positive.
	 */
	public abstract double getFreeShippingThreshold();

	public abstract TextView getShippingText();
	
	public abstract AppContext getAppContext();
	
	public abstract String getShopName();
	
    /**
     * Called on every draw of a cart that belongs to this shop.
     */
    public abstract void showSameCartGoods(ShoppingCart cart2);
	
	/**
	 * Called with the submitted cart after a successful checkout.
	 */
	public abstract void setCart(ShoppingCart cart2);
	
	/**
	 * Called when adding goods fails with code 9914.
	 */
	public abstract void onSessionExpired();
	
	
		
//---------------------------------------------------------------------------------------------------------------------------------------------	
	/**
	 * 购物车相关的抽象定义
	 */
	
	/**
	 * @return TextView 提示文字
	 */
	public abstract TextView getTipText();
	
	/**
	 * @return RelativeLayout 遮罩层
	 */
	public abstract RelativeLayout getOverlayLayout();
	
	/**
	 * 恢复成结算状态
	 */
	public abstract void resetSettleState();
	
	/**
	 * 清除不同店铺状态的提示 
	 */
	public abstract void clearStateViews();

	/**
	 * @return 购物车商品列表
	 */
	public abstract MyListView getGoodsListView();
	
	
	/**
	 * @return 商店购物车的容器
	 */
	public abstract RelativeLayout getCartPanelView();

	/**
	 * @return 购物车列表的容器
	 */
	public abstract RelativeLayout getListContainer();

	/**
	 * @return 结算栏
	 */
	public abstract FrameLayout getCheckoutBar();

	/**
	 * @return String 歇业状态
	 */
	public abstract String getCloseState();

	/**
	 * @return String 忙碌状态
	 */
	public abstract String getBusyState();

	/**
	 * @return 歇业和很忙的显示图层
	 */
	public abstract RelativeLayout getStateLayout();

	/**
	 * @return 为歇业和很忙状态的文字
	 */
	public abstract TextView getStateText();

	/**
	 * @return 正常状态的布局
	 */
	public abstract FrameLayout getEmptyLayout();

	/**
	 * @return 商品总和
	 */
	public abstract TextView getCountText();

	/**
	 * @return 商品总价格
	 */
	public abstract TextView getPriceText();
	
	
	/**
	 * @return 商店购物车的展开和收起
	 */
	public abstract RelativeLayout getToggleButton();
	
	/**
	 * @return 购物车头部
	 */
	public abstract FrameLayout getCartHeader();
	
	/**
	 * Only its sign matters here: a value above 0 makes the shipping text depend on the
	 * free-shipping threshold.
	 */
	public abstract double getMinimumOrder();
	
	/**
	 * @return double getSettleMinimum() 商店设置的起送费
	 */
	public abstract double getSettleMinimum();
	
	
	/**
	 * @return 购物车列表的适配器
	 */
	public abstract CartAdapter getCartAdapter();
	
	@Override
	public void onStart() {
		// Opens the clear-cart dialog with the state-1 message, and no goods are added after
		// clearing.
		confirmAddToCart(1, false, -1);
	}
	@Override
	public void onStop() {
		// Which way it toggles depends on the panel's current visibility, not on isPanelExpanded,
		// and the flag is set to match the animation started.
		if (getCartPanelView().getVisibility() == View.GONE) {
			isPanelExpanded = true;
			CartAnimHelper.showCart(context, getCartPanelView(), getListContainer(), getGoodsListView(), getGoodsListView().getAdapter(), getCheckoutBar(), getOverlayLayout());// 购物车以动画的方式展示
		} else {
			isPanelExpanded = false;
			CartAnimHelper.hideCart(getListContainer(), getCartPanelView(), getCheckoutBar(), getOverlayLayout(), 0);// 购物车以动画的方式隐藏
		}
	}
	
	@Override
	public void onRefresh() {
		// Without a network connection, a long toast is shown. An empty cart gets a short toast. A
		// non-empty cart below the minimum does nothing, because the settle text does not match
		// the commit string.
		if (NetUtil.isNetworkAvailable(context)) {
			if (!isCartEmpty()) { // 购物车不为空的情况下
				if (getSettleText().getText().toString().trim().equals(context.getResources().getString(R.string.commit_textview))) {
					submitOrder(); // 提交购物车中的商品信息
				}
			}else{
				Toast.makeText(context, context.getResources().getString(R.string.shopcart_not_null), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(context, R.string.network_not_connected, Toast.LENGTH_LONG).show();
		}
		
	}
}
