/*
 * Binds a list of InviterListInfo.InviteList entries to list rows, inflating one item layout per
 * entry. The constructor loads the pay_type string array once. getView reuses row views through a
 * ViewHolder kept in the view's tag, then fills in the theme, address, payment text, state badges
 * and join count from the entry. Because rows are recycled, getView first clears the bottom state
 * label and then sets visibility in each state branch, so the previous entry's look does not carry
 * over.
 */
package com.raltebex.client.bean;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordebex.raltebex.R;

import java.util.List;

/**
 * 邀请
 * 
 * 
 */
public class InviteListInviterAdpter extends BaseAdapter {

	private LayoutInflater	inflater;
	private List<InviterListInfo.InviteList>	list;
	private String[]	payType;
	private Context context;

	public InviteListInviterAdpter(Context context, List<InviterListInfo.InviteList> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// This array is indexed by the parsed pay_type in getView, and index 2 is the fallback
		// when pay_type is not a number.
		payType = context.getResources().getStringArray(R.array.pay_type);
	}

	@Override
	public int getCount() {
		// The list given to the constructor must not be null, because size is called on it
		// directly.
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// views are looked up once and cached in a ViewHolder stored as the tag. Otherwise the
		// cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_inviter_invite, null);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
			holder.tv_join = (TextView) convertView.findViewById(R.id.tv_join);
			holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state); //右上角状态
			holder.tv_bottom_state = (TextView) convertView.findViewById(R.id.tv_bottom_state); //右下角状态
			holder.rl_invite_share = (RelativeLayout) convertView.findViewById(R.id.rl_invite_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InviterListInfo.InviteList comment = list.get(arg0);
		holder.tv_content.setText(comment.theme_name);
		holder.tv_address.setText(comment.invite_add);
		// pay_type is an index into payType, so "1" shows payType[1]. A non-numeric value such as
		// "x" falls back to payType[2], and an empty or null value leaves the text blank. A
		// numeric value must lie within the array's range, since only NumberFormatException is
		// caught.
		if (!TextUtils.isEmpty(comment.pay_type)) {
			try {
				int i = Integer.parseInt(comment.pay_type);
				holder.tv_pay.setText(payType[i]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				holder.tv_pay.setText(payType[2]);
			}
		} else {
			holder.tv_pay.setText("");
		}
		// This is reset first because a recycled row may still carry the ended styling; only the
		// "0" branch sets it again.
		holder.tv_bottom_state.setText("");
		holder.tv_bottom_state.setBackgroundDrawable(null);
		holder.tv_bottom_state.setTextColor(context.getResources().getColor(R.color.comm_assistbody));
		// State "0" shows the ended label at the bottom and hides the top badge. The share row
		// stays visible only when share_number is non-empty.
		if ("0".equals(comment.state)) {
			holder.rl_invite_share.setVisibility(View.VISIBLE);
			holder.tv_state.setVisibility(View.GONE);
			holder.tv_bottom_state.setText("已结束");
			holder.tv_bottom_state.setBackgroundResource(R.drawable.bg_gray_white_unselect);
			holder.tv_bottom_state.setTextColor(Color.GRAY);
			if (!TextUtils.isEmpty(comment.share_number)) {
				holder.tv_share.setText(context.getString(R.string.inviter_person_share_invite, comment.share_number));
			} else {
				holder.rl_invite_share.setVisibility(View.GONE);
			}
		} else if ("3".equals(comment.state)) {
			holder.rl_invite_share.setVisibility(View.VISIBLE);
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state.setText("已取消");
			holder.tv_state.setBackgroundResource(R.drawable.bg_gray_white_unselect);
			holder.tv_state.setTextColor(Color.GRAY);
			holder.rl_invite_share.setVisibility(View.GONE);
		} else {
			holder.rl_invite_share.setVisibility(View.GONE);
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state.setText("嗨皮中");
			holder.tv_state.setBackgroundResource(R.drawable.bg_red_white);
			holder.tv_state.setTextColor(Color.RED);
		}
		// An empty or null partic_number shows the join text with "0".
		if (!TextUtils.isEmpty(comment.partic_number)) {
			holder.tv_join.setText(context.getString(R.string.inviter_person_join_invite, comment.partic_number));
		}else{
			holder.tv_join.setText(context.getString(R.string.inviter_person_join_invite, "0"));
		}

		holder.tv_content.setTag(comment);
		return convertView;
	}

	private static class ViewHolder {

		TextView tv_content;
		TextView tv_address;
		TextView tv_pay;
		TextView tv_join;
		TextView tv_share;
		TextView tv_state;
		TextView tv_bottom_state;
		RelativeLayout rl_invite_share;
	}

}
