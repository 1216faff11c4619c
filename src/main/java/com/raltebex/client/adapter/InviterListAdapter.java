/*
 * Renders invites, each row showing theme, address, a pay type label, a participant count and a
 * badge or share count that depends on state. Rows are recycled through a ViewHolder tag. getView
 * therefore resets the bottom state view before branching on state, and each branch sets the
 * visibility of the share layout and the state view. Pay labels come from the pay_type string
 * array, loaded once in the constructor.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.client.bean.InviterListInfo.InviteList;
import com.lordebex.raltebex.R;

import java.util.List;

public class InviterListAdapter extends BaseAdapter {

	/**
	 * Indexed in getView by the value parsed from pay_type.
	 */
	private String[] payTypes;
	private LayoutInflater inflater;
	private List<InviteList> invites;
	private Context context;

	public InviterListAdapter(Context context, List<InviteList> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.invites = list;
		this.context = context;
		payTypes = context.getResources().getStringArray(R.array.pay_type);
	}

	@Override
	public int getCount() {
		return invites.size();
	}

	@Override
	public Object getItem(int position) {
		return invites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_inviter_invite, null);
			viewHolder.themeView = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.payView = (TextView) convertView.findViewById(R.id.tv_pay);
			viewHolder.joinView = (TextView) convertView.findViewById(R.id.tv_join);
			viewHolder.shareView = (TextView) convertView.findViewById(R.id.tv_share);
			viewHolder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
			viewHolder.bottomStateView = (TextView) convertView.findViewById(R.id.tv_bottom_state);
			viewHolder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.rl_invite_share);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		InviteList inviteList = invites.get(position);
		viewHolder.themeView.setText(inviteList.theme_name);
		viewHolder.addressView.setText(inviteList.invite_add);
		// A pay_type of "1" shows payTypes[1], and a non-numeric value falls back to payTypes[2].
		// An empty pay_type clears the pay text.
		if (!TextUtils.isEmpty(inviteList.pay_type)) {
			try {
				int i = Integer.parseInt(inviteList.pay_type);
				viewHolder.payView.setText(payTypes[i]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				viewHolder.payView.setText(payTypes[2]);
			}
		} else {
			viewHolder.payView.setText("");
		}

		// These are cleared first because a recycled row may still carry the text, background and
		// colour that the state "0" branch set for another invite.
		viewHolder.bottomStateView.setText("");
		viewHolder.bottomStateView.setBackgroundDrawable(null);
		viewHolder.bottomStateView.setTextColor(context.getResources().getColor(R.color.comm_assistbody));
		// State "0" shows the share layout and a grey fixed label in the bottom state view, and
		// hides the top state view.
		if ("0".equals(inviteList.state)) {
			viewHolder.shareLayout.setVisibility(View.VISIBLE);
			viewHolder.stateView.setVisibility(View.GONE);
			viewHolder.bottomStateView.setText("已结束");
			viewHolder.bottomStateView.setBackgroundResource(R.drawable.bg_gray_white_unselect);
			viewHolder.bottomStateView.setTextColor(Color.GRAY);
			// Without a share_number the share layout is hidden again, leaving only the bottom
			// label.
			if (!TextUtils.isEmpty(inviteList.share_number)) {
				viewHolder.shareView.setText(context.getString(R.string.inviter_person_share_invite, inviteList.share_number));
			} else {
				viewHolder.shareLayout.setVisibility(View.GONE);
			}
		} else if ("3".equals(inviteList.state)) {
			viewHolder.shareLayout.setVisibility(View.VISIBLE);
			viewHolder.stateView.setVisibility(View.VISIBLE);
			viewHolder.stateView.setText("已取消");
			viewHolder.stateView.setBackgroundResource(R.drawable.bg_gray_white_unselect);
			viewHolder.stateView.setTextColor(Color.GRAY);
			viewHolder.shareLayout.setVisibility(View.GONE);
		} else {
			viewHolder.shareLayout.setVisibility(View.GONE);
			viewHolder.stateView.setVisibility(View.VISIBLE);
			viewHolder.stateView.setText("嗨皮中");
			viewHolder.stateView.setBackgroundResource(R.drawable.bg_red_white);
			viewHolder.stateView.setTextColor(Color.RED);
		}

		// A missing partic_number is formatted as "0", so the join text is always filled.
		if (!TextUtils.isEmpty(inviteList.partic_number)) {
			viewHolder.joinView.setText(context.getString(R.string.inviter_person_join_invite, inviteList.partic_number));
		} else {
			viewHolder.joinView.setText(context.getString(R.string.inviter_person_join_invite, "0"));
		}
		// The invite is kept on the theme view's tag so code holding the row can read it back.
		viewHolder.themeView.setTag(inviteList);
		return convertView;
	}

	private static class ViewHolder {
		TextView themeView;
		TextView addressView;
		TextView payView;
		TextView joinView;
		TextView shareView;
		TextView stateView;
		TextView bottomStateView;
		RelativeLayout shareLayout;
	}
}
