/*
 * Binds order activity entries to rows that show the activity name and its discount amount. Row
 * views are reused through an OrderActViewHolder kept as each view's tag.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltebex.client.bean.OrderDetails;
import com.raltebex.client.comm.StringUtils;
import com.lordebex.raltebex.R;

import java.util.List;

public class OrderActAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<OrderDetails.OrderAct> orderActs;
	
	public OrderActAdapter(Context context, List<OrderDetails.OrderAct> orderActs) {
		this.inflater = LayoutInflater.from(context) ;
		this.context = context;
		this.orderActs = orderActs;
	}
	
	@Override
	public int getCount() {
		// A null list yields no rows.
		return orderActs == null ? 0 : orderActs.size();
	}

	@Override
	public Object getItem(int position) {
		return orderActs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderActViewHolder holder;
		if(convertView == null){
			holder = new OrderActViewHolder();
			convertView = inflater.inflate(R.layout.item_order_act, null);
			holder.contentText = (TextView) convertView.findViewById(R.id.order_act_content);
			holder.priceText = (TextView) convertView.findViewById(R.id.order_act_price);
			convertView.setTag(holder);
		}else{
			holder = (OrderActViewHolder) convertView.getTag();
		}
		OrderDetails.OrderAct orderAct = orderActs.get(position);
		// Each field is set only when present. An empty field clears the text already on
		// the view.
		if(orderAct != null && !TextUtils.isEmpty(orderAct.act_name)){
			holder.contentText.setText(orderAct.act_name);
		}else{
			holder.contentText.setText("");
		}
		// When discount_price is non-empty it has to be numeric text. It goes through
		// Double.parseDouble, and StringUtils.formatPrice then fills the fee_reduce format string
		// with the result.
		if(!StringUtils.isEmpty(orderAct.discount_price)){
			holder.priceText.setText(context.getString(R.string.fee_reduce, StringUtils.formatPrice(Double.parseDouble(orderAct.discount_price))));
		}else{
			holder.priceText.setText("");
		}
		return convertView;
	}

	/**
	 * Caches the two text views of a row so that recycled rows skip the lookups; it is stored as
	 * the row's tag.
	 */
	public static class OrderActViewHolder{
		TextView contentText;
		TextView priceText;
	}
	
}
