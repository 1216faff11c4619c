/*
 * Shows searched goods as rows of name, price and image, reusing rows through a SearchGoodHolder
 * kept in each view's tag. getView binds the good at each position, and ImageLoaderHelper loads
 * its image with the default goods drawable as placeholder.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.client.bean.Search;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.lordebex.raltebex.R;

import java.util.List;

public class SearchGoodAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Search.SearchShop.Good> goods;
	public SearchGoodAdapter(Context activity,List<Search.SearchShop.Good> mgoods) {
		super();
	    inflater = LayoutInflater.from(activity);
	    goods = mgoods;
	}

	@Override
	public int getCount() {
		// A null goods list gives zero rows.
		return goods == null ? 0 : goods.size();
	}

	@Override
	public Object getItem(int arg0) {
		return goods.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchGoodHolder holder;
        if (convertView == null) {
        	holder = new SearchGoodHolder();
            // The SuppressLint on this method covers this inflation with a null parent.
            convertView = inflater.inflate(R.layout.item_search_good, null);
            holder.imageView = (ImageView)convertView.findViewById(R.id.iv_search_good);
            holder.nameView =  (TextView)convertView.findViewById(R.id.search_good_name);
            holder.priceView =  (TextView)convertView.findViewById(R.id.search_good_price);
            convertView.setTag(holder);
        }
        else {
            holder = (SearchGoodHolder)convertView.getTag();
        }
        Search.SearchShop.Good good = goods.get(position);
        
        // The name view carries the bound good as its tag, and each bind of a recycled row
        // replaces it.
        holder.nameView.setTag(good);
        holder.nameView.setText(good.pro_name);
        holder.priceView.setText(good.pro_price);
        
        ImageLoaderHelper.display(good.pro_image, holder.imageView, ImageLoaderHelper.buildOptions(R.drawable.ic_default_goods_list, false));
		return convertView;
	}
	
	/**
	 * Views of one good row, found once per inflated row.
	 */
	public static class SearchGoodHolder {
		TextView nameView;
		TextView priceView;
		ImageView imageView;
    }

}
