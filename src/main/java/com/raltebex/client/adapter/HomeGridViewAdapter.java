/*
 * Supplies grid cells that each display one LBS_list entry's ope_img through ImageLoaderUtils,
 * with a placeholder drawable shown until the image loads. The cell layout is passed in as
 * itemResource and must contain an ImageView with id head_image.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltebex.client.bean.HomeAd;
import com.raltebex.client.comm.ImageLoaderUtils;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;

public class HomeGridViewAdapter extends BaseAdapter {
	private List<HomeAd.LBS_list> lbs_list = new ArrayList<HomeAd.LBS_list>();
	private LayoutInflater layoutInflater;
	private int itemResource;

	public HomeGridViewAdapter(Context context, int item,
			List<HomeAd.LBS_list> lbs_list) {
		layoutInflater = LayoutInflater.from(context);
		this.itemResource = item;
		// The list is kept by reference; setLbs_list swaps it but does not notify the grid.
		this.lbs_list = lbs_list;
	}

	public List<HomeAd.LBS_list> getLbs_list() {
		return lbs_list;
	}

	public void setLbs_list(List<HomeAd.LBS_list> lbs_list) {
		this.lbs_list = lbs_list;
	}

	@Override
	public int getCount() {
		return lbs_list.size();
	}

	@Override
	public Object getItem(int position) {
		return lbs_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new cell and ignores convertView; the GridItemView set as the tag
		// is not read back anywhere in this class.
		convertView = layoutInflater.inflate(itemResource, null);
		GridItemView item = new GridItemView();
		item.image = (ImageView) convertView.findViewById(R.id.head_image);
		convertView.setTag(item);
		HomeAd.LBS_list lbs_json = lbs_list.get(position);
		// The display options are rebuilt for every cell, with ic_home_lbs_ac_bg1 as the
		// placeholder.
		ImageLoaderUtils.disPlayImage(lbs_json.ope_img, item.image,
				ImageLoaderUtils.setImageOptiaons(
						R.drawable.ic_home_lbs_ac_bg1, true));

		return convertView;
	}

	static class GridItemView {
		public ImageView image;
	}

}
