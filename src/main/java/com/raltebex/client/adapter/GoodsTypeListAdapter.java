/*
 * Shows the goods categories of one shop, highlighting the selected row and showing, for each
 * category, how many units of that category are in the shopping cart. Callers set the cart and the
 * selected position, then refresh the list. getView inflates a fresh row every time and then binds
 * the name, the selection style and the count. The count is shown only when the cart's shop
 * matches the shop_id given at construction.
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

import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.bean.ShoppingCart;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsTypeListAdapter extends BaseAdapter {
	private List<MyGoodsList.GoodsType> goodTypelist = new ArrayList<MyGoodsList.GoodsType>();
	private LayoutInflater inflater;
	private ShoppingCart shoppingCar;
	/**
	 * -1 matches no position, so no row is highlighted until a position is set.
	 */
	private int currentPosition = -1;
	private Context context;
	private int shop_id;

	/**
	 * mAc is not kept; only the context and shop_id are stored.
	 */
	public GoodsTypeListAdapter(Activity mAc, int shop_id, Context context,
			List<MyGoodsList.GoodsType> goodTypelist) {
		inflater = LayoutInflater.from(context);
		this.goodTypelist = goodTypelist;

		this.context = context;
		this.shop_id = shop_id;
	}

	public ShoppingCart getShoppingCar() {
		return shoppingCar;
	}

	public void setShoppingCar(ShoppingCart shoppingCar) {
		this.shoppingCar = shoppingCar;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public List<MyGoodsList.GoodsType> getList() {
		return goodTypelist;
	}

	public void setList(List<MyGoodsList.GoodsType> goodTypelist) {
		this.goodTypelist = goodTypelist;
	}

	@Override
	public int getCount() {
		return goodTypelist.size();
	}

	@Override
	public Object getItem(int position) {
		return goodTypelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call and convertView is ignored, so no highlight or count
		// carries over from an earlier position.
		convertView = inflater.inflate(R.layout.item_goods_type, null);
		holder.goods_type_name = (TextView) convertView
				.findViewById(R.id.goods_type_name);
		holder.goods_type_count_text = (EditText) convertView
				.findViewById(R.id.goods_type_count_text);
		holder.item_layout = (RelativeLayout) convertView
				.findViewById(R.id.item_layout);
		holder.left_line = (TextView)convertView.findViewById(R.id.left_line);

		final MyGoodsList.GoodsType change = goodTypelist.get(position);

		holder.goods_type_name.setText(change.goods_type_name);

		// The selected row gets a white background, the left marker line and red text; all other
		// rows get the plain background, no marker and body-coloured text.
		if (position == currentPosition) {
			holder.item_layout.setBackgroundResource(R.color.bai);
			holder.left_line.setVisibility(View.VISIBLE);
			holder.goods_type_name.setTextColor(context.getResources().getColor(R.color.comm_red_color));
		} else {
			holder.item_layout.setBackgroundResource(R.color.comm_ui_bg);
			holder.left_line.setVisibility(View.GONE);
			holder.goods_type_name.setTextColor(context.getResources().getColor(R.color.comm_mainbody));
		}
		updataGoodTypeCounts(change, holder);
		return convertView;
	}

	/**
	 * Adds buy_no across cart products whose category_id matches and writes the running total into
	 * the count field. It returns without touching the field when there is no cart, the cart is
	 * empty, or the cart is for another shop. Example: matching products with buy_no 2 and then 3
	 * leave the field showing 5. A matching product with buy_no 0 adds nothing and does not
	 * rewrite the field.
	 */
	public void updataGoodTypeCounts(final MyGoodsList.GoodsType change,
			ViewHolder viewHolder) {
		if (shoppingCar == null || shoppingCar.buyProductList == null
				|| shoppingCar.buyProductList.isEmpty()
				|| shoppingCar.shoppingCartShop == null
				|| shoppingCar.shoppingCartShop.shop_id != shop_id) {
			return;
		}

		int total_count = 0;
		for (int i = 0; i < shoppingCar.buyProductList.size(); i++) {
			// A null category matches nothing, so the field keeps its layout default.
			if (change != null
					&& shoppingCar.buyProductList.get(i).category_id == change.category_id) {
				total_count += shoppingCar.buyProductList.get(i).buy_no;

				if (shoppingCar.buyProductList.get(i).buy_no >= 1) {
					viewHolder.goods_type_count_text.setText(String
							.valueOf(total_count));
					viewHolder.goods_type_count_text.setVisibility(View.VISIBLE);
				}
			}

		}

	}

	private static class ViewHolder {
		TextView left_line;
		RelativeLayout item_layout;
		TextView goods_type_name;
		EditText goods_type_count_text;
	}
}
