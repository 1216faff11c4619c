/*
 * Binds a shopping cart's product list to list rows. Each row shows a product's name, its price
 * with a currency symbol, and its count. Its plus and minus images pass the cart's shop id and the
 * row's goods id to an injected goods-operation object. Recycled rows reuse their child views
 * through a ViewHolder kept in the view tag. setList swaps the cart without calling
 * notifyDataSetChanged.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.client.bean.BuyProduct;
import com.raltebex.client.bean.ShoppingCart;
import com.raltebex.client.biz.IGoodsOperationBiz;
import com.raltebex.client.ui.GoodsDetailsActivity;
import com.lordebex.raltebex.R;

import java.util.List;

public class ShoppingCarListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private ShoppingCart mShoppingCart;
	private IGoodsOperationBiz mGoodOperation;
	/**
	 * Read and written only through getBuyProduct and setBuyProduct; the same-named local in
	 * getView shadows it.
	 */
	private BuyProduct myBuyProduct;
	private List<BuyProduct> buyProductList;

	public ShoppingCarListAdapter(Context mContext, ShoppingCart mShoppingCart,
			IGoodsOperationBiz goodOperationBiz) {
		super();
		this.mContext = mContext;
		this.mShoppingCart = mShoppingCart;
		this.mGoodOperation = goodOperationBiz;
		inflater = LayoutInflater.from(mContext);
	}

	public BuyProduct getBuyProduct() {
		return myBuyProduct;
	}

	public void setBuyProduct(BuyProduct buyProduct) {
		myBuyProduct = buyProduct;
	}

	public List<BuyProduct> getList() {
		return mShoppingCart.buyProductList;
	}

	public void setList(ShoppingCart shopcart) {
		this.mShoppingCart = shopcart;
	}

	@Override
	public int getCount() {
		// A null cart yields zero rows, so the list asks for no items or views, both of which read
		// the cart without a null check.
		return mShoppingCart == null ? 0 : mShoppingCart.buyProductList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mShoppingCart.buyProductList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids follow list order rather than products.
		return arg0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup arg2) {
		ViewHolder holder;
		// Only a fresh row is inflated and has its children looked up; a recycled row takes them
		// from its tag.
		if (converView == null) {
			holder = new ViewHolder();
			converView = inflater.inflate(R.layout.item_shopping_car_goods,
					null);
			holder.goods_name = (TextView) converView
					.findViewById(R.id.goods_name);
			holder.add_good_image = (ImageView) converView
					.findViewById(R.id.add_good_image);
			holder.reduce_good_image = (ImageView) converView
					.findViewById(R.id.reduce_good_image);
			holder.goods_price = (TextView) converView
					.findViewById(R.id.goods_price);
			holder.current_good_count = (TextView) converView
					.findViewById(R.id.current_good_count);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		// Final so both click listeners capture this row's product; listeners are set again on
		// every bind, so a recycled row never keeps a previous product's goods id.
		final BuyProduct myBuyProduct = mShoppingCart.buyProductList.get(position);
		holder.goods_name.setText(myBuyProduct.goods_name);
		holder.goods_price.setText(new StringBuilder(mContext.getResources()
				.getString(R.string.moneySymbol)).append(
				myBuyProduct.goods_price).toString());
		holder.current_good_count.setText(new StringBuilder(
				String.valueOf(myBuyProduct.buy_no)).toString());
		holder.add_good_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mGoodOperation != null) {
					// Clears the shared edited flag before each add or reduce request.
					GoodsDetailsActivity.setCartEdited(false);
					mGoodOperation.addGoodsWithNormal(
							mShoppingCart.shoppingCartShop.shop_id,
							myBuyProduct.goods_id, true);
				}
			}
		});
		holder.reduce_good_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mGoodOperation != null) {
					GoodsDetailsActivity.setCartEdited(false);
					mGoodOperation.reduceGoodsWithNormal(
							mShoppingCart.shoppingCartShop.shop_id,
							myBuyProduct.goods_id, true);
				}
			}
		});
		return converView;
	}

	public static class ViewHolder {
		TextView goods_name, goods_price, current_good_count;
		ImageView add_good_image, reduce_good_image;
	}

}
