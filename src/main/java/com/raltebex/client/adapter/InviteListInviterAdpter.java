/*
 * Lists the invites an inviter has created, showing the theme, address, pay type, participant and
 * share counts, and a state badge. The pay_type string array loaded in the constructor turns a
 * numeric pay_type string into a label. A holder is created for new rows and attached as the tag
 * at the end of getView, so reused rows get it back. Each bind resets the bottom badge before the
 * state branches style it again.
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

import com.raltebex.client.bean.InviterListInfo;
import com.lordebex.raltebex.R;

import java.util.List;

public class InviteListInviterAdpter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<InviterListInfo.InviteList> list;
	/**
	 * Indexed by the parsed pay_type; index 2 is also the label used when pay_type is not a
	 * number.
	 */
	private String payType[];

	public InviteListInviterAdpter(Context context,
			List<InviterListInfo.InviteList> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;

		this.context = context;
		payType = context.getResources().getStringArray(R.array.pay_type);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_inviter_invite, null);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
			holder.tv_join = (TextView) convertView.findViewById(R.id.tv_join);
			holder.tv_share = (TextView) convertView
					.findViewById(R.id.tv_share);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			holder.tv_bottom_state = (TextView) convertView
					.findViewById(R.id.tv_bottom_state);
			holder.rl_invite_share = (RelativeLayout) convertView.findViewById(R.id.rl_invite_share);
			
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InviterListInfo.InviteList inviteList = list.get(position);
		holder.tv_content.setText(inviteList.theme_name);
		holder.tv_address.setText(inviteList.invite_add);
		if (!TextUtils.isEmpty(inviteList.pay_type)) {
			try {
				// Example: pay_type "1" shows payType[1]; "abc" fails to parse and falls back to
				// payType[2]; a null or empty value clears the text.
				int i = Integer.parseInt(inviteList.pay_type);
				holder.tv_pay.setText(payType[i]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				holder.tv_pay.setText(payType[2]);
			}

		} else {
			holder.tv_pay.setText("");
		}
		// A reused row may still carry the ended styling, and only the state "0" branch sets it
		// again, so text, background and colour are cleared first.
		holder.tv_bottom_state.setText("");
		holder.tv_bottom_state.setBackgroundDrawable(null);
		holder.tv_bottom_state.setTextColor(context.getResources().getColor(R.color.comm_assistbody));
		// In this state the top badge is hidden and the bottom badge shows the ended label in
		// gray; the share row stays only when share_number has text.
		if ("0".equals(inviteList.state)) {
			//已经结束的状态
			holder.rl_invite_share.setVisibility(View.VISIBLE);
			holder.tv_state.setVisibility(View.GONE);
			holder.tv_bottom_state.setText("已结束");
			holder.tv_bottom_state.setBackgroundResource(R.drawable.bg_gray_white_unselect);
			holder.tv_bottom_state.setTextColor(Color.GRAY);
			if (!TextUtils.isEmpty(inviteList.share_number)) {
				holder.tv_share.setText(context.getString(
						R.string.inviter_person_share_invite,
						inviteList.share_number));
			} else {
				holder.rl_invite_share.setVisibility(View.GONE);
			}
		}else if("3".equals(inviteList.state)){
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
		// A missing participant count is shown as "0" through the same format string.
		if (!TextUtils.isEmpty(inviteList.partic_number)) {
			holder.tv_join.setText(context
					.getString(R.string.inviter_person_join_invite,
							inviteList.partic_number));
		} else {
			holder.tv_join.setText(context
					.getString(R.string.inviter_person_join_invite, "0"));
		}

		// The row's InviteList goes on the content view's tag for code that holds that view.
		holder.tv_content.setTag(inviteList);
		// Set here instead of in the inflate branch; a new row gets its holder at this point,
		// before it can be reused.
		convertView.setTag(holder);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_pay;
		TextView tv_content;
		TextView tv_address;
		TextView tv_join;
		TextView tv_share;
		TextView tv_state;
		TextView tv_bottom_state;
		RelativeLayout rl_invite_share;
	}
}
