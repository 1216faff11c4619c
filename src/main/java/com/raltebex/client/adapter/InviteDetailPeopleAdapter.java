/*
 * Renders an invite's participants as round avatar cells, loading each partic_image into a
 * CircleImageView with ic_user_def as the default picture. The image options are built once in the
 * constructor and shared by every cell. setList replaces the data but does not refresh the view.
 */
package com.raltebex.client.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raltebex.client.bean.InviteDetail;
import com.raltebex.client.comm.ImageLoaderUtils;
import com.raltebex.client.view.CircleImageView;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class InviteDetailPeopleAdapter extends BaseAdapter {

	private Activity act;
	private List<InviteDetail.Partic> partic_list;
	private DisplayImageOptions option;

	public InviteDetailPeopleAdapter(Activity act, List<InviteDetail.Partic> partic_list) {
		this.act = act;
		this.partic_list = partic_list;
		option = ImageLoaderUtils.setImageOptiaons(R.drawable.ic_user_def, true);
	}

	public void setList(List<InviteDetail.Partic> partic_list) {
		this.partic_list = partic_list;
	}

	@Override
	public int getCount() {
		return partic_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Every position returns a null item and id 0; the participant can be reached through the
		// avatar view's tag set in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is inflated per call and convertView is not reused.
		View view = View.inflate(act, R.layout.item_invitedetail_people, null);
		CircleImageView iv_peoplepic = (CircleImageView) view.findViewById(R.id.iv_peoplepic);

		ImageLoaderUtils.disPlayImage(partic_list.get(position).partic_image,
				iv_peoplepic, option);

		// Attaches the Partic object to the avatar so code holding that view can tell which
		// participant it shows.
		iv_peoplepic.setTag(partic_list.get(position));

		return view;
	}

}
