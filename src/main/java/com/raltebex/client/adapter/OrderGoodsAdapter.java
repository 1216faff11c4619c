/*
 * Binds the goods of an order to rows that show the name, the bought count, the line total and an
 * optional tag text. Child views are cached in an OrderGoodsViewHolder kept as each row's tag.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltebex.client.bean.OrderDetails;
import com.raltebex.client.comm.StringUtils;
import com.lordebex.raltebex.R;

import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<OrderDetails.OrderGoods> orderGoods;
	
	
	public OrderGoodsAdapter(Context context, List<OrderDetails.OrderGoods> orderGoods) {
		this.inflater = LayoutInflater.from(context) ;
		this.context = context;
		this.orderGoods = orderGoods;
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return orderGoods == null ? 0 : orderGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return orderGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderGoodsViewHolder holder;
		if (convertView == null) {
			holder = new OrderGoodsViewHolder();
			convertView = inflater.inflate(R.layout.item_order_good, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.item_good_name);
			holder.countText = (TextView) convertView.findViewById(R.id.item_good_count);
			holder.priceText = (TextView) convertView.findViewById(R.id.item_goods_price);
			holder.giftText = (TextView) convertView.findViewById(R.id.item_tv_gift);
			convertView.setTag(holder);
		} else {
			holder = (OrderGoodsViewHolder) convertView.getTag();
		}
		OrderDetails.OrderGoods item = orderGoods.get(position);
		holder.nameText.setText(item.goods_name);
		// buy_no fills the count format string.
		holder.countText.setText(context.getString(R.string.count, item.buy_no));
		// The shown price is the line total, buy_no times goods_price: buy_no 3 with goods_price
		// "2.5" gives 7.5 before StringUtils.formatPrice. A non-empty goods_price has to parse as
		// a double.
		if(!StringUtils.isEmpty(item.goods_price)){
			holder.priceText.setText(context.getString(R.string.fee, StringUtils.formatPrice(item.buy_no * Double.parseDouble(item.goods_price))));
		}else{
			holder.priceText.setText("");
		}
		// is_gived == 1 takes precedence over actType, so a given item keeps its gift text even
		// when actType is 1 or 2. actType 1 and 2 each have their own text, and any other row
		// hides the view.
		if(item.is_gived == 1){
			holder.giftText.setText("赠品");
			holder.giftText.setVisibility(View.VISIBLE);
		}else if(item.actType == 1){
			holder.giftText.setText("特价");
			holder.giftText.setVisibility(View.VISIBLE);
		}else if(item.actType == 2){
			holder.giftText.setText("兑换券");
			holder.giftText.setVisibility(View.VISIBLE);
		}else {
			holder.giftText.setVisibility(View.GONE);
		}
		// The tag is rewritten on every bind, so a recycled row's name view always carries the
		// item it currently shows.
		holder.nameText.setTag(item);
		return convertView;
	}

	public static class OrderGoodsViewHolder{
		TextView nameText;
		TextView countText;
		TextView priceText;
		TextView giftText;
	}
	
}
