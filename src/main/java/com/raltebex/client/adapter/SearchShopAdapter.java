/*
 * Fills a search result list where each row is a shop, showing its name, a badge for a closed or
 * busy shop, a distance in metres or kilometres, a product count and up to three product slots.
 * getView finds the row's views once and keeps them in a SearchShopHolder tag. On every bind it
 * then sets texts, visibility and click listeners from the shop at that position. Tapping the
 * enter-shop view opens MyGoodListActivity with string extras, tapping a product slot opens
 * GoodsDetailsActivity with int extras, and each start is followed by
 * DialogHelper.animateNextPage.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.client.bean.Search;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.ui.GoodsDetailsActivity;
import com.raltebex.client.ui.MyGoodListActivity;
import com.lordebex.raltebex.R;

import java.text.DecimalFormat;
import java.util.List;

public class SearchShopAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Search.SearchShop> shops;
	/**
	 * Used both for string resources and for starting activities from row clicks.
	 */
	private Activity activity;
	
	public SearchShopAdapter(Activity context,List<Search.SearchShop> mshops) {
		super();
	    inflater = LayoutInflater.from(context);
	    shops = mshops;
	    activity = context;
	}

	@Override
	public int getCount() {
		return shops == null ? 0 : shops.size();
	}

	@Override
	public Object getItem(int arg0) {
		return shops.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchShopHolder holder;
		// A one-decimal formatter for kilometre distances is built on each getView call.
		DecimalFormat df = null;
		if (df == null) {
			df = new DecimalFormat("0.0"); 
		}
        if (convertView == null) {
        	holder = new SearchShopHolder();
            convertView = inflater.inflate(R.layout.item_search_shop, null);
            holder.shopNameView =  (TextView)convertView.findViewById(R.id.search_shop_name);
            holder.distanceView =  (TextView)convertView.findViewById(R.id.search_shop_distance);
            holder.enterShopView =  (TextView)convertView.findViewById(R.id.search_enter_shop);
            holder.countView =  (TextView)convertView.findViewById(R.id.search_count);
            holder.goodLayout1 =  (RelativeLayout)convertView.findViewById(R.id.rl_good1);
            holder.goodLayout2 =  (RelativeLayout)convertView.findViewById(R.id.rl_good2);
            holder.goodLayout3 =  (RelativeLayout)convertView.findViewById(R.id.rl_good3);
            
            holder.goodImage1 =  (ImageView)convertView.findViewById(R.id.iv_search_good1);
            holder.goodImage2 =  (ImageView)convertView.findViewById(R.id.iv_search_good2);
            holder.goodImage3 =  (ImageView)convertView.findViewById(R.id.iv_search_good3);
            
            holder.goodName1 =  (TextView)convertView.findViewById(R.id.search_good_name1);
            holder.goodName2 =  (TextView)convertView.findViewById(R.id.search_good_name2);
            holder.goodName3 =  (TextView)convertView.findViewById(R.id.search_good_name3);
            
            holder.goodPrice1 =  (TextView)convertView.findViewById(R.id.search_good_price1);
            holder.goodPrice2 =  (TextView)convertView.findViewById(R.id.search_good_price2);
            holder.goodPrice3 =  (TextView)convertView.findViewById(R.id.search_good_price3);
            
            holder.businessImage = (ImageView)convertView.findViewById(R.id.iv_no_business);

            // line1 is shown from two goods up, and line2 only with three.
            holder.line1 = convertView.findViewById(R.id.line1);
            holder.line2 = convertView.findViewById(R.id.line2);
            convertView.setTag(holder);
        }
        else {
            holder = (SearchShopHolder)convertView.getTag();
        }
        
        // The name view's left compound drawable is sized to 20 by 20 dp on every bind. Index 0 is
        // read unchecked, so the layout must give the view a left drawable.
        holder.shopNameView.getCompoundDrawables()[0].setBounds(0, 0, DialogHelper.dipToPx(activity, 20), DialogHelper.dipToPx(activity, 20));
        Search.SearchShop searchShop = shops.get(position);
        // A shop with is_business 1 and is_busy 0 hides the badge, and one with is_business 0 or
        // is_busy 1 shows it. Other values, such as is_business 2 with is_busy 0, match neither
        // branch and leave the badge as the recycled row had it.
        if (searchShop.is_business == 1 && searchShop.is_busy == 0) {
        	holder.businessImage.setVisibility(View.GONE);
        } else if (searchShop.is_business == 0 || searchShop.is_busy == 1) {
        	holder.businessImage.setVisibility(View.VISIBLE);
        }
        // The name view carries the bound shop as its tag.
        holder.shopNameView.setTag(searchShop);
        holder.shopNameView.setText(searchShop.shop_name);
        // shop_distance must be numeric when present, because Float.parseFloat throws otherwise.
        // An empty distance is shown as 0 with the kilometres string.
        if (!StringUtils.isEmpty(searchShop.shop_distance)) {
			float distance = Float.parseFloat(searchShop.shop_distance);
			// Distances under 1000 use the metres string with the text as sent. A distance of 1580
			// becomes 1.58, which the formatter shows as 1.6 with the kilometres string.
			if (distance < 1000) {
				holder.distanceView.setText(activity.getString(R.string.shop_distance_m, searchShop.shop_distance));
			} else {
				holder.distanceView.setText(activity.getString(R.string.shop_distance_km, df.format(distance/1000)));
			}
		} else {
			holder.distanceView.setText(activity.getString(R.string.shop_distance_km, 0));
		}
        // pro_count fills the search_count string as given.
        holder.countView.setText(activity.getString(R.string.search_count, searchShop.pro_count));
        // The row has three fixed good slots, and the size of pro_list decides how many are shown.
        // An empty list hides every slot, and a size above 3 leaves the slots as a recycled row
        // last had them.
        if (searchShop.pro_list.size() == 1) {
        	holder.goodLayout1.setVisibility(View.VISIBLE);
        	holder.goodLayout2.setVisibility(View.GONE);
            holder.line1.setVisibility(View.GONE);
            holder.line2.setVisibility(View.GONE);
        	holder.goodLayout3.setVisibility(View.GONE);
        	// When a subtitle is present it is added in brackets, so pro_name Tea with sub_title
        	// 500g shows as Tea(500g).
        	String sub_title1 = searchShop.pro_list.get(0).sub_title;
        	if (!StringUtils.isEmpty(sub_title1)) {
        		holder.goodName1.setText(searchShop.pro_list.get(0).pro_name + "(" + sub_title1  + ")");
        	} else {
        		holder.goodName1.setText(searchShop.pro_list.get(0).pro_name);
        	}
            // Only the single-good case uses the longer buildOptions form, with 2 dp as its last
            // argument. The two- and three-good branches use the short form.
            ImageLoaderHelper.display(searchShop.pro_list.get(0).pro_image, holder.goodImage1, 
            		ImageLoaderHelper.buildOptions(R.drawable.ic_default_goods_list, false, true, 
							          0, 0, true, 
							          DialogHelper.dipToPx(activity, 2)));
            // A present price must parse as a double. An empty price clears the view.
            if (!StringUtils.isEmpty(searchShop.pro_list.get(0).pro_price)) {
            // StringUtils.formatPrice turns the parsed number into text for the coupon_money
            // string.
            holder.goodPrice1.setText(activity.getResources().getString(R.string.coupon_money, StringUtils.formatPrice(Double.parseDouble(searchShop.pro_list.get(0).pro_price))));
            } else {
            holder.goodPrice1.setText("");
            }
        } else if (searchShop.pro_list.size() == 2) {
        	// Two goods show the first two slots with line1 and hide slot three and line2.
        	holder.goodLayout1.setVisibility(View.VISIBLE);
        	holder.goodLayout2.setVisibility(View.VISIBLE);
        	holder.goodLayout3.setVisibility(View.GONE);
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.GONE);

        	String sub_title1 = searchShop.pro_list.get(0).sub_title;
        	String sub_title2 = searchShop.pro_list.get(1).sub_title;
        	if (!StringUtils.isEmpty(sub_title1)) {
        		holder.goodName1.setText(searchShop.pro_list.get(0).pro_name + "(" + sub_title1  + ")");
        	} else {
        		holder.goodName1.setText(searchShop.pro_list.get(0).pro_name);
        	}
        	
        	if (!StringUtils.isEmpty(sub_title2)) {
        		holder.goodName2.setText(searchShop.pro_list.get(1).pro_name + "(" + sub_title2  + ")");
        	} else {
        		holder.goodName2.setText(searchShop.pro_list.get(1).pro_name);
        	}
            ImageLoaderHelper.display(searchShop.pro_list.get(0).pro_image, holder.goodImage1,
            		ImageLoaderHelper.buildOptions(R.drawable.ic_default_goods_list, false));
            ImageLoaderHelper.display(searchShop.pro_list.get(1).pro_image, holder.goodImage2,
            		ImageLoaderHelper.buildOptions(R.drawable.ic_default_goods_list, false));
            if (!StringUtils.isEmpty(searchShop.pro_list.get(0).pro_price)) {
            holder.goodPrice1.setText(activity.getResources().getString(R.string.coupon_money, StringUtils.formatPrice(Double.parseDouble(searchShop.pro_list.get(0).pro_price))));
            } else {
            holder.goodPrice1.setText("");
            }
            if (!StringUtils.isEmpty(searchShop.pro_list.get(1).pro_price)) {
            holder.goodPrice2.setText(activity.getResources().getString(R.string.coupon_money, StringUtils.formatPrice(Double.parseDouble(searchShop.pro_list.get(1).pro_price))));
            } else {
            holder.goodPrice2.setText("");
            }
        } else if (searchShop.pro_list.size() == 3) {
        	// Three goods show every slot and both lines.
        	holder.goodLayout1.setVisibility(View.VISIBLE);
        	holder.goodLayout2.setVisibility(View.VISIBLE);
        	holder.goodLayout3.setVisibility(View.VISIBLE);
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.VISIBLE);
        	String sub_title1 = searchShop.pro_list.get(0).sub_title;
        	String sub_title2 = searchShop.pro_list.get(1).sub_title;
        	String sub_title3 = searchShop.pro_list.get(2).sub_title;
        	if (!StringUtils.isEmpty(sub_title1)) {
        		holder.goodName1.setText(searchShop.pro_list.get(0).pro_name + "(" + sub_title1  + ")");
        	} else {
        		holder.goodName1.setText(searchShop.pro_list.get(0).pro_name);
        	}
        	if (!StringUtils.isEmpty(sub_title2)) {
        		holder.goodName2.setText(searchShop.pro_list.get(1).pro_name + "(" + sub_title2  + ")");
        	} else {
        		holder.goodName2.setText(searchShop.pro_list.get(1).pro_name);
        	}
        	if (!StringUtils.isEmpty(sub_title3)) {
        		holder.goodName3.setText(searchShop.pro_list.get(2).pro_name + "(" + sub_title3  + ")");
        	} else {
        		holder.goodName3.setText(searchShop.pro_list.get(2).pro_name);
        	}
            ImageLoaderHelper.display(searchShop.pro_list.get(0).pro_image, holder.goodImage1,
            		ImageLoaderHelper.buildOptions(R.drawable.ic_default_goods_list, false));
            ImageLoaderHelper.display(searchShop.pro_list.get(1).pro_image, holder.goodImage2,
            		ImageLoaderHelper.buildOptions(R.drawable.ic_default_goods_list, false));
            ImageLoaderHelper.display(searchShop.pro_list.get(2).pro_image, holder.goodImage3,
            		ImageLoaderHelper.buildOptions(R.drawable.ic_default_goods_list, false));
            if (!StringUtils.isEmpty(searchShop.pro_list.get(0).pro_price)) {
            	holder.goodPrice1.setText(activity.getResources().getString(R.string.coupon_money, StringUtils.formatPrice(Double.parseDouble(searchShop.pro_list.get(0).pro_price))));
            } else {
            	holder.goodPrice1.setText("");
            }
            if (!StringUtils.isEmpty(searchShop.pro_list.get(1).pro_price)) {
            	holder.goodPrice2.setText(activity.getResources().getString(R.string.coupon_money, StringUtils.formatPrice(Double.parseDouble(searchShop.pro_list.get(1).pro_price))));
            } else {
            	holder.goodPrice2.setText("");
            }
            if (!StringUtils.isEmpty(searchShop.pro_list.get(2).pro_price)) {
            	holder.goodPrice3.setText(activity.getResources().getString(R.string.coupon_money, StringUtils.formatPrice(Double.parseDouble(searchShop.pro_list.get(2).pro_price))));
            } else {
            	holder.goodPrice3.setText("");
            }
        } else if (searchShop.pro_list.isEmpty()) {
        	holder.goodLayout1.setVisibility(View.GONE);
        	holder.goodLayout2.setVisibility(View.GONE);
        	holder.goodLayout3.setVisibility(View.GONE);
            holder.line1.setVisibility(View.GONE);
            holder.line2.setVisibility(View.GONE);
        }
        
        // The listener captures this row's shop and is replaced on each bind, so a recycled row
        // opens the shop it currently shows.
        holder.enterShopView.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Intent intent = new Intent(activity,MyGoodListActivity.class);
		    	Bundle b = new Bundle();
		    	// An empty shop id, an empty pro_list or an empty first product id is sent as a
		    	// null extra.
		    	if (StringUtils.isEmpty(searchShop.shop_id)) {
					b.putString("shop_id", null);
				} else {
					b.putString("shop_id", searchShop.shop_id);
				}
		    	// The key frist_pro_id must match the key the opened page reads.
		    	if (searchShop.pro_list.isEmpty() || StringUtils.isEmpty(searchShop.pro_list.get(0).pro_id)) {
		    		 b.putString("frist_pro_id", null);
		    	} else {
		    		 b.putString("frist_pro_id", searchShop.pro_list.get(0).pro_id);
		    	}
		    	
				intent.putExtras(b);
				activity.startActivity(intent);
				DialogHelper.animateNextPage(activity);
		    }
		});
        
        // The first slot opens GoodsDetailsActivity for pro_list index 0 with int extras. It sends
        // -1 for an empty shop id or an empty product id.
        holder.goodLayout1.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Intent intent = new Intent(activity,GoodsDetailsActivity.class);
		    	Bundle b = new Bundle();
		    	if (StringUtils.isEmpty(searchShop.shop_id)) {
					b.putInt("shop_id", -1);
				} else {
					// A present shop id must parse as an int, because Integer.parseInt throws
					// otherwise, and the same holds for goods_id below.
					b.putInt("shop_id", Integer.parseInt(searchShop.shop_id));
				}
		    	if (StringUtils.isEmpty(searchShop.pro_list.get(0).pro_id)) {
		    		 b.putInt("goods_id", -1);
		    	} else {
		    		 b.putInt("goods_id", Integer.parseInt(searchShop.pro_list.get(0).pro_id));
		    	}
		    	intent.putExtras(b);
				activity.startActivity(intent);
				DialogHelper.animateNextPage(activity);
		    }
		});
        
        // The second slot reads pro_list index 1, which exists whenever the size-2 or size-3
        // branch makes this slot visible, and otherwise mirrors the first slot.
        holder.goodLayout2.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Intent intent = new Intent(activity,GoodsDetailsActivity.class);
		    	Bundle b = new Bundle();
		    	if (StringUtils.isEmpty(searchShop.shop_id)) {
					b.putInt("shop_id", -1);
				} else {
					b.putInt("shop_id", Integer.parseInt(searchShop.shop_id));
				}
		    	if (StringUtils.isEmpty(searchShop.pro_list.get(1).pro_id)) {
		    		 b.putInt("goods_id", -1);
		    	} else {
		    		 b.putInt("goods_id", Integer.parseInt(searchShop.pro_list.get(1).pro_id));
		    	}
		    	intent.putExtras(b);
				activity.startActivity(intent);
				DialogHelper.animateNextPage(activity);
		    }
		});
        
        // The third slot reads pro_list index 2, and only the size-3 branch makes it visible.
        holder.goodLayout3.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Intent intent = new Intent(activity,GoodsDetailsActivity.class);
		    	Bundle b = new Bundle();
		    	if (StringUtils.isEmpty(searchShop.shop_id)) {
					b.putInt("shop_id", -1);
				} else {
					b.putInt("shop_id", Integer.parseInt(searchShop.shop_id));
				}
		    	if (StringUtils.isEmpty(searchShop.pro_list.get(2).pro_id)) {
		    		 b.putInt("goods_id", -1);
		    	} else {
		    		 b.putInt("goods_id", Integer.parseInt(searchShop.pro_list.get(2).pro_id));
		    	}
		    	intent.putExtras(b);
				activity.startActivity(intent);
				DialogHelper.animateNextPage(activity);
		    }
		});
		return convertView;
	}
	
	/**
	 * Views of one shop row, found once when the row is inflated and then kept in its tag. The
	 * numbered layout, image, name and price groups 1 to 3 map to pro_list indexes 0 to 2.
	 */
	public static class SearchShopHolder {
		ImageView businessImage;
		TextView shopNameView;
		TextView distanceView;
		TextView countView;
		TextView enterShopView;
		RelativeLayout goodLayout1;
		RelativeLayout goodLayout2;
		RelativeLayout goodLayout3;
		ImageView goodImage1;
		ImageView goodImage2;
		ImageView goodImage3;
		TextView goodName1;
		TextView goodName2;
		TextView goodName3;
		TextView goodPrice1;
		TextView goodPrice2;
		TextView goodPrice3;
		TextView extraView1;
		TextView extraView2;
		TextView extraView3;
		View line1;
		View line2;
    }

}
