/*
 * Shows, as round avatars, the images of the people who liked an invite. JKDBaseAdapter holds the
 * context and the list that getView reads.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltebex.client.bean.ZanPeopleBean;
import com.raltebex.client.comm.ImageLoaderUtils;
import com.raltebex.client.view.CircleImageView;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ShareInviteDetailZanAdapter extends JKDBaseAdapter<ZanPeopleBean, View>{
	/**
	 * The default avatar drawable is passed with the flag true, the same options that
	 * ShareCommentAdapter uses for avatars.
	 */
	private DisplayImageOptions option = ImageLoaderUtils.setImageOptiaons(R.drawable.ic_user_def,true);
	
	public ShareInviteDetailZanAdapter(Context context, List<ZanPeopleBean> list) {
		super(context, list);
	}
	public void setList(List<ZanPeopleBean> list){
		// Replaces the list without notifying, so the caller must call notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new item_invitedetail_people view.
		convertView = View.inflate(context, R.layout.item_invitedetail_people, null);
		CircleImageView iv_peoplepic = (CircleImageView) convertView.findViewById(R.id.iv_peoplepic);
		ImageLoaderUtils.disPlayImage(list.get(position).getZan_image(), iv_peoplepic, option);
		return convertView;
	}
	
}
