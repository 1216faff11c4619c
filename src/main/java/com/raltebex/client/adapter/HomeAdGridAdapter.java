/*
 * Shows a grid of LBS_list entries as images loaded from each entry's ope_img through
 * ImageLoaderHelper, using the layout resource given to the constructor. Each getView inflates a
 * new cell, so that layout must contain an ImageView with id head_image.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltebex.client.bean.HomeAd.LBS_list;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;

public class HomeAdGridAdapter extends BaseAdapter {

	private int resource;
	private LayoutInflater inflater;
	/**
	 * The constructor argument and setItems replace this list, and it must not be null when the
	 * grid asks for its count.
	 */
	private List<LBS_list> items = new ArrayList<LBS_list>();
	
	public HomeAdGridAdapter(Context context,int resource,List<LBS_list> lbs_list) {
		this.inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.items = lbs_list;
	}
	
	public List<LBS_list> getItems(){
		return items;
	}
	
	public void setItems(List<LBS_list> lbs_list){
		this.items = lbs_list;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new cell is inflated on every call.
		convertView = inflater.inflate(resource, null);
		ViewHolder gridItemView = new ViewHolder();
		gridItemView.imageView = (ImageView) convertView.findViewById(R.id.head_image);
		convertView.setTag(gridItemView);
		LBS_list lbs = items.get(position);
		// Display options are built again for each cell, with the same drawable and flag every
		// time.
		ImageLoaderHelper.display(lbs.ope_img, gridItemView.imageView, ImageLoaderHelper.buildOptions(R.drawable.ic_home_lbs_ac_bg1,true));
		return convertView;
	}
	
	static class ViewHolder {
		  public ImageView imageView;
	}
	
}
