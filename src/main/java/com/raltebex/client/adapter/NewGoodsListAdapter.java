/*
 * Binds goods to recycled list rows, showing name, price (with a struck-through original price
 * when discounted), thumbnail, stock and replenish markers, and promotion badges. getView inflates
 * a row once, caches its child views in a ViewHolder stored as the row's tag, then rebinds every
 * field for the position. Recycled rows keep state from earlier positions, so each bind sets every
 * visibility and rebuilds the badge strip. setListItems swaps the backing list without calling
 * notifyDataSetChanged.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.comm.ImageLoaderUtils;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.comm.UIUtil;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewGoodsListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MyGoodsList.Goods> list = new ArrayList<MyGoodsList.Goods>();
	private Context context;
	/**
	 * Holds the promotion list of the row being bound; it is overwritten on each getView call.
	 */
	private List<MyGoodsList.PactList> pact_list;
	private DisplayImageOptions option;

	/**
	 * The list is kept by reference, so getCount fails with a null list.
	 */
	public NewGoodsListAdapter(Context context, List<MyGoodsList.Goods> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	public void setListItems(List<MyGoodsList.Goods> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids do not distinguish items.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item, null);
			holder.rlItem = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			holder.productName = (TextView) convertView
					.findViewById(R.id.name_product);
			holder.productPrice = (TextView) convertView
					.findViewById(R.id.price_product);
			holder.productImg = (ImageView) convertView
					.findViewById(R.id.img_product);
			holder.productOldPrice = (TextView) convertView
					.findViewById(R.id.old_price_product);
			holder.productLableImg = (ImageView) convertView
					.findViewById(R.id.img_lable_product);
			holder.productReplenish = (TextView) convertView
					.findViewById(R.id.replenish_product);
			holder.llPromotion = (LinearLayout) convertView
					.findViewById(R.id.ll_promotion);
			holder.stockTv = (TextView) convertView.findViewById(R.id.item_stock);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		if (position % 2 == 1) { // 奇数位置留右边距, 偶数位置留左边距
			lp.setMargins(0, 0, UIUtil.dip2px(context, 10), 0);
			holder.rlItem.setLayoutParams(lp);
		}
		// Worked example: position 3 gives 3 % 2 == 1, so a 10dp right margin; position 4 gives a
		// 10dp left margin.
		if (position % 2 == 0) {
			lp.setMargins(UIUtil.dip2px(context, 10), 0, 0, 0);
			holder.rlItem.setLayoutParams(lp);
		}
		// A min_price of "-1" means no discounted price: goods_price is shown alone and the old
		// price and label are hidden. Otherwise min_price is the price and goods_price is shown
		// struck through.
		if ("-1".equals(list.get(position).min_price)) {
			holder.productPrice.setText(context.getResources().getString(
					R.string.moneySymbol)
					+ list.get(position).goods_price);
			holder.productOldPrice.setVisibility(View.GONE);
			holder.productLableImg.setVisibility(View.GONE);
		} else {
			holder.productPrice.setText(context.getResources().getString(
					R.string.moneySymbol)
					+ list.get(position).min_price);
			holder.productOldPrice.setVisibility(View.VISIBLE);
			holder.productOldPrice.setText(context.getResources().getString(
					R.string.moneySymbol)
					+ list.get(position).goods_price);
			// setFlags replaces the paint's flags with the strike-through flag.
			holder.productOldPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.productLableImg.setVisibility(View.VISIBLE);
		}
		option = ImageLoaderUtils.setImageOptiaons(
				R.drawable.ic_default_shop_list, true);
		ImageLoaderUtils.disPlayImage(list.get(position).goods_thumb,
				holder.productImg, option);
		pact_list = list.get(position).pact_list;
		// A stock of -1 hides the stock view. Stock 0 shows the replenish marker. INVISIBLE rather
		// than GONE keeps the marker's space in the layout.
		if (list.get(position).stock != -1) {
			holder.stockTv.setVisibility(View.VISIBLE);
			if (list.get(position).stock == 0) {
				holder.productReplenish.setVisibility(View.VISIBLE);
			} else {
				holder.productReplenish.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.stockTv.setVisibility(View.GONE);
			holder.productReplenish.setVisibility(View.INVISIBLE);
		}
		// Cancels any pending label image load and clears the drawable, so a recycled row does not
		// show the previous item's label when this item has no act_type 8 entry.
		ImageLoader.getInstance().cancelDisplayTask(holder.productLableImg);
		holder.productLableImg.setImageDrawable(null);
		if(pact_list != null){
			holder.llPromotion.removeAllViews();
			// Every badge shares these params: 30x14dp with a 3dp gap to its right.
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(UIUtil.dip2px(context, 30),UIUtil.dip2px(context, 14));
			lparams.rightMargin = UIUtil.dip2px(context, 3);
			for(int i = 0; i < pact_list.size();i++){
				// Entries other than act_type 8 become text badges. The 300dp corner radius
				// exceeds the badge height, so the ends render fully rounded. Color.parseColor
				// throws IllegalArgumentException if the color string cannot be parsed.
				if(pact_list.get(i).act_type !=8){
					TextView act_title = new TextView(context);
					act_title.setText(pact_list.get(i).title);
					act_title.setTextColor(context.getResources().getColor(R.color.white));
					act_title.setTextSize(10);
					act_title.setLayoutParams(lparams);
					act_title.setGravity(Gravity.CENTER);
					GradientDrawable drawable = new GradientDrawable();
					drawable.setCornerRadius(UIUtil.dip2px(context, 300));
					drawable.setColor(Color.parseColor(pact_list.get(i).color));
					act_title.setBackgroundDrawable(drawable);
					holder.llPromotion.addView(act_title);
				}
				// An act_type 8 entry supplies an icon URL that is loaded into the label image
				// instead of becoming a badge. An empty URL leaves the label cleared.
				if(pact_list.get(i).act_type ==8){
					if(!StringUtils.isEmpty(pact_list.get(i).iconUrl)){
						ImageLoaderUtils.disPlayImage(pact_list.get(i).iconUrl, holder.productLableImg, null);
					}
				}
			}
		}else{
			holder.llPromotion.removeAllViews();
		}
		holder.productName.setText(list.get(position).goods_name);
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	public static class ViewHolder {
		RelativeLayout rlItem;
		ImageView productImg;
		TextView productName;
		TextView productReplenish;
		TextView productPrice;
		TextView productOldPrice;
		ImageView productLableImg;
		LinearLayout llPromotion;
		TextView stockTv;
	}

}
