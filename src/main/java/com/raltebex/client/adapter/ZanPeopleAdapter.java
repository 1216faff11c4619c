/*
 * Shows the avatars of the users who liked an item, one circular image per entry, using the
 * context and item list held by BaseListAdapter2. Avatars load through the shared image loader
 * with the default user icon as placeholder.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltebex.client.bean.ZanPeopleBean;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.view.CircleImageView;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ZanPeopleAdapter extends BaseListAdapter2<ZanPeopleBean, View> {
	private DisplayImageOptions imageOptions;
	public ZanPeopleAdapter(Context context,
							List<ZanPeopleBean> list) {
		super(context, list);
		imageOptions = ImageLoaderHelper.buildOptions(R.drawable.ic_user_def, true);
	}

	/**
	 * Swaps the item list without notifying observers, so the caller must refresh the view.
	 */
	public void setPeople(List<ZanPeopleBean> pList){
		this.items=pList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and the recycled view is not used, so no holder is
		// needed.
		convertView = View.inflate(context, R.layout.item_invitedetail_people,
				null);
		CircleImageView iv_peoplepic =  (CircleImageView) convertView.findViewById(R.id.iv_peoplepic);
		// Each entry's image URL is loaded into the circular view with the shared avatar options.
		ImageLoaderHelper.display(items.get(position).getZan_image(), iv_peoplepic, imageOptions);
		return convertView;
	}

}
