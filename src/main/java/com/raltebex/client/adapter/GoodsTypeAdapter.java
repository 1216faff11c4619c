/*
 * Lists goods categories, highlighting the selected one and showing how many units of each
 * category the shopping cart holds. The caller sets the cart and the selected position. getView
 * then inflates a new row, styles it by comparing its position with selectedPosition, and calls
 * updateTypeCount, which sums buy_no over the cart products whose category_id matches the row.
 * Counts appear only when the cart's shop matches the shop id given to the constructor.
 */
package com.raltebex.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.client.bean.MyGoodsList.GoodsType;
import com.raltebex.client.bean.ShoppingCart;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsTypeAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<GoodsType> goodsTypes = new ArrayList<GoodsType>();
	private Context context;
	private ShoppingCart shoppingCart;
	/**
	 * -1 means no row is highlighted, since list positions start at 0.
	 */
	private int selectedPosition = -1;
	private int shopId;
	
	/**
	 * The activity argument is not stored; only the inflater, context, shop id and list are kept.
	 */
	public GoodsTypeAdapter(Activity activity,int shop_id,Context context,List<GoodsType> goodTypelist) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.goodsTypes = goodTypelist;
		this.context = context;
		this.shopId = shop_id;
	}
	
	public ShoppingCart getShoppingCart() {
		return shoppingCart;
	}

	public void setShoppingCart(ShoppingCart shoppingCar) {
		this.shoppingCart = shoppingCar;
	}
	
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * The new value takes effect on the next getView, so rows keep their old highlight until the
	 * list redraws them.
	 */
	public void setSelectedPosition(int currentPosition) {
		this.selectedPosition = currentPosition;
	}

	public List<GoodsType> getGoodsTypes() {
		return goodsTypes;
	}

	public void setGoodsTypes(List<GoodsType> goodTypelist) {
		this.goodsTypes = goodTypelist;
	}

	@Override
	public int getCount() {
		return goodsTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = new ViewHolder();
		// A new row is inflated on every call and convertView is ignored, so no state from a
		// recycled row carries over.
		convertView = inflater.inflate(R.layout.item_goods_type, null);
		viewHolder.nameView = (TextView) convertView.findViewById(R.id.goods_type_name);
		viewHolder.countEdit = (EditText)convertView.findViewById(R.id.goods_type_count_text);
		viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
		viewHolder.leftLine = (TextView) convertView.findViewById(R.id.left_line);
		GoodsType goodsType = goodsTypes.get(position);
		viewHolder.nameView.setText(goodsType.goods_type_name);
		if(position == selectedPosition){
			viewHolder.itemLayout.setBackgroundResource(R.color.bai);
			viewHolder.leftLine.setVisibility(View.VISIBLE);
			viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.comm_red_color));

		}else {
			viewHolder.itemLayout.setBackgroundResource(R.color.comm_ui_bg);
			viewHolder.leftLine.setVisibility(View.GONE);
			viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.comm_mainbody));
		}

		updateTypeCount(goodsType,viewHolder);
		return convertView;
	}
	
	public void updateTypeCount(GoodsType goodsType,ViewHolder viewHolder){
		// Returns early, leaving the count field as the layout defines it, when there is no cart
		// or its product list is null or empty.
		if(null == shoppingCart
				||null == shoppingCart.buyProductList
				||shoppingCart.buyProductList.isEmpty()){
			return;
		}
		// Skips counting when the cart has no shop or belongs to a shop other than shopId, so
		// another shop's cart never sets counts here.
		if(null == shoppingCart.shoppingCartShop||shoppingCart.shoppingCartShop.shop_id != shopId){
			return;
		}
		int total_count = 0;
		for(int j =0;j < shoppingCart.buyProductList.size();j++){
			if(null!=goodsType){
				if(shoppingCart.buyProductList.get(j).category_id==goodsType.category_id){
					// For two products in the row's category with buy_no 2 and 3, total_count runs
					// 2 and then 5, and the field ends showing 5.
					total_count+=shoppingCart.buyProductList.get(j).buy_no;
					if(shoppingCart.buyProductList.get(j).buy_no>=1){
						viewHolder.countEdit.setText(total_count+"");
						viewHolder.countEdit.setVisibility(View.VISIBLE);
					}

				}
			}
		}
	}
	
	private static class ViewHolder {
		TextView nameView;
		EditText countEdit;
		RelativeLayout itemLayout;
		TextView leftLine;
	}

}
