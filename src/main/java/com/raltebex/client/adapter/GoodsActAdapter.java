/*
 * Shows Pact entries from a goods record, each as a title on a rounded coloured background above a
 * content line. getView reuses row views through a ViewHolder kept as the view tag. It hides rows
 * whose act type is 8 and otherwise builds a new background drawable on each bind.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltebex.client.bean.GoodsInfo;
import com.raltebex.client.comm.DialogHelper;
import com.lordebex.raltebex.R;

import java.util.List;

public class GoodsActAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * This list is held by reference and indexed directly for count and item lookups, so it must
	 * not be null.
	 */
	private List<GoodsInfo.Pact> pacts;
	private Context context;

	public GoodsActAdapter(Context context, List<GoodsInfo.Pact> data) {
		inflater = LayoutInflater.from(context);
		pacts = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return pacts.size();
	}

	@Override
	public Object getItem(int position) {
		return pacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_goodsdetail_act, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.act_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.act_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsInfo.Pact act = pacts.get(position);
		if (8 == act.act_type) {//no type 8 act show
			convertView.setVisibility(View.GONE);
		}else {
			// Visibility is reset to VISIBLE because a recycled row may have been hidden by an
			// earlier type 8 entry.
			convertView.setVisibility(View.VISIBLE);
			GradientDrawable drawable = new GradientDrawable();
			// The radius is 14 dp converted to pixels for the current display.
			drawable.setCornerRadius(DialogHelper.dipToPx(context, 14));
			// act.color must be a string that Color.parseColor accepts, such as "#FF3300", or the
			// call throws IllegalArgumentException.
			drawable.setColor(Color.parseColor(act.color));
			holder.titleView.setBackgroundDrawable(drawable);

			holder.titleView.setText(act.title);
			holder.contentView.setText(act.act_content);
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView titleView;
		TextView contentView;
	}

}
