/*
 * Adapts a String array into menu rows, at most one of which is marked. The marked row's name
 * turns comm_red_color and shows its check image. Other rows use text_black_666666 with the check
 * hidden. selectedPosition starts at -1, which matches no row, so nothing is marked until
 * setSelectedPosition is called.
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

public class PopMenuAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private String[] menuNames;
	private int selectedPosition = -1;

	public PopMenuAdapter(Context context, String[] menuNames) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.menuNames = menuNames;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * No range check is made. A value outside 0 to count-1, such as the initial -1, simply marks
	 * no row.
	 */
	public void setSelectedPosition(int popListPosition) {
		this.selectedPosition = popListPosition;
	}

	/**
	 * Replaces the array reference only; the list shows the new names once the adapter is notified
	 * of the change.
	 */
	public void setMenuNames(String[] menuNames) {
		this.menuNames = menuNames;
	}

	@Override
	public int getCount() {
		return menuNames.length;
	}

	@Override
	public Object getItem(int position) {
		return menuNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuViewHolder holder = null;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_popupwindow_item, null);
			holder = new MenuViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.menu_pop_name);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.good_type_check_image);
			convertView.setTag(holder);
		} else {
			holder = (MenuViewHolder) convertView.getTag();
		}

		holder.nameText.setText(menuNames[position]);
		// Both branches set the colour and the check visibility, so a recycled row that was marked
		// is fully reset when it shows another position.
		if (position == selectedPosition) {
			holder.nameText.setTextColor(context.getResources().getColor(R.color.comm_red_color));
			holder.checkImage.setVisibility(View.VISIBLE);
		} else {
			holder.nameText.setTextColor(context.getResources().getColor(R.color.text_black_666666));
			holder.checkImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * ViewHolder
	 */
	public class MenuViewHolder {
		public TextView nameText;
		public ImageView checkImage;
	}
}
