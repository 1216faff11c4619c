/*
 * Shows participant avatars, loading each Partic's partic_image into a CircleImageView with
 * display options built once in the constructor. Every getView inflates a new row. The Partic is
 * attached as the image view's tag so that code holding the view can read it back.
 */
package com.raltebex.client.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raltebex.client.bean.InviteDetail.Partic;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.view.CircleImageView;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class InviteParticipantAdapter extends BaseAdapter {


	private List<Partic> participants;

	private DisplayImageOptions displayOptions;
	private Activity activity;

	public InviteParticipantAdapter(Activity activity,
			List<Partic> partic_list) {
		this.activity = activity;
		this.participants = partic_list;
		// These options are built once here and shared by every row.
		displayOptions = ImageLoaderHelper.buildOptions(R.drawable.ic_user_def,true);
	}

	/**
	 * This only swaps the list reference, so the adapter must be notified before the list redraws.
	 */
	public void setParticipants(List<Partic> partic_list) {
		this.participants = partic_list;
	}

	@Override
	public int getCount() {
		return participants.size();
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on each call.
		convertView = View.inflate(activity,
				R.layout.item_invitedetail_people, null);
		CircleImageView  iv_peoplepic = (CircleImageView) convertView.findViewById(R.id.iv_peoplepic);
		
		ImageLoaderHelper.display(participants.get(position).partic_image,
				iv_peoplepic, displayOptions);
		iv_peoplepic.setTag(participants.get(position));
		return convertView;
	}
}
