/*
 * Lists shared invite entries, each showing a user avatar, user name and content text, plus an
 * icon for entries that carry a first image URL. Rows are recycled through a ViewHolder tag.
 * Avatars load through ImageLoaderHelper with options built once in the constructor, and each
 * row's ShareInviteDetail is kept on the name view's tag.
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
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.view.CircleImageView;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ShareInviteAdapter extends BaseAdapter {

	/**
	 * This list is package-private and replaced by setShareInvites, and it must not be null when
	 * the list asks for its count.
	 */
	List<ShareInviteDetail> shareInvites;
	private DisplayImageOptions displayOptions;
	private Activity activity;

	public ShareInviteAdapter(Activity act, List<ShareInviteDetail> listdata) {
		this.activity = act;
		this.shareInvites = listdata;
		displayOptions = ImageLoaderHelper.buildOptions(R.drawable.ic_user_def,true);
	}

	public void setShareInvites(List<ShareInviteDetail> listdata) {
		this.shareInvites = listdata;
	}

	@Override
	public int getCount() {
		
		return shareInvites.size();
	}

	@Override
	public Object getItem(int arg0) {
		return shareInvites.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity,
					R.layout.item_invitedetail_invitelist, null);
			holder = new ViewHolder();
			holder.userImage = (CircleImageView) convertView
					.findViewById(R.id.iv_user_pic);
			holder.havePicIcon = (ImageView) convertView
					.findViewById(R.id.iv_havepic);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_user_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShareInviteDetail inviteDetail = shareInvites.get(position);
		String userimage = inviteDetail.getUser_image();
		String username = inviteDetail.getUser_name();
		String content = inviteDetail.getContent();
		String image = inviteDetail.getImage_url1();

		// The avatar load starts on every bind, recycled or not, so a reused row is pointed at the
		// new user's image.
		ImageLoaderHelper.display(userimage, holder.userImage, displayOptions);
		holder.userName.setText(username);
		holder.content.setText(content);
		// An empty or null image_url1 makes the icon INVISIBLE rather than GONE, so the row keeps
		// the icon's space.
		if (TextUtils.isEmpty(image)) {
			holder.havePicIcon.setVisibility(View.INVISIBLE);
		} else {

			holder.havePicIcon.setVisibility(View.VISIBLE);
		}
		holder.userName.setTag(inviteDetail);
		return convertView;
	}

	class ViewHolder {
		CircleImageView userImage;
		ImageView havePicIcon;
		TextView userName;
		TextView content;

	}

}
