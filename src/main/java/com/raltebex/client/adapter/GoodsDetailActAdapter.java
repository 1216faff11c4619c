/*
 * Binds a goods item's activity entries (Pact) to a list, one row per entry, reusing rows through
 * a ViewHolder stored in each view's tag. Entries of type 8 still count toward getCount but their
 * rows are collapsed in getView, so positions stay aligned with mList.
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
import com.raltebex.client.comm.UIUtil;
import com.lordebex.raltebex.R;

import java.util.List;

public class GoodsDetailActAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list by reference, so later changes to it appear here after
	 * notifyDataSetChanged.
	 */
	private List<GoodsInfo.Pact> mList;
	private Context mContext;
	public GoodsDetailActAdapter(Context context, List<GoodsInfo.Pact> data){
		inflater = LayoutInflater.from(context);
		mList = data;
		mContext = context;
	}
    
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_goodsdetail_act, null);
			holder = new ViewHolder();
			
			holder.act_title = (TextView) convertView.findViewById(R.id.act_title);
			holder.act_content = (TextView) convertView.findViewById(R.id.act_content);
			// The holder is stored as the tag so a recycled row can skip the findViewById lookups
			// in the else branch.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		GoodsInfo.Pact act = mList.get(position);
		// Activities of type 8 are not shown
		if(8 == act.act_type){
			convertView.setVisibility(View.GONE);
		}else{
			// A recycled row may have been hidden for a type 8 entry, so visibility has to be
			// restored here.
			convertView.setVisibility(View.VISIBLE);
			// A new rounded background is built on every bind with 14dp corners tinted by
			// act.color; Color.parseColor throws if that string is not a colour it can parse.
			GradientDrawable mGrad = new GradientDrawable();
			mGrad.setCornerRadius(UIUtil.dip2px(mContext, 14.0F));
			mGrad.setColor(Color.parseColor(act.color));
			holder.act_title.setBackgroundDrawable(mGrad);
			holder.act_title.setText(act.title);
			holder.act_content.setText(act.act_content);
		}
		
		return convertView;
	}

	public static class ViewHolder{
		TextView act_title;
		TextView act_content;
	}
}
