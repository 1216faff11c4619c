/*
 * Shows a string array as popup menu rows. The row at selectedPosition gets red text and a visible
 * check icon; the others get grey text and no icon. setNames and setSelectedPosition do not
 * refresh the list, so the caller must call notifyDataSetChanged.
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

public class PopupMenuAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;

	private String[] names;
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;

	public PopupMenuAdapter(Context context, String[] mName)
	{
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.names = mName;
	}

	public int getSelectedPosition()
	{
		return this.selectedPosition;
	}
	
	public void setSelectedPosition(int popListPosition) 
	{
		this.selectedPosition = popListPosition;
	}
	
	/**
	 * Replaces the backing array only; getCount reads the new length at the next refresh.
	 */
	public void setNames(String[] mName)
	{
		this.names = mName;
	}

	@Override
	public int getCount()
	{
		return names.length;
	}

	@Override
	public Object getItem(int position)
	{
		return names[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PopupViewHolder holder;
		
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.menu_popupwindow_item, null);
			holder = new PopupViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.menu_pop_name);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.good_type_check_image);
			convertView.setTag(holder);
		}
		else
		{
			holder = (PopupViewHolder) convertView.getTag();
		}
		
		holder.nameText.setText(names[position]);
		// Both branches set color and visibility, because a recycled row may carry the selected
		// style from another position.
		if (position == this.selectedPosition) {
			holder.nameText.setTextColor(context.getResources().getColor(R.color.comm_red_color));
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			holder.nameText.setTextColor(context.getResources().getColor(R.color.text_black_666666));
			holder.checkIcon.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public class PopupViewHolder
	{
		public TextView nameText;
		public ImageView checkIcon;
	}

}
