/*
 * Lists posts shared under an invite. Each row shows the poster's avatar, name and text, plus an
 * icon that appears only when the post has an image. Rows are reused through a Holder kept in the
 * view tag, and every field is rebound on each call so a reused row shows only current data.
 * setData swaps the list without notifying the view.
 */
package com.raltebex.client.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.client.bean.ShareInviteDetail;
import com.raltebex.client.comm.ImageLoaderUtils;
import com.raltebex.client.view.CircleImageView;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class InviteDetailShareListAdapter extends BaseAdapter {

	private Activity act;

	private DisplayImageOptions option;
	List<ShareInviteDetail> listdata;

	public InviteDetailShareListAdapter(Activity act,
			List<ShareInviteDetail> listdata) {
		this.act = act;
		this.listdata = listdata;

		// Built once and shared by all rows, with ic_user_def as the default avatar.
		option = ImageLoaderUtils.setImageOptiaons(R.drawable.ic_user_def, true);
	}

	public void setData(List<ShareInviteDetail> listdata) {
		this.listdata = listdata;
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act,
					R.layout.item_invitedetail_invitelist, null);
			holder.iv_user_pic = (CircleImageView) convertView
					.findViewById(R.id.iv_user_pic);
			holder.iv_havepic = (ImageView) convertView
					.findViewById(R.id.iv_havepic);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_user_content = (TextView) convertView
					.findViewById(R.id.tv_user_content);

			// The holder becomes the tag so the else branch can get the views back on reuse.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ShareInviteDetail inviteDetail = listdata.get(position);

		String userimage = inviteDetail.getUser_image();
		String username = inviteDetail.getUser_name();
		String content = inviteDetail.getContent();
		String image = inviteDetail.getImage_url1();

		ImageLoaderUtils.disPlayImage(userimage, holder.iv_user_pic, option);
		holder.tv_user_name.setText(username);
		holder.tv_user_content.setText(content);

		// Only image_url1 decides the icon. INVISIBLE keeps the icon's space, so rows with and
		// without an image keep the same layout.
		if (TextUtils.isEmpty(image)) {
			holder.iv_havepic.setVisibility(View.INVISIBLE);
		} else {
			holder.iv_havepic.setVisibility(View.VISIBLE);
		}

		// The whole ShareInviteDetail is placed on the name view's tag so code holding that view
		// can recover the row's data.
		holder.tv_user_name.setTag(inviteDetail);

		return convertView;
	}

	class Holder {
		CircleImageView iv_user_pic; // 用户头像
		ImageView iv_havepic; // 是否带图片
		TextView tv_user_name; // 用户名字
		TextView tv_user_content; // 发布的内容,文字
	}

}
