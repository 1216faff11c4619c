/*
 * Renders ChooseWineList items. Each row shows an image loaded with a default placeholder, the
 * name with an optional orange subtitle, the price with the money symbol, the distance in metres
 * and the shop name. getCount returns 0 for a missing list. getWineItems exposes the backing list
 * so that ExpandableWineAdapter can map a click to an item. setWineList swaps the data without
 * refreshing.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.client.bean.ChooseWineList;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.StringUtils;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class WineListAdapter extends BaseAdapter{
	private ChooseWineList wineList;
	private Context context;
	private DisplayImageOptions imageOptions;
	/**
	 * Starts at 0, is only read through getSelectedIndex, and is not changed by this code.
	 */
	private int selectedIndex=0;
	public WineListAdapter(ChooseWineList choosenwinelist,Context context) {
		super();
		this.context=context;
		this.wineList=choosenwinelist;
		// Built once and shared by every row's image load; the default goods drawable is the
		// placeholder.
		imageOptions=ImageLoaderHelper.buildOptions(R.drawable.ic_default_goods_list, true);
	}
	
	public void setWineList(ChooseWineList choosenwinelist){
		this.wineList=choosenwinelist;
	}
	public List<ChooseWineList.ChooseWineListItem> getWineItems(){
		return wineList.list;
	}
	
	
	@Override
	public int getCount() {
		// A null wine list or a null item list both count as 0 rows.
		return wineList!=null&&wineList.list!=null?wineList.list.size():0;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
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
		// The item is read before the view setup; the list only asks for positions below getCount.
		final ChooseWineList.ChooseWineListItem item=wineList.list.get(position);
		WineViewHolder holder;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_choosewinearea_winelist, null);
			holder=new WineViewHolder();
			holder.productImage=(ImageView) convertView.findViewById(R.id.pro_image);
			holder.productName=(TextView) convertView.findViewById(R.id.tv_proname);
			holder.productPrice=(TextView) convertView.findViewById(R.id.tv_proprice);
			holder.distanceText=(TextView) convertView.findViewById(R.id.tv_distance);
			holder.shopNameText=(TextView) convertView.findViewById(R.id.tv_shop_name);
			convertView.setTag(holder);
		}else{
			holder=(WineViewHolder) convertView.getTag();
		}
		ImageLoaderHelper.display(item.pro_image, holder.productImage, imageOptions);
		// For example, pro_name "Red" with sub_title "Dry" shows "Red" followed by " Dry" in
		// orange. String.valueOf turns a null name into the text "null".
		if(!TextUtils.isEmpty(item.sub_title))
		holder.productName.setText(TextUtils.concat(String.valueOf(item.pro_name), Html.fromHtml("<font color='#ff691d'> "+item.sub_title+"</font>")));
		else
		holder.productName.setText(item.pro_name);	
		// The price is formatted by StringUtils.formatPrice and prefixed with the moneySymbol
		// string resource.
		holder.productPrice.setText(context.getResources().getString(R.string.moneySymbol)+StringUtils.formatPrice(item.pro_price));
		// The distance is shown raw with an "m" suffix; 350 shows as "350m".
		holder.distanceText.setText(item.shop_distance+"m");
		holder.shopNameText.setText(item.shop_name);
		return convertView;
	}
	
	class WineViewHolder{
		public ImageView productImage;
		public TextView productName;
		public TextView productPrice;
		public TextView distanceText;
		public TextView shopNameText;
	}
}
