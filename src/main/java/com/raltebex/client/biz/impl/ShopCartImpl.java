/*
 * Drives the shopping-cart bar at the bottom of a shop page. Subclasses supply the views and shop
 * settings through the abstract getters. This class fetches, edits, clears and checks the cart
 * over the network, then redraws the bar from the cart the server returns. Each request builds an
 * api object, wraps it in a JSON wrapper and runs it with a callback. The callback's success
 * branch stores the cart in mShoppingBean and updates the views, and its failure branch switches
 * on the server error code. The isShowing flag follows the popped-out cart list and is changed
 * together with each pop or retract animation.
 */
package com.raltebex.client.biz.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.clent.api.iml.ApiCheckShoppingCart;
import com.raltebex.clent.api.iml.ApiClearShoppingCart;
import com.raltebex.clent.api.iml.ApiShoppingCart;
import com.raltebex.client.adapter.ShoppingCarListAdapter;
import com.raltebex.client.api.IApi;
import com.raltebex.client.api.iml.ApiAddReduceGoods;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.api.util.Callback;
import com.raltebex.client.api.util.JsonWarpperApi;
import com.raltebex.client.bean.ShoppingCart;
import com.raltebex.client.biz.IShopCartBiz;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.PopShoppingCarAnimUtil;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.comm.dialog.CommDialogUtil;
import com.raltebex.client.comm.dialog.listener.DialogOneButtonListener;
import com.raltebex.client.comm.dialog.listener.DialogTwoButtonListener;
import com.raltebex.client.net.NetUtil;
import com.raltebex.client.observerpattern.MerchandiseOrStoreAbnormalObserable;
import com.raltebex.client.ui.BaseActivity;
import com.raltebex.client.ui.BaseFragmentActivity;
import com.raltebex.client.ui.GoodsDetailsActivity;
import com.raltebex.client.ui.MyGoodListActivity;
import com.raltebex.client.ui.StoreSearchActivity;
import com.raltebex.client.view.MyListView;
import com.lordebex.raltebex.R;
import com.renrovel.apptrack.AppTrack;

import org.json.JSONObject;

/**
 * The constructor calls four abstract getters through setListener before any subclass field
 * initializer has run, so those getters must return views without relying on subclass fields.
 */
public abstract class ShopCartImpl implements OnClickListener,IShopCartBiz {
	
	/**
	 * Last cart the server returned. It stays null until a fetch or edit succeeds, and the totals,
	 * the clear dialog and the checkout check all read it.
	 */
	private ShoppingCart mShoppingBean;
	private Context mContext;
	/**
	 * Shop shown on this page. It is compared with the cart's shop_id to tell a cart from this
	 * shop from one from another shop.
	 */
	private int mShopId;
	/**
	 * Set by updateBottomLayout: true when the cart is empty or belongs to this shop, false when
	 * it holds another shop's goods.
	 */
	private boolean isCurrentShopCart;
	/**
	 * True while the cart list is popped out. showOrHideShopCart sets it, and a successful clear
	 * resets it.
	 */
	private boolean isShowing;
	/**
	 * getShopCartData and operationGoods share this field, so each new request replaces the
	 * previous callback reference.
	 */
	private Callback<ShoppingCart> mShoppingCallBack;
	private Callback mClearShoppingCallback;
	private Callback mCheckShoppingCallback;
	private AppContext mAppContext;

	/**
	 * Number of distinct product lines in the last cart. Zero means no earlier count, and
	 * addSuccess then skips the change animation.
	 */
	private int mShoppingGoodsCount=0;
	
	/**
	 * onClick compares view ids against the views returned by these first four getters.
	 */
	public abstract RelativeLayout getCommitLayout();
	public abstract FrameLayout getShopCartImgLayout();
	public abstract RelativeLayout getEmptyLayout();
	public abstract TextView getClearButton();
	
	public abstract FrameLayout getCartImgLayout();
	public abstract RelativeLayout getPopContainer();
	public abstract RelativeLayout getShopCartItemLayout();
	public abstract RelativeLayout getShoppingInfoLayout();
	public abstract FrameLayout getNormalBottomLayout();
	public abstract RelativeLayout getCloseBottomLayout();
	public abstract TextView getCartTotalCount();
	public abstract ShoppingCarListAdapter getShopCartAdapter();
	public abstract MyListView getShopCartListView();
	public abstract TextView getCommitText();
	public abstract TextView getDeliverFee();
	public abstract TextView getTotalPrice();
	public abstract TextView getCloseTextView();
	/**
	 * Subclass hooks: updateShopCartNull runs after the empty-cart texts are drawn, refreshPage
	 * runs on error 9914 from an edit, refreshShoppingCart runs when the cart belongs to this
	 * shop, and intentConfirmOrder runs after a successful checkout check.
	 */
	public abstract void updateShopCartNull();
	public abstract void refreshPage();
	public abstract void refreshShoppingCart(ShoppingCart shoppingCart);
	public abstract void intentConfirmOrder(ShoppingCart shoppingCart);
	public abstract AppContext getAppContext();
	public abstract String getShopName();
	/**
	 * Both return string flags. A getBusiness of "0" or a getBusy of "1" switches the bar to the
	 * closed layout, and "0" is checked first.
	 */
	public abstract String getBusiness();
	public abstract String getBusy();
	/**
	 * These page-level values feed only the empty-cart and same-shop texts. A cart from another
	 * shop uses the minimum, delivery and free values stored in the cart itself.
	 */
	public abstract double getMinimum();
	public abstract double getDelivery();
	public abstract double getSameCartFree();
	public abstract void disableButton();
	
	//********************************子类实现**************************************
	
	
	
	public ShopCartImpl(Context context, int shop_id ,AppContext appContext) {
		super();
		this.mContext = context;
		this.mShopId = shop_id;
		this.mAppContext = appContext;
		setListener();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getCommitLayout().getId()) {// 下单
			settlementShopCart();
	    } else if (v.getId() == getShopCartImgLayout().getId()) {// 打开购物车
	    	showOrHideShopCart();
	    } else if (v.getId() == getEmptyLayout().getId()){//点击空白打开购物车
	    	showOrHideShopCart();
        } else if (v.getId() == getClearButton().getId()){//清空购物车
       	    cleanShopCart();
   	    }
	}
	
	private void setListener(){
		getCommitLayout().setOnClickListener(this);
		getShopCartImgLayout().setOnClickListener(this);
		getEmptyLayout().setOnClickListener(this);//空白处监听
		getClearButton().setOnClickListener(this);//清空购物车按钮监听
	}

	/**
	 * 获取购物车数据
	 */
	public void getShopCartData(){
		// Loads the cart for mShopId. An mSuccess of 1 goes to getShopCartSuccess, any other value
		// goes to getShopCartFailed, and transport errors become a toast built from the HTTP error
		// code.
		IApi<JSONObject> api = new ApiShoppingCart(String.valueOf(mShopId));
		JsonWarpperApi<ShoppingCart> warpperApi = new JsonWarpperApi<ShoppingCart>(api);
		mShoppingCallBack = new Callback<ShoppingCart>() {
			
			@Override
			public void onUIResult(RootResult<ShoppingCart> data) {
				if(data.mSuccess == 1){
					getShopCartSuccess(data);
				}else{
					getShopCartFailed(data);
				}
				
			}
			
			@Override
			public void onUIError(int errorCode, String errorMsg) {
				AppException.http(errorCode).makeToast(mContext);
				
			}
		};
		
		// ShoppingCart.class tells the wrapper which type to parse the response data into.
		warpperApi.excute(mShoppingCallBack,ShoppingCart.class);
	}
	
	/**
	 * 获取购物车数据成功
	 */
	private void getShopCartSuccess(RootResult<ShoppingCart> data){
		mShoppingBean = data.mData;
		// The shop is tested first, so a missing shop never reaches buyProductList. When a shop is
		// present, the list must be non-null for size() to work.
		if(mShoppingBean.shoppingCartShop == null || mShoppingBean.buyProductList.size() == 0){//购物车是空
			updateBottomLayout1(true , false);
		}else{//购物车不是空
			ShoppingCarListAdapter adapter=getShopCartAdapter();
			if(adapter != null){
				adapter.setList(mShoppingBean);
				adapter.notifyDataSetChanged();
				
			}
		   // The empty-cart path in updateBottomLayout hides the badge and makes the icon
		   // unclickable, so both are restored here.
		   if(getCartTotalCount().getVisibility() == View.GONE){
			   getCartTotalCount().setVisibility(View.VISIBLE);
			 }
			if(!getCartImgLayout().isClickable()){
				getCartImgLayout().setClickable(true);
			}
			// A cart from this shop goes through updateBottomLayout1, which checks closed and busy
			// first. A cart from another shop goes straight to updateBottomLayout.
			if(mShoppingBean.shoppingCartShop.shop_id == mShopId){
				updateBottomLayout1(false,true);
			}else{
				updateBottomLayout(false,false);
			}
			// Recorded so a later addSuccess can tell whether the number of lines changed.
			mShoppingGoodsCount = mShoppingBean.buyProductList.size();
		}
	}
	
	/**
	 * 获取购物车数据失败
	 */
	private void getShopCartFailed(RootResult<ShoppingCart> data){
		// mErrorCode is parsed as an int, so a null or non-numeric code throws
		// NumberFormatException. Code 9109 also clears the server cart, and every code shows the
		// server message.
		switch (Integer.parseInt(data.mErrorCode)) {
	        case 9109 :
	        	clearShoppingCar(false,-1);
				Toast.makeText(mContext, data.mErrorMsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(mContext, data.mErrorMsg, Toast.LENGTH_SHORT).show();
				break;
		}
	}
	
	/**
	 * 操作商品
	 */
	public void operationGoods(int shop_id,int goods_id,int buy_no){
		// Sends a buy_no for one goods item in the given shop, and the response holds the whole
		// updated cart. clearShoppingCar calls this with buy_no 1 to add the chosen item after a
		// clear.
		IApi<JSONObject> api = new ApiAddReduceGoods(String.valueOf(shop_id), buy_no, goods_id);
		JsonWarpperApi<ShoppingCart> warpperApi = new JsonWarpperApi<ShoppingCart>(api);
		mShoppingCallBack = new Callback<ShoppingCart>() {
			
			@Override
			public void onUIResult(RootResult<ShoppingCart> data) {
				if(data.mSuccess == 1){
					addSuccess(data);
				}else{
					addFailed(data);
				}
				
			}
			
			@Override
			public void onUIError(int errorCode, String errorMsg) {
				AppException.http(errorCode).makeToast(mContext);
				
			}
		};
		warpperApi.excute(mShoppingCallBack,ShoppingCart.class);
	}
	/**
	 * 操作商品成功
	 */
	private void addSuccess(RootResult<ShoppingCart> data){
		mShoppingBean = data.mData;
		// shoppingCarIsEmpty already rules out a null cart and a null list, so the size test is
		// only reached with a real list.
		if(!shoppingCarIsEmpty() && mShoppingBean.buyProductList.size() > 0){//购物车不是空
			ShoppingCarListAdapter adapter = getShopCartAdapter();
			if(adapter != null){
				adapter.setList(mShoppingBean);
				adapter.notifyDataSetChanged();
			}
			if(getCartTotalCount().getVisibility() == View.GONE){
				getCartTotalCount().setVisibility(View.VISIBLE);
			}
			if(!getCartImgLayout().isClickable()){
				getCartImgLayout().setClickable(true);
			}
			// A cart from this shop sets isCurrentShopCart and passes the cart to
			// refreshShoppingCart; a cart from another shop takes its delivery texts from the
			// cart's own shop.
			if(mShoppingBean.shoppingCartShop.shop_id == mShopId){
				updateBottomLayout(false,true);
			}else{
				updateBottomLayout(false,false);
			}
			// Example: the cart had 2 lines, now has 3, and the list is open, so the pop animation
			// is replayed on the open list. A previous count of 0, or an unchanged count, skips
			// it.
			if(mShoppingGoodsCount != 0 && mShoppingGoodsCount != mShoppingBean.buyProductList.size()){
				if(getPopContainer().getVisibility() == View.VISIBLE){//展开的情况下商品种数发生变化
					PopShoppingCarAnimUtil.popShoppingCarImg(mContext,
							getShopCartListView(),
							getShopCartListView().getAdapter(),
							getCartImgLayout());
				}
				
			}
			mShoppingGoodsCount = mShoppingBean.buyProductList.size();
		}else{//购物车没有商品
			// The cart came back with no lines, so it is cleared on the server with no follow-up
			// add. That ends in updateBottomLayout1(true, false), which draws the empty bar.
			clearShoppingCar(false,-1);
		}
	}
	
	/**
	 * 操作商品失败
	 */
	private void addFailed(RootResult<ShoppingCart> data){
		// The same integer-parse rule applies as in getShopCartFailed. Each code path shows the
		// server message after its own action.
		switch (Integer.parseInt(data.mErrorCode)) {
		    case 9109:
		    	// Code 9109 clears the cart, finishes the related screens and notifies observers.
		    	finishRelevantActivity();
		        Toast.makeText(mContext, data.mErrorMsg, Toast.LENGTH_SHORT).show();
			    break;
		    case 9111:
		    case 9112:
		    	// Codes 9111 and 9112, like 9911 below, only notify observers registered on the
		    	// abnormal-state observable.
		    	MerchandiseOrStoreAbnormalObserable.getInstance().notifyUpdate();
		    	Toast.makeText(mContext, data.mErrorMsg, Toast.LENGTH_SHORT).show();
			    break;
		   	case 9911:
			    MerchandiseOrStoreAbnormalObserable.getInstance().notifyUpdate();
		        Toast.makeText(mContext, data.mErrorMsg, Toast.LENGTH_SHORT).show();
		        break;
		    case 9914:
		    	// Code 9914 asks the subclass to reload the page.
		    	refreshPage();
		        Toast.makeText(mContext, data.mErrorMsg, Toast.LENGTH_SHORT).show();
		        break;
			default:
				Toast.makeText(mContext, data.mErrorMsg, Toast.LENGTH_SHORT).show();
				break;
		}
	}
	
	/**
	 * 显示错误弹出框或关闭Fragment时需要关闭的Activity(如:该商店已打烊，该商品已经被全部购买)
	 */
	protected void finishRelevantActivity(){
		// Clears the server cart first, then finishes the goods detail, store search and goods
		// list screens when AppManager still holds them. Observers are notified last.
		clearShoppingCar(false,-1);
        //finish商品详情界面
		BaseActivity goodsDetailActivity = (BaseActivity) AppManager.getAppManager().getActivity(GoodsDetailsActivity.class);
		if(goodsDetailActivity != null){
			AppManager.getAppManager().finishActivity(goodsDetailActivity);
		}
		//finish商店搜索界面
		BaseActivity storeSearchActivity = (BaseActivity) AppManager.getAppManager().getActivity(StoreSearchActivity.class);
		if(storeSearchActivity != null){
			AppManager.getAppManager().finishActivity(storeSearchActivity);
		}
		//finish我的商品界面
		BaseFragmentActivity myGoodListActivity = (BaseFragmentActivity) AppManager.getAppManager().getActivity(MyGoodListActivity.class);
		if(myGoodListActivity != null){
			AppManager.getAppManager().finishActivity(myGoodListActivity);
		}
		MerchandiseOrStoreAbnormalObserable.getInstance().notifyUpdate();
	}
	
	/**
	 * 价格,库存,商店发生变化
	 */
    private void showErrorDialog(final String errorCode,String errorMsg){
		// One-button dialog. On OK it first retracts the list if it is open, then updates the
		// observable by error code.
		CommDialogUtil.commDialogOneButton(mContext, 
				errorMsg,
				mContext.getResources().getString(R.string.know),
				new DialogOneButtonListener() {
					
					@Override
					public void buttonOkClick() {
						if(isShowing){
							showOrHideShopCart();
						}
						switch (Integer.parseInt(errorCode)) {
						    case 9910:
							case 9911:
							case 9914:
							    MerchandiseOrStoreAbnormalObserable.getInstance().notifyUpdate();
								break;
							// Code 9912 sets business to "0" and code 9913 sets busy to "1", the
							// same flag values updateBottomLayout1 tests. Other codes not listed
							// do nothing.
							case 9912:
								MerchandiseOrStoreAbnormalObserable.getInstance().setBusiness("0");
								MerchandiseOrStoreAbnormalObserable.getInstance().notifyUpdate();
								break;
							case 9913:
								MerchandiseOrStoreAbnormalObserable.getInstance().setBusy("1");
								MerchandiseOrStoreAbnormalObserable.getInstance().notifyUpdate();
								break;
							default:
								break;
						}
					}
				});
    }

	@SuppressLint("InflateParams")
	public void showClearShoppincarDialog(final int currentShoppingCart,final boolean isClearBeforeAdd,final int goods_id){
		// The same click event is logged either way; the ozsru value is attached only when the app
		// context has one.
		if(mAppContext.ozsruIsNull()){
			AppTrack.countClick("GoodsListInShopPage", "店内商品列表", "添加购物车非同一家店铺情况", null);
		}else{
			AppTrack.countClick("GoodsListInShopPage", "店内商品列表", "添加购物车非同一家店铺情况", "ozsru=" + mAppContext.getOzsru());
		}
    	String tip = "清空购物车";
    	// Example: if the cart's shop_name is "A" and currentShoppingCart is 0, the tip names shop
    	// A. With an empty name or no cart shop, the plain clear text stays.
    	if(mShoppingBean != null && mShoppingBean.shoppingCartShop != null && currentShoppingCart == 0){
    		if(!StringUtils.isEmpty(mShoppingBean.shoppingCartShop.shop_name)){
    			tip = "购物车已有【"+ mShoppingBean.shoppingCartShop.shop_name + "】的商品，清空购物车才能加入此商品。";
    		}else{
    			tip = "清空购物车";
    		}
    	}
    	// A value of 1 replaces any earlier tip with the string resource.
    	if(currentShoppingCart == 1){
    		tip = mContext.getResources().getString(R.string.current_shopping_car_tip);
    	}
    	CommDialogUtil.commDialogTwoButton(mContext, tip,
    			mContext.getResources().getString(R.string.current_shopping_car_cancle),
    			mContext.getResources().getString(R.string.current_shopping_car_sure),
    			new DialogTwoButtonListener() {
    				
    				@Override
    				public void buttonOkClick() {
    					// Confirming before any cart has loaded does nothing.
    					if(mShoppingBean != null){
    						clearShoppingCar(isClearBeforeAdd,goods_id);
    					}
    				}
    				
    				@Override
    				public void buttonCancelClick() {}
    			});
	}
	
	/**
	 * 购物车提交是否有改变
	 */
	private void CheckShoppingCart(){
		// Sends the current cart for mShopId to the server before checkout. Success opens order
		// confirmation, and failure shows the error dialog.
		IApi<JSONObject> api = new ApiCheckShoppingCart(String.valueOf(mShopId),mShoppingBean);
		JsonWarpperApi warpperApi = new JsonWarpperApi(api);
		mCheckShoppingCallback = new Callback() {
			
			@Override
			public void onUIResult(RootResult data) {
				if(data.mSuccess == 1){
					checkShopCartSuccess(data);
				}else{
					checkShopCartFailed(data);
				}
				
			}
			
			@Override
			public void onUIError(int errorCode, String errorMsg) {
				AppException.http(errorCode).makeToast(mContext);
			}
		};
		// No result class is given. The callbacks read only the success flag and the error fields.
		warpperApi.excute(mCheckShoppingCallback,null);
		
	}
	/**
	 * 购物车提交是否有改变成功
	 */
	protected void checkShopCartSuccess(RootResult<?> data){
		// Order confirmation gets mShoppingBean as it stood when the check was sent, then the list
		// is closed if it is open.
		intentConfirmOrder(mShoppingBean);
		if(isShowing() == true){ //关闭购物车列表
			showOrHideShopCart();
		}
	}
	
	/**
	 * 购物车提交是否有改变失败
	 */
	protected void checkShopCartFailed(RootResult<?> data){
		// A failure with no message shows nothing.
		if(data.mErrorMsg != null){
			showErrorDialog(data.mErrorCode,data.mErrorMsg);
		}
	}
	
	/**
	 * 清空购物车
	 */
	private void clearShoppingCar(final boolean isClearCartBeforeAdd,final int goods_id){	
		// On success, the local list is emptied, the list view refreshed, the list retracted and
		// isShowing reset. A response with mSuccess other than 1 changes nothing.
		IApi<JSONObject> api = new ApiClearShoppingCart();
		JsonWarpperApi warpperApi = new JsonWarpperApi(api);
		mClearShoppingCallback = new Callback() {
			
			@Override
			public void onUIResult(RootResult data) {
				if(data.mSuccess == 1){
					if(mShoppingBean != null){
						mShoppingBean.buyProductList.clear();
					}
					getShopCartAdapter().notifyDataSetChanged();
					
					//弹回购物车恢复
					PopShoppingCarAnimUtil.backShoppingCar(getShopCartItemLayout(),
							getPopContainer(),
							getCartImgLayout(),
							getShoppingInfoLayout(),
							0);
					isShowing = false;
					// After a clear that precedes an add, a closed or busy shop gets the closed
					// bar and the flag is pushed to the observable. Otherwise goods_id is added
					// with quantity 1 through operationGoods.
					if(isClearCartBeforeAdd){//清空购物车之后将当前选择的商品添加到购物车
						if("0".equals(getBusiness())){
			    			setVisiblity("0");
						    MerchandiseOrStoreAbnormalObserable.getInstance().setBusiness("0");
						}else if("1".equals(getBusy())){
			    			setVisiblity("1");
						   MerchandiseOrStoreAbnormalObserable.getInstance().setBusy("1");
					    }else{
							operationGoods(mShopId, goods_id, 1);
					    }
					}else{
						isShowing = false;
						// Plain clear: the bar is redrawn as an empty cart, subject to the closed
						// and busy checks.
						updateBottomLayout1(true,false);
					}
				}
				
			}
			
			@Override
			public void onUIError(int errorCode, String errorMsg) {
				AppException.http(errorCode).makeToast(mContext);
			}
		};
		warpperApi.excute(mClearShoppingCallback,null);
		
	}
	
	private void updateBottomLayout1(boolean cartisNull,boolean isSameCart){
		 // Closed ("0") wins over busy ("1"). Only an open, non-busy shop swaps the closed layout
		 // back to the normal bar, and only it goes on to the totals.
		 if("0".equals(getBusiness())){
			setVisiblity("0");
		 }else if("1".equals(getBusy())){
			setVisiblity("1");
		 }else{
			if(getNormalBottomLayout().getVisibility() == View.GONE){
				getNormalBottomLayout().setVisibility(View.VISIBLE);
				getCartImgLayout().setVisibility(View.VISIBLE);
				getCloseBottomLayout().setVisibility(View.GONE);
			}
			updateBottomLayout(cartisNull,isSameCart);
		}
	}
   
	/**
	 * 刷新底部差价等信息
	 */
   private void updateBottomLayout(boolean cartisNull,boolean isSameCart){

		// Example: lines of 2 × "3.5" and 1 × "4" give a count of 3 and a price of 11. With a
		// minimum of 15 the difference is −4, so the text asks for ¥4 more on a gray background.
		// Reaching 15 shows the commit string on red. goods_price is parsed with
		// Double.parseDouble, so a non-numeric price throws.
		if(!cartisNull){
			int total_count = 0;
			double total_price = 0;
			for (int i = 0; i < mShoppingBean.buyProductList.size(); i++) {
				total_count += mShoppingBean.buyProductList.get(i).buy_no;
				total_price += mShoppingBean.buyProductList.get(i).buy_no * Double.parseDouble(mShoppingBean.buyProductList.get(i).goods_price);
			}
			getCartTotalCount().setText(total_count + "");//刷新商品总数量
			getTotalPrice().setText("¥"+StringUtils.roundNoZero(total_price));//刷新商品总价格
			double chajia = total_price-mShoppingBean.shoppingCartShop.minimum;
			if(chajia >= 0){
				getCommitText().setTextSize(16);
				// settlementShopCart compares against this exact string to decide whether checkout
				// may start.
				getCommitText().setText(mContext.getResources().getString(R.string.commit_textview));
                getCommitLayout().setBackgroundColor(mContext.getResources().getColor(R.color.comm_red_color));
			}else{
				getCommitText().setTextSize(14);
				// The shortfall is passed through Math.abs, so the text always shows a positive
				// amount.
				getCommitText().setText("还差¥" + StringUtils.roundNoZero(Math.abs(chajia)) + "起送");
				getCommitLayout().setBackgroundColor(mContext.getResources().getColor(R.color.gray_bg));
			}
			if(isSameCart){//购物车所属店铺与当前店铺一致
				isCurrentShopCart = true;
				refreshShoppingCart(mShoppingBean);
				// The text shows free delivery when the delivery fee is 0 or less, or when the
				// free threshold is 0. Otherwise it shows the amount above which delivery is free.
				if(getDelivery() > 0){
					if(getSameCartFree() == 0){
						getDeliverFee().setText(mContext.getResources().getString(R.string.shop_free));
					}else{
						getDeliverFee().setText("满"+StringUtils.roundNoZero(getSameCartFree())+"元免配送费");
					}
				}else{
					getDeliverFee().setText(mContext.getResources().getString(R.string.shop_free));
				}
			}else{
				isCurrentShopCart = false;
				if(mShoppingBean != null){
					// Same rule as above, but using the delivery and free values of the shop the
					// cart belongs to.
					if(mShoppingBean.shoppingCartShop.delivery > 0){
						if(mShoppingBean.shoppingCartShop.free == 0){
							getDeliverFee().setText(mContext.getResources().getString(R.string.shop_free));
						}else{
							getDeliverFee().setText("满"+StringUtils.roundNoZero(mShoppingBean.shoppingCartShop.free)+"元免配送费");
						}
					}else{
						getDeliverFee().setText(mContext.getResources().getString(R.string.shop_free));
					}
				}
			}
		}else{//购物车为空
			// An empty cart counts as this shop's cart. The badge is hidden and the icon made
			// unclickable until a non-empty cart restores them.
			isCurrentShopCart = true;
			getCartTotalCount().setText("");
			getTotalPrice().setText("¥ 0");
            getCartImgLayout().setClickable(false);
            getCartTotalCount().setVisibility(View.GONE);
            // Shows the page shop's minimum order as the amount needed.
            getCommitText().setText("¥"+StringUtils.roundNoZero(getMinimum()) + "起送");
            getCommitText().setTextSize(14);
            if(getDelivery() > 0){
            	if(getSameCartFree() == 0){
            		getDeliverFee().setText(mContext.getResources().getString(R.string.shop_free));
            	}else{
            		getDeliverFee().setText("满"+StringUtils.roundNoZero(getSameCartFree())+"元免配送费");
            	}
            }else{
            	getDeliverFee().setText(mContext.getResources().getString(R.string.shop_free));
            }
            // The subclass hook runs after the texts are set and before the background color
            // changes.
            updateShopCartNull(); //购物车为空处理
            getCommitLayout().setBackgroundColor(mContext.getResources().getColor(R.color.shopping_cart_settlement));
		}
	}
   
   /**
    * 宿主歇业是否显示购物车
    */
   public void setVisiblity(String state){
	   // disableButton always runs first. "0" shows the closed tip and "1" the busy tip, and both
	   // hide the normal bar and cart icon. Any other state changes only what disableButton does.
	   disableButton();
	   if("0".equals(state)){
		   getCloseBottomLayout().setVisibility(View.VISIBLE);
		   getCloseTextView().setText(mContext.getResources().getText(R.string.shop_close_tip));
		   getNormalBottomLayout().setVisibility(View.GONE);
		   getCartImgLayout().setVisibility(View.GONE);
	   }else if("1".equals(state)){
		   getCloseBottomLayout().setVisibility(View.VISIBLE);
		   getCloseTextView().setText(mContext.getResources().getText(R.string.shop_busy_tip));
		   getNormalBottomLayout().setVisibility(View.GONE);
		   getCartImgLayout().setVisibility(View.GONE);
	   }
   }
   public boolean shoppingCarIsEmpty(){
	   // True for a null cart, a null product list or an empty one.
	   return mShoppingBean == null || mShoppingBean.buyProductList == null || mShoppingBean.buyProductList.isEmpty();
   }
   public boolean isCurrentShopCart(){
	   return isCurrentShopCart;
   }

    /**
    * 是否展示购物车
    */
   public boolean isShowing(){
	   return isShowing;
   }

	@Override
	public void cleanShopCart() {
		// Clear-button mode: the dialog uses the resource tip, and goods_id -1 with no follow-up
		// add.
		showClearShoppincarDialog(1, false, -1);
		
	}

	@Override
	public void showOrHideShopCart() {
		// The pop container's visibility is the real state. GONE pops the list out, and anything
		// else retracts it. isShowing is set before the animation starts.
		if(getPopContainer().getVisibility() == View.GONE){
			isShowing = true;
			PopShoppingCarAnimUtil.popShoppingCar(mContext, 
					getPopContainer(), 
					getShopCartItemLayout(), 
					getShopCartListView(),
					getShopCartListView().getAdapter(), 
					getCartImgLayout(), 
					getShoppingInfoLayout());
		}else{
			isShowing = false;
			PopShoppingCarAnimUtil.backShoppingCar(getShopCartItemLayout(),
					getPopContainer(),
					getCartImgLayout(),
					getShoppingInfoLayout(),
					0);
		}
		
	}

	@Override
	public void settlementShopCart() {
		// Needs a network and a non-empty cart. The check runs only when the commit text equals
		// the commit string, which updateBottomLayout sets only once the total reaches the
		// minimum, so a tap on a cart below the minimum does nothing.
		if(!NetUtil.isNetworkConnected(mContext)){
    		Toast.makeText(mContext, R.string.network_not_connected, Toast.LENGTH_LONG).show();
    		return;
    	}
    	if(!shoppingCarIsEmpty() ){
    		if(getCommitText().getText().toString().trim().equals(mContext.getResources().getString(R.string.commit_textview))){
    			CheckShoppingCart();
    		}
    	}else{//购物车为空
    		Toast.makeText(mContext, mContext.getResources().getString(R.string.shopcart_not_null), Toast.LENGTH_SHORT).show();
    	}
		
	}
	
}
