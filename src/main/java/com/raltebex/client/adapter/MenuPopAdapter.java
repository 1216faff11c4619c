/*
 * Backs a popup menu list. Each row shows a map's "title", or its "biz_name" when the title is
 * empty, and the row at popListPosition is drawn red with a check mark. Rows are reused through a
 * ViewHolder in the view tag. Callers change the selection with setPopListPosition and the data
 * with setData, then refresh the list themselves.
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
 * 弹出菜单的适配器
 * 
 */
public class MenuPopAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, String>> mName;
	/**
	 * -1 matches no row, so nothing is marked until a position is set.
	 */
	private int popListPosition = -1;
	private Context mContext;
	private boolean isNear = false; 
	
	public MenuPopAdapter(Context context, List<Map<String, String>> name) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mName = name;

	}

	public boolean isNear() {
		return isNear;
	}

	public void setNear(boolean isNear) {
		this.isNear = isNear;
	}

	public int getPopListPosition() {
		return popListPosition;
	}

	public void setPopListPosition(int popListPosition) {
		this.popListPosition = popListPosition;
	}

	@Override
	public int getCount() {
		return mName.size();
	}

	/**
	 * Replaces the list without notifying the view; getCount and getView read the new list only
	 * after the next refresh.
	 */
	public void setData(List<Map<String, String>> name) {
		this.mName = name;
	}
	
	@Override
	public Object getItem(int position) {
		return mName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.menu_popupwindow_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.menu_pop_name);
			holder.good_type_check_image = (ImageView) convertView.findViewById(R.id.good_type_check_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		// Whether the title counts as empty is decided by StringUtils.isEmpty; any title it
		// accepts takes precedence over biz_name.
		if (StringUtils.isEmpty(mName.get(position).get("title"))) {
			holder.name.setText(mName.get(position).get("biz_name"));
		} else {
			holder.name.setText(mName.get(position).get("title"));
		}
		// Both branches set the text colour and the check mark, so a reused row never keeps
		// another row's selected look.
		if (position == popListPosition) {
			holder.name.setTextColor(mContext.getResources().getColor(R.color.comm_red_color));
			holder.good_type_check_image.setVisibility(View.VISIBLE);
		} else {
			holder.name.setTextColor(mContext.getResources().getColor(R.color.text_black_666666));
			holder.good_type_check_image.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView name ;
		public ImageView good_type_check_image;

	}

}
