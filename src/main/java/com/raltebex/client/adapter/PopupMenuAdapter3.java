/*
 * Shows an array of names as popup menu rows and marks at most one of them as selected, with red
 * text and a visible check image. The selection and the names are set from outside and take effect
 * on the next bind.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordebex.raltebex.R;

public class PopupMenuAdapter3 extends BaseAdapter {

	/**
	 * -1 matches no position, so no row is marked until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	private String[] names;
	private LayoutInflater inflater;
	private Context context;
	
	public PopupMenuAdapter3(Context context, String[] mName) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.names = mName;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Does not refresh the list by itself; notifyDataSetChanged is needed for the highlight to
	 * move.
	 */
	public void setSelectedPosition(int popListPosition) {
		this.selectedPosition = popListPosition;
	}

	/**
	 * Replaces the names without refreshing the list. The array must not be null, because getCount
	 * reads its length.
	 */
	public void setNames(String[] mName) {
		this.names = mName;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MenuItemViewHolder holder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.menu_popupwindow_item, null);
			holder = new MenuItemViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.menu_pop_name);
			holder.checkImage = (ImageView) convertView
					.findViewById(R.id.good_type_check_image);
			convertView.setTag(holder);
		} else {
			holder = (MenuItemViewHolder) convertView.getTag();
		}
		holder.nameText.setText(names[position]);
		// Both branches set the colour and the check visibility, so a recycled row that was
		// selected earlier loses its mark.
		if (position == selectedPosition) {
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.comm_red_color));
			holder.checkImage.setVisibility(View.VISIBLE);
		} else {
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.text_black_666666));
			holder.checkImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class MenuItemViewHolder {
		public TextView nameText;
		public ImageView checkImage;
	}

}
