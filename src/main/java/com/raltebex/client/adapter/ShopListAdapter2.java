/*
 * Lists shops by name, one text view per row, recycling rows through a ViewHolder tag and storing
 * each ShopInfo on the name view's tag. The shop list is held by reference and can be swapped with
 * setShops, after which the adapter must be notified before rows change.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltebex.client.bean.ShopListInfo.ShopInfo;
import com.lordebex.raltebex.R;

import java.util.List;

public class ShopListAdapter2 extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<ShopInfo> shops;
	private Context context;
	
	public ShopListAdapter2(Context context,List<ShopInfo> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.shops = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	public List<ShopInfo> getShops() {
		return shops;
	}

	public void setShops(List<ShopInfo> list) {
		this.shops = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item, null);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.name_product);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ShopInfo shop = shops.get(position);
		viewHolder.nameView.setText(shop.shop_name);
		// Code reading a clicked row can get the ShopInfo back from this tag.
		viewHolder.nameView.setTag(shop);
		return convertView;
	}
	
	public static class ViewHolder {
		TextView nameView;
	}
	
}
