/*
 * Backs a popup menu list whose rows are string maps. Each row shows its "title", or its
 * "biz_name" when the title is empty, and the row at selectedPosition is drawn in red with a check
 * image. Rows are recycled through a ViewHolder tag, so both the selected and unselected styles
 * are applied on every bind. The nearEnabled flag is only stored and read through its accessors
 * here.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.client.comm.StringUtils;
import com.lordebex.raltebex.R;

import java.util.List;
import java.util.Map;

/**
 * Popwindow菜单列表适配器
 */
public class PopupMenuAdapter2 extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> items;
	private int selectedPosition = -1;// 选中的位置
	private boolean nearEnabled = false;
	
	public boolean isNearEnabled() {
		return nearEnabled;
	}

	public void setNearEnabled(boolean isNear) {
		this.nearEnabled = isNear;
	}

	public PopupMenuAdapter2(Context context, List<Map<String, String>> name) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.items = name;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Rows restyle only when the list next calls getView, for example after notifyDataSetChanged.
	 */
	public void setSelectedPosition(int popListPosition) {
		this.selectedPosition = popListPosition;
	}

	/**
	 * This only swaps the list reference; getCount and getView index the new list directly.
	 */
	public void setItems(List<Map<String, String>> mName) {
		this.items = mName;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_popupwindow_item,null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.menu_pop_name);
			viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.good_type_check_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// For {"title": "", "biz_name": "Cafe"} the row shows Cafe; a non-empty title always wins.
		if(StringUtils.isEmpty(items.get(position).get("title"))){
			viewHolder.nameView.setText(items.get(position).get("biz_name"));
		}else {
			viewHolder.nameView.setText(items.get(position).get("title"));
		}

		// With the default of -1 no row matches, so every row starts unselected.
		if(position ==selectedPosition){
			viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.comm_red_color));
			viewHolder.checkImage.setVisibility(View.VISIBLE);
		}else {
			viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.text_black_666666));
			viewHolder.checkImage.setVisibility(View.GONE);
		}

		return convertView;

	}


	/**
	 * This is a non-static inner class, so each holder keeps a reference to its adapter.
	 */
	public class ViewHolder {
		public TextView nameView;
		public ImageView checkImage;
	}
}
