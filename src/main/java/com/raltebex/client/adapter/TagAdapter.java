/*
 * Shows the chosen filter tags. Three tag views are inflated up front under keys 0 to 2 and are
 * reused instead of taking convertView. selectedMap maps a filter key to a chosen index: -1 means
 * a price range built from minPrice and maxPrice, and any other value indexes into
 * themes.get(key). getView walks the map's key set to find the key at the given position, so row
 * order follows the map's iteration order.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltebex.client.comm.StringUtils;
import com.lordebex.raltebex.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagAdapter extends BaseAdapter{
	@SuppressLint("UseSparseArrays")
	private Map<Integer,View> tagViews=new HashMap<Integer,View>();
	private Map<Integer,Integer> selectedMap;
	private double minPrice,maxPrice;
	private List<List<String>> themes;
	public TagAdapter(Context context,Map<Integer,Integer> choosenmap) {
		selectedMap=choosenmap;
		for(int i=0;i<3;i++){
		View view=View.inflate(context, R.layout.item_chooswinearea_choosentag, null);
		tagViews.put(i, view);
		}
	}
	
	public Map<Integer,View> getTagViews(){
		return this.tagViews;
	}
	
	/**
	 * The float prices are widened to double. Nothing is refreshed here, so the caller must notify
	 * the list.
	 */
	public void setData(Map<Integer,Integer> choosenmap,List<List<String>> themes,float minPrice,float maxPrice){
		this.selectedMap=choosenmap;
		this.themes=themes;
		this.minPrice=minPrice;
		this.maxPrice=maxPrice;
	}
	
	@Override
	public int getCount() {
		// One row per chosen filter, not one per tag view.
		return selectedMap.size();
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
		View view = null;
		Set<Integer> keyset = selectedMap.keySet();
		Iterator<Integer> interator = keyset.iterator();
		int i = 0;
		// Skips keys until the position-th one. For example, with keys {0, 2} and position 1, key
		// 0 is passed and key 2 is used.
		while (interator.hasNext()) {
			if (i == position) {// 判断当前位置在其子布局位置的第几位
				int key = interator.next();
				view = tagViews.get(key);
				TextView tv_tagname = (TextView) view.findViewById(R.id.tv_tagname);
				if(selectedMap.get(key) == -1)
				{
					String s = "";
					// -1 marks an open end. Min -1 and max 100 give the "within" form; min 50 and
					// max -1 give the "above" form; otherwise both are joined with a dash.
					if(minPrice == -1)
						s = StringUtils.formatPrice(maxPrice) + "元以内";
					else if(maxPrice == -1)
						s = StringUtils.formatPrice(minPrice) + "元以上";
					else
						s = StringUtils.formatPrice(minPrice) + "-" + StringUtils.formatPrice(maxPrice) + "元";
					tv_tagname.setText(s);
				}
				else
					tv_tagname.setText(themes.get(key).get(selectedMap.get(key)));
				break;
			}
			interator.next();
			i++;
		}
		return view;
	}

}
