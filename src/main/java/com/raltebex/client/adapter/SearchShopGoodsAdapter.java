/*
 * Builds each row of a shop search result list: the shop's name, an open-or-closed badge, its
 * distance, its goods count and up to three goods slots, each with a name, an image and a price.
 * getView reuses an inflated row through its ViewHolder tag and then rewrites every field from the
 * SearchShop at that position. Because rows are recycled, every visibility that varies is set
 * again on each call. The click listeners are also rebound on each call so that they capture the
 * current shop. "Enter shop" opens MyGoodListActivity, and each goods slot opens
 * GoodsDetailsActivity with that good's ids and the shop's business flags.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.client.bean.Search;
import com.raltebex.client.comm.ImageLoaderUtils;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.comm.UIUtil;
import com.raltebex.client.ui.GoodsDetailsActivity;
import com.raltebex.client.ui.MyGoodListActivity;
import com.lordebex.raltebex.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 搜索店铺商品结果列表Adapter
 * 
 */
public class SearchShopGoodsAdapter extends BaseAdapter {
	
	/**
	 * Built once from the activity and used to inflate item_search_shop rows.
	 */
	private LayoutInflater inflater;
	/**
	 * The backing rows may be null, and getCount reports 0 for a null list. getItem and getView
	 * index it directly.
	 */
	private List<Search.SearchShop> list;
	private Activity context;
	
	public SearchShopGoodsAdapter(Activity context,
			List<Search.SearchShop> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row is inflated without a parent, so its root layout params are not applied from the
	 * list.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new formatter is created for every row, because df is always null at the check. The
		// "0.0" pattern keeps one decimal digit, so 1500 m becomes 1500/1000f = 1.5, which is
		// shown as "1.5".
		DecimalFormat df=null;
		if(df==null){
			df=new DecimalFormat("0.0");
		}
		ViewHolder holder;
		// When convertView is null, the row is inflated and its views are looked up once and
		// stored in a holder on the tag. A recycled row gets its holder back from the tag instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_search_shop, null);
			holder.search_shop_name = (TextView) convertView
					.findViewById(R.id.search_shop_name);
			holder.search_shop_distance = (TextView) convertView
					.findViewById(R.id.search_shop_distance);
			holder.search_enter_shop = (TextView) convertView
					.findViewById(R.id.search_enter_shop);
			holder.search_count = (TextView) convertView.findViewById(R.id.search_count);
			holder.rl_good1 = (RelativeLayout) convertView.findViewById(R.id.rl_good1);
			holder.rl_good2 = (RelativeLayout) convertView.findViewById(R.id.rl_good2);
			holder.rl_good3 = (RelativeLayout) convertView.findViewById(R.id.rl_good3);
			holder.iv_search_good1 = (ImageView) convertView.findViewById(R.id.iv_search_good1);
			holder.iv_search_good2 = (ImageView) convertView.findViewById(R.id.iv_search_good2);
			holder.iv_search_good3 = (ImageView) convertView.findViewById(R.id.iv_search_good3);
			holder.search_good_name1 = (TextView) convertView.findViewById(R.id.search_good_name1);
			holder.search_good_name2 = (TextView) convertView.findViewById(R.id.search_good_name2);
			holder.search_good_name3 = (TextView) convertView.findViewById(R.id.search_good_name3);
			holder.search_good_price1 = (TextView) convertView.findViewById(R.id.search_good_price1);
			holder.search_good_price2 = (TextView) convertView.findViewById(R.id.search_good_price2);
			holder.search_good_price3 = (TextView) convertView.findViewById(R.id.search_good_price3);
			holder.iv_no_business = (ImageView) convertView.findViewById(R.id.iv_no_business);
			holder.mLine1 = convertView.findViewById(R.id.line1);
			holder.mLine2 = convertView.findViewById(R.id.line2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置小图标的大小
		Drawable search_shop_name = holder.search_shop_name.getCompoundDrawables()[0];
		// Sizes the name view's left compound drawable, at index 0, to a 20×20 dp square,
		// converted to pixels for this device.
		search_shop_name.setBounds(0, 0, UIUtil.dip2px(context, 20),
				UIUtil.dip2px(context, 20));
		
		final Search.SearchShop searchShop = list.get(position);
		//如果is_business==1且is_busy==0,即店铺在营业中，那么iv_no_business设为不可见
		//如果is_business==0或者is_busy==1，即店铺不在营业中，那么iv_no_business设为可见
		if(searchShop.is_business==1 && searchShop.is_busy==0){
			holder.iv_no_business.setVisibility(View.GONE);
		}else if(searchShop.is_business==0 || searchShop.is_busy==1){
			holder.iv_no_business.setVisibility(View.VISIBLE);
		}
		
		holder.search_shop_name.setTag(searchShop);
		holder.search_shop_name.setText(searchShop.shop_name);
		// Distances are in metres as a numeric string, and Float.parseFloat throws on other text.
		// Below 1000 the raw string is shown with the metre format, for example "850". From 1000
		// up the value is divided by 1000 and shown in km, for example "2500" becomes "2.5".
		if(!StringUtils.isEmpty(searchShop.shop_distance)){
			float distance=Float.parseFloat(searchShop.shop_distance);
			if(distance<1000){
				holder.search_shop_distance.setText(context.getString(R.string.shop_distance_m, searchShop.shop_distance));
			}else{
				holder.search_shop_distance.setText(context.getString(R.string.shop_distance_km, df.format(distance/1000f)));
			}
		}else{
			// An empty distance is shown with the km format and the integer 0.
			holder.search_shop_distance.setText(context.getString(R.string.shop_distance_km, 0));
		}
		
		// The shop's total goods count comes from pro_count, so it can differ from the number of
		// slots shown.
		holder.search_count.setText(context.getString(R.string.search_count, searchShop.pro_count));
		
		// Lists of one, two or three goods fill the slots and an empty list hides them all;
		// pro_list must be non-null here.
		if(searchShop.pro_list.size() ==1){
			holder.rl_good1.setVisibility(View.VISIBLE);
			holder.rl_good2.setVisibility(View.GONE);
			holder.mLine1.setVisibility(View.GONE);
			holder.mLine2.setVisibility(View.GONE);
			holder.rl_good3.setVisibility(View.GONE);
			String sub_title1 = searchShop.pro_list.get(0).sub_title;
				if(!StringUtils.isEmpty(sub_title1)){
					holder.search_good_name1.setText(searchShop.pro_list.get(0).pro_name+"("+sub_title1+")");
				}else{
					holder.search_good_name1.setText(searchShop.pro_list.get(0).pro_name);
				}
			// The single-good branch builds its image options with setImageOptions, passing a 2 dp
			// radius converted to pixels. The two- and three-good branches use setImageOptiaons
			// instead.
			ImageLoaderUtils.disPlayImage(searchShop.pro_list.get(0).pro_image,holder.iv_search_good1, 
					ImageLoaderUtils.setImageOptions(R.drawable.ic_default_goods_list,
							false, true, 0, 0, true, UIUtil.dip2px(context, 2)));
			
			// Prices are numeric strings, and parseDouble throws on other text. An empty price
			// clears this slot's text.
			if (!StringUtils.isEmpty(searchShop.pro_list.get(0).pro_price)) {
				// The price text is the coupon_money string resource with StringUtils.roundNoZero
				// applied to the parsed value.
				holder.search_good_price1.setText(
						context.getResources().getString(
								R.string.coupon_money,
								StringUtils.roundNoZero(Double
										.parseDouble(searchShop.pro_list
												.get(0).pro_price))));
			} else {
				holder.search_good_price1.setText("");
			}
		}else if(searchShop.pro_list.size() ==2){
			holder.rl_good1.setVisibility(View.VISIBLE);
			holder.rl_good2.setVisibility(View.VISIBLE);
			holder.rl_good3.setVisibility(View.GONE);
			holder.mLine1.setVisibility(View.VISIBLE);
			holder.mLine2.setVisibility(View.GONE);
			// A good's name is shown as "name(sub_title)" when it has a sub title, for example
			// "Tea(500ml)". Otherwise only pro_name is shown.
			String sub_title1 = searchShop.pro_list.get(0).sub_title;
			String sub_title2 = searchShop.pro_list.get(1).sub_title;
			if(!StringUtils.isEmpty(sub_title1)){
				holder.search_good_name1.setText(searchShop.pro_list.get(0).pro_name+"("+sub_title1+")");
			}else{
				holder.search_good_name1.setText(searchShop.pro_list.get(0).pro_name);
			}
			if(!StringUtils.isEmpty(sub_title2)){
				holder.search_good_name2.setText(searchShop.pro_list.get(1).pro_name+"("+sub_title2+")");
			}else{
				holder.search_good_name2.setText(searchShop.pro_list.get(1).pro_name);
			}
			
			ImageLoaderUtils.disPlayImage(searchShop.pro_list.get(0).pro_image,holder.iv_search_good1, 
					ImageLoaderUtils.setImageOptiaons(R.drawable.ic_default_goods_list,false));
			ImageLoaderUtils.disPlayImage(searchShop.pro_list.get(1).pro_image,holder.iv_search_good2, 
					ImageLoaderUtils.setImageOptiaons(R.drawable.ic_default_goods_list,false));
			
			if (!StringUtils.isEmpty(searchShop.pro_list.get(0).pro_price)) {
				holder.search_good_price1.setText(
						context.getResources().getString(
								R.string.coupon_money,
								StringUtils.roundNoZero(Double
										.parseDouble(searchShop.pro_list
												.get(0).pro_price))));
			} else {
				holder.search_good_price1.setText("");
			}
			if (!StringUtils.isEmpty(searchShop.pro_list.get(1).pro_price)) {
				holder.search_good_price2.setText(
						context.getResources().getString(
								R.string.coupon_money,
								StringUtils.roundNoZero(Double
										.parseDouble(searchShop.pro_list
												.get(1).pro_price))));
			} else {
				holder.search_good_price2.setText("");
			}
			
		}else if(searchShop.pro_list.size() ==3){
			holder.rl_good1.setVisibility(View.VISIBLE);
			holder.rl_good2.setVisibility(View.VISIBLE);
			holder.rl_good3.setVisibility(View.VISIBLE);
			holder.mLine1.setVisibility(View.VISIBLE);
			holder.mLine2.setVisibility(View.VISIBLE);
			String sub_title1 = searchShop.pro_list.get(0).sub_title;
			String sub_title2 = searchShop.pro_list.get(1).sub_title;
			String sub_title3 = searchShop.pro_list.get(2).sub_title;
			if(!StringUtils.isEmpty(sub_title1)){
				holder.search_good_name1.setText(searchShop.pro_list.get(0).pro_name+"("+sub_title1+")");
			}else{
				holder.search_good_name1.setText(searchShop.pro_list.get(0).pro_name);
			}
			if(!StringUtils.isEmpty(sub_title2)){
				holder.search_good_name2.setText(searchShop.pro_list.get(1).pro_name+"("+sub_title2+")");
			}else{
				holder.search_good_name2.setText(searchShop.pro_list.get(1).pro_name);
			}
			if(!StringUtils.isEmpty(sub_title3)){
				holder.search_good_name3.setText(searchShop.pro_list.get(2).pro_name+"("+sub_title3+")");
			}else{
				holder.search_good_name3.setText(searchShop.pro_list.get(2).pro_name);
			}
			
			ImageLoaderUtils.disPlayImage(searchShop.pro_list.get(0).pro_image,holder.iv_search_good1, 
					ImageLoaderUtils.setImageOptiaons(R.drawable.ic_default_goods_list,false));
			ImageLoaderUtils.disPlayImage(searchShop.pro_list.get(1).pro_image,holder.iv_search_good2, 
					ImageLoaderUtils.setImageOptiaons(R.drawable.ic_default_goods_list,false));
			ImageLoaderUtils.disPlayImage(searchShop.pro_list.get(2).pro_image,holder.iv_search_good3, 
					ImageLoaderUtils.setImageOptiaons(R.drawable.ic_default_goods_list,false));
			
			if (!StringUtils.isEmpty(searchShop.pro_list.get(0).pro_price)) {
				holder.search_good_price1.setText(
						context.getResources().getString(
								R.string.coupon_money,
								StringUtils.roundNoZero(Double
										.parseDouble(searchShop.pro_list
												.get(0).pro_price))));
			} else {
				holder.search_good_price1.setText("");
			}
			if (!StringUtils.isEmpty(searchShop.pro_list.get(1).pro_price)) {
				holder.search_good_price2.setText(
						context.getResources().getString(
								R.string.coupon_money,
								StringUtils.roundNoZero(Double
										.parseDouble(searchShop.pro_list
												.get(1).pro_price))));
			} else {
				holder.search_good_price2.setText("");
			}
			if (!StringUtils.isEmpty(searchShop.pro_list.get(2).pro_price)) {
				holder.search_good_price3.setText(
						context.getResources().getString(
								R.string.coupon_money,
								StringUtils.roundNoZero(Double
										.parseDouble(searchShop.pro_list
												.get(2).pro_price))));
			} else {
				holder.search_good_price3.setText("");
			}
		}else if(searchShop.pro_list.isEmpty()){
			holder.rl_good1.setVisibility(View.GONE);
			holder.rl_good2.setVisibility(View.GONE);
			holder.rl_good3.setVisibility(View.GONE);
			holder.mLine1.setVisibility(View.GONE);
			holder.mLine2.setVisibility(View.GONE);
		}
		
		// The listener is replaced on each bind so that it refers to this position's searchShop
		// and not to a shop from an earlier use of the row.
		holder.search_enter_shop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 进入店铺详情界面
				Intent intent=new Intent(context,MyGoodListActivity.class);
				Bundle b=new Bundle();
				// An empty shop_id is passed on as an explicit null String under "shop_id" rather
				// than left out of the bundle.
				if(StringUtils.isEmpty(searchShop.shop_id)){
					b.putString("shop_id", null);
				}else{
					b.putString("shop_id", searchShop.shop_id);
				}
				// An empty pro_list, like an empty first good id, sends a null frist_pro_id.
				if(searchShop.pro_list.isEmpty() || StringUtils.isEmpty(searchShop.pro_list.get(0).pro_id)){
					// The extra key is spelled "frist_pro_id", and the receiving screen must read
					// it with that exact spelling.
					b.putString("frist_pro_id", null);
				}else{
					b.putString("frist_pro_id", searchShop.pro_list.get(0).pro_id);
				}
				intent.putExtras(b);
				context.startActivity(intent);
				// UIUtil.setGoActivityAnim is called on the activity right after startActivity, in
				// all four click paths.
				UIUtil.setGoActivityAnim(context);
			}
		});
		// Goods slots pass int ids, unlike the String ids sent to the shop screen. An empty id
		// becomes -1, and a non-numeric id makes Integer.parseInt throw. The slot's listener is
		// set even when the slot is GONE, and a GONE view receives no clicks, so get(0) only runs
		// when the slot is shown.
		holder.rl_good1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// 进入商品详情
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle b = new Bundle();
				if(StringUtils.isEmpty(searchShop.shop_id)){
					b.putInt("shop_id", -1);
				}else{
					b.putInt("shop_id", Integer.parseInt(searchShop.shop_id));
				}
				if(StringUtils.isEmpty(searchShop.pro_list.get(0).pro_id)){
					b.putInt("goods_id", -1);
				}else{
					b.putInt("goods_id",Integer.parseInt(searchShop.pro_list.get(0).pro_id));
				}
				
				// The business flags are sent as strings, so is_business 1 arrives as "1".
				b.putString("is_business", searchShop.is_business+"");
				b.putString("is_busy", searchShop.is_busy+"");
				
				intent.putExtras(b);
				context.startActivity(intent);
				UIUtil.setGoActivityAnim(context);
				
			}
		});
		
		// The same as slot one, but it reads pro_list index 1. It is only reachable while rl_good2
		// is visible, which requires two or three goods.
		holder.rl_good2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 进入商品详情
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle b = new Bundle();
				if(StringUtils.isEmpty(searchShop.shop_id)){
					b.putInt("shop_id", -1);
				}else{
					b.putInt("shop_id", Integer.parseInt(searchShop.shop_id));
				}
				if(StringUtils.isEmpty(searchShop.pro_list.get(1).pro_id)){
					b.putInt("goods_id", -1);
				}else{
					b.putInt("goods_id",Integer.parseInt(searchShop.pro_list.get(1).pro_id));
				}
				b.putString("is_business", searchShop.is_business+"");
				b.putString("is_busy", searchShop.is_busy+"");
				
				intent.putExtras(b);
				context.startActivity(intent);
				UIUtil.setGoActivityAnim(context);
			}
		});
		// The same as slot one, but it reads pro_list index 2. It is only reachable in the
		// three-good case.
		holder.rl_good3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 进入商品详情
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle b = new Bundle();
				if(StringUtils.isEmpty(searchShop.shop_id)){
					b.putInt("shop_id", -1);
				}else{
					b.putInt("shop_id", Integer.parseInt(searchShop.shop_id));
				}
				if(StringUtils.isEmpty(searchShop.pro_list.get(2).pro_id)){
					b.putInt("goods_id", -1);
				}else{
					b.putInt("goods_id",Integer.parseInt(searchShop.pro_list.get(2).pro_id));
				}
				b.putString("is_business", searchShop.is_business+"");
				b.putString("is_busy", searchShop.is_busy+"");
				
				intent.putExtras(b);
				context.startActivity(intent);
				UIUtil.setGoActivityAnim(context);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's view references found at inflation time, so a recycled row skips
	 * findViewById. The fields are package-private and are written directly by getView.
	 */
	public static class ViewHolder {
		TextView search_shop_name;
		TextView search_shop_distance;
		TextView search_enter_shop;
		TextView search_count;
		
		TextView search_sub_title1;
		TextView search_sub_title2;
		TextView search_sub_title3;
		TextView search_good_name1;
		TextView search_good_name2;
		TextView search_good_name3;
		TextView search_good_price1;
		TextView search_good_price2;
		TextView search_good_price3;
		ImageView iv_search_good1;
		ImageView iv_search_good2;
		ImageView iv_search_good3;
		RelativeLayout rl_good1;
		RelativeLayout rl_good2;
		RelativeLayout rl_good3;
		ImageView iv_no_business;
		View mLine1;
		View mLine2;
	}
}
