/*
 * Shows the comments on a shared invite, one row per comment, with the avatar, the user name, an
 * optional "reply to" nickname, the content and a formatted time. The logged-in user's code is
 * read once, in the constructor. The avatar and reply-name clicks open InviterCardingActivity for
 * the matching user id, or UserLoginActivity when that code is empty.
 */
package com.raltebex.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltebex.client.bean.ShareInviteCommentList;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.ImageLoaderUtils;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.ui.InviterCardingActivity;
import com.raltebex.client.ui.UserLoginActivity;
import com.raltebex.client.view.CircleImageView;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ShareCommentAdapter extends BaseAdapter{
	/**
	 * Serves as the inflation context and as the starter of activities for every click.
	 */
	Activity act;
	List<ShareInviteCommentList.ShareInviteComment> shareComments;
	private DisplayImageOptions option;
	/**
	 * Read once from the application's user info when the adapter is built. A later login or
	 * logout is not seen by this adapter, and an empty value sends every click to the login
	 * screen.
	 */
	private String usercode;
	
	public ShareCommentAdapter(Activity act, List<ShareInviteCommentList.ShareInviteComment> shareComments) {
		this.act = act;
		this.shareComments = shareComments;
		option = ImageLoaderUtils.setImageOptiaons(R.drawable.ic_user_def,true);
		AppContext app =(AppContext)act.getApplication();
		usercode = app.getUserInfo().user_code;
	}
	/**
	 * Only swaps the reference. The caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData( List<ShareInviteCommentList.ShareInviteComment> shareComments){
		this.shareComments = shareComments;
	}
	@Override
	public int getCount() {
		// shareComments must be non-null, because its size is read directly.
		return shareComments.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0, so callers must index
		// shareComments themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated and tagged with a Holder only when none is recycled. Both cases
		// then read the holder from the tag.
		if(convertView == null){
			convertView = View.inflate(act, R.layout.item_shareinvitedetail_commentlist, null);
			Holder holder = new Holder();
			holder.iv_user_pic = (CircleImageView) convertView.findViewById(R.id.iv_user_pic);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.ll_reply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
			holder.huifu = (TextView) convertView.findViewById(R.id.huifu);
			holder.maohao = (TextView) convertView.findViewById(R.id.maohao);
			holder.tv_replied = (TextView) convertView.findViewById(R.id.tv_replied);
			holder.tv_user_content = (TextView) convertView.findViewById(R.id.tv_user_content);
			holder.tv_commenttime = (TextView) convertView.findViewById(R.id.tv_commenttime);
			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();
		final ShareInviteCommentList.ShareInviteComment comment = shareComments.get(position);
		ImageLoaderUtils.disPlayImage(comment.getHeader_image(), holder.iv_user_pic, option);
		holder.tv_user_name.setText(comment.getUser_name());
		// A comment that is not a reply clears the reply texts and hides ll_reply with INVISIBLE,
		// which keeps its space in the layout. A reply shows "回复", the replied-to nickname and
		// ":".
		if(TextUtils.isEmpty(comment.getRnickname())){
			holder.huifu.setText("");
			holder.maohao.setText("");
			holder.tv_replied.setText("");
			holder.ll_reply.setVisibility(View.INVISIBLE);
		}else{
			holder.huifu.setText("回复");
			holder.maohao.setText(":");
			holder.tv_replied.setText(comment.getRnickname());
			holder.ll_reply.setVisibility(View.VISIBLE);
		}
		holder.tv_user_content.setText(comment.getContent());
		// formatTime is only given non-empty values.
		if (!StringUtils.isEmpty(comment.getCreate_time())) {
			holder.tv_commenttime.setText(StringUtils.formatTime(comment.getCreate_time()));
		} else {
			holder.tv_commenttime.setText("");
		}
		// Tapping a user name only acts when no user is logged in, by opening the login screen.
		// Otherwise it does nothing.
		holder.tv_user_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(usercode)){
					act.startActivity(new Intent(act, UserLoginActivity.class));
				}
			}
		});
		holder.iv_user_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(usercode)){
					act.startActivity(new Intent(act, UserLoginActivity.class));
				}else{
					Bundle bundle = new Bundle();
					// The avatar opens the commenter's card through getUser_id, while the reply
					// name opens the replied-to user's card through getRuser_id. Both are sent as
					// strings under "invite_user_id".
					bundle.putString("invite_user_id",String.valueOf(comment.getUser_id()));
					Intent intent = new Intent(act, InviterCardingActivity.class);
					intent.putExtras(bundle);
					act.startActivity(intent);
				}
			}
		});
		holder.tv_replied.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(usercode)){
					act.startActivity(new Intent(act, UserLoginActivity.class));
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("invite_user_id",String.valueOf(comment.getRuser_id()));
					Intent intent = new Intent(act, InviterCardingActivity.class);
					intent.putExtras(bundle);
					act.startActivity(intent);
				}
			}
		});
		holder.tv_user_name.setTag(comment);
		return convertView;
	}
	public class Holder{
		CircleImageView iv_user_pic;
		TextView tv_user_name;
		TextView tv_user_content;
		TextView tv_commenttime;
		LinearLayout ll_reply;
		TextView huifu;
		TextView maohao;
		TextView tv_replied;
	}
}
