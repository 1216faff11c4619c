/*
 * Shows the comments on a shared invite: each row has an avatar, user name, an optional reply-to
 * target, the content and a formatted time. Taps on the avatar or on the reply target open an
 * inviter profile screen for that user, or open login when no user code is present. The user code
 * is read once, in the constructor, so the click handlers go by the login state at the time the
 * adapter was built. setComments swaps the list but does not notify observers, so the caller must
 * refresh the list view.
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
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.ui.InviterCardingActivity;
import com.raltebex.client.ui.UserLoginActivity;
import com.raltebex.client.view.CircleImageView;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class CommentInviteAdapter extends BaseAdapter {

	Activity activity;
	List<ShareInviteCommentList.ShareInviteComment> comments;
	private DisplayImageOptions imageOptions;
	/**
	 * Copied from the application's user info when the adapter is built; an empty value makes
	 * every tap handler send the user to login.
	 */
	private String userCode;

	public CommentInviteAdapter(Activity act, List<ShareInviteCommentList.ShareInviteComment> shareComments) {
		this.activity = act;
		this.comments = shareComments;
		// The avatar options use the default user icon as placeholder.
		imageOptions = ImageLoaderHelper.buildOptions(R.drawable.ic_user_def, true);
		AppContext appContext = (AppContext) act.getApplication();
		userCode = appContext.getUserInfo().user_code;
	}

	/**
	 * The list view shows the new comments only after the caller triggers a refresh.
	 */
	public void setComments(List<ShareInviteCommentList.ShareInviteComment> shareComments) {
		this.comments = shareComments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Every row returns null here and id 0 below, so callers can't get a comment back through
		// these two methods.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_shareinvitedetail_commentlist, null);
			holder = new ViewHolder();

			holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_user_pic);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.ll_reply);//回复
			holder.replyLabel = (TextView) convertView.findViewById(R.id.huifu);
			holder.colonLabel = (TextView) convertView.findViewById(R.id.maohao);
			holder.replyName = (TextView) convertView.findViewById(R.id.tv_replied);//回复对象
			holder.content = (TextView) convertView.findViewById(R.id.tv_user_content);//评论内容
			holder.time = (TextView) convertView.findViewById(R.id.tv_commenttime);//评论时间

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listeners created below capture this row's comment.
		final ShareInviteCommentList.ShareInviteComment comment = comments.get(position);

		ImageLoaderHelper.display(comment.getHeader_image(), holder.avatar, imageOptions);
		holder.userName.setText(comment.getUser_name());

		// With no reply nickname, the reply group is made INVISIBLE, which keeps its space in the
		// row. Its three labels are also cleared, because a recycled row may still hold the
		// previous reply target.
		if(TextUtils.isEmpty(comment.getRnickname())) {
			holder.replyLabel.setText("");
			holder.colonLabel.setText("");
			holder.replyName.setText("");
			holder.replyLayout.setVisibility(View.INVISIBLE);
		} else {
			holder.replyLabel.setText("回复");
			holder.colonLabel.setText(":");
			holder.replyName.setText(comment.getRnickname());
			holder.replyLayout.setVisibility(View.VISIBLE);
		}
		holder.content.setText(comment.getContent());

		// An empty creation time leaves the time view blank instead of passing it to the
		// formatter.
		if (!StringUtils.isEmpty(comment.getCreate_time())) {
			holder.time.setText(StringUtils.formatTime(comment.getCreate_time()));
		} else {
			holder.time.setText("");
		}

		// Listeners are set again on every bind, so a recycled row always acts on its current
		// comment. Tapping the name does something only for a user who is not logged in.
		holder.userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(userCode)) {
					activity.startActivity(new Intent(activity, UserLoginActivity.class));
				}
			}
		});

		// When logged in, the commenter's user id is passed as a string extra under
		// "invite_user_id" to the inviter profile screen.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(userCode)) {
					activity.startActivity(new Intent(activity, UserLoginActivity.class));
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("invite_user_id", String.valueOf(comment.getUser_id()));
					Intent intent = new Intent(activity,InviterCardingActivity.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}
		});

		// Same as the avatar tap, but the profile opened is the replied-to user's, taken from
		// getRuser_id.
		holder.replyName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(userCode)) {
					activity.startActivity(new Intent(activity, UserLoginActivity.class));
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("invite_user_id", String.valueOf(comment.getRuser_id()));
					Intent intent = new Intent(activity,InviterCardingActivity.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}
		});

		// Keeps the comment on the name view so code holding the view can reach the record.
		holder.userName.setTag(comment);

		return convertView;
	}

	/**
	 * The holder is an inner class, so each instance also holds a reference to this adapter.
	 */
	public class ViewHolder {
		CircleImageView avatar;
		TextView userName;
		LinearLayout replyLayout;
		TextView replyLabel,colonLabel;
		TextView replyName;
		TextView content;
		TextView time;
	}

}
